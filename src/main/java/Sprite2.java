import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class of the game. One object plays one of four roles, chosen by its constructor: a sprite
 * (frame strip, physics body, position holder or particle burst), a text file read into lines, a
 * font drawn with the phone's own font, or a level that SubmarineLevel extends.
 */
public class Sprite2 {

    /** The canvas every level and sprite draws on; set by each level's constructor. */
    public static GameCanvas canvas;

    // ---- Sprite role ----
    public Image image;
    /** Reference point on screen. A level keeps its timer start value in y. */
    public int x, y;
    public int refX, refY;
    public int frame, lastFrame, columns = 1;
    public int frameWidth, frameHeight, height;
    public int transform;
    public int[] frameSequence;
    public int speed, state, kind, hitState, swayRange;
    public boolean visible, falling, jumping, inAir, solid, knockback, knockbackRight;
    /** World position of a position holder, and the velocity of every moving body. */
    public int posX, posY, velocityX, velocityY, accelX, accelY, lifetime;
    /** Physics bodies: x and y scaled by the owner's columnCount2, and the collision radius. */
    public int fixedX, fixedY, radius;
    SubmarineLevel owner;
    // particles of a burst: x, y, dx, dy per row
    int[][] particles;
    long burstEnd;

    // ---- Text file role ----
    Vector lines;

    // ---- Font role ----
    Font face;

    // ---- Level role ----
    public int levelType, timeLimit, timerOn, menuIndex, endState;
    public byte inputDelay;
    public String[] hints;
    /** The open hint popup as wrapped lines, or null. */
    public String[] message;
    public boolean completed, locked;
    public int topY, bottomMargin, hudBarY, minY, hintY, panelY, unitSize, baseRowY, hudHeight;
    public Image hudImage, oceanLifeImage;
    public Object[] objects;
    int endTicks;

    /** Level base; the level sets canvas, id and timer itself. */
    public Sprite2(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k) {
    }

    /** Physics body drawn with img, centred on (x, y). */
    public Sprite2(SubmarineLevel owner, int x, int y, Image img) {
        this(owner, x, y, img.getWidth() / 2);
        image = img;
        frameWidth = img.getWidth();
        frameHeight = height = img.getHeight();
        // pegs use this as the spread of the drops they pour
        timeLimit = img.getWidth();
        visible = true;
    }

    /** Physics body with no image: a circle of radius r at (x, y). */
    public Sprite2(SubmarineLevel owner, int x, int y, int r) {
        this.owner = owner;
        radius = r;
        setXPos(x);
        setYPos(y);
    }

    /** Frame strip: frames of frameW x frameH, left to right and then in rows. */
    public Sprite2(Image img, int frameW, int frameH) {
        image = img;
        frameWidth = frameW;
        frameHeight = height = frameH;
        lastFrame = frameTotal() - 1;
    }

    /** A single frame of the whole image. */
    public Sprite2(Image img) {
        this(img, img.getWidth(), img.getHeight());
    }

    /** Position holder for the submarine level; every value starts at 0 or false. */
    public Sprite2(int a, int b, int c, int d, int e) {
    }

    /** Particle burst, started by startExplosion. */
    public Sprite2(int a, int b, int c, int d) {
    }

    /** A font drawn with the phone's font. */
    public Sprite2(Font f) {
        face = f;
    }

    // ---- Sprite role ----

    int frameTotal() {
        if (frameWidth <= 0 || frameHeight <= 0) {
            return 1;
        }
        return Math.max(1, image.getWidth() / frameWidth) * Math.max(1, image.getHeight() / frameHeight);
    }

    public void setFrame(int f) {
        frame = f;
    }

    public void nextFrame() {
        frame = frame >= lastFrame ? 0 : frame + 1;
    }

    /** The sequence is kept, not copied: levels compare it with ==. */
    public void setFrameSequence(int[] seq) {
        frameSequence = seq;
        frame = 0;
        lastFrame = seq == null ? frameTotal() - 1 : seq.length - 1;
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return frameHeight;
    }

    public void defineReferencePixel(int rx, int ry) {
        refX = rx;
        refY = ry;
    }

    public int getRefPixelX() {
        return x;
    }

    public int getRefPixelY() {
        return y;
    }

    public void setRefPixelPosition(int px, int py) {
        x = px;
        y = py;
    }

    public void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    /** Ticks each frame lasts, where the level animates the frame itself. */
    public void setSpeed(int ticks) {
        columns = ticks;
    }

