import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen the midlet shows. It opens on the list of mini-games, builds the chosen level, runs
 * it at unit ticks a second, hands it the keys and shows its result before returning to the list.
 */
public class GameCanvas extends Canvas implements Runnable {

    /** Screen states: the list, a level loading, a level playing, a level's result. */
    static final int LIST = 0, PLAY = 9, LOADING = 11, RESULT = 12;

    static final String[] GAMES = {"Peg board", "Water bucket", "Quiz", "Cauldron sequence", "Codebreaker",
        "Moon buggy", "Hovercraft", "Sliding puzzle", "Pairs", "Lights out", "Pipe puzzle", "Shooting range",
        "Shark feeding", "Potion grabber", "Statue grabber", "Submarine"};

    /** The screen state; a system pause in PLAY or LOADING leaves it and sets paused. */
    public int y;
    public int paused;
    /** What a system pause stops: the tick loop, while it runs. */
    public GameCanvas ticker;
    midlet owner;
    Thread thread;
    boolean ticking;
    int choice;
    SubmarineLevel level;

    /** Ticks a second. */
    public int unit = 20;
    public int speedDivisor = 15;
    public int screenWidth, screenHeight, levelHeight, borderSize;
    public int loadProgress, loadPercent, lineCount, margin = 2, hudBarX = 4, arrowSetting = 2;
    public byte keyLeft, keyRight, upKey, keyDown, keyFire;
    public byte menuOpen, helpOpen, settingsOpen, scoreOpen, quitOpen;
    public boolean showFps, loading, levelActive, ready, active, platformMode;
    public Random random = new Random();
    public Sprite2 font, smallFont;
    public Image[] footerImages, buttonImages;
    public Image arrowUpImage, arrowDownImage;
    public Object buttonStyle;
    byte[] storedBytes = {0, 0, 3};

