import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One level object runs several mini-games, and mode picks which. Mode 11 is the grabber and mode
 * 12 the platformer. The *ByPhase and *Grabber methods all route on mode.
 */
public final class SubmarineLevel extends Sprite2 {

    public Sprite2[] sprites;
    public Sprite2[] bubbles;
    public int backdropOffset;
    public Image ballImage;
    public Image arrowImage2;
    public Image bottomWallImage;
    public Image buttressImage2;
    Image beakerBody0;
    Image beakerBody1;
    public Image backgroundImage;
    public Image backgroundImage2;
    public Image arrowImage4;
    public Image animSheet;
    public Image skyImage;
    public Image topImage;
    public Image ceilingTile;
    public int anchorHeight;
    public int bottomLimit;
    public int animTick2;
    public int driftSpeed;
    public int armSpeed;
    public int cellWidth2;
    public int gridOriginX;
    public int dropY;
    public int boardOriginX;
    public int ringSize;
    public int boardOriginY;
    public int[] baseY;
    public int[] beakerX;
    public int loopIndex;
    public int ready;
    public long cloudTime;
    public int cellOriginX;
    public int cellOriginY;
    public int carPixelY;
    public int collisionDx;
    public int collisionDy;
    public int leftIndex;
    public int cannonOriginX;
    public int cannonOriginY;
    public boolean atBottom;
    public int blinkTick;
    public int boardSize;
    public int segmentCount;
    public int mode;
    public byte comboCount2;
    public byte correctIndex;
    public byte animTick;
    public byte animDelay;
    public byte carScreenX;
    public Sprite2 crystalSprite;
    public byte[] codeEntered;
    public byte lastDirection;
    public byte[] cooldownTimers;
    public byte gridCapacity;
    public byte blankX;
    public byte captured;
    public byte animLength;
    public byte mineCount;
    public byte cellMode;
    public int[][] grid;
    public byte columnCount;
    public byte comboCount;
    public byte pickupCount;
    public byte powerLevel;
    public byte scrollSpeed;
    public byte health;
    public byte bonusType;
    public byte bonusCount;
    public byte flyerCount;
    public byte bonusTimer;
    public byte moveDelay;
    public byte blankY;
    public byte bubbleCount;
    public byte animSpeedMode;
    public boolean paused;
    public byte caveWallCount;
    public byte eelCount;
    public Image[] images;
    public short cloudX;
    public static int explosionTimer;
    public static int frameCounter;
    public static int globalByteC;
    public static int globalIntE;
    public static int globalIntF;
    public static int globalIntG;
    public static int globalIntH;
    public static int globalIntI;
    public short shortA;
    public short ropeDx;
    public short ropeDy;
    public double ropeAngle;
    public short cloudX2;
    public short cloud2X;
    public long cloud2Time;
    public byte byteB;
    public byte byteC;
    public byte byteD;
    public int[] intA;
    public int[] frameXs;
    public int[] frameWidths;
    public int[] colWidths;
    public int[] bottomOffsets;
    public int[] intG;
    public int[] idleFrames;
    public int[] attackFrames;
    public int[] intI;
    public Sprite2[] ballArrA;
    public Sprite2[] ballArrB;
    public Sprite2[] ballArrC;
    public Sprite2[] ballArrD;
    public Sprite2[] ballArrE;
    public Sprite2[] ballArrF;
    public Sprite2 ballA;
    public Sprite2 ballB;
    public Sprite2 ballC;
    public Sprite2[] ballArrG;
    public Sprite2[] ballArrH;
    public Sprite2 avatar;
    public Sprite2[] platforms;
    public Sprite2[] ballArrJ;
    public Sprite2[] ballArrK;
    public Sprite2[] ballArrL;
    public Sprite2[] ballArrM;
    public Sprite2[] ballArrN;
    public Sprite2[] ballArrO;
    public Sprite2[] ballArrP;
    public Sprite2[] ballArrQ;
    public Sprite2[] ballArrR;

    /**
     * There are three pages, matching handleFireKey3, which closes the popup after the third.
     */
    public void showCauldronTips() {
        super.tips = new String[3];
        super.tips[0] = "Use left/right to move the grabber, fire to grab. Up will speed things up.";
        super.tips[1] = "Put the ingredients on the list in order into the cauldron.";
        super.tips[2] = "But watch out for the swords, they will make you drop ingredients!";
        showTip(0);
    }

