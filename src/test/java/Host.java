import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/** Starts the midlet once in MicroEmulator's headless host and drives its canvas as a user would. */
public class Host {
    static GameCanvas canvas;

    static synchronized GameCanvas start() throws InterruptedException {
        if (canvas == null) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "--resizableDevice", "240", "320", "midlet"});
                }
            });
            t.setDaemon(true);
            t.start();
            for (int i = 0; i < 200 && (Sprite2.canvas == null || Sprite2.canvas.thread == null); i++) {
                Thread.sleep(50);
            }
            canvas = Sprite2.canvas;
        }
        return canvas;
    }

    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        Thread.sleep(60);
    }

    /** Holds a key for the given ticks. */
    static void hold(int keyCode, int ticks) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(ticks * 50L);
        canvas.keyReleased(keyCode);
    }

    /** Holds a key until the check passes (the levels that poll keys see it held), then waits for their key delay. */
    static void holdUntil(int keyCode, Check c) throws InterruptedException {
        canvas.keyPressed(keyCode);
        boolean ok = waitFor(c, 60);
        canvas.keyReleased(keyCode);
        if (!ok) {
            throw new AssertionError("no effect of key " + keyCode);
        }
        Thread.sleep(300);
    }

    /** The digit key for a game action. */
    static int digit(int action) {
        switch (action) {
            case Canvas.UP: return Canvas.KEY_NUM2;
            case Canvas.DOWN: return Canvas.KEY_NUM8;
            case Canvas.LEFT: return Canvas.KEY_NUM4;
            case Canvas.RIGHT: return Canvas.KEY_NUM6;
            default: return Canvas.KEY_NUM5;
        }
    }

    /** Back on the list, then picks game n with the digit keys and starts it. */
    static SubmarineLevel play(int n) throws InterruptedException {
        start();
        synchronized (canvas) {
            canvas.level = null;
            canvas.y = GameCanvas.LIST;
        }
        while (canvas.choice != n) {
            press(canvas.choice < n ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
        }
        press(Canvas.KEY_NUM5);
        waitFor(new Check() { public boolean ok() { return canvas.y == GameCanvas.PLAY; } }, 200);
        return canvas.level;
    }

    /** Closes the hint pages with fire. */
    static void closeHints() throws InterruptedException {
        for (int i = 0; i < 6 && canvas.level.message != null; i++) {
            press(Canvas.KEY_NUM5);
        }
    }

    interface Check {
        boolean ok();
    }

    static boolean waitFor(Check c, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            if (c.ok()) {
                return true;
            }
            Thread.sleep(50);
        }
        return c.ok();
    }

    /** Paints the canvas into an image, as the host does. */
    static Image paint() {
        Image img = Image.createImage(240, 320);
        synchronized (canvas) {
            canvas.paint(img.getGraphics());
        }
        return img;
    }
}