    public GameCanvas(Display display, midlet owner) {
        this.owner = owner;
        setFullScreenMode(true);
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(owner);
        screenWidth = getWidth();
        screenHeight = getHeight();
        levelHeight = screenHeight;
        borderSize = screenHeight;
        font = new Sprite2(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        smallFont = new Sprite2(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        buttonStyle = smallFont;
        // the bottom bar is a rim over the levels' own bottom rows, which it leaves to be seen
        int[] bar = new int[screenWidth * 20];
        for (int i = 0; i < screenWidth * 2; i++) {
            bar[i] = 0xff8080a0;
        }
        footerImages = new Image[] {Image.createRGBImage(bar, screenWidth, 20, true)};
        buttonImages = new Image[] {plainImage(160, 28, 0x8a6a3a), plainImage(60, 24, 0x6a4a2a), plainImage(100, 24, 0x4a6a8a)};
        arrowUpImage = plainImage(12, 6, 0xffffff);
        arrowDownImage = plainImage(12, 6, 0xffffff);
        Sprite2.canvas = this;
        ticker = this;
    }

    static Image plainImage(int w, int h, int colour) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        return img;
    }

    // ---- the midlet's calls ----

    public void start() {
        thread = new Thread(this);
        startTicks(-1);
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    /** Stops the ticks. */
    public void stopTicks() {
        ticking = false;
    }

    /** Runs the ticks again; screen is the one to go to, -1 for the current one. */
    public void startTicks(int screen) {
        if (screen >= 0) {
            y = screen;
        }
        ticking = true;
        repaint();
    }

    /** Whether the ticks run. */
    public boolean isTicking() {
        return ticking;
    }

    /** Clean-up before exit: the level is dropped and the ticks stop. */
    public synchronized void cleanUp(boolean exiting) {
        stopTicks();
        level = null;
        y = LIST;
    }

    // ---- the game loop ----

    public void run() {
        long next = System.currentTimeMillis();
        while (thread != null) {
            if (ticking) {
                tick();
            }
            repaint();
            // ticks keep to a fixed rate: each one is due 1000 / unit ms after the one before
            next = Math.max(next + 1000 / unit, System.currentTimeMillis() - 1000);
            long rest = next - System.currentTimeMillis();
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    synchronized void tick() {
        if (y == LOADING) {
            level.startLevel();
            y = PLAY;
        } else if (y == PLAY && level.message == null) {
            // an open hint holds the level still until it is read
            level.tick();
            if (level.state != 0) {
                y = RESULT;
            }
        }
    }

    /** Builds game n of the list with the constructor that picks its mode. */
    synchronized void startGame(int n) {
        loadProgress = 0;
        loadPercent = 180;
        loading = levelActive = ready = platformMode = false;
        active = true;
        keyLeft = keyRight = upKey = keyDown = keyFire = 0;
        switch (n) {
            case 0: level = new SubmarineLevel(this, (short) 0); break;
            case 1: level = new SubmarineLevel(this, (short) 3); break;
            case 2: level = new SubmarineLevel(this, (short) 0, 0); break;
            case 3: level = new SubmarineLevel(this, (short) 0, 0, 0); break;
            case 4: level = new SubmarineLevel(this, (short) 0, 0, 0, 0); break;
            case 5: level = new SubmarineLevel(this, (short) 0, 0, 0, 0, 0); break;
            case 6: level = new SubmarineLevel(this, (short) 2, 0, 0, 0, 0); break;
            case 7: level = new SubmarineLevel(this, (short) 0, 0, 0, 0, 0, 0); break;
            case 8: level = new SubmarineLevel(this, (short) 0, 0, 0, 0, 0, 0, 0); break;
            case 9: level = new SubmarineLevel(this, (short) 0, 0, 0, 0, 0, 0, 0, 0); break;
            case 10: level = new SubmarineLevel(this, (short) 0, 0, 0, 0, 0, 0, 0, 0, 0); break;
            case 11: level = new SubmarineLevel(this, (short) 0, 0, 0, 0, 0, 0, 0, 0, 0, 0); break;
            case 12: level = new SubmarineLevel(this, (short) 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0); break;
            case 13: level = new SubmarineLevel(this, (short) 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0); break;
            case 14: level = new SubmarineLevel(this, (short) 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0); break;
            default: level = new SubmarineLevel(this, (short) 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0); break;
        }
        y = LOADING;
    }

    // ---- painting ----

    protected synchronized void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (y == PLAY) {
            level.drawGame(g);
            level.paint(g);
            g.setClip(0, 0, screenWidth, screenHeight);
        } else if (y == LOADING) {
            g.setColor(0xffffff);
            font.drawString(g, screenWidth / 2, screenHeight / 2 - 20, "Loading", 1, 2);
            g.drawRect(20, screenHeight / 2, screenWidth - 40, 10);
            g.fillRect(20, screenHeight / 2, (screenWidth - 40) * Math.min(loadProgress, 100) / 100, 10);
            g.fillArc(screenWidth / 2 - 15, screenHeight / 2 + 20, 30, 30, 90, -Math.min(loadPercent, 360));
        } else if (y == RESULT) {
            g.setColor(0xffffff);
            int result = level.state;
            String text = result == 1 ? "Level complete!" : level.locked ? "Locked out" : level.timeLimit == 0 && level.timerOn == 1 ? "Out of time" : "Level failed";
            font.drawString(g, screenWidth / 2, screenHeight / 2, text, 1, 3);
        } else {
            paintList(g);
        }
        g.drawImage(footerImages[0], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0xffffff);
        String hint = y == RESULT ? "5: back to the list" : y == LIST ? "2/8: choose  5: play" : "";
        smallFont.drawString(g, screenWidth / 2, screenHeight - footerImages[0].getHeight() / 2, hint, 1, 3);
        if (paused == 1) {
            g.setColor(0xffff80);
            font.drawString(g, screenWidth / 2, screenHeight / 2, "Paused: press a key", 1, 3);
        }
    }

    void paintList(Graphics g) {
        int h = smallFont.lineHeight() + 2, top = 4 + font.lineHeight();
        g.setColor(0xffffff);
        font.drawString(g, screenWidth / 2, 2, "Mini-games", 1, 1);
        for (int i = 0; i < GAMES.length; i++) {
            if (i == choice) {
                g.setColor(0x4060a0);
                g.fillRect(10, top + i * h, screenWidth - 20, h);
            }
            g.setColor(0xffffff);
            smallFont.drawString(g, 20, top + i * h + 1, GAMES[i], 0, 1);
        }
    }

    // ---- keys ----

    /** The game action of a key; the digit keys 2, 4, 5, 6 and 8 stand for the arrows and fire. */
    int action(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2: return UP;
            case KEY_NUM4: return LEFT;
            case KEY_NUM5: return FIRE;
            case KEY_NUM6: return RIGHT;
            case KEY_NUM8: return DOWN;
            default: return getGameAction(keyCode);
        }
    }

    void hold(int action, byte on) {
        switch (action) {
            case UP: upKey = on; break;
            case DOWN: keyDown = on; break;
            case LEFT: keyLeft = on; break;
            case RIGHT: keyRight = on; break;
            case FIRE: keyFire = on; break;
            default: break;
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int key = action(keyCode);
        if (paused == 1) {
            paused = 0;
            startTicks(-1);
            return;
        }
        hold(key, (byte) 1);
        if (y == LIST) {
            if (key == UP || key == DOWN) {
                choice = (choice + (key == UP ? GAMES.length - 1 : 1)) % GAMES.length;
            } else if (key == FIRE) {
                startGame(choice);
            }
        } else if (y == PLAY) {
            if (level.message != null) {
                level.hintKeyPressed(key);
            } else {
                level.keyPressed(key);
            }
        } else if (y == RESULT && key == FIRE) {
            level = null;
            y = LIST;
        }
        repaint();
    }

    protected synchronized void keyReleased(int keyCode) {
        hold(action(keyCode), (byte) 0);
    }

    // ---- what levels use ----

    /** The key flags are kept by keyPressed and keyReleased, so there is nothing to refresh. */
    public void update() {
    }

    public byte getStoredByte(byte i) {
        return storedBytes[i];
    }

    /** Splits text into lines no wider than width; "++" starts a new line. Sets lineCount. */
    public String[] wrapText(String text, int width, Sprite2 textFont) {
        Sprite2 f = textFont == null ? smallFont : textFont;
        Vector out = new Vector();
        String[] paragraphs = split(text, "++");
        for (int p = 0; p < paragraphs.length; p++) {
            String line = "";
            String[] words = Sprite2.split(paragraphs[p].trim(), ' ', false);
            for (int i = 0; i < words.length; i++) {
                String next = line.length() == 0 ? words[i] : line + " " + words[i];
                if (f.stringWidth(next) > width && line.length() > 0) {
                    out.addElement(line);
                    next = words[i];
                }
                line = next;
            }
            out.addElement(line);
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        lineCount = lines.length;
        return lines;
    }

    static String[] split(String s, String sep) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, start)) {
            parts.addElement(s.substring(start, i));
            start = i + sep.length();
        }
        parts.addElement(s.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    /** A box in the current colour with a black rim; the colour is left black for the text in it. */
    public void drawRoundedBox(Graphics g, int x, int y, int w, int h) {
        g.fillRoundRect(x, y, w, h, 12, 12);
        g.setColor(0);
        g.drawRoundRect(x, y, w - 1, h - 1, 12, 12);
    }

    // A button is {label, {type, x, y, code, id, state}}; type 2 hangs from its y, the rest sit below it.

    static int[] find(Stack list, int id) {
        for (int i = 0; i < list.size(); i++) {
            int[] b = (int[]) ((Object[]) list.elementAt(i))[1];
            if (b[4] == id) {
                return b;
            }
        }
        return null;
    }

    /** Adds a button, or replaces the one with the same id. */
    public void addButton(int type, String label, int x, int y, int code, int id, Stack list) {
        removeButton(id, list);
        list.addElement(new Object[] {label, new int[] {type, x, y, code, id, 0}});
    }

    public void positionButton(Stack list, int x, int code, int id) {
        int[] b = find(list, id);
        if (b != null) {
            b[1] = x;
        }
    }

    public void setButtonState(Stack list, int state, int id) {
        int[] b = find(list, id);
        if (b != null) {
            b[5] = state;
        }
    }

    public static void removeButton(int id, Stack list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (((int[]) ((Object[]) list.elementAt(i))[1])[4] == id) {
                list.removeElementAt(i);
            }
        }
    }

    /** Draws every button; a highlight lasts one frame, as the levels set it each paint. */
    public void drawButtons(Graphics g, Object style, Stack list) {
        Sprite2 f = (Sprite2) style;
        for (int i = 0; i < list.size(); i++) {
            Object[] button = (Object[]) list.elementAt(i);
            int[] b = (int[]) button[1];
            Image img = buttonImages[b[0]];
            int top = b[0] == 2 ? b[2] - img.getHeight() : b[2];
            g.drawImage(img, b[1], top, Graphics.TOP | Graphics.HCENTER);
            if (b[5] == 1) {
                g.setColor(0xffff00);
                g.drawRect(b[1] - img.getWidth() / 2, top, img.getWidth() - 1, img.getHeight() - 1);
            }
            g.setColor(0xffffff);
            f.drawString(g, b[1], top + img.getHeight() / 2, (String) button[0], 1, 3);
            b[5] = 0;
        }
    }

    /** Whether the vertical edge at edgeX, from y - h to y, meets the box [bx, bx + bw] x [by - bh, by]. */
    public static boolean hitsHorizontally(int edgeX, int y, int h, int bx, int by, int bh, int bw) {
        return edgeX >= bx && edgeX <= bx + bw && y > by - bh && y - h < by;
    }

    /** Whether the horizontal edge at edgeY, from x to x + w, meets the same box. */
    public static boolean hitsVertically(int x, int edgeY, int w, int bx, int by, int bh, int bw) {
        return edgeY >= by - bh && edgeY <= by && x < bx + bw && x + w > bx;
    }
}