    /**
     * Mode 10 paints the tip overlay instead of the phase.
     */
    public void paintPhase2(Graphics g) {
        if (this.mode != 10) {
            this.paintPhase1(g);
        } else {
            super.paintTips(g);
        }
    }

    public void keyPressedByPhase(int key) {
        if (this.mode != 10) {
            this.keyState(key);
        } else {
            super.keyPressed(key);
        }
    }

    /**
     * Grabber constructor: sets mode 11 and a 75 second clock. Images stay null until
     * loadGrabberLevel runs, so nothing may paint before it.
     */
    public SubmarineLevel(GameHost host, short level, int count, int depth, int ratio, int delay, int amount, int safeSlots, int flyers, int strength, int breadth, int pady, int padx, int variant) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        this.mode = 11;
        this.leftIndex = 5;
        this.paused = false;
        this.blankX = 0;
        this.atBottom = false;
        this.cloudX = 0;
        this.shortA = 0;
        this.ropeDx = 0;
        this.ropeDy = 0;
        this.ropeAngle = 0.0;
        this.cloudX2 = 0;
        this.cloud2X = 0;
        this.cloudTime = 0L;
        this.cloud2Time = 0L;
        this.ballImage = null;
        this.topImage = null;
        this.animSheet = null;
        this.arrowImage2 = null;
        this.backgroundImage2 = null;
        this.buttressImage2 = null;
        this.ceilingTile = null;
        this.skyImage = null;
        this.bottomWallImage = null;
        this.arrowImage4 = null;
        this.backgroundImage = null;
        // game is static, so this host becomes the one every Sprite2 sees.
        Sprite2.game = host;
        super.level = level;
        // The limit counts ticks, not seconds; at 20 fps this is 1500.
        this.timeLimit = 75 * ((GameCanvas2) Sprite2.game).fps;
        this.y = this.timeLimit;
        this.timerOn = 1;
    }

    /**
     * Order matters here because later values read earlier ones: blinkTick before layoutStatues,
     * blankY before scrollSpeed and the needle angle.
     */
    public final void loadGrabberLevel() {
        super.loadCommon();
        // This is the degrees per tick the dip phase advances; 10 means one dip from 0 to 180
        // takes 18 ticks.
        this.leftIndex *= 2;
        Image typeimg = Sprite2.loadImage("/aztec2/grabber.png");
        this.topImage = Sprite2.loadImage("/aztec2/grabberPipe.png");
        this.animSheet = Sprite2.loadImage("/aztec2/grabberShelf.png");
        this.ballImage = Sprite2.loadImage("/aztec2/grabberstatue.png");
        this.backgroundImage2 = Sprite2.loadImage("/aztec2/grabberBackground.png");
        this.arrowImage2 = Sprite2.loadImage("/medievil2/arrows.png");
        ((GameCanvas2) Sprite2.game).loadProgress += 10;
        this.buttressImage2 = Sprite2.loadImage("/aztec2/grabberSpeedo.png");
        this.ceilingTile = Sprite2.loadImage("/aztec2/grabberVines.png");
        this.skyImage = Sprite2.loadImage("/aztec2/grabberSky.png");
        this.bottomWallImage = Sprite2.loadImage("/aztec2/grabberCloud.png");
        this.arrowImage4 = Sprite2.loadImage("/aztec2/grabberCloud2.png");
        this.backgroundImage = Sprite2.loadImage("/aztec2/grabriv.png");

        // The sheet holds two frames stacked vertically, so a frame is half the image height, and
        // nextFrame toggles between them.
        this.crystalSprite = new Sprite2(typeimg, typeimg.getWidth(), typeimg.getHeight() >> 1);
        this.crystalSprite.x = (((Displayable) Sprite2.game).getWidth() >> 1) - (typeimg.getWidth() >> 1);
        ((GameCanvas2) Sprite2.game).loadTarget = 320;
        ((GameCanvas2) Sprite2.game).loadProgress += 10;
        this.beakerX = new int[25];
        ((GameCanvas2) Sprite2.game).loadTarget = 340;
        // Statues sit a sixth of the width apart, e.g. 40 px on a 240 px screen.
        this.blinkTick = ((Displayable) Sprite2.game).getWidth() / 6;
        this.layoutStatues();
        // This is the grabber's resting y; carPixelY is added to it during a dip.
        this.segmentCount = this.speed << 1;
        this.crystalSprite.y = this.segmentCount + this.carPixelY;
        ((GameCanvas2) Sprite2.game).loadProgress += 10;
        ((GameCanvas2) Sprite2.game).loadTarget = 360;
        // Speed in pixels per tick is width/(2*fps), e.g. 240/(2*20) = 6. scrollSpeed keeps this
        // base value for clamping and the needle.
        this.blankY = (byte) (((Displayable) Sprite2.game).getWidth() / (((GameCanvas2) Sprite2.game).fps << 1));
        this.scrollSpeed = this.blankY;
        this.cellWidth2 = 40;
        // A fifth of this depth is added to the shelf y every three catches.
        this.gridOriginX = ((Displayable) Sprite2.game).getHeight() - ((Sprite2) super.objects[0]).vy - (this.speed << 1);
        ((GameCanvas2) Sprite2.game).loadProgress += 10;
        this.dropY = (this.speed << 1) + (this.gridOriginX >> 2);
        // Input is ignored for a third of a second after loading.
        this.delayTimer = (byte) (((GameCanvas2) Sprite2.game).fps / 3);
        // Needle pivot: 9/16 of the gauge width across (36 on a 64 px gauge) and a quarter of its
        // height down.
        this.cloudX = (short) ((this.buttressImage2.getWidth() >> 1) + (this.buttressImage2.getWidth() >> 4));
        this.shortA = (short) (this.buttressImage2.getHeight() >> 2);
        // Maps speed 0..2*scrollSpeed onto 0..180 degrees in integer steps; at the starting speed
        // the angle is 90.
        this.ropeAngle = this.blankY * 180 / (this.scrollSpeed << 1);
        ((GameCanvas2) Sprite2.game).loadProgress += 10;
        this.updateRopeEnd();
        this.cloudX2 = (short) (((Displayable) Sprite2.game).getWidth() >> 1);
        this.cloud2X = (short) (this.cloudX2 + (((Displayable) Sprite2.game).getWidth() >> 2));
        this.cloudTime = this.cloud2Time = System.currentTimeMillis();
        this.showGrabberTips();
    }

    public void initByPhase() {
        if (this.mode != 11) {
            this.enterState();
        } else {
            this.loadGrabberLevel();
        }
    }

    /**
     * With 40 px spacing the 25 statues span 0..960, well past the right edge, and wrap as they
     * move.
     */
    public void layoutStatues() {
        for (int g = 0; g < this.beakerX.length; ++g) {
            this.beakerX[g] = this.blinkTick * g;
        }
    }

    public final void updateGrabber() {
        super.updateCommon();
        // After a win with endState 1, nothing moves any more.
        if (endState == 1 && super.levelComplete) {
            return;
        }
        // the shelf slides down to its new row
        if (this.atBottom) {
            this.driftSpeed += this.scrollSpeed;
            if (this.driftSpeed >= this.dropY) {
                // Snaps to a multiple of dropY; stepping from the old shelf y it lands on dropY
                // itself, e.g. dropY 130 with driftSpeed 133 gives 130.
                this.driftSpeed -= this.driftSpeed % this.dropY;
                this.atBottom = false;
            }
        }
        for (int j = 0; j < beakerX.length; ++j) {
            // -999 marks a caught statue; from then on it is skipped here and in painting.
            if (beakerX[j] != -999) {
                beakerX[j] += this.blankY >> 1;

                // Past the end of the row a statue re-enters just off the left edge, so the belt
                // loops.
                if (this.beakerX[j] > this.beakerX.length * this.blinkTick) {
                    this.beakerX[j] = -this.ballImage.getWidth();
                }
            }
        }
        // the grabber moves down and back up along half a sine wave
        if (this.moveDelay != 0) {
            // Depth is sin(phase) * amplitude, so over 0..180 degrees the grabber reaches
            // boardOriginX pixels at 90 and returns to 0.
            this.carPixelY = (int) (Math.sin(Math.toRadians((double) this.boardOriginY)) * (double) this.boardOriginX);
            this.boardOriginY += this.leftIndex;
        } else {
            this.carPixelY = 0;
            this.boardOriginY = 0;
        }
        this.crystalSprite.y = this.segmentCount + this.carPixelY;
        this.animTick2 += this.blankY >> 1;
        this.animTick2 %= this.cellWidth2;
        // The phase steps by leftIndex and may never hit 90 or 180 exactly, so a window of one
        // step catches it. With leftIndex 7 the phase goes 84, 91, so 84 triggers. Setting
        // moveDelay from 1 to -1 runs the catch check once per dip.
        if (Math.abs(this.boardOriginY - 90) <= this.leftIndex && this.moveDelay == 1) {
            this.moveDelay = -1;
            this.crystalSprite.nextFrame();
            for (int m = 0; m < this.beakerX.length; ++m) {
                // A statue is caught only when its centre lies in the middle third of the
                // grabber's width.
                if (this.beakerX[m] + (this.ballImage.getWidth() >> 1) > this.crystalSprite.x + this.crystalSprite.width / 3 && this.beakerX[m] + (this.ballImage.getWidth() >> 1) < this.crystalSprite.x + this.crystalSprite.width / 3 * 2) {
                    this.beakerX[m] = -999;
                    // paused means a statue is held in the claw until the grabber is back at the
                    // top.
                    this.paused = true;
                    ++this.blankX;

                    // nextInt can be negative, so the remainder is -2..2. If the result falls
                    // outside 0..2*scrollSpeed it reverts to scrollSpeed.
                    this.blankY = (byte) (this.scrollSpeed + ((GameCanvas2) Sprite2.game).random.nextInt() % 3);

                    if (this.blankY > this.scrollSpeed << 1 || this.blankY < 0) {
                        this.blankY = this.scrollSpeed;
                    }

                    this.ropeAngle = this.blankY * 180 / (this.scrollSpeed << 1);
                    this.updateRopeEnd();
                    // Twelve catches win the level; the three-second delay runs before state
                    // becomes 1.
                    if (this.blankX == 12) {
                        this.delayTimer = (byte) (((GameCanvas2) Sprite2.game).fps * 3);
                        super.levelComplete = true;
                        return;
                    }

                    // Every third catch the shelf drops and dips slow by one degree per tick, so
                    // leftIndex goes 10, 9, 8, 7 after 3, 6 and 9 catches.
                    if (this.blankX % 3 == 0) {
                        this.atBottom = true;
                        this.driftSpeed = this.dropY;
                        this.dropY += this.gridOriginX / 5;
                        --this.leftIndex;
                    }
                }
            }
        } else if (Math.abs(this.boardOriginY - 180) <= this.leftIndex && this.moveDelay == -1) {
            this.moveDelay = 0;
            this.paused = false;
            this.boardOriginY = 0;
            this.boardOriginX = 0;
        }
        // While delayTimer runs, input and cloud drift are skipped.
        if (this.delayTimer != 0) {
            --this.delayTimer;
            // Only the win delay switches state; the load delay just expires.
            if (this.delayTimer == 0 && this.blankX == 12) {
                this.state = 1;
            }
            return;
        }
        // Input acts only while idle. This amplitude puts the grabber's top one shelf height above
        // the shelf y at the deepest point.
        if (((GameCanvas2) Sprite2.game).firePressed == 1 && this.moveDelay == 0) {
            this.boardOriginX = this.dropY - this.segmentCount - this.animSheet.getHeight();
            this.moveDelay = 1;
            this.crystalSprite.nextFrame();
        } else if (((GameCanvas2) Sprite2.game).leftPressed == 1 && this.moveDelay == 0) {
            // Sideways steps use the base speed, not the current belt speed, and are clamped to
            // the screen.
            this.crystalSprite.x -= this.scrollSpeed;
            if (this.crystalSprite.x < 0) {
                this.crystalSprite.x = 0;
            }
        } else if (((GameCanvas2) Sprite2.game).rightPressed == 1 && this.moveDelay == 0) {
            this.crystalSprite.x += this.scrollSpeed;
            if (this.crystalSprite.x + this.crystalSprite.width > ((Displayable) Sprite2.game).getWidth()) {
                this.crystalSprite.x = ((Displayable) Sprite2.game).getWidth() - this.crystalSprite.width;
            }
        }

        // Clouds creep one pixel every 400 ms and every 600 ms, independent of frame rate. Once
        // fully off the left they re-enter one pixel past the right edge.
        if (System.currentTimeMillis() > this.cloudTime) {
            --this.cloudX2;
            if (this.cloudX2 < -this.bottomWallImage.getWidth()) {
                this.cloudX2 = (short) (((Displayable) Sprite2.game).getWidth() + 1);
            }

            this.cloudTime = System.currentTimeMillis() + 400L;
        }

        if (System.currentTimeMillis() > this.cloud2Time) {
            --this.cloud2X;
            if (this.cloud2X < -this.arrowImage4.getWidth()) {
                this.cloud2X = (short) (((Displayable) Sprite2.game).getWidth() + 1);
            }

            this.cloud2Time = System.currentTimeMillis() + 600L;
        }
    }

    public void updateByPhase() {
        if (this.mode != 11) {
            this.updateState();
        } else {
            this.updateGrabber();
        }
    }

    /**
     * Draws back to front, so the rope and grabber end up over everything else.
     */
    public final void paintGrabber(Graphics g) {
        for (int k = 0; k < ((Displayable) Sprite2.game).getWidth(); k += this.skyImage.getWidth()) {
            g.drawImage(this.skyImage, k, 0, 0);
        }
        // Anchors 6, 36, 33, 17 and 0 are Graphics flag sums: VCENTER|LEFT, BOTTOM|LEFT,
        // BOTTOM|HCENTER, TOP|HCENTER and TOP|LEFT.
        g.drawImage(this.arrowImage4, this.cloud2X, ((Displayable) Sprite2.game).getHeight() >> 2, 6);
        g.drawImage(this.bottomWallImage, this.cloudX2, ((Displayable) Sprite2.game).getHeight() >> 1, 36);
        g.drawImage(this.backgroundImage2, 0, ((Displayable) Sprite2.game).getHeight(), 36);
        g.drawImage(this.backgroundImage2, ((Displayable) Sprite2.game).getWidth() >> 1, ((Displayable) Sprite2.game).getHeight(), 36);
        g.drawImage(this.backgroundImage, ((Displayable) Sprite2.game).getWidth() >> 1, ((Displayable) Sprite2.game).getHeight(), 33);
        g.drawImage(this.ceilingTile, 0, (((Displayable) Sprite2.game).getHeight() >> 2) - (((Displayable) Sprite2.game).getHeight() >> 5), 0);
        g.drawImage(this.ceilingTile, ((Displayable) Sprite2.game).getWidth() >> 1, (((Displayable) Sprite2.game).getHeight() >> 2) - (((Displayable) Sprite2.game).getHeight() >> 5), 0);
        g.setColor(17476);
        // Tiles step 41 px while animTick2 wraps at 40, and starting at -50 keeps the leftmost
        // tile starting left of x = 0 for every offset.
        int x = -50;

        for (; x < ((Displayable) Sprite2.game).getWidth(); x += 41) {
            // During a slide the shelf and statues are drawn at driftSpeed rather than dropY.
            if (!this.atBottom) {
                g.drawImage(this.animSheet, x + this.animTick2, this.dropY, 0);
            } else {
                g.drawImage(this.animSheet, x + this.animTick2, this.driftSpeed, 0);
            }
        }

        for (int k = 0; k < this.beakerX.length; ++k) {
            if (this.beakerX[k] != -999) {
                if (!this.atBottom) {
                    g.drawImage(this.ballImage, this.beakerX[k], this.dropY + (this.animSheet.getHeight() >> 2), 36);
                } else {
                    g.drawImage(this.ballImage, this.beakerX[k], this.driftSpeed + (this.animSheet.getHeight() >> 2), 36);
                }
            }
        }

        ((Displayable) Sprite2.game).getWidth();
        ((Displayable) Sprite2.game).getHeight();
        // Shows how many statues are still needed.
        drawCounter(g, 12 - this.blankX, this.ballImage);
        g.drawImage(this.buttressImage2, this.cloudX, this.shortA, 17);
        g.setColor(16711680);
        // The needle is two red lines one pixel apart, running from the pivot by ropeDx and
        // ropeDy.
        g.drawLine(this.cloudX, this.shortA, this.ropeDx + this.cloudX, this.ropeDy + this.shortA);
        g.drawLine(this.cloudX + 1, this.shortA, this.ropeDx + this.cloudX + 1, this.ropeDy + this.shortA);
        super.paint(g);

        // Rope tiles are stacked upward from the grabber's top until they pass y = 0.
        for (int k = this.crystalSprite.y; k > 0; k -= this.topImage.getHeight()) {
            g.drawImage(this.topImage, this.crystalSprite.x + (this.crystalSprite.width >> 1), k, 33);
        }
        // A held statue hangs below the grabber.
        if (this.paused) {
            g.drawImage(this.ballImage, this.crystalSprite.x + (this.crystalSprite.width >> 1), this.crystalSprite.y + this.crystalSprite.height, 33);
        }
        if (this.moveDelay == 0) {
            g.drawImage(this.arrowImage2, this.crystalSprite.x + (this.crystalSprite.width >> 1), this.hintY, 17);
        }
        this.crystalSprite.paintSprite(g);
        if (super.levelComplete) {
            this.drawResult(g, true);
        }
    }

    public void paintCurrentScene(Graphics g) {
        if (this.mode != 11) {
            this.drawState(g);
        } else {
            paintGrabber(g);
        }
    }

    /**
     * The needle is 25 px long; 0 degrees points left, 90 points down in screen y, and 180 points
     * right.
     */
    public void updateRopeEnd() {
        double rad = Math.toRadians(this.ropeAngle);
        this.ropeDx = (short) ((int) (-25.0 * Math.cos(rad)));
        this.ropeDy = (short) ((int) (25.0 * Math.sin(rad)));
    }

    public void showGrabberTips() {
        super.tips = new String[3];
        super.tips[0] = "Use left and right to move the grabber, and fire to send it down.";
        super.tips[1] = "Collect the number of statues given at the top to win!";
        super.tips[2] = "You'll need to time it carefully to beat the clock!";
        showTip(0);
    }

    /**
     * Key 8 steps tip pages 0, 1, 2; on the last page it closes the popup.
     */
    public final void handleFireKey3(int k) {
        super.handleTipKey(k);
        if (k == 8) {
            switch (this.tipPage) {
                case 0:
                    showTip(1);
                    return;
                case 1:
                    showTip(2);
                    return;
                default:
                    super.tipPopup = null;
                    break;
            }
        }
    }

    public void handleKeyAction2(int k) {
        if (this.mode != 11) {
            this.handleKeyInput2(k);
        } else {
            handleFireKey3(k);
        }
    }

    public void paintFrame2(Graphics g) {
        if (this.mode != 11) {
            this.paintPhase2(g);
        } else {
            super.paintTips(g);
        }
    }

    public void keyPressedGrabber(int key) {
        if (this.mode != 11) {
            this.keyPressedByPhase(key);
        } else {
            super.keyPressed(key);
        }
    }

    /**
     * Platformer constructor (mode 12). Several fields get a default first and a per-level value
     * below.
     */
    public SubmarineLevel(GameHost host, short level, int count, int depth, int ratio, int delay, int amount, int safeSlots, int flyers, int strength, int breadth, int pady, int padx, int in, int grapCost) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        this.mode = 12;
        this.blinkTick = 0;
        this.boardOriginX = 0;
        this.scrollSpeed = 5;
        this.boardOriginY = 0;
        this.beakerX = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.carScreenX = 8;
        this.animLength = 4;
        this.baseY = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.comboCount = 0;
        this.comboCount2 = 30;
        this.cellMode = 24;
        this.bonusTimer = 5;
        this.carPixelY = 0;
        this.animDelay = 6;
        this.lastDirection = 1;
        this.bonusType = 4;
        int[] combo = new int[]{0, 0, 0};
        byte[] codeBuffer = new byte[]{0, 0, 0, 0};
        this.codeEntered = new byte[]{0, 0, 0};
        this.byteC = 4;
        this.byteD = 5;
        this.intA = new int[0];
        this.bottomLimit = 0;
        this.anchorHeight = 0;
        this.backdropOffset = 0;
        this.boardSize = 0;
        this.intG = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
        this.idleFrames = new int[]{10, 11, 12};
        this.attackFrames = new int[]{9};
        this.intI = new int[]{13, 14};
        // Table indexed by level: [2] images, [3] platforms, [4] bubbles, [5] eels, [6] flyers,
        // [7] mine groups, [10] columns, [11] cave walls, [12] pickups, [13] bonuses. Only row 2
        // holds nonzero counts and an index 13.
        this.grid = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {67, 12, 17, 313, 6, 4, 11, 3, 1, 0, 3, 3, 69, 16}};
        Sprite2.game = host;
        super.level = level;
        ((GameCanvas2) Sprite2.game).platformMode = true;
        super.level = level;
        this.timeLimit = 60 * ((GameCanvas2) Sprite2.game).fps;
        this.y = this.timeLimit;
        this.timerOn = 1;
        this.delayTimer = (byte) (((GameCanvas2) Sprite2.game).fps / 2);
        this.endState = 0;
        // This replaces the 60 second limit above, so the level runs for 90 seconds of ticks.
        this.timeLimit = 90;
        this.timeLimit *= ((GameCanvas2) host).fps;
        this.y = this.timeLimit;
        // object counts for this level
        this.gridCapacity = (byte) this.grid[level][2];
        // Stays an int because row 2 gives 313, beyond the byte range.
        this.segmentCount = this.grid[level][3];
        this.bubbleCount = (byte) this.grid[level][4];
        this.eelCount = (byte) this.grid[level][5];
        this.flyerCount = (byte) this.grid[level][6];
        // Five mines per group; row 2 gives 3 * 5 = 15.
        this.mineCount = (byte) (this.grid[level][7] * this.byteD);
        this.columnCount = (byte) this.grid[level][10];
        this.caveWallCount = (byte) this.grid[level][11];
        this.pickupCount = (byte) this.grid[level][12];
        this.bonusCount = (byte) this.grid[level][13];

        Sprite2 playerSprite = new Sprite2(0, 0, 0, 0, 0);
        this.mode = 12;
        this.crystalSprite = playerSprite;
        // Paired arrays share a count: sprites and platforms both hold segmentCount entries, and
        // cooldownTimers matches ballArrC by index.
        this.sprites = new Sprite2[this.segmentCount];
        this.bubbles = new Sprite2[this.bubbleCount];
        this.ballArrA = new Sprite2[this.eelCount];
        this.ballArrB = new Sprite2[this.flyerCount];
        this.ballArrC = new Sprite2[this.mineCount];
        this.ballArrD = new Sprite2[this.columnCount];
        this.ballArrE = new Sprite2[this.caveWallCount];
        this.ballArrF = new Sprite2[this.pickupCount];
        Sprite2 spriteA = new Sprite2(0, 0, 0, 0, 0);
        this.mode = 12;
        this.ballA = spriteA;
        Sprite2 spriteB = new Sprite2(0, 0, 0, 0, 0);
        this.mode = 12;
        this.ballB = spriteB;
        Sprite2 spriteC = new Sprite2(0, 0, 0, 0, 0);
        this.mode = 12;
        this.ballC = spriteC;

        this.ballArrG = new Sprite2[this.bonusCount];
        this.images = new Image[this.gridCapacity];
        this.ballArrH = new Sprite2[this.comboCount2];
        this.platforms = new Sprite2[this.segmentCount];
        this.ballArrJ = new Sprite2[this.bubbleCount];
        this.ballArrK = new Sprite2[this.eelCount];
        this.ballArrR = new Sprite2[this.flyerCount];
        this.ballArrL = new Sprite2[this.mineCount];
        this.ballArrM = new Sprite2[this.columnCount];
        this.ballArrN = new Sprite2[this.caveWallCount];
        this.ballArrO = new Sprite2[this.pickupCount];
        this.ballArrQ = new Sprite2[this.comboCount2];
        this.cooldownTimers = new byte[this.mineCount];
        this.ballArrP = new Sprite2[this.bonusCount];
        this.frameXs = new int[this.eelCount];
        this.frameWidths = new int[this.eelCount];
        this.colWidths = new int[this.eelCount];
        this.bottomOffsets = new int[this.eelCount];
        this.health = 3;
        this.captured = 0;
        this.crystalSprite.active = true;

        // Any exception while reading the file is dropped, so construction completes either way.
        try {
            Sprite2 resource = Sprite2.loadResource("/commonFiles/platformer.txt", this);
            Sprite2.split(resource.getLine(0), ',', false);
        } catch (Exception e1) {
        }
    }

    /**
     * byteB 0 is normal control. Any other value drives the player sideways with intI frames and
     * animates only while up is held.
     */
    public void updatePlayerAnimation() {
        if (this.byteB == 0) {
            // Standing still sets powerLevel 1 so the next move restarts the run cycle;
            // correctIndex picks state 0 or 2 as the facing.
            if (this.crystalSprite.vx == 0) {
                this.powerLevel = 1;
                if (this.correctIndex == 0 && this.avatar.state != 0) {
                    this.avatar.state = 0;
                } else if (this.correctIndex == 1 && this.avatar.state != 2) {
                    this.avatar.state = 2;
                }

                this.avatar.setFrameSequence(this.attackFrames);
            } else if (this.crystalSprite.vx > 0) {
                if (this.powerLevel == 1) {
                    this.powerLevel = 0;
                    this.correctIndex = 0;
                    if (this.avatar.state != 0) {
                        this.avatar.state = 0;
                    }

                    this.avatar.setFrameSequence(this.intG);
                } else if (this.correctIndex == 1) {
                    this.correctIndex = 0;
                    if (this.avatar.state != 0) {
                        this.avatar.state = 0;
                    }

                    this.avatar.setFrameSequence(this.intG);
                } else if (this.avatar.frameSequence == this.idleFrames || this.avatar.frameSequence == this.intI) {
                    this.avatar.setFrameSequence(this.intG);
                }
            }

            if (this.crystalSprite.inAir) {
                if (this.avatar.frameSequence != this.idleFrames) {
                    this.avatar.setFrameSequence(this.idleFrames);
                }

                // The airborne frame follows vertical speed: below -3 rising, -3..3 near the peak,
                // 4 and up falling.
                if (this.crystalSprite.vy < -3) {
                    this.avatar.setFrame(0);
                } else if (this.crystalSprite.vy < 4) {
                    this.avatar.setFrame(1);
                } else {
                    this.avatar.setFrame(2);
                }
            } else if (this.crystalSprite.vy > 1) {
                if (this.avatar.frameSequence != this.idleFrames) {
                    this.avatar.setFrameSequence(this.idleFrames);
                }

                this.avatar.setFrame(2);
            }
        } else {
            // On levels other than 0 and 2, driftSpeed 0 sends the player left, otherwise right.
            if (super.level != 0 && super.level != 2) {
                if (this.driftSpeed == 0) {
                    this.correctIndex = 1;
                    this.crystalSprite.vx = -this.crystalSprite.speed;
                } else {
                    this.correctIndex = 0;
                    this.crystalSprite.vx = this.crystalSprite.speed;
                }
            } else {
                this.crystalSprite.vx = this.crystalSprite.speed;
                this.correctIndex = 0;
            }

            if (this.avatar.frameSequence != this.intI) {
                this.avatar.setFrameSequence(this.intI);
            }
        }

        // The walk cycle steps every 2 ticks in speed mode 0 or every 6 in mode 1. Airborne frames
        // are set directly above instead.
        ++this.animTick;
        if (this.avatar.frameSequence != this.idleFrames && this.byteB == 0) {
            if (this.animTick % 2 == 0 && this.animSpeedMode == 0) {
                this.avatar.nextFrame();
                return;
            }
            if (this.animTick % 6 == 0 && this.animSpeedMode == 1) {
                this.avatar.nextFrame();
                return;
            }
        } else if (this.animTick % 10 == 0 && this.byteB == 1 && ((GameCanvas2) Sprite2.game).upPressed == 1) {
            this.avatar.nextFrame();
        }
    }

    /**
     * loopIndex is a field, so nothing that also loops on it may be called inside these loops.
     */
    public void updateBlinkTimers() {
        for (this.loopIndex = 0; this.loopIndex < this.mineCount; ++this.loopIndex) {
            if (this.ballArrC[this.loopIndex].active) {
                if (this.cooldownTimers[this.loopIndex] > 0) {
                    --this.cooldownTimers[this.loopIndex];
                }

                // A timer of 0 means the mine is falling, with vy growing by one each tick. Past
                // twice the level height the timer becomes -1, which neither the countdown (> 0)
                // nor the fall (== 0) touches, so the mine stays parked.
                if (this.cooldownTimers[this.loopIndex] == 0) {
                    ++this.ballArrC[this.loopIndex].vy;
                    this.ballArrC[this.loopIndex].worldY += this.ballArrC[this.loopIndex].vy;
                    if (this.ballArrC[this.loopIndex].worldY > 2 * ((GameCanvas2) Sprite2.game).levelHeight) {
                        this.cooldownTimers[this.loopIndex] = -1;
                        this.ballArrC[this.loopIndex].vy = 0;
                    }
                }
            }
        }
    }

    /**
     * Every fourth tick each bubble shows frame vy + 1, or frame 0 once vy exceeds 5; here vy
     * serves as a frame base, not a speed.
     */
    public void animateIdleSprites() {
        for (this.loopIndex = 0; this.loopIndex < this.bubbleCount; ++this.loopIndex) {
            if (this.animTick % 4 == 0) {
                this.ballArrJ[this.loopIndex].setFrame(this.ballArrJ[this.loopIndex].vy + 1);
                if (this.ballArrJ[this.loopIndex].vy > 5) {
                    this.ballArrJ[this.loopIndex].setFrame(0);
                }
            }
        }
    }

}