    /** Draws the current frame with its reference point at (x, y); a physics body is centred. */
    public void draw(Graphics g) {
        if (image == null) {
            return;
        }
        if (owner != null) {
            g.drawImage(image, getX(), getY(), Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        int f = frame;
        if (frameSequence != null) {
            f = frameSequence[Math.min(Math.max(frame, 0), frameSequence.length - 1)];
        }
        int cols = Math.max(1, image.getWidth() / Math.max(1, frameWidth));
        f = Math.abs(f) % frameTotal();
        int sx = f % cols * frameWidth, sy = f / cols * frameHeight;
        int w = Math.min(frameWidth, image.getWidth() - sx), h = Math.min(frameHeight, image.getHeight() - sy);
        if (w > 0 && h > 0) {
            g.drawRegion(image, sx, sy, w, h, transform, x - refX, y - refY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ---- Physics bodies ----

    int scale() {
        return Math.max(1, owner.columnCount2);
    }

    public int getX() {
        return fixedX / scale();
    }

    public int getY() {
        return fixedY / scale();
    }

    public void setXPos(int px) {
        fixedX = px * scale();
    }

    public void setYPos(int py) {
        fixedY = py * scale();
    }

    /** One tick of movement: gravity pulls down, and the speed is kept under one radius. */
    public void move() {
        int max = Math.max(1, radius) * scale();
        velocityY = Math.min(velocityY + scale() / 10, max);
        velocityX = Math.max(-max, Math.min(velocityX, max));
        fixedX += velocityX;
        fixedY += velocityY;
        // the sides of the screen turn the body back
        if (getX() < radius && velocityX < 0 || getX() > canvas.screenWidth - radius && velocityX > 0) {
            velocityX = -velocityX;
        }
    }

    /** A water wheel hit on one side turns the other way. */
    public void push(int dir) {
        speed = dir;
    }

    public void animate() {
        frame += speed;
    }

    // ---- Particle burst ----

    public boolean startExplosion(int cx, int cy, int count, int millis, Image img) {
        if (img == null || count <= 0) {
            return false;
        }
        image = img;
        particles = new int[count][4];
        for (int i = 0; i < count; i++) {
            particles[i][0] = cx << 4;
            particles[i][1] = cy << 4;
            particles[i][2] = canvas.random.nextInt() % 48;
            particles[i][3] = canvas.random.nextInt() % 48 - 16;
        }
        burstEnd = System.currentTimeMillis() + millis * 4;
        return true;
    }

    public void updateParticles() {
        if (particles == null) {
            return;
        }
        if (System.currentTimeMillis() > burstEnd) {
            particles = null;
            return;
        }
        for (int i = 0; i < particles.length; i++) {
            particles[i][0] += particles[i][2];
            particles[i][1] += particles[i][3];
            particles[i][3] += 4;
        }
    }

    public void advance(Graphics g) {
        for (int i = 0; particles != null && i < particles.length; i++) {
            g.drawImage(image, particles[i][0] >> 4, particles[i][1] >> 4, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    // ---- Resources ----

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new RuntimeException("image " + path);
        }
    }

    public static InputStream openResource(SubmarineLevel owner, String path) {
        InputStream in = Sprite2.class.getResourceAsStream(path);
        if (in == null) {
            throw new RuntimeException("resource " + path);
        }
        return in;
    }

    /** Reads a text resource into its lines, with no line ends. */
    public static Sprite2 loadResource(String path, SubmarineLevel owner) {
        Sprite2 file = new Sprite2(0, 0, 0, 0);
        file.lines = new Vector();
        try {
            InputStream in = openResource(owner, path);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            for (int c = in.read(); c != -1; c = in.read()) {
                buf.write(c);
            }
            in.close();
            String[] rows = split(new String(buf.toByteArray()), '\n', true);
            for (int i = 0; i < rows.length; i++) {
                String row = rows[i].trim();
                if (row.length() > 0 || i < rows.length - 1) {
                    file.lines.addElement(row);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("resource " + path);
        }
        return file;
    }

    public String getLine(int i) {
        return (String) lines.elementAt(i);
    }

    public void removeLine(int i) {
        lines.removeElementAt(i);
    }

    public int length() {
        return lines.size();
    }

    /** The tokens of s between the separators; trimmed unless raw is set. */
    public static String[] split(String s, char sep, boolean raw) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == sep) {
                String part = s.substring(start, i);
                parts.addElement(raw ? part : part.trim());
                start = i + 1;
            }
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    // ---- Font role ----

    /** Draws s with its left end at px and its bottom at py. */
    public void drawText(String s, Graphics g, int px, int py) {
        g.setFont(face);
        g.drawString(s, px, py, Graphics.BOTTOM | Graphics.LEFT);
    }

    /** Draws s at (px, py); align is 0 left, 1 centre, 2 right; valign 1 top, 2 bottom, 3 middle. */
    public void drawString(Graphics g, int px, int py, String s, int align, int valign) {
        int ax = align == 1 ? Graphics.HCENTER : align == 2 ? Graphics.RIGHT : Graphics.LEFT;
        if (valign == 3) {
            py -= lineHeight() / 2;
        }
        g.setFont(face);
        g.drawString(s, px, py, ax | (valign == 2 ? Graphics.BOTTOM : Graphics.TOP));
    }

    public int stringWidth(Object s) {
        return face.stringWidth(String.valueOf(s));
    }

    public int lineHeight() {
        return face.getHeight();
    }

    public int lineSpacing() {
        return face.getHeight() + 1;
    }

    // ---- Level role ----

    /** Lays out the values every level reads; the level loads its own images and hints. */
    public void startLevel() {
        bottomMargin = canvas.footerImages[0].getHeight();
        topY = canvas.smallFont.lineHeight() + 4;
        panelY = 0;
        hudBarY = topY;
        hintY = topY;
        minY = topY;
        baseRowY = canvas.screenHeight / 2;
        unitSize = bottomMargin * 8;
        speed = topY;
        Sprite2 floor = new Sprite2(0, 0, 0, 0, 0);
        floor.velocityY = bottomMargin * 3;
        objects = new Object[] {floor};
    }

    /** The corner that a level's status icons hang from: top right, below the timer. */
    public void prepareLevel() {
        hudImage = canvas.buttonImages[1];
        hudHeight = hudImage.getHeight();
        x = canvas.screenWidth;
        refY = topY;
    }

    /**
     * Counts the timer down while it runs; at 0 the level fails. A completed
     * level that sets no result of its own is won four seconds later. A level with a result freezes.
     */
    public void tick() {
        if (completed && ++endTicks >= 4 * canvas.unit && state == 0) {
            state = 1;
        }
        if (!completed && timerOn == 1 && timeLimit > 0 && --timeLimit == 0 && state == 0) {
            state = 2;
        }
        if (state != 0) {
            endState = 1;
        }
    }

    public void drawGame(Graphics g) {
        // nothing is shared under the levels' own scenes
    }

    /** Draws the time left and, over everything, the open hint. */
    public void paint(Graphics g) {
        Sprite2 font = canvas.smallFont;
        if (timerOn == 1) {
            g.setColor(0xffffff);
            font.drawString(g, canvas.screenWidth - 2, 2, "Time " + timeLimit / canvas.unit, 2, 1);
        }
        if (message != null) {
            int h = font.lineHeight(), boxH = h * (message.length + 1) + 8, top = (canvas.screenHeight - boxH) / 2;
            g.setColor(0x202040);
            canvas.drawRoundedBox(g, 8, top, canvas.screenWidth - 16, boxH);
            g.setColor(0xffffff);
            for (int i = 0; i < message.length; i++) {
                font.drawString(g, canvas.screenWidth / 2, top + 4 + i * h, message[i], 1, 1);
            }
            g.setColor(0xffff80);
            font.drawString(g, canvas.screenWidth / 2, top + 4 + message.length * h, "5: OK", 1, 1);
        }
    }

    public void keyPressed(int key) {
    }

    /** Keys while a hint is open; each level pages its own hints before calling this. */
    public void hintKeyPressed(int key) {
    }

    /** Opens hint page n. */
    public void setState(int n) {
        menuIndex = n;
        message = canvas.wrapText(hints[n], canvas.screenWidth - 28, canvas.smallFont);
    }

    /** The level is lost for good: its result, when the level ends, is a lock-out. */
    public void lockLevel() {
        locked = true;
    }

    /** The timer starts again from its full value. */
    public void nextRound() {
        timeLimit = y;
    }

    /** The result banner across the middle of the screen. */
    public void drawResult(Graphics g, boolean won) {
        int h = canvas.font.lineHeight() + 8;
        g.setColor(won ? 0x206020 : 0x602020);
        g.fillRect(0, (canvas.screenHeight - h) / 2, canvas.screenWidth, h);
        g.setColor(0xffffff);
        canvas.font.drawString(g, canvas.screenWidth / 2, canvas.screenHeight / 2, won ? "Well done!" : "Try again", 1, 3);
    }

    /** count icons in a row at the bottom left, or the number in the HUD box where there is no icon. */
    public void drawCounter(Graphics g, int count, Image icon) {
        int py = canvas.screenHeight - bottomMargin - 2;
        g.setColor(0xffffff);
        if (icon == null) {
            // the box prepareLevel laid out, hanging left from (x, refY)
            g.drawImage(hudImage, x, refY, Graphics.TOP | Graphics.RIGHT);
            canvas.font.drawString(g, x - hudImage.getWidth() / 2, refY + hudHeight / 2, "" + count, 1, 3);
            return;
        }
        if (2 + count * (icon.getWidth() + 2) > canvas.screenWidth) {
            // a row that would run off the screen becomes one icon and the number
            g.drawImage(icon, 2, py, Graphics.BOTTOM | Graphics.LEFT);
            canvas.font.drawString(g, icon.getWidth() + 4, py, "x " + count, 0, 2);
            return;
        }
        for (int i = 0; i < count; i++) {
            g.drawImage(icon, 2 + i * (icon.getWidth() + 2), py, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /** The number n at (px, py), blinking twice a second when blink is set, or n life icons. */
    public void drawBlinkingText(Graphics g, int px, int py, int n, boolean blink) {
        if (oceanLifeImage != null) {
            // a level that loaded its life icon shows the count as that many icons
            for (int i = 0; i < n; i++) {
                g.drawImage(oceanLifeImage, px + 2 + i * (oceanLifeImage.getWidth() + 2), py + 2, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        if (!blink || System.currentTimeMillis() / 250 % 2 == 0) {
            g.setColor(0xffffff);
            canvas.font.drawString(g, px, py, "" + n, px == 0 ? 0 : 1, px == 0 && py == 0 ? 1 : 2);
        }
    }
}
