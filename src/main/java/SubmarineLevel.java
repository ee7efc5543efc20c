import java.util.Stack;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;
import java.io.InputStream;

/**
 * Level sprite with two variants chosen by levelId. Level 3 has a swinging spout pouring drops
 * into a player-moved bucket. Level 0 is a scrolling peg board where a ball must land in the
 * catcher whose colour is shown.
 */
public final class SubmarineLevel extends Sprite2 {

    public Sprite2[] sprites;
    Sprite2[][] pegs;
    public Sprite2[] bubbles;
    public int barPadding;
    public int columnCount2;
    public Image ballImage;
    public Image arrowImage2;
    public Image bottomWallImage;
    public Image spareImage;
    public Image buttressImage2;
    Image beltImage;
    public Image[] beakerImages;
    public Image[] barParts;
    public Image backgroundImage;
    public Image bucketImage;
    public Image backgroundImage2;
    public Image arrowImage4;
    public Image animSheet;
    public Image skyImage;
    public Image topImage;
    public Image ceilingTile;
    Image gaugeImage;
    Image ropeImage;
    public int cellWidth;
    public int frameCounter2;
    public int animSpeed;
    public int ropeBottomY;
    public int ropeStretch;
    public int ropeStretchMax;
    public int bucketY;
    public int waterCounterY;
    public int bulletsLeft;
    public int gaugeFillMax;
    public int collisionDx;
    public int barY2;
    public int animTick2;
    public int barOffsetY;
    public int levelValue1;
    public int scrollOffset;
    public int fuelStep;
    public int barX;
    public int ready;
    public int cellWidth2;
    public int levelValue2;
    public int collisionCount;
    int paddleSpeed;
    public int dropY;
    public int boardX;
    public int boardOriginX;
    public int backdropOffset;
    public int dropsPerPour;
    public int[][] catcherSlots;
    public int levelValue3;
    public int levelValue4;
    public int levelValue5;
    public int levelValue6;
    public int levelValue7;
    public int levelValue8;
    public int levelValue9;
    public int barY;
    public int activeCatcher;
    public int baseY[] = {13434880, 13435083, 47053, 1625344, 16773127};
    public String answerTexts[] = {"Red", "Purple", "Blue", "Green", "Yellow"};
    public int targetRgb[] = new int[3];
    public int shownRgb[] = new int[3];
    public boolean colourFading;
    // spout position, scaled by columnCount2
    public int loopIndex;
    public int anchorHeight;
    public boolean hasInstructions;
    public long cloudTime;
    public int dropCountdown;
    public int dropInterval;
    public int ballsRemaining;
    public int levelValue10;
    public int levelValue11;
    public int levelValue12;
    public int levelValue13;
    public int levelValue14;
    public int levelValue15;
    public int levelValue16;
    public boolean atBottom;
    public int blinkTick;
    public int boardSize;
    public int maxSpeed;
    public int levelValue17;
    public int levelValue18;
    public int levelValue19;
    public String[] levelTexts;
    public byte levelByte1;
    public byte levelByte2;
    public byte levelByte3;
    public byte levelByte4;
    public byte levelByte5;
    public byte levelByte6;
    public Stack levelStack1;
    public Stack levelStack2;
    public byte levelByte7;
    public byte levelByte8;
    public Sprite2 levelSprite1;
    public byte[] levelBytes1;
    public byte[] levelBytes2;
    public byte levelByte9;
    public byte levelByte10;
    public byte[] levelBytes3;
    public byte[][] levelByteGrid1;
    public byte[][] levelByteGrid2;
    public byte levelByte11;
    public byte levelByte12;
    public byte levelByte13;
    public byte levelByte14;
    public byte levelByte15;
    public byte levelByte16;
    public byte levelByte17;
    public byte levelByte18;
    public int[][] levelGrid1;
    public Image[] levelImages1;
    public Sprite levelFrameSprite;
    public Sprite[] levelFrameSprites;
    public Image[] levelImages2;
    public int[][] levelGrid2;
    public int[][] levelGrid3;
    public int[][] levelGrid4;
    public int[][] levelGrid5;
    public byte levelByte19;
    public byte levelByte20;
    public byte levelByte21;
    public byte levelByte22;
    public byte levelByte23;
    public byte levelByte24;
    public byte levelByte25;
    public byte levelByte26;
    public byte levelByte27;
    public byte levelByte28;
    public byte levelByte29;
    public byte levelByte30;
    public byte levelByte31;
    public byte levelByte32;
    public boolean levelFlag1;
    public byte levelByte33;
    public byte levelByte34;
    public byte levelByte35;
    public byte levelByte36;
    public boolean levelFlag2;
    public byte levelByte37;
    public byte levelByte38;
    public byte levelByte39;
    public Image[] levelImages3;
    public int[][] levelGrid6;
    public boolean levelFlag3;
    public boolean levelFlag4;
    public boolean[][] levelFlagGrid;
    public byte[][] levelByteGrid3;
    public String levelText;
    public static short[][] sharedShortGrid;
    public static boolean[] sharedFlags;
    public static short sharedShort1;
    public static int sharedValue1;
    public static byte sharedByte1;
    public static byte sharedByte2;
    public static boolean sharedFlag1;
    public static int sharedValue2;
    public static int sharedValue3;
    public static byte sharedByte3;
    public short levelShort1;
    public static int sharedValue4;
    public static int sharedValue5;
    public static byte sharedByte4;
    public static boolean sharedFlag2;
    public static byte sharedByte5;
    public static byte[] sharedBytes1;
    public static long sharedTime1;
    public static long sharedTime2;
    public static long sharedTime3;
    public static boolean sharedFlag3;
    public static boolean sharedFlag4;
    public static long sharedTime4;
    public static int sharedValue6;
    public static byte sharedByte6;
    public static int sharedValue7;
    public static int sharedValue8;
    public static int sharedValue9;
    public static int sharedValue10;
    public static int sharedValue11;
    public static int sharedValue12;
    public static int sharedValue13;
    public static boolean sharedFlag5;
    public static short sharedShort2;
    public static int sharedValue14;
    public static Sprite2 sharedSprite1;
    public static long sharedTime5;
    public static int sharedValue15;
    public static String sharedText;
    public static Image sharedImage1;
    public static Image sharedImage2;
    public static Image sharedImage3;
    public static Image sharedImage4;
    public static Image sharedImage5;
    public static Image sharedImage6;
    public static Image sharedImage7;
    public static Image sharedImage8;
    public static Image sharedImage9;
    public static Image sharedImage10;
    public static Image sharedImage11;
    public static Image sharedImage12;
    public static Image sharedImage13;
    public static Image sharedImage14;
    public static Image sharedImage15;
    public static Image sharedImage16;
    public static Image sharedImage17;
    public static Image sharedImage18;
    public static Image sharedImage19;
    public static Image sharedImage20;
    public static Image sharedImage21;
    public static Image sharedImage22;
    public static Image sharedImage23;
    public static Image sharedImage24;
    public static Image sharedImage25;
    public static Image sharedImage26;
    public static Image sharedImage27;
    public static Image sharedImage28;
    public static Sprite2 sharedSprite2;
    public static Sprite2 sharedSprite3;
    public static Sprite2 sharedSprite4;
    public static Sprite2 sharedSprite5;
    public static Sprite2 sharedSprite6;
    public static Sprite2 sharedSprite7;
    public static Sprite2 sharedSprite8;
    public static Sprite2 sharedSprite9;
    public static Sprite2 sharedSprite10;
    public static Sprite2 sharedSprite11;
    public static byte[] sharedBytes2;
    public static int[][] sharedGrid;
    public static byte[] sharedBytes3;
    public static byte[] sharedBytes4;
    public static byte sharedByte7;
    public static byte sharedByte8;
    public static byte sharedByte9;
    public static long sharedTime6;
    public static byte sharedByte10;
    public static byte sharedByte11;
    public static long sharedTime7;
    public static byte sharedByte12;
    public static int sharedValue16;
    public static long sharedTime8;
    public static byte sharedByte13;
    public static int sharedValue17;
    public static int sharedValue18;
    public static int sharedValue19;
    public static byte sharedByte14;
    public static byte sharedByte15;
    public static byte sharedByte16;
    public static short sharedShort3;
    public static boolean sharedFlag6;
    public static long sharedTime9;
    public static int sharedValue20;
    public static boolean sharedFlag7;
    public static boolean sharedFlag8;
    public static boolean sharedFlag9;
    public static byte sharedByte17;
    public static int sharedValue21;
    public static int sharedValue22;
    public static int sharedValue23;
    public static int sharedValue24;
    public static boolean sharedFlag10;
    public static boolean sharedFlag11;
    public static long sharedTime10;
    public static long sharedTime11;
    public static boolean sharedFlag12;
    public static Image sharedImage29;
    public static Image sharedImage30;
    public static Image sharedImage31;
    public static Image sharedImage32;
    public static Image sharedImage33;
    public static Image sharedImage34;
    public static Image sharedImage35;
    public static Image sharedImage36;
    public static Image sharedImage37;
    public static Image sharedImage38;
    public static Image sharedImage39;
    public static Image sharedImage40;
    public static Image sharedImage41;
    public static Image sharedImage42;
    public static Sprite2 sharedSprite12;
    public static Sprite2 sharedSprite13;
    public static Sprite2 sharedSprite14;
    public static Sprite2 sharedSprite15;
    public static Sprite2 sharedSprite16;
    public short levelShort2;
    public short levelShort3;
    public short levelShort4;
    public double levelDouble;
    public short levelShort5;
    public short levelShort6;
    public long levelTime;
    public byte levelByte40;
    public byte levelByte41;
    public byte levelByte42;
    public byte levelByte43;
    public float levelFloat;
    public int[] levelInts1;
    public int[] levelInts2;
    public int[] levelInts3;
    public int[] levelInts4;
    public int[] levelInts5;
    public int[] levelInts6;
    public int[] levelInts7;
    public int[] levelInts8;
    public int[] levelInts9;
    public short[] levelShorts;
    public Sprite2[] spriteGroup1;
    public Sprite2[] spriteGroup2;
    public Sprite2[] spriteGroup3;
    public Sprite2[] spriteGroup4;
    public Sprite2[] spriteGroup5;
    public Sprite2[] spriteGroup6;
    public Sprite2 levelSprite2;
    public Sprite2 levelSprite3;
    public Sprite2 levelSprite4;
    public Sprite2[] spriteGroup7;
    public Sprite2[] spriteGroup8;
    public Sprite levelFrameSprite2;
    public Sprite2 levelSprite5;
    public Sprite2[] spriteGroup9;
    public Sprite2[] spriteGroup10;
    public Sprite2[] spriteGroup11;
    public Sprite2[] spriteGroup12;
    public Sprite2[] spriteGroup13;
    public Sprite2[] spriteGroup14;
    public Sprite2[] spriteGroup15;
    public Sprite2 levelSprite6;
    public Sprite2 levelSprite7;
    public Sprite2 levelSprite8;
    public Sprite2[] spriteGroup16;
    public Sprite2[] spriteGroup17;
    public Sprite2[] spriteGroup18;

    public SubmarineLevel(GameCanvas host, short level) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        barPadding = 200;
        columnCount2 = 40;
        collisionDx = 0;
        barY2 = 0;
        fuelStep = 0;
        barX = 0;
        ready = 0;
        cellWidth2 = 0;
        collisionCount = 0;
        paddleSpeed = 3;
        dropY = 0;
        boardOriginX = 0;
        activeCatcher = 0;
        colourFading = false;
        loopIndex = 1;
        anchorHeight = 50;
        hasInstructions = true;
        cloudTime = System.currentTimeMillis();
        dropInterval = 0;
        ballsRemaining = 0;
        atBottom = false;
        blinkTick = 20;
        boardSize = 20;
        canvas = host;
        levelType = level;
        // baseValue is 120 units scaled by the canvas valueScale.
        timeLimit = 120 * canvas.unit;
        y = timeLimit;
        levelType = level;
        timerOn = 1;
    }

    public void loadLevel() {
        super.startLevel();
        hints = new String[6];
        if (levelType == 3) {
            canvas.loadProgress += 10;
            animSheet = loadImage("/medievil2/potionTile.png");
            topImage = loadImage("/medievil2/potionButtress.png");
            ceilingTile = loadImage("/medievil2/wallGrunge.png");
            canvas.loadProgress += 10;
            gaugeImage = loadImage("/medievil2/waterGauge.png");
            ropeImage = loadImage("/medievil2/bucketRope.png");
            canvas.loadProgress += 10;
            bucketImage = loadImage("/medievil2/bucket.png");
            backgroundImage2 = loadImage("/medievil2/water.png");
            backgroundImage = loadImage("/medievil2/paddle.png");
            arrowImage2 = loadImage("/medievil2/waterWheel.png");
            ballImage = loadImage("/ocean2/sharkSplash.png");
            arrowImage4 = loadImage("/medievil2/waterGaugeAnim.png");
            canvas.loadProgress += 10;

            int numPegs[] = {1, 2, 3, 4};
            int y = canvas.screenHeight / 4;
            canvas.loadProgress += 10;
            this.pegs = new Sprite2[numPegs.length][];
            // Row n holds n+1 pegs, spaced evenly at width / (pegs + 1). On 240 px, a three-peg
            // row sits at 60, 120 and 180. Rows are 1.5 peg heights apart.
            for (int row = 0; row < this.pegs.length; row++) {
                this.pegs[row] = new Sprite2[numPegs[row]];
                int x = canvas.screenWidth / (numPegs[row] + 1);
                for (int col = 0; col < this.pegs[row].length; col++) {
                    this.pegs[row][col] = new Sprite2(this, x, y, arrowImage2);
                    x += canvas.screenWidth / (numPegs[row] + 1);
                }
                y += arrowImage2.getHeight() * 3 / 2;
            }

            canvas.loadProgress += 10;
            bottomWallImage = loadImage("/future2/pegHolder.png");
            buttressImage2 = loadImage("/medievil2/pegWall.png");

            // nextInt() can be negative, so the spout starts anywhere within a third of the width
            // either side of centre. For a 240 px screen that is 120 ± up to 79 px, before
            // scaling.
            angle = canvas.screenWidth / 2 + canvas.random.nextInt() % (canvas.screenWidth / 3);
            angle *= columnCount2;
            dropCountdown = dropInterval;

            dropY = canvas.screenWidth / 2;
            // The catch line is half a paddle height below the top of the footer.
            boardX = canvas.screenHeight - canvas.footerImages[0].getHeight() + backgroundImage.getHeight() / 2;

            barX = bucketImage.getHeight();
            // Frame count of the bucket strip minus one, assuming square frames laid out
            // horizontally. A 160x32 strip gives barX 32 and ready 4, so fuelStep ramps 0..16 and
            // cellWidth2 ramps 0..28.
            ready = bucketImage.getWidth() / barX - 1;
            fuelStep = 0;
            collisionCount = ready + 3;

            spawnBalls();
            // One pour may use up to the pool size of drops; spawnBalls has already sized the pool
            // to 25.
            dropsPerPour = sprites.length + 0;
            canvas.loadProgress += 10;
            bulletsLeft = canvas.screenWidth - gaugeImage.getWidth() - 2;
            waterCounterY = canvas.screenHeight / 2 - gaugeImage.getHeight() / 2;
            bucketY = waterCounterY + gaugeImage.getHeight() - 14;
            gaugeFillMax = 236;
            ropeBottomY = topY + 9;
            ropeStretchMax = 18;
            // Doubled after the base value, so ropeStretch ramps to 36.
            ropeStretchMax *= 2;
            animSpeed = 20;
            cellWidth = gaugeImage.getWidth();
            hints[3] = "To move your bucket left and right use the 4 and 6 keys. The bucket will automatically pour water every few seconds";
            hints[4] = "You must collect enough water to release the crystal but remember the water that you miss will move the crystal further down";
            setState(3);
            canvas.loadProgress += 10;
            return;
        }
        if (levelType == 0) {
            animSheet = loadImage("/future2/pegback.png");
            skyImage = loadImage("/future2/pegSky.png");
            canvas.loadProgress += 10;

            ballImage = loadImage("/future2/aztecBallSprite.png");
            arrowImage2 = loadImage("/future2/peg.png");
            bottomWallImage = loadImage("/future2/pegHolder.png");
            loadImage("/future2/pegDecal.png");
            buttressImage2 = loadImage("/future2/ballWall.png");

            canvas.loadProgress += 10;
            funnelImage = loadImage("/future2/pegFunnel.png");
            cogImage = loadImage("/future2/pegCog.png");
            beltImage = loadImage("/future2/pegBelt.png");
            signImage = loadImage("/future2/pegSign.png");
            gaugeImage = Image.createImage(1, 1);
            canvas.loadProgress += 10;
            beakerImages = new Image[3];
            for (int i = 0; i < beakerImages.length; i++) {
                beakerImages[i] = loadImage("/future2/pegCatcher" + i + ".png");
            }
            barParts = new Image[3];
            for (int i = 0; i < barParts.length; i++) {
                barParts[i] = loadImage("/future2/pegPipe" + i + ".png");
            }
            canvas.loadProgress += 10;

            pegs = new Sprite2[3][10];
            int barWidth = canvas.screenWidth / 4;
            int peartBucketX = canvas.screenHeight / 2;
            canvas.loadProgress += 10;
            for (int i = 0; i < pegs.length; i++) {
                for (int j = 0; j < pegs[i].length; j++) {
                    // Ten pegs at a quarter-width spacing span two and a half screens, so the rows
                    // can scroll and wrap. Even rows are offset by half a spacing to stagger them,
                    // and rows are 40 px apart from mid-screen.
                    pegs[i][j] = new Sprite2(this, j * barWidth + (i % 2 == 0 ? barWidth / 2 : 0), peartBucketX + i * 40, arrowImage2);
                }
            }

            spawnBalls();
            canvas.loadProgress += 10;

            barY2 = cogImage.getHeight();
            // Frame count of the cog strip. shiftRows uses it as a modulus, so the cog image must
            // be at least as wide as it is tall.
            barOffsetY = cogImage.getWidth() / barY2;
            int catcherWidth = (canvas.screenWidth - buttressImage2.getWidth() * 2) / 4;
            int catcherX = buttressImage2.getWidth();
            int catcherHeight = barY2;
            int catchers[] = {0, 4, 0, 0};
            int catcherY = canvas.screenHeight - catcherHeight - canvas.footerImages[0].getHeight();
            this.catcherSlots = new int[4][5];

            bubbles = new Sprite2[this.catcherSlots.length];
            for (int i = 0; i < this.catcherSlots.length; i++) {
                // Only index 1 of catchers has a count, and that count (4) equals the number of
                // slots, so every retry ends with ran == 1. The four catchers are therefore each
                // catcherWidth wide and sit side by side from the left wall. If the counts ever
                // added up to fewer than the slot count, this loop would never end.
                int ran = Math.abs(canvas.random.nextInt() % catchers.length);
                if (catchers[ran] != 0) {
                    catchers[ran]--;
                    this.catcherSlots[i][0] = catcherX;
                    this.catcherSlots[i][3] = ran * catcherWidth;
                    catcherX += ran * catcherWidth;
                    // Each catcher takes its colour from baseY by slot index, so only the first
                    // four entries are used here.
                    this.catcherSlots[i][2] = baseY[i];
                    this.catcherSlots[i][4] = catcherY;

                    bubbles[i] = new Sprite2(this, this.catcherSlots[i][0], this.catcherSlots[i][4] + 2, 4);
                } else {
                    // slot type used up, pick again for this catcher
                    i--;
                }
            }
            barY = topY;
            canvas.loadProgress += 10;
            // Sets the first target colour. The fade then starts from targetRgb's initial zeros.
            setColour(this.catcherSlots[activeCatcher][2]);
            ballsRemaining = 5;
            hints[0] = "Welcome to the Crystal Maze Power plant! This game requires you to guide the balls into the correctly coloured catchers at the bottom of the screen.";
            hints[1] = "Use 4 and 6 to move the rows left and right";
            hints[2] = "Well done! Thats the first ball collected, watch the  pipes at the top of the screen, they will tell you which colour to aim for next";
            setState(0);
        }
    }

    protected void hintKeyPegBoard(int key) {

        // Key 8 turns the hint page; any page without a follow-up closes the hint.
        // super.hintKeyPressed still runs for every key, including 8.
        if (key == Canvas.FIRE) {
            if (levelType == 0) {
                switch (menuIndex) {
                    case 0:
                        setState(1);
                        break;
                    case 3:
                        setState(4);
                        break;
                    default:
                        message = null;
                        break;
                }
            }
            if (levelType == 3) {
                switch (menuIndex) {
                    case 3:
                        setState(4);
                        break;
                    default:
                        message = null;
                        break;
                }
            }
        }
        super.hintKeyPressed(key);
    }

    private void setColour(int rgb) {
        // Input is 0xRRGGBB; any alpha bits are dropped by the masks. For example, 0x123456 gives
        // r 0x12, g 0x34, b 0x56.
        int r = rgb >> 16 & 0xff;
        int g = rgb >> 8 & 0xff;
        int b = rgb >> 0 & 0xff;
        // The fade starts from the previous target in targetRgb, not from the colour currently
        // shown. A colour change that arrives mid-fade therefore jumps the shown colour to the old
        // target first.
        shownRgb[0] = targetRgb[0];
        shownRgb[1] = targetRgb[1];
        shownRgb[2] = targetRgb[2];
        targetRgb[0] = r;
        targetRgb[1] = g;
        targetRgb[2] = b;
        colourFading = true;
    }

    // moves the shown colour one step towards the target colour
    private void fadeColour() {
        if (!colourFading) {
            return;
        }
        boolean reached = true;
        for (int i = 0; i < shownRgb.length; i++) {
            if (shownRgb[i] < targetRgb[i]) {
                reached = false;
                shownRgb[i]++;
            } else if (shownRgb[i] > targetRgb[i]) {
                reached = false;
                shownRgb[i]--;
            }
        }
        if (reached) {
            colourFading = false;
        }
    }

    private int packColour() {
        int r = shownRgb[0];
        int g = shownRgb[1];
        int b = shownRgb[2];
        // Alpha is forced opaque; each channel is masked to 8 bits so a stray value cannot spill
        // into its neighbour.
        int rgb = 0xff000000 | ((r & 0xff) << 16) | ((g & 0xff) << 8) | ((b & 0xff) << 0);
        return rgb;
    }

    public void tickPegBoard() {
        super.tick();
        if (completed) {
            return;
        }

        // On level 0 the ball only moves once the catcher colour has finished fading. On level 3
        // drops always move.
        if (levelType != 0 || !colourFading) {
            for (int k = 0; k < sprites.length; k++) {
                sprites[k].move();
            }
        }

        for (int i = 0; i < pegs.length; i++) {
            for (int j = 0; j < pegs[i].length; j++) {
                for (int k = 0; k < sprites.length; k++) {
                    if (sprites[k].visible) {
                        // resolveCollision runs for every active sprite against every peg on both
                        // levels; only its result is level-specific. On level 3 animate() runs
                        // once per active drop, so the wheels turn faster when more water is
                        // falling.
                        if (resolveCollision(sprites[k], pegs[i][j]) && levelType == 0) {
                            pegs[i][j].hitState = 1;
                        } else if (levelType == 3) {
                            pegs[i][j].animate();
                        }
                        if (levelType == 0) {
                            // wrap pegs around the screen edges
                            if (pegs[i][j].getX() > canvas.screenWidth) {
                                pegs[i][j].setXPos(pegs[i][j].getX() % canvas.screenWidth);
                            } else if (pegs[i][j].getX() < 0) {
                                pegs[i][j].setXPos(pegs[i][j].getX() + canvas.screenWidth);
                            }
                        }
                    }
                }
            }
        }
        if (levelType == 0) {
            updateBalls();
        } else if (levelType == 3) {
            updateWaterBucket();
        }
    }

    private void updateWaterBucket() {
        // hasInstructions drives a two-phase cycle. While true (2 s) the spout sweeps and the
        // bucket animation winds down. While false (5 s) water pours. Entering the pour loads
        // backdropOffset with dropsPerPour drops; leaving it sets dropCountdown to dropInterval + 1.
        if (hasInstructions && System.currentTimeMillis() - cloudTime > 2000) {
            cloudTime = System.currentTimeMillis();
            hasInstructions = !hasInstructions;
            backdropOffset = dropsPerPour;
        } else if (!hasInstructions && System.currentTimeMillis() - cloudTime > 5000) {
            cloudTime = System.currentTimeMillis();
            hasInstructions = !hasInstructions;
            dropCountdown = dropInterval + 1;
        }
        if (hasInstructions) {
            if (fuelStep != 0) {
                fuelStep--;
            }

            if (ropeStretch != 0) {
                ropeStretch--;
            }
            cellWidth2 = 0;
            angle += loopIndex * anchorHeight;
            // angle is stored times columnCount2. Adding 50 per tick moves the spout 50 / 40 =
            // 1.25 px per tick, and it bounces between a quarter and three quarters of the screen
            // width.
            if (angle / columnCount2 > (canvas.screenWidth / 4) * 3) {
                loopIndex = -1;
            } else if (angle / columnCount2 < (canvas.screenWidth / 4)) {
                loopIndex = 1;
            }
        } else {
            // During the pour the bucket, gauge and cellWidth2 each ramp up one step per tick to
            // their caps, and they wind down again in the other phase.
            if (fuelStep != ready * 4) {
                fuelStep++;
            }
            if (ropeStretch != ropeStretchMax) {
                ropeStretch++;
            }
            if (cellWidth2 != collisionCount * 4) {
                cellWidth2++;
            }
            // Drops only start once fuelStep has ramped past half of ready * 4. With dropInterval 0,
            // dropCountdown drops below zero every tick after that, so one drop spawns per tick.
            if (fuelStep > ready * 4 / 2) {
                dropCountdown--;
            }
            if (dropCountdown < 0) {
                // The pre-decrement means at most dropsPerPour - 1 drops per pour, e.g. 24 of the 25
                // pooled sprites. If no pooled sprite is inactive, the drop is skipped, but the
                // count still goes down.
                if (--backdropOffset > 0) {
                    for (int k = 0; k < sprites.length; k++) {
                        if (!sprites[k].visible) {
                            sprites[k].visible = true;
                            // The % binds before /4, so the jitter is (random % peg baseValue) /
                            // 4, on either side of the spout.
                            sprites[k].setXPos(angle / columnCount2 + canvas.random.nextInt() % pegs[0][0].timeLimit / 4);
                            sprites[k].setYPos(topY + barX / 2 + fuelStep / 2);

                            sprites[k].velocityX = 0;
                            sprites[k].velocityY = 0;
                            break;
                        }
                    }
                    dropCountdown = dropInterval;
                }
            }
        }

        if (canvas.keyLeft == 1) {
            dropY -= paddleSpeed;
        } else if (canvas.keyRight == 1) {
            dropY += paddleSpeed;
        }

        // dropY is the bucket centre, so it is clamped to the inside of both walls plus half the
        // bucket width.
        if (dropY < buttressImage2.getWidth() + backgroundImage.getWidth() / 2) {
            dropY = buttressImage2.getWidth() + backgroundImage.getWidth() / 2;
        } else if (dropY > canvas.screenWidth - buttressImage2.getWidth() - backgroundImage.getWidth() / 2) {
            dropY = canvas.screenWidth - buttressImage2.getWidth() - backgroundImage.getWidth() / 2;
        }

        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].visible) {
                if (sprites[i].getY() > canvas.screenHeight) {
                    // A missed drop costs one point but never takes the score below zero.
                    if (boardOriginX != 0) {
                        boardOriginX--;
                    }
                    sprites[i].visible = false;
                } else if (sprites[i].getY() > boardX
                        && sprites[i].getY() < boardX + 10
                        && sprites[i].getX() > dropY - backgroundImage.getWidth() / 2
                        && sprites[i].getX() < dropY + backgroundImage.getWidth() / 2) {
                    sprites[i].visible = false;
                    boardOriginX += 3;
                    if (boardOriginX >= 300) {
                        completed = true;
                    }
                }
            }
        }

        // boardOriginX gains 3 per caught drop and completion is at 300, so 100 net catches are
        // needed. The gauge target is (catches) * gaugeFillMax / 100 px. For example, 150 gives
        // 50 * 236 / 100 = 118 px, and 300 gives the full 236 px.
        int deltaValue = (boardOriginX / 3) * gaugeFillMax / 100;
        // The gauge value moves one pixel per tick towards its target, so it animates instead of
        // jumping.
        if (collisionDx > deltaValue) {
            collisionDx--;
        }
        if (collisionDx < deltaValue) {
            collisionDx++;
        }

        // Cycles 0..animSpeed-1.
        frameCounter2++;
        frameCounter2 %= animSpeed;
    }

    private void updateBalls() {
        for (int i = 0; i < bubbles.length; i++) {
            for (int k = 0; k < sprites.length; k++) {
                resolveCollision(sprites[k], bubbles[i]);
            }
        }

        if (canvas.keyLeft == 1) {
            shiftRows(-1);
        } else if (canvas.keyRight == 1) {
            shiftRows(1);
        }

        for (int i = 0; i < sprites.length; i++) {
            // The catcher line is read from slot 0; all slots share the same y. Slots are filled
            // left to right with increasing x, so the first slot whose right edge is past the ball
            // is the one it landed in.
            if (sprites[i].getY() > this.catcherSlots[0][4] + beakerImages[0].getHeight() / 2) {
                for (int j = 0; j < this.catcherSlots.length; j++) {
                    if (sprites[i].getX() < this.catcherSlots[j][0] + this.catcherSlots[j][3]) {
                        if (activeCatcher == j) {
                            // nextInt() % 3 is -2..2, so the step is Math.abs of -1..3, which is
                            // 0..3. The modulus keeps the index inside the four slots.
                            activeCatcher += Math.abs(1 + canvas.random.nextInt() % 3);
                            activeCatcher %= this.catcherSlots.length;
                            if (!atBottom) {
                                // Hint 2 is shown only on the first successful catch.
                                setState(2);
                                atBottom = true;
                            }
                            setColour(this.catcherSlots[activeCatcher][2]);
                            ballsRemaining--;
                            // Completion is checked only on a successful catch; misses never end
                            // the level.
                            if (ballsRemaining == 0) {
                                completed = true;
                            }
                        }
                        break;
                    }
                }
                // The ball is replaced at the top whether it hit the target catcher, hit another
                // one, or landed right of every slot.
                spawnBalls();
            }
        }

        // fadeColour moves each channel by at most one per call, so five calls per tick give five
        // units per tick. A full 0-to-255 channel change takes 51 ticks. While colourFading is set
        // on level 0, tickPegBoard holds the ball still.
        for (int k = 0; k < 5; k++) {
            fadeColour();
        }
        maxSpeed = packColour();
    }

    private void spawnBalls() {
        if (levelType == 0) {
            if (sprites == null) {
                sprites = new Sprite2[1];
            }
            // Level 0 keeps a single ball and replaces it on each call, restarting blinkTick.
            sprites[0] = new Sprite2(this, canvas.screenWidth / 2, topY, ballImage);
            blinkTick = boardSize;
        } else {
            if (sprites == null) {
                sprites = new Sprite2[25];
            }
            for (int k = 0; k < sprites.length; k++) {
                // Level 3 refills the whole pool as inactive drops near the top centre, jittered
                // by less than half a ball width either way.
                sprites[k] = new Sprite2(this, canvas.screenWidth / 2 + canvas.random.nextInt() % (ballImage.getWidth() / 2), topY, ballImage);
                sprites[k].visible = false;
            }
        }
    }

    protected final void keyPressedPegBoard(int bx) {
    }

    private void shiftRows(int dy) {
        // One key tick moves every peg 2 * columnCount2 = 80 units of fixedX.
        int sign = dy * (columnCount2 * (2));
        for (int i = 0; i < pegs.length; i++) {
            // Uses row 0's length for all rows, so every row must have the same length. This holds
            // for the 3 x 10 level 0 grid.
            for (int j = 0; j < pegs[0].length; j++) {
                pegs[i][j].fixedX += sign;
            }
        }
        // Keeps animTick2 in 0..barOffsetY-1 and scrollOffset in 0..belt width-1 in both
        // directions. The cog frame and belt offset step in opposite senses for the same move.
        if (sign > 0) {
            animTick2++;
            animTick2 %= barOffsetY;
            scrollOffset--;
            if (scrollOffset == -1) {
                scrollOffset += beltImage.getWidth();
            }
        } else if (sign < 0) {
            animTick2--;
            if (animTick2 == -1) {
                animTick2 += barOffsetY;
            }
            scrollOffset++;
            scrollOffset %= beltImage.getWidth();
        }
    }
/**
* Level screen with a question dialog and a game scene.
*/

    public Image cogImage;
    public int offsetX;
    public int gridOriginX;
    public int boardOriginY;
    public int[] slotValues;
    public int carPixelY;
    public int segmentCount;
    public String[] questionLines;
    public byte bubbleCount2;
    public byte dirY;
    public byte cellPixels;
    public byte correctIndex;
    public byte animTick;
    public byte animDelay;
    public Stack answerButtons = new Stack();
    public Stack menuButtons = new Stack();
    public static int globalCount;
    public static int globalIndex;
    public static int globalTotal;

    /*
    * The constructor.
    *
    * @param mainMidlet GameMidlet the midlet object
    * @param q short the level type
    * @param variant int not used here
    *
    *
    * @return nothing
    */
    public SubmarineLevel(GameCanvas host, short level, int variant) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        mode = -1;
        carScreenX = -1;
        canvas = host;
        canvas.loading = true;
        super.levelType = level;
        // The time limit is 60 seconds counted in ticks.
        timeLimit = 60 * canvas.unit;
        y = timeLimit;
        timerOn = 1;
        // The starting key delay is half a second of ticks.
        inputDelay = (byte) (canvas.unit / 2);
    }

private void drawBackdrop(Graphics graphics) {
        // Repeat sky background

        for (int i = 0; i < canvas.screenWidth; i += skyImage.getWidth()) {
            graphics.drawImage(skyImage, i, 0, 0);
        }

        // The same image is drawn from the left and mirrored from the right, with the bottom at
        // four fifths of the screen height.
        graphics.drawImage(animSheet, 0, (canvas.screenHeight / 5) * 4, Graphics.BOTTOM | Graphics.LEFT); // bottom
        graphics.drawRegion(animSheet, 0, 0, animSheet.getWidth(), animSheet.getHeight(),
                Sprite.TRANS_MIRROR, canvas.screenWidth, (canvas.screenHeight / 5) * 4, Graphics.BOTTOM | Graphics.RIGHT); // bottom

        for (int i = 0; i < pegs.length; i++) { // mirrored strips above and below each peg row
            // Starting at -scrollOffset shifts the strip left as the offset grows. The lower strip
            // is drawn from the right edge, so it moves the other way.
            for (int j = -scrollOffset; j < canvas.screenWidth; j += beltImage.getWidth()) {
                graphics.drawImage(beltImage, j, pegs[i][0].getY() - barY2 / 2, 0);
                graphics.drawImage(beltImage, canvas.screenWidth - j, pegs[i][0].getY() + barY2 / 2, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /**
     * Render the coloured background of each slot.
     *
     * @param Graphics  graphics
     * @return nothing
     */
    private void drawRowBackgrounds(Graphics graphics) {
        // Each slot row holds x at 0, colour at 2, width at 3 and y at 4. Rows are a fixed 20
        // pixels high.
        for (int x = 0; x < catcherSlots.length; x++) {
            graphics.setClip(catcherSlots[x][0], catcherSlots[x][4], catcherSlots[x][3], 20);
            graphics.setColor(catcherSlots[x][2]);
            graphics.fillRect(catcherSlots[x][0], catcherSlots[x][4], catcherSlots[x][3], 20);
        }
        // The full screen clip is restored, so later drawing is not cut to the last slot.
        graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
    }

    /**
     * Render the frame of each slot.
     *
     * @param Graphics  graphics
     * @return nothing
     */
    private void drawRowFrames(Graphics graphics) {
        // Render slot frames with outer side markers
        for (int x = 0; x < catcherSlots.length; x++) {
            graphics.setClip(catcherSlots[x][0], catcherSlots[x][4], catcherSlots[x][3], 20);
            // The layer order is image 1, then image 0 over it, then image 2 aligned to the slot's
            // right edge.
            graphics.drawImage(beakerImages[1], catcherSlots[x][0], catcherSlots[x][4], 0);
            graphics.drawImage(beakerImages[0], catcherSlots[x][0], catcherSlots[x][4], 0);
            graphics.drawImage(beakerImages[2], catcherSlots[x][0] + catcherSlots[x][3],
                    catcherSlots[x][4], Graphics.TOP | Graphics.RIGHT);
        }
        graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
    }

    /*
     * The game screen
     *
     *
     * @param g the graphics object
     *
     * @return void
     */
    public void paintPegBoard(Graphics g) {
    	// tiled background
        if (super.levelType == 3) {
            for (int x = 0; x < canvas.screenWidth; x += animSheet.getWidth()) {
                for (int y = 0; y < canvas.screenHeight; y += animSheet.getHeight()) {
                    g.drawImage(animSheet, x, y, 0);
                }
            }
            for (int x = 0; x < canvas.screenWidth; x += ceilingTile.getWidth()) {
                g.drawImage(ceilingTile, x, 0, 0);
            }
        }

        if (super.levelType == 0) { // backdrop
            drawBackdrop(g);
        }

        for (int i = 0; i < pegs.length; i++) { // shows pegs
            for (int j = 0; j < pegs[i].length; j++) {
                pegs[i][j].draw(g);
            }
        }
        if (super.levelType == 3) {
        
        	// paint glow columns, then the clipped images and sprites
            for (int i = ropeBottomY + ropeStretch / 2; i > 0; i -= ropeImage.getHeight()) {
                // angle/columnCount2 is the centre x. The two glow columns sit barX2/2 either side
                // of it.
                g.drawImage(ropeImage, (angle / columnCount2 - barX / 2), i, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(ropeImage, (angle / columnCount2 + barX / 2), i, Graphics.BOTTOM | Graphics.HCENTER);
            }
            g.setColor(0xffffff);
            g.setClip((angle / columnCount2 - barX / 2), topY, barX, barX);
            // The clip shows one barX2-wide cell of the strip. The strip shifts left by one cell
            // for every 4 counts of fuelStep. Example: fuelStep 9 shows cell 2, offset by
            // -2*barX2.
            g.drawImage(bucketImage, (angle / columnCount2 - barX / 2) - barX * (fuelStep / 4), topY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(backgroundImage2, (angle / columnCount2 - barX / 2) - barX * (cellWidth2 / 4), topY + barX, Graphics.BOTTOM | Graphics.LEFT);
            g.setClip(0, topY + barX / 2, canvas.screenWidth, canvas.screenHeight);

            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i].visible) {
                    g.drawImage(sprites[i].image, sprites[i].getX(), sprites[i].getY(), Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        }
        if (super.levelType == 0) { // paint status bar
            drawRowBackgrounds(g); // slot backgrounds
            drawStatusBar(g);
            // The sprite is drawn here only once it is below the frame's vertical middle. The
            // frame is painted after it, so it overlaps the sprite.
            if (sprites[0].getY() > funnelImage.getHeight() / 2 + topY) { // sprite below the frame
                g.drawImage(sprites[0].image, sprites[0].getX(), sprites[0].getY(), Graphics.HCENTER | Graphics.VCENTER);
            }
            g.drawImage(funnelImage, canvas.screenWidth / 2, topY, Graphics.TOP | Graphics.HCENTER);
        }
        if (super.levelType == 0) {
            drawRowFrames(g); // slot frames
            drawCounter(g, ballsRemaining, sprites[0].image);
        } else if (super.levelType == 3) {
            g.drawImage(backgroundImage, dropY, boardX, Graphics.BOTTOM | Graphics.HCENTER);
        }
        drawSideGauges(g);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);

        if (super.completed) { // Correct answer
            drawResult(g, true);
        }
        super.paint(g);
    }

    /**
     * Render the status bar with the target hint.
     *
     * @param Graphics  graphics
     * @return nothing
     */
    private void drawStatusBar(Graphics graphics) {
        if (!super.completed && super.message == null) {
            graphics.drawImage(signImage, canvas.screenWidth / 2,
                    barY + barParts[0].getHeight() + (barParts[1].getHeight() / 2), Graphics.VCENTER | Graphics.HCENTER);
            if (colourFading) { // colour change notice
                // The notice blinks on and off every 500 ms. Otherwise the target and remaining
                // count alternate every 2 seconds.
                if ((System.currentTimeMillis() / 500) % 2 == 0) {
                    canvas.font.drawString(graphics, canvas.screenWidth / 2,
                            barY + barParts[0].getHeight() + (barParts[1].getHeight() / 2),
                            "Colour Changing!", 1, 3);
                }
            } else if ((System.currentTimeMillis() / 2000) % 2 == 0) {
                canvas.font.drawString(graphics, canvas.screenWidth / 2,
                        barY + barParts[0].getHeight() + (barParts[1].getHeight() / 2),
                        "Aim for " + answerTexts[activeCatcher], 1, 3);
            } else {
                canvas.font.drawString(graphics, canvas.screenWidth / 2,
                        barY + barParts[0].getHeight() + (barParts[1].getHeight() / 2),
                        ballsRemaining + " Remaining", 1, 3);
            }
        }
        // Draw top bar
        graphics.drawImage(barParts[0], buttressImage2.getWidth(), barY, 0);
        graphics.setColor(packColour());
        // The colour fill is right-aligned to the same edge where bar part 1 is anchored
        // TOP|RIGHT, so it shows through that image.
        graphics.fillRect(buttressImage2.getWidth() + barParts[0].getWidth() - barParts[1].getWidth(),
                barY + barParts[0].getHeight(), barParts[1].getWidth(), barParts[1].getHeight());
        graphics.drawImage(barParts[1], buttressImage2.getWidth() + barParts[0].getWidth(),
                barY + barParts[0].getHeight(), Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(barParts[2], buttressImage2.getWidth(), barY + barParts[0].getHeight() + barParts[1].getHeight(),
                0);
        // Mirror
        int tempInt = canvas.screenWidth - buttressImage2.getWidth() - barParts[0].getWidth();
        graphics.drawRegion(barParts[0], 0, 0, barParts[0].getWidth(), barParts[0].getHeight(),
                Sprite.TRANS_MIRROR, tempInt, barY, 0);
        graphics.fillRect(tempInt, barY + barParts[0].getHeight(), barParts[1].getWidth(), barParts[1].getHeight());
        graphics.drawImage(barParts[1], tempInt, barY + barParts[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(barParts[2], 0, 0, barParts[2].getWidth(), barParts[2].getHeight(),
                Sprite.TRANS_MIRROR, tempInt, barY + barParts[0].getHeight() + barParts[1].getHeight(),
                0);

    }

    /**
     * Render the side pieces and gauges.
     *
     * @param Graphics  graphics
     * @return nothing
     */
    private void drawSideGauges(Graphics graphics) {
        if (super.levelType == 0) {
            for (int y = 0; y < canvas.screenHeight; y += buttressImage2.getHeight()) { // looping
                graphics.drawImage(buttressImage2, 0, y, 0); // left
                graphics.drawRegion(buttressImage2, 0, 0, buttressImage2.getWidth(), buttressImage2.getHeight(),
                        Sprite.TRANS_MIRROR, canvas.screenWidth, y, Graphics.TOP | Graphics.RIGHT);
            }
        } else if (super.levelType == 3) {
            graphics.drawImage(topImage, gaugeImage.getWidth(), 0, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(topImage, canvas.screenWidth - gaugeImage.getWidth(), 0, Graphics.TOP | Graphics.HCENTER);
            // MIDP setColor ignores the high byte, so only the RGB part is used.
            graphics.setColor(0xAA393939);
            // The gauge grows upward from bucketY: the dark background is fillMax tall and the
            // blue fill is collisionDx tall.
            graphics.fillRect(bulletsLeft, bucketY - gaugeFillMax, gaugeImage.getWidth(), gaugeFillMax);
            graphics.setColor(0x2692F1);
            graphics.fillRect(bulletsLeft, bucketY - collisionDx, gaugeImage.getWidth(), collisionDx);
            graphics.setClip(bulletsLeft, bucketY - collisionDx - arrowImage4.getHeight(),
                    cellWidth, 100);
            // This uses the same strip technique as the bucket: one cellWidth cell, advancing
            // every 4 counts of frameCounter2.
            graphics.drawImage(arrowImage4, bulletsLeft - (cellWidth * (frameCounter2 / 4)),
                    bucketY - collisionDx, Graphics.BOTTOM | Graphics.LEFT);
            graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
            graphics.drawImage(gaugeImage, bulletsLeft, waterCounterY, 0);
        }
    }

    /**
     * Bounces the first sprite off the second as two circles. The second sprite is treated as
     * moving at the exact opposite of the first's velocity, and only the first sprite's velocity
     * is rewritten. Returns true only when a bounce was applied.
     */
    private synchronized boolean resolveCollision(Sprite2 normalSprite, Sprite2 ySprite) {
        // Circle collision: the moving sprite bounces off the other one.
        float x[] = {normalSprite.getX(), ySprite.getX()};
        float y[] = {normalSprite.getY(), ySprite.getY()};
        float dx[] = {normalSprite.velocityX, -normalSprite.velocityX};
        float dy[] = {normalSprite.velocityY, -normalSprite.velocityY};
        float dist, dot;
        int sumOfRadii = normalSprite.radius + ySprite.radius;

        // A cheap per-axis distance test runs first, so the squared distance is only computed when
        // the sprites are near on at least one axis.
        if ((y[0] - y[1] < sumOfRadii && y[0] - y[1] > -sumOfRadii)
                || (x[0] - x[1] < sumOfRadii && x[0] - x[1] > -sumOfRadii)) {
            // The squared distance is compared with the squared sum of radii, so no square root is
            // needed.
            dist = (x[0] - x[1]) * (x[0] - x[1]) + (y[0] - y[1]) * (y[0] - y[1]);
            if (dist < sumOfRadii * sumOfRadii) { //Circles are intersecting at least a bit.
                // This is the relative velocity projected onto the line between the centres. A
                // negative value means the sprites are closing, so sprites that still overlap but
                // are already separating are not bounced again.
                dot = (dx[0] * (x[0] - x[1]) + dy[0] * (y[0] - y[1])) - (dx[1] * (x[0] - x[1]) + dy[1] * (y[0] - y[1]));
                if (dot < 0) {
                    // This swaps the velocity component along the centre line with the other
                    // sprite's and keeps the tangential part. Example: the sprite is at (10,0),
                    // the other at (0,0), and the velocity is (-4,3). Then dot is -80, and the new
                    // velocity is (4,3).
                    float newDx = (dx[1] * (x[0] - x[1]) * (x[0] - x[1]) + dy[1] * (x[0] - x[1]) * (y[0] - y[1]) + dx[0] * (y[0] - y[1]) * (y[0] - y[1]) - dy[0] * (x[0] - x[1]) * (y[0] - y[1])) / dist;
                    float newDy = (dx[1] * (x[0] - x[1]) * (y[0] - y[1]) + dy[1] * (y[0] - y[1]) * (y[0] - y[1]) - dx[0] * (x[0] - x[1]) * (y[0] - y[1]) + dy[0] * (x[0] - x[1]) * (x[0] - x[1])) / dist;
                    dx[0] = newDx;
                    dy[0] = newDy;
                    // The int cast truncates toward zero, so a slow glancing bounce can end with a
                    // zero component.
                    normalSprite.velocityX = (int) dx[0];
                    normalSprite.velocityY = (int) dy[0];
                    if (normalSprite.velocityX == 0) { // avoid a purely vertical bounce
                        normalSprite.velocityX = barPadding / 10;
                    }
                    if (super.levelType == 3) {
                        normalSprite.velocityY /= 2;
                        normalSprite.velocityX /= 2;
                        // The other sprite is pushed away from the side the ball hit it on.
                        if (normalSprite.getX() < ySprite.getX()) { // if ball is to left
                            ySprite.push(-1);
                        } else { // if ball is to right
                            ySprite.push(1);
                        }
                    } else if (super.levelType == 0) {
                        // Damp the bounce.
                        normalSprite.velocityY = normalSprite.velocityY * blinkTick / boardSize;
                        normalSprite.velocityX = normalSprite.velocityX * blinkTick / boardSize;
                        // blinkTick drops by one per bounce but never below half of boardSize, so
                        // bounces lose more speed over time down to a floor of about one half.
                        if (blinkTick > (boardSize / 2)) {
                            blinkTick--;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Load the screen.
     */
    public final void loadScreen() {
        timerOn = 1;
        super.startLevel();
        //*****************************Options*****************************
        canvas.loadProgress += 10;
        blinkTick = 5;
        // The text box width is the screen width less 10, and its height is 13 font lines.
        carPixelY = canvas.getWidth() - 10;
        boardOriginX = 100;
        segmentCount = canvas.font.lineHeight() * 13;
        bubbleCount2 = 1;
        canvas.loadProgress += 10;
        //*****************************Getting Question and Answers*****************************
        canvas.loadPercent = 200;
        gridOriginX = canvas.getWidth();
        canvas.getWidth();
        canvas.getWidth();
        canvas.loadPercent = 240;
        //*****************************Images*****************************
        try {
            // The question is loaded first, so the wrapped text and answer buttons exist before
            // the screen is shown.
            loadQuestion(0);
        } catch (Exception e) {
        }      
        topImage = loadImage("/medievil2/mumsieTop.png");
        canvas.loadProgress += 10;
        animSheet = loadImage("/medievil2/mumsieMiddle.png");
        canvas.loadProgress += 10;
        arrowImage2 = loadImage("/medievil2/mumsieBottom.png");
        canvas.loadProgress += 10;
        loadImage("/mainMenu/menuArrow.png");

        //*****************************menus*****************************
        canvas.loadPercent = 300;
        canvas.loadProgress += 10;
        canvas.addButton(2, "Answer", canvas.getWidth() / 2,
                canvas.getHeight() - 3, 103, 96, answerButtons);
        //*****************************key directions*****************************
        canvas.loadPercent = 360;
        canvas.loadProgress += 10;
        super.hints = new String[1];
        super.hints[0] = "Keys To Control Game";
    }

    /**
     * Show the screen.
     */
    public void startLevelUpToQuiz() {
        // mode -1 selects the question screen. Any other value selects the game scene. The same
        // switch is used in tickUpToQuiz, drawGameUpToQuiz, hintKeyUpToQuiz, paintUpToQuiz and keyPressedUpToQuiz.
        if (mode != -1) {
            loadLevel();
        } else {
            loadScreen();
        }
    }

    /**
     * Has an impact on key actions.
     * @param key represents the key pressed.
     */
    public final void hintKeyQuiz(int key) {
        // Key 8 dismisses the overlay before the base key handling runs.
        if (key == Canvas.FIRE) {
            super.message = null;
        }
        super.hintKeyPressed(key);
        System.out.println(timeLimit);
    }

    /** Recreates key functionality
     * @param key represents the key pressed.
     */
    public void hintKeyUpToQuiz(int key) {
        if (mode != -1) {
            hintKeyPegBoard(key);
        } else {
            hintKeyQuiz(key);
        }
    }

    //********************Ticks********************
    public final void tickQuiz() {
        canvas.update();
        super.tick();
        // Key delay after a move or an answer
        if (inputDelay != 0 && dirY != 1) {
            inputDelay--;
        } else {
            if (dirY == 0) { // question text shown
                if (canvas.keyDown == 1) { // down
                    // The step is the screen height divided by two seconds' worth of ticks.
                    dropY -= canvas.getHeight() / (canvas.unit * 2);
                    // This stops once the text end reaches the box bottom less a tenth of its
                    // height. The step is undone and atBottom hides the down arrow.
                    if (dropY < -(canvas.font.lineHeight() * canvas.lineCount) + segmentCount - segmentCount / 10) {
                        dropY += canvas.getHeight() / (canvas.unit * 2);
                        atBottom = true;
                    }
                } else if (canvas.upKey == 1) { // up
                    atBottom = false;
                    dropY += canvas.getHeight() / (canvas.unit * 2);
                    if (dropY > 0) {
                        dropY = 0;
                    }
                } else if (canvas.keyFire == 1) {
                    // animTick 0 means a question is shown. Fire starts the slide to the answers
                    // with the first answer selected.
                    if (animTick == 0) {
                        dirY = 1;
                        bubbleCount2 = 1;
                        cellPixels = 0;
                    } //After a first wrong answer: load a new question
                    else if (animTick == 1) {
                        try {
                            loadQuestion(0);
                        } catch (Exception e) {
                        }
                        animTick = 0;
                        canvas.addButton(2, "Answer", canvas.getWidth() / 2, canvas.getHeight() - 3, 103, 96, answerButtons);
                        inputDelay = (byte) (canvas.unit / 4);
                    } //For Success(on action)
                    else if (animTick == 2) {
                        state = 1;
                    } //For failure(on action)
                    else if (animTick == 3) {
                        state = 2;
                    }
                }
            } else if (dirY == 1) { //Scrolling
                // bubbleCount2 is the slide direction: 1 slides out to the left, -1 slides back.
                // It moves one screen width per second.
                boardOriginY -= bubbleCount2 * (canvas.getWidth() / canvas.unit);
                // The position is clamped because the last step can overshoot -width or 0.
                if (bubbleCount2 == 1 && boardOriginY <= -canvas.getWidth()) { //Moving Out Finished
                    dirY = 2;
                    boardOriginY = -canvas.getWidth();
                } else if (bubbleCount2 == -1 && boardOriginY >= 0) { //Moving In Finished
                    dirY = 0;
                    boardOriginY = 0;
                }
            } else if (dirY == 2) { //answer selection
                if (canvas.keyDown == 1) {
                    // The selection wraps through 0 to 3, where 3 is Back.
                    cellPixels++;
                    cellPixels %= 4;
                    inputDelay = (byte) (canvas.unit / 4);
                } else if (canvas.upKey == 1) { // up
                    cellPixels--;
                    if (cellPixels == -1) {
                        cellPixels = 3;
                    }
                    inputDelay = (byte) (canvas.unit / 4);
                } else if (canvas.keyFire == 1) {
                    try {
                        // Back slides the question back in without judging an answer.
                        if (cellPixels == 3) { //Back
                            bubbleCount2 = -1;
                            dirY = 1;
                            dropY = 0;
                        } else {
                            if (cellPixels == correctIndex) { //Correct Answer
                                loadQuestion(1);
                                animTick = 2;
                                super.completed = true;
                                dropY = 0;
                            } else { //Wrong Answer
                                dropY = 0;
                                // animDelay marks that the one allowed wrong answer has been used.
                                // A second wrong answer loads the lock text, which also calls
                                // lockLevel.
                                if (animDelay == 0) {
                                    loadQuestion(2);
                                    animTick = 1;
                                    animDelay = 1;
                                } else {
                                    loadQuestion(3);
                                    animTick = 3;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // After any choice the panel slides back to show the reply text.
                    bubbleCount2 = -1;
                    dirY = 1;
                    canvas.addButton(2, "Continue", canvas.getWidth() / 2, canvas.getHeight() - 3, 103, 96, answerButtons);
                    // For final outcomes (correct or locked) the continue button is removed again.
                    if (super.completed || animTick == 3) {
                        GameCanvas.removeButton(96, answerButtons);
                    }
                }
            }
        }
    }

    /**
     * Execute the ticks.
     */
    public void tickUpToQuiz() {
        if (mode != -1) {
            tickPegBoard();
        } else {
            tickQuiz();
        }
    }

    //*************************Resource Loading**************************
    /**
     * Initialise Questions and Answers Screen.
     * @param type What question type / Answer choice to load
     * @throws Exception
     */
    public void loadQuestion(int type) throws Exception {
        String strArray[];
        //**************** Question and Answers*****************
        Sprite2 qa = null;
        switch (type) {
            case 0: // Questions
                byte idft2;//random fact index
                // Rerolls until the index differs from the last question, so the same file never
                // comes twice in a row. The remainder is taken before Math.abs, so the index is
                // always 0 to 15. carScreenX starts at -1, so the first roll is always accepted.
                while (carScreenX == (idft2 = (byte) Math.abs(canvas.random.nextInt() % 16))) {
                }
                carScreenX = idft2;
                // Question Text File
                qa = loadResource("/commonFiles/mum" + idft2 + ".txt", this);
                break;
            case 1: // correct answer
                qa = loadResource("/commonFiles/correct.txt", this);
                break;
            case 2: // wrong answer
                qa = loadResource("/commonFiles/wrong.txt", this);
                break;
            case 3: // lock
                qa = loadResource("/commonFiles/lock.txt", this);
                lockLevel();
                break;
            default:
                break;
        }
        /* info 
         * get[4] = number of the correct answer
         */
        strArray = split(qa.getLine(0), ';', false);
        if (type == 0) {
            // Load answers
            correctIndex = (byte) (Byte.parseByte(strArray[4]) - 1);
            answerTexts = new String[3];
            for (int i = 0; i < answerTexts.length; i++) {
                answerTexts[i] = strArray[i + 1];
            }
        }
        // Wrap Problem String
        String wrappedStrings[] = canvas.wrapText(strArray[0], carPixelY - 20, null);
        System.gc();
        questionLines = wrappedStrings;
        //Register answer options        
        int spacingLocation = canvas.buttonImages[0].getHeight() / 7;
        canvas.addButton(0, answerTexts[0], canvas.getWidth() / 2,
                boardOriginX + spacingLocation, 107, 97, menuButtons);
        canvas.addButton(0, answerTexts[1], canvas.getWidth() / 2,
                boardOriginX + canvas.buttonImages[0].getHeight() + spacingLocation * 2,
                107, 98, menuButtons);
        canvas.addButton(0, answerTexts[2], canvas.getWidth() / 2,
                boardOriginX + canvas.buttonImages[0].getHeight() * 2 + spacingLocation * 3,
                107, 99, menuButtons);
        canvas.addButton(1, "Back", canvas.getWidth() / 2 + canvas.buttonImages[0].getWidth() / 2,
                boardOriginX + canvas.buttonImages[0].getHeight() * 3 + spacingLocation * 4,
                109, 95, menuButtons);
        System.gc();
    }
    //******************Painter********************

    public final void paintBase(Graphics g) {
        super.drawGame(g);
    }

    public void drawGameUpToQuiz(Graphics g) {
        if (mode != -1) {
            super.drawGame(g);
        } else {
            paintBase(g);
        }
    }
    
    /**
     * Returns the state of the last answer.
     * @return byte the result
     */
    public byte getAnswerResult() {
        return animTick;
    }

    /**
     * The question screen.
     * @param g represents the graphics
     */
    public final void drawQuestionScreen(Graphics g) {
        // -1 has all RGB bits set, which is white.
        g.setColor(-1);
        super.drawGame(g);
        g.drawImage(topImage, 0, panelY, 0);
        g.drawImage(animSheet, 0, panelY + topImage.getHeight(), 0);
        g.drawImage(arrowImage2, 0, panelY + topImage.getHeight() + animSheet.getHeight(), 0);
        if (dirY == 0 || dirY == 1) {
            g.setColor(0xffffff);

            // Clip Screen
            g.setClip(0, boardOriginX, canvas.getWidth(), segmentCount);

            // Rounded Rectangle
            canvas.drawRoundedBox(g, boardOriginY + blinkTick - 1, boardOriginX - 1,
                    carPixelY + 2, segmentCount + 2);
            // Text is clipped to the box height, so scrolled lines outside the box are hidden.
            g.setClip(0, boardOriginX, canvas.getWidth(), segmentCount);

            // Question text
            for (int i = 0; i < questionLines.length; i++) {
                canvas.smallFont.drawString(g, boardOriginY + blinkTick + 4, dropY + 5 + boardOriginX + i * (canvas.smallFont.lineSpacing()),
                        questionLines[i], 0, 1);
            }
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

            // The down arrow shows only while the wrapped text is taller than the box and the
            // scroll has not hit bottom.
            if (canvas.lineCount * canvas.smallFont.lineHeight() > segmentCount && !atBottom) { // more text below ↓
                g.drawImage(canvas.arrowDownImage,
                        canvas.getWidth() / 2, 1 + boardOriginX + segmentCount, Graphics.TOP | Graphics.HCENTER);
            }

            if (dropY != 0) { // more text above ↑
                g.drawImage(canvas.arrowUpImage, canvas.getWidth() / 2, -1 + boardOriginX
                        , Graphics.BOTTOM | Graphics.HCENTER);
            }

            canvas.positionButton(answerButtons, canvas.getWidth() / 2 + boardOriginY, 103, 96);
            canvas.drawButtons(g, canvas.buttonStyle, answerButtons);
        }
        if (dirY == 2 || dirY == 1) { // Answer Dialog
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            g.setColor(0xffffff);
            canvas.drawRoundedBox(g, boardOriginY + gridOriginX + blinkTick - 1, boardOriginX - 1, carPixelY + 2, segmentCount + 2);
            g.setColor(240, 240, 240);
            for (int i = 0; i < answerTexts.length; i++) {
                if (cellPixels == i) {
                    canvas.setButtonState(menuButtons, 1, 97 + i);
                }
                canvas.positionButton(menuButtons, canvas.getWidth() + canvas.getWidth() / 2 + boardOriginY, 107, 97 + i);
            }
            canvas.drawButtons(g, canvas.buttonStyle, menuButtons);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        // Back Button
        if (cellPixels == 3) {
            canvas.setButtonState(menuButtons, 1, 95);
        } else {
            g.setColor(240, 240, 240);
        }
        canvas.positionButton(menuButtons, canvas.getWidth() + canvas.getWidth() / 2 + canvas.buttonImages[0].getWidth() / 2 + boardOriginY, 109, 95);
        super.paint(g);
    }

    /**
     * The paint method.
     * @param g represents the graphics
     */
    public void paintUpToQuiz(Graphics g) {
        if (mode != -1) {
            paintPegBoard(g);
        } else {
            drawQuestionScreen(g);
        }
    }

    /**
     * The key methods.
     * @param keyCode represents the key pressed
     */
    public void keyPressedUpToQuiz(int keyCode) {
        if (mode != -1) {
            keyPressedPegBoard(keyCode);
        } else {
            super.keyPressed(keyCode);
        }
    }
  public Image cauldronL;
  public Image table;
  public Image cauldronLife;
  public Image potionButtress;
  Image sceneImage;
  Image markerImage;
  public Image[] beaker;
  public Image panelImage;
  public Image funnelImage;
  public Image potionForeground;
  public Image arrowImage;
  public Image cauldronNumbers;
  public Image diagram;
  public Image cauldronR;
  public Image potionTile;
  Image overlayImage;
  Image effectImage;
  public int counter;
  public int symbolsY;
  public int extraLength;
  public int phaseTimer;
  public int symbolColumns;
  public int shakeMax;
  public int sequenceLength;
  public int diagramWidth;
  public int stepCount;
  public int holdTimer;
  public int frameDelay;
  public int[] beakerY;
  public int[] beakerX;
  public int shakeHoldTicks;
  public int animationIndex;
  public boolean mistakeShown;
  public int cauldronBackingWidth;
  public int delay;
  public int mode;
  public byte potionButtress2;
  public byte mistakeCount;
  public byte active;
  public byte sequenceIndex;
  public byte amplitude;
  public byte roundIndex;
  public Sprite2 crystalSprite;
  public byte[] cauldron;
  public byte[] lengths;
  public byte cursor;
  public byte[] code;
  public byte[][] guessHistory;
  public byte[][] guessScores;
  public byte touchMapY;
  public byte checkDelay;
  public byte correctCount;
  public byte wrongCount;
  public static int bestTime;
  public static int bestScore;

  // Cauldron sequence level.
  public SubmarineLevel(GameCanvas canvas, short level, int unit, int upgrades) {
    super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    this.mode = 1;
    shakeHoldTicks = 20;
    shakeMax = 1;
    int[] skipSequence = {5, 2, 4, 6, 8};
    sequenceLength = 0;
    this.lengths = new byte[]{2, 6, 10};
    symbolColumns = 12;
    this.mistakeShown = false;
    Sprite2.canvas = canvas;
    super.levelType = level;
    // The level timer is 120 × unit, so unit 20 gives 2400.
    timeLimit = 120 * Sprite2.canvas.unit;
    y = timeLimit;
    timerOn = 1;
  }

  public final void startCauldronLevel() {
    super.startLevel();
    Sprite2.canvas.loadProgress += 10;
    hints = new String[3];
    hints[0] = "Watch the sequence of bubbling cauldrons carefully, you will have to repeat them using the 2,4,5, 6 and 8 keys";
    hints[1] = "Now you must repeat the sequence in the same order.";
    hints[2] = "Ooops you just guessed incorrectly! Each time you make a mistake you will loose a coin. Once all three coins have been lost you will be locked in!";
    setState(0);
    Sprite2.canvas.loadProgress += 10;

    // Difficulty comes from counter 2. Above 3 the last round loses two symbols ({2,6,8}), below 3
    // the first two rounds gain one ({3,7,10}), and exactly 3 keeps the defaults.
    if (Sprite2.canvas.getStoredByte((byte) 2) > 3) {
      lengths[2] -= 2;
    } else if (Sprite2.canvas.getStoredByte((byte) 2) < 3) {
      lengths[0]++;
      lengths[1]++;
    }
    Sprite2.canvas.loadProgress += 10;

    cauldronL = loadImage("/medievil2/CauldronL.png");
    cauldronR = loadImage("/medievil2/CauldronR.png");
    cauldronNumbers = loadImage("/medievil2/CauldronNumbers.png");
    table = loadImage("/medievil2/Table.png");
    potionForeground = loadImage("/medievil2/potionForeground.png");
    // Keeps only the top three quarters of the image, so a 42-pixel image becomes 30 pixels.
    potionForeground = Image.createImage(potionForeground, 0, 0, potionForeground.getWidth(),
        potionForeground.getHeight() / 4 * 3, 0);
    Sprite2.canvas.loadProgress += 10;
    potionButtress = loadImage("/medievil2/potionButtress.png");
    potionTile = loadImage("/medievil2/potionTile.png");
    beaker = new Image[2];
    beaker[0] = loadImage("/medievil2/Beaker1.png");
    beaker[1] = loadImage("/medievil2/Beaker2.png");
    diagram = loadImage("/medievil2/Diagram.png");
    cauldronLife = loadImage("/medievil2/Cauldronlife.png");
    Sprite2.canvas.loadProgress += 10;

    // The numbers strip holds five cells, one per cauldron.
    cauldronBackingWidth = cauldronNumbers.getWidth() / 5;
    diagramWidth = diagram.getWidth() / 4;
    beakerX = new int[2];
    beakerY = new int[2];
    Sprite2.canvas.getWidth();

    sprites = new Sprite2[5];

    try {
      Sprite2.canvas.loadProgress += 10;
      Sprite2.canvas.loadPercent = 200;

      Image img = loadImage("/medievil2/symbolSequence.png");
      // symbolSequence is cut into 12 equal columns, so a 360-pixel strip gives 30.
      int cols = img.getWidth() / symbolColumns;

      for (int i = 0; i < sprites.length; i++) {
        sprites[i] = new Sprite2(img, cols, img.getHeight());
        sprites[i].setSpeed(3);
      }
      Sprite2.canvas.loadProgress += 10;

      Sprite2.canvas.loadPercent = 300;

      img = loadImage("/medievil2/stopgo.png");
      cols = img.getWidth() / 4;
      crystalSprite = new Sprite2(img, cols, img.getHeight());

      layoutSymbols();
      Sprite2.canvas.loadPercent = 320;
      Sprite2.canvas.loadProgress += 10;

      Sprite2.canvas.loadPercent = 360;
      // Start with the "Get Ready" countdown.
      active = 2;
      phaseTimer = Sprite2.canvas.unit * 3;

      System.gc();
    } catch (Exception e) {
    }
  }

  public void startLevelUpToCauldron() {
    if (mode != 1) {
      startLevelUpToQuiz();
      return;
    }
    startCauldronLevel();
  }

  /**
   * Fire (8) closes the overlay, and the key still goes on to hintKeyPressed.
   */
  protected final void handleOverlayKey(int keyCode) {
    if (keyCode == Canvas.FIRE) {
      message = null;
    }
    super.hintKeyPressed(keyCode);
  }

  public void hintKeyUpToCauldron(int keyCode) {
    if (mode != 1) {
      hintKeyUpToQuiz(keyCode);
      return;
    }
    handleOverlayKey(keyCode);
  }

  public void layoutSymbols() {
    crystalSprite.setPosition(0, Sprite2.canvas.getHeight() - bottomMargin - crystalSprite.getHeight());

    symbolsY = Sprite2.canvas.screenHeight / 2 - sprites[0].getHeight() / 2;

    sprites[0].setPosition(Sprite2.canvas.getWidth() / 2 - sprites[0].frameWidth / 2, symbolsY);
    sprites[1].setPosition(Sprite2.canvas.getWidth() / 2 - sprites[0].frameWidth / 2, symbolsY - sprites[0].height / 2);
    sprites[2].setPosition(Sprite2.canvas.getWidth() / 2 - sprites[0].frameWidth / 2 - sprites[0].frameWidth, symbolsY);
    sprites[3].setPosition(Sprite2.canvas.getWidth() / 2 + sprites[0].frameWidth / 2, symbolsY);
    sprites[4].setPosition(Sprite2.canvas.getWidth() / 2 - sprites[0].frameWidth / 2, symbolsY + sprites[0].height / 2);

    // Painting treats x and y as the slot centre: 0 is the centre, 1 up (y 120), 2 left, 3 right
    // and 4 down (y 180), matching the key layout.
    sprites[0].x = Sprite2.canvas.screenWidth / 2;
    sprites[0].y = 150;
    sprites[1].x = Sprite2.canvas.screenWidth / 2;
    sprites[1].y = 120;
    sprites[2].x = Sprite2.canvas.screenWidth / 4;
    sprites[2].y = 150;
    sprites[3].x = Sprite2.canvas.screenWidth / 4 * 3;
    sprites[3].y = 150;
    sprites[4].x = Sprite2.canvas.screenWidth / 2;
    sprites[4].y = 180;

    beakerX = new int[]{35, 270};
    beakerY = new int[]{170, 200};
  }

  public final void updateCauldron() {
    super.tick();
    // Diagram shake after a wrong guess: rise, hold, then fall back.
    if (delay != 0) {
      if (holdTimer != 0) {
        holdTimer--;
        delay = -1;
      } else {
        animationIndex += delay;
        if (animationIndex == shakeMax) {
          holdTimer = shakeHoldTicks;
        } else if (animationIndex == 0) {
          delay = 0;
        }
      }
    }

    // Odd crystal frames last one tick only. A nextFrame call from an even frame lands on an odd
    // one, which is stepped on to the next even frame here.
    if (crystalSprite != null && crystalSprite.frame % 2 != 0) {
      crystalSprite.nextFrame();
    }
    if (endState == 1 && completed) {
      return;
    }

    if (timeLimit == 0) {
      state = 2;
    }

    if (active == 2) {
      phaseTimer--;
      if (phaseTimer == 0) {
        active = 1;
        return;
      }
    } else if (active == 1) {
      // Show the sequence.
      if (cauldron == null) {
        // The remainder of nextInt can be negative, so abs keeps dir at 0 or 1. The symbols below
        // use the same trick to stay in 0..4.
        int dir = Math.abs(Sprite2.canvas.random.nextInt() % 2);
        extraLength += dir;

        if (roundIndex != 2) {
          cauldron = new byte[lengths[roundIndex] + dir];
        } else {
          // The third round is shortened by every random extra drawn so far, this round's
          // included, and extraLength keeps that sum. With lengths {2,6,10} and draws 1, 1, 0 the
          // rounds are 3, 7 and 8 symbols long.
          cauldron = new byte[lengths[roundIndex] - extraLength];
        }

        sequenceLength = cauldron.length;

        for (int i = 0; i < cauldron.length; i++) {
          cauldron[i] = (byte) Math.abs(Sprite2.canvas.random.nextInt() % 5);
        }
      }
      // Each symbol takes unit + unit/4 ticks: lit for ticks 1 to unit-1, idle at unit, then a
      // short dark gap. With unit 20 that is 19 lit ticks and 5 dark ones before sequenceIndex moves on.
      phaseTimer++;
      if (phaseTimer < Sprite2.canvas.unit) {
        sprites[cauldron[sequenceIndex]].frame++;
        sprites[cauldron[sequenceIndex]].frame %= sprites[cauldron[sequenceIndex]].lastFrame;
        // Frame 0 is the idle look, so the wrap skips it to keep the cauldron lit while it
        // animates.
        if (sprites[cauldron[sequenceIndex]].frame == 0) {
          sprites[cauldron[sequenceIndex]].frame++;
        }
      } else if (phaseTimer == Sprite2.canvas.unit) {
        sprites[cauldron[sequenceIndex]].setFrame(0);
      } else if (phaseTimer == Sprite2.canvas.unit + Sprite2.canvas.unit / 4) {
        sequenceIndex++;
        phaseTimer = 0;
      }
      // The player's turn starts after the last symbol. The repeat instructions appear only after
      // the first round.
      if (sequenceIndex == cauldron.length) {
        if (roundIndex == 0) {
          setState(1);
        }
        active = 0;
        crystalSprite.nextFrame();

        sequenceIndex = 0;
        phaseTimer = 0;
      }
    } else {
      // Player repeats the sequence.
      if (phaseTimer > 0) {
        phaseTimer--;
        if (phaseTimer == 0) {
          for (int i = 0; i < sprites.length; i++) {
            sprites[i].setFrame(0);
          }
          sequenceIndex++;
          return;
        }

        sprites[cauldron[sequenceIndex]].frame++;
        sprites[cauldron[sequenceIndex]].frame %= sprites[cauldron[sequenceIndex]].lastFrame;
        if (sprites[cauldron[sequenceIndex]].frame == 0) {
          sprites[cauldron[sequenceIndex]].frame++;
        }

        return;
      }
      // Once the round is done the countdown restarts, the sequence is dropped so a new one is
      // drawn, and after the third round (roundIndex 3) state becomes 1.
      if (sequenceIndex == cauldron.length) {
        sequenceIndex = 0;
        crystalSprite.nextFrame();
        phaseTimer = Sprite2.canvas.unit * 3;
        active = 2;
        cauldron = null;
        roundIndex++;
        if (roundIndex == 1) {
          nextRound();
        }
        for (int i = 0; i < sprites.length; i++) {
          sprites[i].setFrame(0);
        }
        if (roundIndex == 3) {
          state = 1;
        }

        // Zero hides the "Cauldron n/m" counter in paint during the countdown.
        sequenceLength = 0;
      }
    }
  }

  public void tickUpToCauldron() {
    if (mode != 1) {
      tickUpToQuiz();
      return;
    }
    updateCauldron();
  }

  // Keys are game actions: up, left, right, down and fire pick the matching cauldron.
  protected final void handleCauldronKey(int key) {
    if (delay != 0) {
      return;
    }

    // Input is taken only on the player's turn, and only after the flash from the last correct
    // guess has ended (phaseTimer back to 0).
    if (active == 0 && phaseTimer <= 0) {
      // Key codes are the MIDP game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8. Each picks
      // the slot laid out in that direction, and fire picks the centre one.
      switch (key) {
        case Canvas.UP:
          checkGuess(1);
          break;
        case Canvas.LEFT:
          checkGuess(2);
          break;
        case Canvas.RIGHT:
          checkGuess(3);
          break;
        case Canvas.DOWN:
          checkGuess(4);
          break;
        case Canvas.FIRE:
          checkGuess(0);
          break;
        default:
          break;
      }
    }
  }

  public void keyPressedUpToCauldron(int keyCode) {
    if (mode != 1) {
      keyPressedUpToQuiz(keyCode);
      return;
    }
    handleCauldronKey(keyCode);
  }

  public byte checkGuess(int index) {
    // A wrong guess does not advance sequenceIndex, so the player retries the same position while
    // mistakeCount counts the mistake.
    if (cauldron[sequenceIndex] == index) {
      sprites[index].setFrame(1);
      // Locks input for unit ticks while the guessed cauldron flashes. updateCauldron counts this
      // down and then advances sequenceIndex.
      phaseTimer += Sprite2.canvas.unit;
    } else {
      delay = 1;
      mistakeCount++;
      if (!mistakeShown) {
        // dirY limits the mistake message to the first mistake of the level.
        setState(2);
        mistakeShown = true;
      }
      // Three mistakes end the level with state 2, the same state a timeout sets.
      if (mistakeCount == 3) {
        state = 2;
      }
    }
    return 1;
  }

  public final void paintBase2(Graphics g) {
    super.drawGame(g);
  }

  public void drawGameUpToCauldron(Graphics g) {
    if (mode != 1) {
      drawGameUpToQuiz(g);
      return;
    }
    paintBase2(g);
  }

  public void paintSymbolSlot(Graphics g, int index) {
    // cauldronNumbers is a strip of five cells. Clipping to one cell and shifting the image left
    // by index cells shows cell number index.
    g.setClip(sprites[index].x - cauldronBackingWidth / 2, sprites[index].y, cauldronBackingWidth, cauldronNumbers.getHeight());

    if (sprites[index].frame == 0) {
      g.setColor(0x000000);
    } else {
      g.setColor(0xa7a6ab);
    }

    // The backing is black while the slot is idle (frame 0) and grey while lit, and it stops 2
    // pixels short of the cell height.
    g.fillRect(sprites[index].x - cauldronBackingWidth / 2, sprites[index].y, cauldronBackingWidth, cauldronNumbers.getHeight() - 2);

    g.drawImage(cauldronNumbers, sprites[index].x - cauldronBackingWidth / 2 - cauldronBackingWidth * index, sprites[index].y,
        Graphics.LEFT | Graphics.TOP);

    g.setClip(0, 0, Sprite2.canvas.screenWidth, Sprite2.canvas.screenHeight);

    g.drawImage(cauldronL, sprites[index].x - cauldronBackingWidth / 2, sprites[index].y, Graphics.RIGHT | Graphics.TOP);

    g.drawImage(cauldronR, sprites[index].x + cauldronBackingWidth / 2, sprites[index].y, Graphics.LEFT | Graphics.TOP);

    if (sprites[index].frame != 0) {
      g.setClip(sprites[index].x - sprites[index].frameWidth / 2, sprites[index].y - sprites[index].height / 2,
          sprites[index].frameWidth, sprites[index].height);

      g.drawImage(sprites[index].image, sprites[index].x - sprites[index].frameWidth / 2 - sprites[index].frameWidth * (sprites[index].frame / sprites[index].columns),
          sprites[index].y - sprites[index].height / 2, Graphics.LEFT | Graphics.TOP);

      g.setClip(0, 0, Sprite2.canvas.screenWidth, Sprite2.canvas.screenHeight);
    }
  }

  public final void paintCauldronScene(Graphics graphics) {
    for (int x = 0; x < Sprite2.canvas.screenWidth; x += potionTile.getWidth()) {
      for (int y = 0; y < Sprite2.canvas.screenHeight / 2; y += potionTile.getHeight()) {
        graphics.drawImage(potionTile, x, y, 0);
      }
    }

    for (int x = 0; x < Sprite2.canvas.screenWidth; x += potionForeground.getWidth()) {
      graphics.drawImage(potionForeground, x, Sprite2.canvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }
    // The buttresses sit at one and three quarters of the width, with their bottoms 4 pixels into
    // the top of the table.
    graphics.drawImage(potionButtress, Sprite2.canvas.screenWidth / 4, Sprite2.canvas.screenHeight - potionForeground.getHeight() - table.getHeight() + 4, Graphics.BOTTOM | Graphics.HCENTER);
    graphics.drawImage(potionButtress, Sprite2.canvas.screenWidth / 4 * 3, Sprite2.canvas.screenHeight - potionForeground.getHeight() - table.getHeight() + 4, Graphics.BOTTOM | Graphics.HCENTER);

    graphics.drawImage(table, 0, Sprite2.canvas.screenHeight - potionForeground.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    // Transform 0x02 is Sprite.TRANS_MIRROR, so a mirrored table is anchored to the right edge.
    graphics.drawRegion(table, 0, 0, table.getWidth(), table.getHeight(), 0x02, Sprite2.canvas.screenWidth, Sprite2.canvas.screenHeight - potionForeground.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);

    graphics.setClip(Sprite2.canvas.screenWidth / 2 - diagramWidth / 2, barY, diagramWidth, diagram.getHeight());
    graphics.drawImage(diagram, Sprite2.canvas.screenWidth / 2 - diagramWidth / 2 - diagramWidth * (animationIndex / 3), barY, Graphics.LEFT | Graphics.TOP);

    graphics.setClip(0, 0, Sprite2.canvas.screenWidth, Sprite2.canvas.screenHeight);

    for (int i = 0; i < beaker.length; i++) {
      graphics.drawImage(beaker[i], beakerX[i], beakerY[i], Graphics.BOTTOM | Graphics.HCENTER);
    }

    for (int i = sprites.length - 1; i >= 0; i--) {
      paintSymbolSlot(graphics, i);
    }
    paintSymbolSlot(graphics, sprites.length - 1);

    if (message == null) {
      crystalSprite.draw(graphics);

      if (phaseTimer > 0 && active == 2) {
        // Shows whole units left. With unit 20, phaseTimer 60..41 shows 3, 40..21 shows 2 and 20..1
        // shows 1.
        int dx = (phaseTimer - 1) / Sprite2.canvas.unit + 1;
        // str is measured with one leading space for centring, but the box width uses two. So the
        // box overhangs the text on both sides.
        int str = Sprite2.canvas.font.stringWidth((Object) (new StringBuffer().append(" Get Ready: ").append(dx).toString()));
        graphics.setColor(0x6b5227);
        graphics.fillRect(Sprite2.canvas.getWidth() / 2 - str / 2,
            -Sprite2.canvas.font.lineHeight() + Sprite2.canvas.getHeight() - bottomMargin - 4,
            Sprite2.canvas.font.stringWidth((Object) (new StringBuffer().append("  Get Ready: ").append(dx).toString())),
            Sprite2.canvas.font.lineHeight() + 5);
        graphics.setColor(0x000000);
        graphics.drawRect(Sprite2.canvas.getWidth() / 2 - str / 2,
            -Sprite2.canvas.font.lineHeight() + Sprite2.canvas.getHeight() - bottomMargin - 4,
            Sprite2.canvas.font.stringWidth((Object) (new StringBuffer().append("  Get Ready: ").append(dx).toString())),
            Sprite2.canvas.font.lineHeight() + 5);
        graphics.setColor(0xffffff);

        Sprite2.canvas.font.drawText(new StringBuffer().append("Get Ready: ").append(dx).toString(),
            graphics,
            Sprite2.canvas.getWidth() / 2 - Sprite2.canvas.font.stringWidth((Object) (new StringBuffer().append("Get Ready: ").append(dx).toString())) / 2,
            Sprite2.canvas.getHeight() - bottomMargin - 4);

      } else if (sequenceLength != 0 && sequenceIndex < sequenceLength) {
        int dx = sequenceIndex + 1;
        String tmp = new StringBuffer().append("Cauldron ").append(dx).append("/").append(sequenceLength).toString();
        String tmp1 = new StringBuffer().append(" Cauldron ").append(dx).append("/").append(sequenceLength).toString();
        String tmp2 = new StringBuffer().append("  Cauldron ").append(dx).append("/").append(sequenceLength).toString();
        int str = Sprite2.canvas.font.stringWidth((Object) (tmp1));
        graphics.setColor(0x6b5227);
        graphics.fillRect(Sprite2.canvas.getWidth() / 2 - str / 2,
            -Sprite2.canvas.font.lineHeight() + Sprite2.canvas.getHeight() - bottomMargin - 4,
            Sprite2.canvas.font.stringWidth((Object) (tmp2)),
            Sprite2.canvas.font.lineHeight() + 5);

        graphics.setColor(0x000000);
        graphics.drawRect(Sprite2.canvas.getWidth() / 2 - str / 2,
            -Sprite2.canvas.font.lineHeight() + Sprite2.canvas.getHeight() - bottomMargin - 4,
            Sprite2.canvas.font.stringWidth((Object) (tmp2)),
            Sprite2.canvas.font.lineHeight() + 5);
        graphics.setColor(0xffffff);

        Sprite2.canvas.font.drawText(tmp,
            graphics,
            Sprite2.canvas.getWidth() / 2 - Sprite2.canvas.font.stringWidth((Object) (tmp)) / 2,
            Sprite2.canvas.getHeight() - bottomMargin - 4);
      }

      // The lives shown are 3 minus the mistakes made.
      drawCounter(graphics, 3 - mistakeCount, cauldronLife);
    }

    super.paint(graphics);
  }

  public void paintUpToCauldron(Graphics g) {
    if (mode != 1) {
      paintUpToQuiz(g);
      return;
    }
    paintCauldronScene(g);
  }

  // Codebreaker level.
  public SubmarineLevel(GameCanvas canvas, short level, int unit, int upgrades, int variant) {
    super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    this.mode = 2;
    this.selectionLift = 5;
    Sprite2.canvas = canvas;
    super.levelType = level;
    timeLimit = 90 * Sprite2.canvas.unit;
    y = timeLimit;
    timerOn = 1;
    animDelay = (byte) canvas.unit;
  }

  public final void initCodebreaker() {
    super.startLevel();
    Sprite2.canvas.loadProgress += 10;
    cauldron = new byte[5];
    beakerImages = new Image[4];
    code = new byte[5];

    topImage = loadImage("/aztec2/aztec2Background.png");
    Sprite2.canvas.loadProgress += 10;

    arrowImage2 = loadImage("/aztec2/codebreakerSmallImage0.png");
    backgroundImage2 = loadImage("/aztec2/codebreakerSmallImage1.png");
    buttressImage2 = loadImage("/aztec2/codebreakerSmallImage2.png");
    ceilingTile = loadImage("/aztec2/codebreakerSmallImage3.png");
    Sprite2.canvas.loadProgress += 10;

    skyImage = loadImage("/aztec2/fernleft1.png");
    bottomWallImage = loadImage("/aztec2/fernleft2.png");
    arrowImage4 = loadImage("/aztec2/codebreakerArrow.png");
    ballImage = loadImage("/aztec2/codebreakerBlankTile.png");
    Sprite2.canvas.loadProgress += 10;
    sequenceIndex = 0;
    while (sequenceIndex < beakerImages.length) {
      beakerImages[sequenceIndex] = loadImage(new StringBuffer().append("/aztec2/codebreakerBigImage").append(sequenceIndex).append(".png")
          .toString());
      sequenceIndex++;
    }
    animSheet = loadImage("/aztec2/pairsRockHead.png");
    Sprite2.canvas.loadProgress += 10;

    Sprite2.canvas.loadPercent = 260;

    // These pixel values are stored in bytes, so results past 127 wrap. With width 240 and a
    // 30-pixel tile: carScreenX 60, codeStartX 45, paletteY 40.
    cellPixels = (byte) beakerImages[0].getWidth();
    carScreenX = (byte) (Sprite2.canvas.getWidth() / 2 - beakerImages[0].getWidth() * 2);
    codeStartX = (byte) (Sprite2.canvas.getWidth() / 2 - beakerImages[0].getWidth() * 2 - beakerImages[0].getWidth() / 2);
    paletteY = (byte) (Sprite2.canvas.getWidth() / 6);

    Sprite2.canvas.loadProgress += 10;

    // With width 240 and tileSize 30: 120 - 30/3*5/2 = 95. With height 320: diagramWidth = 160 +
    // 15 - 15 = 160.
    boardX = Sprite2.canvas.getWidth() / 2 - cellPixels / 3 * 5 / 2;
    boardOriginY = Sprite2.canvas.getHeight() / 2 + cellPixels / 2 - 15;

    // Pick a random code; on the easier setting every symbol has to appear in it.
    int tries = 0;
    int ok;
    do {
      // flags is rebuilt for each attempt, so marks from a rejected code do not count.
      byte[] flags = new byte[4];
      sequenceIndex = 0;
      while (sequenceIndex < code.length) {
        // The code is five symbols from 0..3. Unless counter 2 is above 3, draws repeat until all
        // four symbols appear, so exactly one symbol is doubled.
        code[sequenceIndex] = (byte) Math.abs(Sprite2.canvas.random.nextInt() % 4);
        flags[code[sequenceIndex]] = 1;
        sequenceIndex++;
      }

      if (Sprite2.canvas.getStoredByte((byte) 2) > 3) {
        break;
      }
      ok = 1;
      sequenceIndex = 0;
      while (sequenceIndex < flags.length) {
        if (flags[sequenceIndex] == 0) {
          ok = 0;
          break;
        }
        sequenceIndex++;
      }
    } while (ok != 1);

    Sprite2.canvas.loadProgress += 10;

    Sprite2.canvas.loadPercent = 300;

    correctCount = 50;
    wrongCount = 50;

    beakerX = new int[]{15343140, 3189579, 93879, 16046095};

    Sprite2.canvas.loadProgress += 10;

    // Holds up to 100 guesses. touchMapY -1 means none yet, and each scored guess goes into the
    // next row by pre-increment.
    tileGrid = new byte[100][5];
    guessScores = new byte[100][2];
    lastGuessRow = -1;

    Sprite2.canvas.loadPercent = 360;
    hints = new String[3];
    Sprite2.canvas.loadProgress += 10;

    hints[0] = "Use 4 and 6 to select symbol, 5 to place symbol.";
    hints[1] = "Use 2 and 8 to scroll through previous guesses.";
    hints[2] = "Guess the combination to release the crystal.";
    setState(0);
  }

  /**
   * Mode 2 runs the codebreaker, mode 1 the cauldron level, and any other mode the pool.
   */
  public void startLevelUpToCodebreaker() {
    if (mode != 2) {
      startLevelUpToCauldron();
      return;
    }
    initCodebreaker();
  }

  public final void updateCodebreaker() {
    super.tick();
    if (endState == 1 && completed) {
      return;
    }

    // animDelay runs down by two per tick, and nothing else in this method runs meanwhile. A
    // negative value, as a byte cast of a large unit gives, is cleared to 0 on the next tick.
    if (animDelay != 0) {
      animDelay -= 2;
      if (animDelay < 0) {
        animDelay = 0;
      }
      if (animDelay == 0 && completed) {
        state = 1;
      }
      return;
    }

    // After a guess checkDelay counts down, and scoring happens on the tick it reaches 0.
    if (checkDelay != 0) {
      if (--checkDelay != 0) {
        return;
      }

      // Score the submitted guess.
      correctCount = 0;
      wrongCount = 0;
      sequenceIndex = 0;
      // Matching is position by position, so correctCount + wrongCount is always 5.
      while (sequenceIndex < cauldron.length) {
        if (cauldron[sequenceIndex] == code[sequenceIndex]) {
          correctCount++;
        } else {
          wrongCount++;
        }
        sequenceIndex++;
      }

      lastGuessRow++;
      guessScores[lastGuessRow][0] = correctCount;
      guessScores[lastGuessRow][1] = wrongCount;
      // The guess array itself is stored, and cauldron is replaced with a fresh array right after,
      // so later input cannot change a recorded guess.
      tileGrid[lastGuessRow] = cauldron;
      cauldron = new byte[tileGrid[0].length];

      animating = 0;
      blankX = lastGuessRow;

      // Four correct positions trigger nextRound. Five finish the level: animDelay then runs for
      // unit*2 ticks, stepped 2 per tick, and state 1 is set when it reaches 0 at the top of this
      // method.
      if (correctCount == 4) {
        nextRound();
      }

      if (correctCount == 5) {
        completed = true;
        animDelay = (byte) (Sprite2.canvas.unit * 2);
        return;
      }
      animDelay = (byte) (Sprite2.canvas.unit / 3);
    }
  }

  public void tickUpToCodebreaker() {
    if (mode != 2) {
      tickUpToCauldron();
      return;
    }
    updateCodebreaker();
  }
	public Sprite2[] beakers;
	public Image arrowImage1;
	Image arrowImage5;
	public int cursorX;
	public int mappingDelay;
	public int countdown;
	public int animationCount;
	public int crystalAnimDelay;
	public int numSides;
	public int rightStart;
	public int render;
	public int posScale;
	public int theta2;
	public int menuWidgetState;
	public int ballx;
	public int tickCounter;
	public int texSize;
	public int energyBarHeight;
	public int maxEnergy;
	public int goalY;
	public int frameIndex;
	public int carPixelX;
	public int refillDelay2;
	public int energy;
	public int key;
	public int cloudVelocity;
	public int exitX;
	public int forceMultiplier;
	public int spacing;
	public int selectionLift;
	public int changeX;
	public int exitY;
	public int maxDrift;
	public int goalX;
	public int idleState;
	public byte codeStartX;
	public byte paletteY;
	public byte carScreenX;
	public byte[] codeEntered;
	public byte lastDirection;
	public byte animating;
	public byte[] cooldownTimers;
	public byte[][] feedback;
	public byte lastGuessRow;
	public byte blankX;
	public byte codeDelay;
	public byte cellPad;
	public int[][] cellCoords;
	public Image[] frameImages;
	public Sprite playerSprite;
	public Image[] arrowFrames;
	public int[][] debrisSlots;
	public int[][] bulletPool;
	public int[][] accTable;
	public boolean naVigate;
	public Image[] images;
	public int[][] barrelOffsets;
	public boolean coolDown;
	public boolean flickerEnabled;
	public static int poolDepth;

protected final void handleCodeKey(int action) {
if (action == Canvas.DOWN) {
    blankX--;
    // Undo the step when it would leave the three newest rows (below lastGuessRow - 2) or go below
    // zero. This keeps blankX between max(0, lastGuessRow - 2) and lastGuessRow.
    if(blankX < lastGuessRow - 2 || blankX == -1)blankX++;
    animDelay = (byte)(canvas.unit/3);
    return;
}
if (action == Canvas.UP) {
    blankX++;
    // blankX may not pass lastGuessRow, the newest row; a step one past it is undone.
    if((blankX-1) == lastGuessRow)
        blankX--;
    animDelay = (byte)(canvas.unit/3);
    return;
}
if (action == Canvas.LEFT) {
    lastDirection--;
    // Moving left from the first symbol wraps to the last one.
    if(lastDirection == -1)
    	lastDirection = (byte) (beakerImages.length - 1);
    animDelay = (byte)(canvas.unit/3);
    return;
}
if (action == Canvas.RIGHT) {
    lastDirection++;
    lastDirection %= beakerImages.length;
}else {
    // Keys other than the four directions and FIRE return without touching animDelay. So does FIRE
    // once five digits are in.
    if(action != Canvas.FIRE || animating >= 5)
        return;
    //store the selected symbol as the next digit of the code
    cauldron[animating] = lastDirection;
    animating++;
    // The fifth digit completes the code, and only then is codeDelay set to a third of unit.
    if(animating == 5)
        startCheckDelay();
}
// Each accepted key restarts animDelay at a third of unit.
animDelay = (byte)(canvas.unit/3);
}

public void keyPressedUpToCodebreaker(int keyEvent){
    
    // Only mode 2 uses the code-entry keys; every other mode goes to keyPressedUpToCauldron.
    if(mode != 2){
        keyPressedUpToCauldron(keyEvent);
        return;
    }
    
    handleCodeKey(keyEvent);
}

public void startCheckDelay()
{
	checkDelay = (byte)(canvas.unit/3);
}

public final void paintCodebreakerBackground(Graphics graphics){
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());	//clear background first
		//tile the background
		for( int y1 = 0; y1 < canvas.getHeight(); y1+= topImage.getHeight())
		{
			// Tiles step by the image size, so on a screen that is not a multiple of it the last
			// tiles at the right and bottom are cut off.
			for( int x1 = 0; x1 < canvas.getWidth(); x1+= topImage.getWidth())
			{
				graphics.drawImage(topImage, x1, y1, Graphics.TOP|Graphics.LEFT);
			}
		}
		
		//left edge and its mirror on the right, at a quarter and three quarters of the screen height
		graphics.drawImage(skyImage, 0, canvas.getHeight()/4*1, Graphics.VCENTER|Graphics.LEFT);
		// The mirrored copy is anchored by its right edge at the screen width, so both sides line
		// up whatever the image width.
		graphics.drawRegion(skyImage, 0, 0, skyImage.getWidth(), skyImage.getHeight(), Sprite.TRANS_MIRROR, canvas.getWidth(), 
				canvas.getHeight()/4*1, Graphics.VCENTER|Graphics.RIGHT);
		
		graphics.drawImage(bottomWallImage, 0, canvas.getHeight()/4*3, Graphics.VCENTER|Graphics.LEFT);
		graphics.drawRegion(bottomWallImage, 0, 0, bottomWallImage.getWidth(), bottomWallImage.getHeight(), Sprite.TRANS_MIRROR, canvas.getWidth(), 
				canvas.getHeight()/4*3, Graphics.VCENTER|Graphics.RIGHT);

		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

		// Centres animSheet over a span of five thirds of cellPixels starting at boardX. With
		// cellPixels 30 the span is 50 px and the top sits at boardOriginY + 25.
		graphics.drawImage(animSheet, 
				boardX - (animSheet.getWidth() - cellPixels/3*5)/2, 
				boardOriginY + cellPixels - cellPixels/6, 
				Graphics.TOP|Graphics.LEFT);
		
		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

		super.drawGame(graphics);
	}

    public void drawGameUpToCodebreaker(Graphics graphics){

        if(mode != 2){
            drawGameUpToCauldron(graphics);
            return;
        }
        paintCodebreakerBackground(graphics);
    }

public final void paintHud(Graphics graphics){	//frontend of HUD
		
		// Reset the clip to the whole screen so clipping left by earlier drawing does not cut the
		// HUD.
		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		
		//draw the selectable symbols horizontally, the selected one raised with an arrow under it
		for(animTick = 0; animTick < beakerImages.length; animTick++){
			if(animTick == lastDirection){
				// Symbols are spaced by the width of beakerImages[0], so every symbol takes that
				// width.
				graphics.drawImage(beakerImages[animTick],
						carScreenX + beakerImages[0].getWidth()*animTick,
						paletteY - selectionLift
						, 0);
				graphics.drawImage(arrowImage4,
						carScreenX + beakerImages[0].getWidth()*animTick + beakerImages[0].getWidth()/2,
						paletteY + beakerImages[0].getHeight(),
						Graphics.HCENTER|Graphics.VCENTER);
			}
			else{
				graphics.drawImage(beakerImages[animTick],
						carScreenX + beakerImages[0].getWidth()*animTick,
						paletteY, 0);
			}
		}
		
		graphics.setColor(0x000000);
		// This loop runs one slot past the last symbol index, giving seven slots for six images.
		// Slots from animating onward show ballImage as an empty placeholder.
		for(animTick = 0; animTick <= beakerImages.length; animTick++){

			if(animTick < animating){
				//show the symbol entered at this position
				graphics.drawImage(beakerImages[cauldron[animTick]],
						codeStartX + animTick*cellPixels,
						canvas.getHeight()/2 - cellPixels/2, 0);
			}
			else{
				graphics.drawImage(ballImage,
						codeStartX + animTick*cellPixels,
						canvas.getHeight()/2 - cellPixels/2, 
						0);
			}

		}
	
		if(lastGuessRow != -1)
		{
		    //draw at most three rows of earlier attempts, newest first
		    dirY = 0;
		    // Rows are walked from lastGuessRow down to 0, so the newest attempt is drawn at the top.
		    correctIndex = lastGuessRow;
		    while(correctIndex != -1)
		    {
		    	for(animTick = 0; animTick < code.length; animTick++)
		    	{
			    	switch(tileGrid[correctIndex][animTick])
			    	{
			    		case 0:
			    			graphics.setColor(beakerX[tileGrid[correctIndex][animTick]]);
			    			// Each cell is cellPixels/3 wide and rows are 2 + cellPixels/3 apart.
			    			// With cellPixels 30 a cell is 10 px and rows are 12 px apart. The +1
			    			// puts the image inside the outline drawn for the selected row.
			    			graphics.drawImage(arrowImage2, boardX + (cellPixels/3*animTick) +1, 
			    					boardOriginY + cellPixels + (2+cellPixels/3)*dirY +1, 0);
			    			break;
			    			
			    		case 1:
			    			graphics.setColor(beakerX[tileGrid[correctIndex][animTick]]);
	                        graphics.drawImage(backgroundImage2, boardX + (cellPixels/3*animTick) +1, 
	                                boardOriginY + cellPixels + (2+cellPixels/3)*dirY +1, 0);
			    			break;
			    			
			    		case 2:
			    			graphics.setColor(beakerX[tileGrid[correctIndex][animTick]]);
	                        graphics.drawImage(buttressImage2, boardX + (cellPixels/3*animTick) +1, 
	                        		boardOriginY + cellPixels + (2+cellPixels/3)*dirY +1, 0);
			    			break;
			    		case 3:
			    			graphics.setColor(beakerX[tileGrid[correctIndex][animTick]]);
	                        graphics.drawImage(ceilingTile, boardX + (cellPixels/3*animTick) +1, 
			    					boardOriginY + cellPixels + (2+cellPixels/3)*dirY +1, 0);
			    			break;
			    		// Values other than 0 to 3 leave the cell empty.
			    		default:
			    			break;
			    	}
			    	
			    	// Only the row picked with up and down gets a white outline on each cell.
			    	if(blankX == correctIndex){
	                    graphics.setColor(0xFFFFFF);
	                    graphics.drawRect(boardX + (cellPixels/3*animTick), 
	    						boardOriginY + cellPixels + (2+cellPixels/3)*dirY, cellPixels/3, cellPixels/3);
			    	}
		    	}
		    	dirY++;
		        // At most three rows are shown; older ones are reached by moving blankX.
		        if(dirY == 3)
		            break;
		        correctIndex--;
		    }

		    // The up arrow shows while a newer row exists above the selected one.
		    if(blankX != lastGuessRow) 
		    	graphics.drawImage(canvas.arrowUpImage, canvas.getWidth()/2, -3 + boardOriginY + cellPixels, Graphics.BOTTOM|Graphics.HCENTER);
		    if(lastGuessRow == 1 && blankX == lastGuessRow || lastGuessRow >= 2 && blankX != lastGuessRow-2)
		    	graphics.drawImage(canvas.arrowDownImage, canvas.getWidth()/2, 6 + boardOriginY + cellPixels*2, Graphics.TOP|Graphics.HCENTER);
		}
		
	    // setColor keeps only the low 24 bits, so -1 is white.
	    graphics.setColor(-1);
	    
	    // Counts come from feedback[blankX]: index 0 goes under "Correct" and index 1 under
	    // "Wrong". Each number is centred as if it were one digit wide.
	    if(correctCount != 50){
	        canvas.font.drawText("" + guessScores[blankX][0], graphics,
	                canvas.getWidth()/5 - canvas.font.stringWidth((Object)"5")/2,
	                2 + boardOriginY + cellPixels*2);
	        canvas.font.drawText("Correct", graphics,
	                canvas.getWidth()/5 - canvas.font.stringWidth((Object)"Correct")/2,
	                2 + boardOriginY + cellPixels*2 + canvas.font.lineHeight());

	        canvas.font.drawText(guessScores[blankX][1] + "", graphics,
	                canvas.getWidth()/5*4 - canvas.font.stringWidth((Object)"5")/2,
	                2 + boardOriginY + cellPixels*2);
	        canvas.font.drawText("Wrong", graphics,
	                canvas.getWidth()/5*4 - canvas.font.stringWidth((Object)"Wrong")/2,
	                2 + boardOriginY + cellPixels*2 + canvas.font.lineHeight());
	    }
	    super.paint(graphics);
	    
	    if(super.completed)
		drawResult(graphics, true);
	}

    public void paintUpToCodebreaker(Graphics graphics){

        if(mode != 2){
            paintUpToCauldron(graphics);
            return;
        }
        paintHud(graphics);
    }
    public final void onSelectKey(int event){           
        if(event == Canvas.FIRE)
        {
            // Item 0 opens dialogue 1, item 1 opens dialogue 2, and any other item closes the
            // menu. The key is still passed to handleMenuKey afterwards.
            switch(menuIndex)
            {
            case 0:setState(1); break;
            case 1:setState(2); break;
            default: super.message = null; break;
            }    
        }
        super.hintKeyPressed(event);
    }
    public void hintKeyUpToCodebreaker(int keyCode)
    {
        if(mode != 2){
            hintKeyUpToCauldron(keyCode);
            return;
        }
        
        onSelectKey(keyCode);
    }

	public SubmarineLevel(GameCanvas host, short levelType, int dispX, int dispY, int labx, int debx) {
		super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	
		// Mode 3 makes startLevelUpToDriving load resources and hintKeyUpToDriving go to handleGameKey.
		mode = 3;
		boardX = 0;
		boardOriginY = 0;
		worldX = 0;
		worldY = 0;
		livesLeft = 3;
		theta2 = 0;
		hitCooldown = 50;
		hovercraftMode = false;
		hasInstructions = false;
		energy = 0;
		maxEnergy = 750;
		cloudVelocity = 0;
		cellWidth2 = 30;
		barX = 0;
		barY = 0;
		barPadding = 0;
		barOffsetY = 0;
		ballsRemaining = 0;
		energyBarHeight = 0;
		changeX = 0;
		maxSpeed = 110;
		angle = 90;
		scale = 24;
		rightStart = 0;
		mappingDelay = 0;
		trackSpacing = 6; 
		tileSize = 30; 
		frameIndex = 0;
		ballx = 0;
		naVigate = false;
		forceMultiplier = 0;
		refillDelay2 = 3;
		render = 0;
		crystalAnimDelay = 0;
		animationCount = 0;
		key = 0;
		respawnTimer = 0;
		coolDown = false;
		mineHitCooldown = false;
		cloudTime = 0L;

		// The static canvas must be set before any use of canvas below, including the one for the
		// time limit.
		Sprite2.canvas = host;
		canvas.levelActive = true;
		super.levelType = levelType;
		// Level type 0 gets 90 times unit and the others 60 times unit; the countdown starts full.
		if(levelType == 0)
			timeLimit = 90*canvas.unit;
		else
			timeLimit = 60*canvas.unit;
		y = timeLimit;
		timerOn = 1;
		inputDelay = (byte)(canvas.unit/2);

	}

    public final void loadResources(){
        super.startLevel();
        
        beakerImages = new Image[6];
        canvas.loadProgress += 10;
        for(int i = 0; i < beakerImages.length; i++){
            beakerImages[i] = Sprite2.loadImage("/future2/fcar" + i + ".png");
        }
        crystalOnImage = Sprite2.loadImage("/future2/crystalOn.png");

        canvas.loadProgress += 10;
        
        if(super.levelType != 0){
            
            if(super.levelType == 2){
                
                // There is one overlay per car frame, since paintCar indexes barParts with the
                // same frameIndex as beakerImages.
                barParts = new Image[beakerImages.length];
                for(int i = 0; i < barParts.length; i++){
                    barParts[i] = Sprite2.loadImage("/ocean2/hovercraft"+i+".png");
                }
                canvas.loadProgress += 10;
                topImage = Sprite2.loadImage("/ocean2/drivingMine.png");
                
                backgroundImage2 = Sprite2.loadImage("/ocean2/seadebris0.png");
                
                mineSize = topImage.getWidth()/1;
                // Integer division turns 110 into 36.
                maxSpeed /= 3;
                
                // These pools have zero length, so loops over them do nothing on this level.
                playerTrail = new int[0][5];
                mineTrail = new int[0][5];
                
                canvas.loadProgress += 10;
                animatedTiles = new int[20][3];
                
                animTileSize = backgroundImage2.getHeight();
                Image.createImage(topImage, 0, 0, mineSize, topImage.getHeight(), 0);
                
            }
        }

        canvas.loadProgress += 10;
        
        //load ending arrow display
        arrowFrames = new Image[2];
        for(int i = 0; i < arrowFrames.length; i++){
            arrowFrames[i] = Sprite2.loadImage("/future2/endArrow"+i+".png");
        }

        beakerImages[0].getWidth();
        playerSprite = new Sprite(beakerImages[0]);

        canvas.loadProgress += 10;
        
        oceanLifeImage = Sprite2.loadImage("/ocean2/oceanLife.png");
        
        Sprite2 currMap;
        Image background;
        if(super.levelType == 0){
            currMap = Sprite2.loadResource("/commonFiles/driving0.txt", this);
            background = Sprite2.loadImage("/future2/fdrivingwall.png");
        }
        else{
            currMap = Sprite2.loadResource("/commonFiles/oceanDriving0.txt", this);
            background = Sprite2.loadImage("/ocean2/oceanDriving.png");
        }
        //slice the tile strip into square tiles
        tileImages = new Image[background.getWidth()/tileSize];
        for(int i = 0; i < tileImages.length; i++){
            tileImages[i] = Image.createImage(background, tileSize*i, 0, tileSize, tileSize, 0);
        }
        
        canvas.loadProgress += 10;
        
        //the first line of the map holds its size
        int levelWidth = Integer.parseInt(currMap.getLine(0));
        currMap.removeLine(0);
        // The grid is square; columns are the first index and map lines the second.
        grid = new int[levelWidth][levelWidth];
        // Any parse error or overlong line ends map loading at that point. The rest of the grid
        // stays 0 and loading carries on.
        try{
            for(int i = 0; i < currMap.length(); i++){
                String[] s = Sprite2.split(currMap.getLine(i), ',', false);//extract individual numbers
                for(int j = 0; j < grid.length; j++){
                    grid[j][i] = Integer.parseInt(s[j]);

                    if(grid[j][i] == 19)
                    {
                        //start position of the car
                        worldX = (j*tileSize + tileSize/2)*scale;
                        // Positions are kept scaled by posScale. Column 2 gives (2*30 + 15)*24 =
                        // 1800, which is the centre of that tile at 75 px on screen.
                        worldY = (i*tileSize + tileSize/2)*scale;
                        // saveState runs after the start position is set, so the saved state holds
                        // it.
                        saveCheckpoint();
                        grid[j][i] = 0;
                    }else if(grid[j][i] == 50)
                    {
                        goalX = j;
                        goalY = i;
                        grid[j][i] = 50;
                    }else if((grid[j][i] == 7 || grid[j][i] == 6) && super.levelType == 2){
                        spawnObstacle(j, i, 0, grid[j][i]);
                        grid[j][i] = 0;
                    }else if(grid[j][i] == 20){
                        exitX = j;
                        exitY = i;
                        grid[j][i] = 20;
                    }
                    else if(super.levelType == 2 && grid[j][i] == 5){
                        for(int num = 0; num < animatedTiles.length; num++){
                            // A debris slot counts as free while its x is 0. If all 20 are taken,
                            // further debris tiles are not recorded. Tile 5 stays in the grid.
                            if(animatedTiles[num][0] == 0){
                                animatedTiles[num][0] = j;
                                animatedTiles[num][1] = i;
                                // Math.abs of a remainder by 30 gives 0 to 29.
                                animatedTiles[num][2] = Math.abs(canvas.random.nextInt()%30);
                                break;
                            }
                        }
                    }
                    else if(grid[j][i] < 0)
                        grid[j][i] = 0;

                    //generate random objects
                    if(super.levelType == 0 && grid[j][i] < 3){
                        grid[j][i] = 0;
                        int factor1 = 10;
                        int factor2 = 20;
                        if((canvas.random.nextInt()%factor1) == 0){
                            grid[j][i] += 1;
                            
                        }else if(canvas.random.nextInt()%factor2 == 0){
                            grid[j][i] += 2;
                        }
                    }
                }
            }
            
        }catch(Exception e){
            
        }
        
        canvas.loadProgress += 10;
        
        if(super.levelType == 0){
            int temp = 0;
            int temp2 = 0;

            hasInstructions = true;
            canvas.loadProgress += 10;
            hints = new String[4];
            
            hints[0] = "Use 4 and 6 to turn your car. Press 2 to speed up and 8 to brake/reverse. Navigate through the lunar suface towards the launch pad.";
            hints[1] = "You will need to take great care because you only have a limited amount of oxygen which will gradually deplete over time. Hitting walls will also lower your oxygen";
            hints[2] = "You can refill your oxygen tanks by driving onto refueling stations which are marked with the O2 symbol";
            hints[3] = "You ran out of Oxygen! ++Your moon buggy has been taken back to your previous oxygen station";
            setState(0);

            tracks = new int[40][4];
            images = new Image[6];
            for(int i = 0; i < images.length; i++){
                images[i] = Sprite2.loadImage("/future2/tred"+i+".png");
            }
            backgroundImage = Sprite2.loadImage("/future2/oxygenTank.png");
            
            barX = canvas.hudBarX;
            barY = hudBarY;
            
            canvas.loadProgress += 10;

            barPadding += 7;
            barOffsetY += 3;
            
            ballsRemaining = 145;
            energyBarHeight = 32;
            // Oxygen starts full at maxEnergy, 750.
            energy = maxEnergy;
        }
        else if(super.levelType == 2){

            hovercraftMode = true;
            lifeIcons = new int[3][3];
            // Three slots animSpeed apart, centred on the view: viewWidth 240 and animSpeed 20
            // give x = 90, 110, 130.
            int i = canvas.screenWidth/2 - mineSize*3/2;
            for(int j = 0; j < lifeIcons.length; j++){
                lifeIcons[j][0] = i;
                i += mineSize;
                lifeIcons[j][1] = baseRowY;
                
                livesLeft = 3;
            }
        
            hints = new String[3];
            hints[0] = "Use 4 and 6 to turn your car. Press 2 to speed up and 8 to brake/reverse";
            hints[1] = "There are mines in the water, if you hit three mines you will be automatically locked in!";
            hints[2] = "Now get to the exit marked on your screen with the arrow";

            setState(0);

        }
        frameCounter = 0;
        tickCounter = 0;

    }
    
    public void startLevelUpToDriving()
    {
        if(mode != 3){
            startLevelUpToCodebreaker();
            return;
        }
        
        loadResources();
    }
    
    public final void handleGameKey(int event){
        if(event == Canvas.FIRE)
        {
            if(super.levelType == 0){
                switch(menuIndex)
                {
                case 0:setState(1); break;
                case 1:setState(2); break;
                default: super.message = null; break;
                }    
            }else if(super.levelType == 2){
                switch(menuIndex)
                {
                case 0:setState(1); break;
                case 1:setState(2); break;
                default: super.message = null; break;
                }    
                
            }
        }
        super.hintKeyPressed(event);
        
    }
    public void hintKeyUpToDriving(int k2)
    {
        if(mode != 3){
            hintKeyUpToCodebreaker(k2);
            return;
        }
        handleGameKey(k2);
    }
    public void spawnObstacle(int tileX, int tileY, int type, int kind)
    {
        // Created on first use, with 100 slots of 10 ints.
        if(balls == null)
            balls = new int[100][10];
        for(int i = 0; i < balls.length; i++){
            
            // A slot is free while its x is 0. When none is free the obstacle is not added.
            if(balls[i][0] == 0)
            {
                // Stored in the same scaled units as the car position.
                balls[i][0] = tileX*tileSize*scale;//top left coordinates
                balls[i][1] = tileY*tileSize*scale;
                balls[i][3] = type;
                if(kind == 7)
                {
                    balls[i][4] = 0;
                    balls[i][6] = 1;
                }
                else if(kind == 6){
                    balls[i][5] = 0;
                    balls[i][7] = 1;
                }
                return;
            }
        }
    }

    public void paintCar(Graphics graphics)
    {

        // angle%90 / 15 gives 0 to 5 within a quadrant, and this is reversed against the six
        // frames: angle 100 gives frame 5, angle 135 gives frame 2.
        frameIndex = (angle%90)/15;//15=90/amount of sprites in our turn sets
        frameIndex = (beakerImages.length - frameIndex - 1);

// On level type 2 the flicker hides the car every other 200 ms.
if(super.levelType == 2 && mineHitCooldown && (System.currentTimeMillis()/200)%2 == 0)
		return;

        if(frameIndex >= 0 && frameIndex < beakerImages.length)
        {
            // Screen position is the scaled position divided by posScale.
            int i = worldX/scale;
            int j = worldY/scale;

            int transform = 0;
            // The quadrant picks the rotation; angles of 360 or more keep TRANS_NONE.
            if(angle < 90)
            {
                transform = Sprite.TRANS_ROT270;
            }
            else if(angle < 180)
            {
                transform = Sprite.TRANS_ROT180;
            }
            else if(angle < 270)
            {
                transform = Sprite.TRANS_ROT90;
            }
            else if(angle < 360)
            {
                transform = Sprite.TRANS_NONE;
            }

            //while blinking the car is drawn only every other 250 ms
            if(respawnTimer == 0 || (System.currentTimeMillis()/250)%2 == 0){
                graphics.drawRegion(beakerImages[frameIndex],
                        0, 0,
                        beakerImages[0].getWidth(),
                        beakerImages[0].getHeight(), 
                        transform, //draw the direction player is facing
                        i,
                        j,
                        Graphics.VCENTER|Graphics.HCENTER);

                // The overlay is cut to the size of beakerImages[0], so barParts are drawn at that
                // size.
                if(super.levelType == 2)
                    graphics.drawRegion(barParts[frameIndex],
                        0, 0,
                        beakerImages[0].getWidth(),
                        beakerImages[0].getHeight(),
                        transform,
                        i,
                        j,
                        Graphics.VCENTER|Graphics.HCENTER);
            }
        }
    }

    public Sprite2[] childScreens;
    public Sprite2[] extraScreens;
    public int barInsetX;
    public Image crystalOnImage;
    public Image fernImage2;
    public Image[] rotationFrames;   // player frames for one quarter turn
    public Image fernImage;
    public Image blankTileImage;
    public Image ballStrip;          // ball frames side by side
    Image shadowImage;
    public int mineSize;
    public int trailTimer;
    public int respawnTimer;
    public int collisionDy;
    public int shakeDuration;
    public int savedY;
    public int savedX;
    public int livesLeft;
    public int pushY;
    public int spriteTransform;
    public int trackIndex;
    public int hitCooldown;
    public int scale;                // world coordinates are pixels times this
    public int shakeTimer;
    public int turnStep;
    int spareCounter;
    public int pushX;
    public int tileSize;
    public int cameraY;
    public int barHeight;
    public int[][] balls;            // x, y, frame, state, vx, vy, x steering, y steering
    public int playerY;
    public int barInsetY;
    public int worldX;
    public int trackSpacing;
    public int savedAngle;
    public int hitTimer;
    public int[] extraValues;
    public int angle;                // heading in degrees
    public boolean showEnergyBar;
    public long lastMineHitTime;
    public int animTileSize;
    public int trackCountdown;
    public int barWidth;
    public int worldY;
    public int trailInterval;
    public int velocityY;
    public int speed;
    public boolean hovercraftMode;
    public int cameraX;
    public int playerX;
    public int velocityX;
    public String[] loadingDots;
    public byte slideStep;
    public byte slideOffset;
    public byte shuffling;
    public byte slideDirection;
    public byte[][] tileGrid;        // sliding puzzle board, [column][row]
    public byte shuffleMovesLeft;
    public int[][] lifeIcons;
    public Image[] tileImages;
    public Sprite[] nearbyTiles;
    public Image[] arrowImages;
    public int[][] animatedTiles;
    public int[][] playerTrail;
    public int[][] mineTrail;
    public int[][] grid;             // maze tiles, [column][row]
    public byte lastShuffleDirection;
    public byte targetX;
    public byte targetY;
    public byte solvedFlag;
    public byte puzzleTileSize;
    public byte statueSpeed;
    public byte movingX;
    public boolean hasRespawned;
    public byte movingY;
    public Image[] trackImages;
    public int[][] tracks;           // x, y, transform, frame
    public boolean reachedGoal;
    public boolean mineHitCooldown;
    public static int globalCounter;
    public static int globalOffsetX;
    public static int globalOffsetY;
    public static int globalTimer;
    public static boolean globalFlag;

    public final void paintMaze(Graphics graphics) {
        graphics.translate(cameraX, cameraY);
        if (shakeTimer != 0) {
            canvas.random.nextInt();
        }
        graphics.setColor(0);
        graphics.setClip(-cameraX, -cameraY, canvas.screenWidth, canvas.screenHeight);
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                // A tile is drawn only if its top-left lies within one tile of the visible area.
                // The visible area runs from -cameraX to -cameraX + screenWidth because of the
                // translate.
                if (x * tileSize >= -cameraX - tileSize && x * tileSize <= -cameraX + canvas.screenWidth && y * tileSize >= -cameraY - tileSize
                        && y * tileSize <= -cameraY + canvas.screenHeight) {
                    // Every non-zero tile first gets tileImages[0] underneath as a base.
                    if (grid[x][y] != 0) {
                        graphics.drawImage(tileImages[0], x * tileSize, y * tileSize, 0);
                    }
                    // In mode 2 the steering tiles 1 to 4 show only the base. The continue skips
                    // to the next row.
                    if (super.levelType == 2) {
                        switch (grid[x][y]) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                continue;
                            default:
                                break;
                        }
                    }
                    graphics.drawImage(tileImages[grid[x][y]], x * tileSize, y * tileSize, 0);
                }
            }
        }
        if (super.levelType == 2) {
            for (int i = 0; i < animatedTiles.length; i++) {
                if (animatedTiles[i][0] != 0) {
                    int[] tile = animatedTiles[i];
                    graphics.setClip(tile[0] * tileSize, tile[1] * tileSize, animTileSize, animTileSize);
                    // tile[2] cycles 0..29 and each frame is held for 3 updates. At tile[2] = 14
                    // this gives frame 4, so the strip is shifted left by 4 * animTileSize inside
                    // a one-cell clip.
                    graphics.drawImage(backgroundImage2, tile[0] * tileSize - animTileSize * (tile[2] / 3), tile[1] * tileSize, 0);
                }
            }
            // This restores the screen clip after the per-tile clips above.
            graphics.setClip(-cameraX, -cameraY, canvas.screenWidth, canvas.screenHeight);
        }
        if (!hovercraftMode) {
            paintTracks(graphics);
        }
        paintCar(graphics);
        paintMines(graphics);
        graphics.drawImage(crystalOnImage, playerX, playerY, 3);
        // Translating back means the HUD below is drawn in screen coordinates.
        graphics.translate(-cameraX, -cameraY);
        if (hovercraftMode) {
            int count = 0;
            for (int i = 0; i < lifeIcons.length; i++) {
                if (lifeIcons[i][0] != 0) {
                    count++;
                }
            }
            drawBlinkingText(graphics, 0, 0, count, false);
        } else if (hasInstructions) {
            graphics.setColor(13369344);
            graphics.fillRect(barX + barPadding, barY + barOffsetY, ballsRemaining, energyBarHeight);
            // the bar blinks while energy is low
            if (energy > maxEnergy / 8 || System.currentTimeMillis() / 100L % 2L == 0L) {
                // maxEnergy must be non-zero. Energy 450 of 1000 gives 45%, which fills 27 pixels
                // of a 60-pixel bar.
                int percent = energy * 100 / maxEnergy;
                int fillWidth = ballsRemaining * percent / 100;
                graphics.setColor(52224);
                graphics.fillRect(barX + barPadding, barY + barOffsetY, fillWidth, energyBarHeight);
            }
            graphics.drawImage(backgroundImage, barX, barY, 20);
        }
        graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        paintGoalArrow(graphics);
        if (reachedGoal) {
            drawResult(graphics, true);
        }
        super.paint(graphics);
    }

    public void paintUpToDriving(Graphics graphics) {
        if (mode != 3) {
            paintUpToCodebreaker(graphics);
            return;
        }
        paintMaze(graphics);
    }

    public void paintTracks(Graphics graphics) {
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i][0] != 0) {
                int[] track = tracks[i];
                Image image = images[track[3]];
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), track[2], track[0], track[1], 0);
            }
        }
    }

    // points to the goal from the screen edge when it is off screen
    public void paintGoalArrow(Graphics graphics) {
        if (canvas.arrowSetting != 2) {
            return;
        }
        // Goal tile centre in screen coordinates.
        int x = goalX * tileSize + cameraX + tileSize / 2;
        int y = goalY * tileSize + cameraY + tileSize / 2;
        // The arrow stays below two text lines and above the softkey bar with its margins.
        int maxY = canvas.screenHeight - canvas.footerImages[0].getHeight() - canvas.margin * 2;
        int minY = canvas.font.lineHeight() * 2;
        int offsetX = 0;
        int offsetY = 0;
        if (x < 0) {
            x = 0;
        } else if (x > canvas.screenWidth) {
            x = canvas.screenWidth;
        }
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }
        // The point was clamped first. If it still lies strictly inside the limits, the goal is on
        // screen and no arrow is drawn.
        if (x > 0 && x < canvas.screenWidth && y > minY && y < maxY) {
            return;
        }
        // The screen is split into quarters. Bands 0 and 3 are edges, and corners use arrow image
        // 1 while edges use image 0. Each anchor and rotation keeps the arrow inside the screen at
        // the clamped point, pointing outward.
        int column = x / (canvas.screenWidth / 4);
        int row = y / (canvas.screenHeight / 4);
        if (column <= 0 && row <= 0) {
            drawArrow(graphics, 1, x, y, 20, 3);
            return;
        }
        if (column >= 3 && row <= 0) {
            drawArrow(graphics, 1, x, y, 24, 6);
            return;
        }
        if (column >= 3 && row >= 3) {
            drawArrow(graphics, 1, x, y, 40, 0);
            return;
        }
        if (column <= 0 && row >= 3) {
            drawArrow(graphics, 1, x, y, 36, 5);
            return;
        }
        if (column >= 3) {
            drawArrow(graphics, 0, x, y, 10, 0);
            return;
        }
        if (column <= 0) {
            drawArrow(graphics, 0, x, y, 6, 3);
            return;
        }
        if (row <= 0) {
            drawArrow(graphics, 0, x, y, 17, 6);
            return;
        }
        if (row >= 3) {
            drawArrow(graphics, 0, x, y, 33, 5);
        }
    }

    public void drawArrow(Graphics graphics, int index, int x, int y, int anchor, int transform) {
        graphics.drawRegion(arrowFrames[index], 0, 0, arrowFrames[index].getWidth(), arrowFrames[index].getHeight(), transform, x, y, anchor);
    }

    public void paintMines(Graphics graphics) {
        if (balls == null) {
            return;
        }
        for (int i = 0; i < balls.length; i++) {
            if (balls[i] != null && balls[i][0] != 0) {
                // Ball coordinates are tile top-left positions times scale. The ball is drawn
                // centred in its tile. With scale 10, x 1600, tileSize 16 and mineSize 12, it
                // lands at 160 + 8 - 6 = 162.
                int x = balls[i][0] / scale + tileSize / 2 - mineSize / 2;
                int y = balls[i][1] / scale + tileSize / 2 - mineSize / 2;
                graphics.setClip(x, y, mineSize, mineSize);
                // The clip shows one frame of the strip, shifted left by mineSize * frame.
                graphics.drawImage(topImage, x - mineSize * balls[i][2], y, 0);
            }
        }
        graphics.setClip(-cameraX, -cameraY, canvas.screenWidth, canvas.screenHeight);
    }

    public final void updateMaze() {
        super.tick();
        if (reachedGoal) {
            return;
        }
        // sin(angle + 90) is cos(angle), so heading 0 moves straight down the screen and heading
        // 90 moves right. The int cast truncates, so angle 90 with speed 20 gives vx 20, vy 0.
        velocityX = (int) (Math.sin(Math.toRadians(angle)) * speed);
        velocityY = (int) (Math.sin(Math.toRadians(angle + 90)) * speed);
        if (hovercraftMode) {
            // Push decays one unit per update toward zero.
            if (pushX != 0) {
                if (pushX > 0) {
                    pushX--;
                }
                if (pushX < 0) {
                    pushX++;
                }
            }
            if (pushY != 0) {
                if (pushY > 0) {
                    pushY--;
                }
                if (pushY < 0) {
                    pushY++;
                }
            }
        }
        worldX += velocityX + pushX;
        worldY += velocityY + pushY;
        if (canvas.keyLeft == 1) {
            turnStep = 3;
        } else if (canvas.keyRight == 1) {
            turnStep = -3;
        } else {
            turnStep = 0;
        }
        // With no turn key held, a heading off the 15-degree grid keeps turning one degree per
        // update until it lands on it. Frames change every 15 degrees.
        if (canvas.keyLeft == 0 && canvas.keyRight == 0 && angle % 15 != 0 && angle % 15 != 0) {
            turnStep--;
        }
        angle += turnStep;
        updateSpriteFrame();
        playerSprite.setPosition(worldX / scale - beakerImages[0].getWidth() / 2, worldY / scale - beakerImages[0].getHeight() / 2);
        if (checkCollision()) {
            // After three collisions in a row the player counts as stuck and is moved one pixel
            // away from the hit tile. The count returns to 0 on any update without a collision.
            if (collisionCount == 3) {
                worldX -= scale * collisionDx;
                worldY -= scale * collisionDy;
                collisionCount = 0;
                pushY = 0;
                pushX = 0;
            }
            // This takes back this update's own step and turn. Speed flips and halves, so 20
            // becomes -10 and the player bounces.
            worldX -= velocityX;
            worldY -= velocityY;
            pushY = 0;
            pushX = 0;
            speed = -(speed / 2);
            angle -= turnStep;
            // In mode 0 a hit costs 5% of maxEnergy, at most once every hitCooldown updates.
            if (super.levelType == 0 && hitTimer == 0) {
                energy -= maxEnergy / 20;
                hitTimer = hitCooldown;
            }
        } else if (hovercraftMode && (canvas.upKey == 1 || canvas.keyDown == 1)) {
            // In ball mode, holding up or down sets a push of triple velocity, which then fades
            // through the decay above.
            pushX = velocityX * 3;
            pushY = velocityY * 3;
        }
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        updateSpeed();
        playerX = worldX / scale;
        playerY = worldY / scale;
        // The camera centres the player, then is clamped so the view stays inside the map. If the
        // map is narrower than the screen, the second clamp wins and cameraX ends up positive.
        cameraX = canvas.screenWidth / 2 - worldX / scale;
        cameraY = canvas.screenHeight / 2 - worldY / scale;
        if (cameraX > 0) {
            cameraX = 0;
        }
        if (cameraY > 0) {
            cameraY = 0;
        }
        if (cameraX < -(tileSize * grid.length - canvas.screenWidth)) {
            cameraX = -(tileSize * grid.length - canvas.screenWidth);
        }
        if (cameraY < -(tileSize * grid[0].length - canvas.screenHeight)) {
            cameraY = -(tileSize * grid[0].length - canvas.screenHeight);
        }
        if (super.levelType == 2) {
            updateBalls(balls);
            for (int i = 0; i < animatedTiles.length; i++) {
                animatedTiles[i][2]++;
                animatedTiles[i][2] %= 30;
            }
            // A ball cannot be hit again within 1000 ms of the last hit.
            if (mineHitCooldown && System.currentTimeMillis() - lastMineHitTime > 1000L) {
                mineHitCooldown = false;
            }
        }
        if (shakeTimer != 0) {
            shakeTimer--;
        }
        if (hovercraftMode) {
            // The timer resets to trailInterval after passing below 0. A trail point is therefore
            // added every trailInterval + 1 updates, so an interval of 4 adds one every 5th
            // update.
            if (--trailTimer < 0) {
                trailTimer = trailInterval;
                int i = 0;
                // An x of 0 marks a free slot. When no slot is free the point is dropped.
                while (i < playerTrail.length) {
                    if (playerTrail[i][0] != 0) {
                        i++;
                        continue;
                    }
                    playerTrail[i][0] = worldX / scale;
                    playerTrail[i][1] = worldY / scale;
                    // The point sits 5 pixels behind the player along the heading.
                    playerTrail[i][0] -= (int) (Math.sin(Math.toRadians(angle)) * 5.0);
                    playerTrail[i][1] -= (int) (Math.sin(Math.toRadians(angle + 90)) * 5.0);
                    // Player trail age starts at a quarter of the frame height and the point is
                    // freed at 50. Ball trail age starts at 2 and is freed at 25.
                    playerTrail[i][2] = beakerImages[0].getHeight() / 4;
                    break;
                }
                for (int ball = 0; ball < balls.length; ball++) {
                    if (balls[ball] != null && balls[ball][0] != 0) {
                        for (int slot = 0; slot < mineTrail.length; slot++) {
                            if (mineTrail[slot][0] == 0) {
                                mineTrail[slot][0] = balls[ball][0] / scale;
                                mineTrail[slot][1] = balls[ball][1] / scale;
                                mineTrail[slot][0] += mineSize / 2;
                                mineTrail[slot][1] += mineSize / 2;
                                mineTrail[slot][2] = 2;
                                break;
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < playerTrail.length; i++) {
                if (playerTrail[i][0] != 0) {
                    playerTrail[i][2]++;
                    if (playerTrail[i][2] == 50) {
                        playerTrail[i][0] = 0;
                    }
                }
            }
            for (int i = 0; i < mineTrail.length; i++) {
                if (mineTrail[i][0] != 0) {
                    mineTrail[i][2]++;
                    if (mineTrail[i][2] == 25) {
                        mineTrail[i][0] = 0;
                    }
                }
            }
            return;
        }
        if (super.levelType == 0) {
            // tracks is a ring buffer, so the oldest footprint is overwritten. The length test
            // guards the modulo against an empty array.
            if (speed != 0 && --trackCountdown < 0 && 0 < tracks.length) {
                tracks[trackIndex][0] = worldX / scale - beakerImages[0].getWidth() / 2;
                tracks[trackIndex][1] = worldY / scale - beakerImages[0].getHeight() / 2;
                tracks[trackIndex][2] = spriteTransform;
                tracks[trackIndex][3] = frameIndex;
                trackCountdown = trackSpacing;
                trackIndex++;
                trackIndex %= tracks.length;
            }
            // In mode 0 energy drains by one each update, and at 0 the player returns to the
            // checkpoint.
            energy--;
            if (hitTimer != 0) {
                hitTimer--;
            }
            if (energy <= 0) {
                respawn();
            }
            if (respawnTimer != 0) {
                respawnTimer--;
            }
        }
    }

    public void tickUpToDriving() {
        if (mode != 3) {
            tickUpToCodebreaker();
            return;
        }
        updateMaze();
    }

    /**
     * Outside ball mode, up adds 3 below a third of maxSpeed and 1 above. Down brakes by 3 while
     * moving forward, then reverses by 1 down to -maxSpeed/2. With no key held, speed drifts one
     * step per update toward 0.
     */
    public void updateSpeed() {
        if (canvas.upKey == 1) {
            if (speed < maxSpeed / 3 && !hovercraftMode) {
                speed += 3;
                return;
            }
            if (speed != maxSpeed) {
                speed++;
                return;
            }
        } else if (canvas.keyDown == 1) {
            if (speed > 0 && !hovercraftMode) {
                speed -= 3;
                return;
            }
            if (speed != -maxSpeed / 2) {
                speed--;
                return;
            }
        } else {
            if (speed > 0) {
                speed--;
                return;
            }
            if (speed < 0) {
                speed++;
            }
        }
    }

    // steering tiles under a ball turn its acceleration around
    public void steerMine(int[] ball) {
        // Tile under the ball's centre. With ball[0] = 1600, scale 10 and tileSize 16, (160 + 8) /
        // 16 gives column 10.
        int column = (ball[0] / scale + tileSize / 2) / tileSize;
        int row = (ball[1] / scale + tileSize / 2) / tileSize;
        // Only the axis the ball already accelerates along is steered. On x, tile 2 gives -1 and
        // tile 1 gives +1. On y, tile 3 gives +1 and tile 4 gives -1.
        if (ball[6] != 0) {
            if (grid[column][row] == 2) {
                ball[6] = -1;
                return;
            }
            if (grid[column][row] == 1) {
                ball[6] = 1;
                return;
            }
        } else if (ball[7] != 0) {
            if (grid[column][row] == 3) {
                ball[7] = 1;
                return;
            }
            if (grid[column][row] == 4) {
                ball[7] = -1;
            }
        }
    }

    public void updateBalls(int[][] list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length; i++) {
            if (balls[i] != null) {
                steerMine(list[i]);
                // Acceleration stops once velocity along the steering sign reaches 40.
                if (list[i][6] != 0 && list[i][4] * list[i][6] < 40) {
                    list[i][4] += list[i][6];
                }
                if (list[i][7] != 0 && list[i][5] * list[i][7] < 40) {
                    list[i][5] += list[i][7];
                }
                list[i][0] += list[i][4];
                list[i][1] += list[i][5];
                if (list[i][2] != 0) {
                    list[i][2]++;
                    if (list[i][2] == 1) {
                        list[i][2] = 0;
                        list[i] = null;
                        livesLeft--;
                        if (livesLeft == 0) {
                            state = 2;
                        } else {
                            shakeTimer = shakeDuration;
                            lifeIcons[livesLeft][0] = 0;
                        }
                    }
                }
            }
        }
    }

    // picks the frame and mirror transform for the current heading
    public void updateSpriteFrame() {
        // angle % 90 / 15 gives 0..5, counted backward into rotationFrames. Angle 100 gives 0,
        // which picks the last frame. The quadrant transform turns that quarter-turn set into a
        // full circle. If rotationFrames has fewer than 6 entries, some headings fall outside the
        // check below and the sprite keeps its old frame.
        frameIndex = angle % 90 / 15;
        frameIndex = beakerImages.length - frameIndex - 1;
        if (frameIndex >= 0 && frameIndex < beakerImages.length) {
            spriteTransform = 0;
            if (angle < 90) {
                spriteTransform = 6;
            } else if (angle < 180) {
                spriteTransform = 0;
            } else if (angle < 270) {
                spriteTransform = 5;
            } else if (angle < 360) {
                spriteTransform = 3;
            }
            playerSprite.setImage(beakerImages[frameIndex], beakerImages[frameIndex].getWidth(), beakerImages[frameIndex].getHeight());
            playerSprite.setTransform(spriteTransform);
        }
    }

    public void saveCheckpoint() {
        savedX = worldX;
        savedY = worldY;
        savedAngle = angle;
    }

    public void respawn() {
        worldX = savedX;
        worldY = savedY;
        angle = savedAngle;
        respawnTimer = 20;
        energy = maxEnergy;
        speed = 0;
        // triggerEvent(3) fires only on the first respawn.
        if (!hasRespawned) {
            hasRespawned = true;
            setState(3);
        }
    }

    // tests the tiles around the player for a pixel collision
    public boolean checkCollision() {
        int column = worldX / scale / tileSize;
        int row = worldY / scale / tileSize;
        if (hovercraftMode && hitMine(worldX / scale, worldY / scale)) {
            mineHitCooldown = true;
            lastMineHitTime = System.currentTimeMillis();
        }
        if (goalX == column && goalY == row) {
            reachedGoal = true;
            super.completed = true;
        }
        // While the player is on tile 38 or 39 in mode 0, every update adds 10 energy, capped at
        // maxEnergy, and moves the checkpoint here.
        if (super.levelType == 0 && (grid[column][row] == 38 || grid[column][row] == 39)) {
            energy += 10;
            if (energy > maxEnergy) {
                energy = maxEnergy;
            }
            saveCheckpoint();
        }
        // The 3x3 block around the player reads column-1 to column+1 and row-1 to row+1, so the
        // player must never reach the outer ring of grid or these reads go out of bounds.
        nearbyTiles = new Sprite[9];
        column--;
        row--;
        int count = 0;
        for (int dx = 0; dx < 3; dx++) {
            for (int dy = 0; dy < 3; dy++) {
                // Tiles 0, 19, 20, 38 and 39 never collide. In mode 2 tiles 1 to 5 are skipped as
                // well, and the continue moves on to the next dy. In mode 0 tiles of 40 or more
                // and of 2 or less are skipped. A collision is tested at pixel level against the
                // rotated player sprite.
                switch (grid[column + dx][row + dy]) {
                    case 0:
                    case 19:
                    case 20:
                    case 38:
                    case 39:
                        break;
                    default:
                        if (super.levelType == 2) {
                            switch (grid[column + dx][row + dy]) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    continue;
                                default:
                                    break;
                            }
                        }
                        if (super.levelType == 0 && (grid[column + dx][row + dy] >= 40 || grid[column + dx][row + dy] <= 2)) {
                            break;
                        }
                        nearbyTiles[count] = new Sprite(tileImages[grid[column + dx][row + dy]]);
                        nearbyTiles[count].setPosition(tileSize * (column + dx), tileSize * (row + dy));
                        if (nearbyTiles[count].collidesWith(playerSprite, true)) {
                            // The offsets lie in -1..1 and point from the player's tile toward the
                            // tile that was hit. updateMaze uses them to push the player one pixel
                            // back the other way.
                            collisionDx = dx - 1;
                            collisionDy = dy - 1;
                            collisionCount++;
                            return true;
                        }
                        count++;
                        break;
                }
            }
        }
        collisionCount = 0;
        return false;
    }

    public boolean hitMine(int x, int y) {
        if (mineHitCooldown) {
            return false;
        }
        if (balls == null) {
            return false;
        }
        for (int i = 0; i < balls.length; i++) {
            // Only balls whose frame and state fields are both 0 can be hit. Setting the frame to
            // 1 takes this ball out of later tests.
            if (balls[i] != null && balls[i][0] != 0 && balls[i][2] == 0 && balls[i][3] == 0) {
                int ballX = balls[i][0] / scale + tileSize / 2;
                int ballY = balls[i][1] / scale + tileSize / 2;
                // Manhattan distance between the ball centre and the player's pixel position. Ball
                // centre (170,90) and player (160,85) give 15, which is no hit when mineSize is
                // 12. Both sides are non-negative, so squaring leaves the test unchanged.
                int distance = Math.abs(ballX - x) + Math.abs(ballY - y);
                int size = this.mineSize;
                if (distance * distance < size * size) {
                    balls[i][2] = 1;
                    if (livesLeft != 0) {
                        livesLeft--;
                        // Each hit clears the highest remaining target icon. state 2 is set when
                        // none are left.
                        lifeIcons[livesLeft][0] = 0;
                        if (livesLeft == 0) {
                            state = 2;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void drawGameUpToDriving(Graphics graphics) {
        if (mode != 3) {
            drawGameUpToCodebreaker(graphics);
            return;
        }
        super.drawGame(graphics);
    }

    public void keyPressedUpToDriving(int keyCode) {
        if (mode != 3) {
            keyPressedUpToCodebreaker(keyCode);
            return;
        }
        super.keyPressed(keyCode);
    }

    public SubmarineLevel(GameCanvas canvas, short level, int x, int y, int width, int height, int style) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        this.mode = 4;
        countOfSelectedEntries = 40;
        shufflePending = 1;
        hasRespawned = false;
        hovercraftMode = false;
        dotStrings = new String[]{"", ".", "..", "..."};
        worldY = 0;
        canvas = canvas;
        super.levelType = level;
        // The limit counts frames: 180 seconds at 15 frames per second is 2700.
        timeLimit = 180 * canvas.unit;
        y = timeLimit; timerOn = 1;
        x1 = (canvas.getWidth() - 5 * countOfSelectedEntries) / 2;
        y1 = (canvas.getHeight() - 5 * countOfSelectedEntries) / 2;
    }

    public final void initSlider() {
        super.startLevel();
        roundBackground = Sprite2.loadImage("/aztec2/sliderImage.png");
        ballStrip = roundBackground;
        keyframeAni = Sprite2.loadImage("/aztec2/sliderBlankTile.png");
        canvas.loadProgress += 10;
        selectionImage = Sprite2.loadImage("/aztec2/aztec2Background.png");
        tileGrid = new byte[5][5];
        backgroundImage = Sprite2.loadImage("/aztec2/fernleft1.png");
        backgroundImage2 = Sprite2.loadImage("/aztec2/fernleft2.png");
        canvas.loadProgress += 10;
        // Solved layout: cell (column, row) holds row * 5 + column, and the blank starts at
        // bottom-right. Both axes use tileGrid.length, so the board must stay square.
        for (byte row = 0; row < 5; row++) {
            for (byte column = 0; column < 5; column++) {
                tileGrid[column][row] = (byte) (row * 5 + column);
            }
        }
        cursorCol = (byte) (tileGrid.length - 1);
        cursorRow = (byte) (tileGrid.length - 1);
        targetCol = cursorCol;
        targetRow = cursorRow;
        movingCol = cursorCol;
        movingRow = cursorRow;
        canvas.loadProgress += 10;
        canvas.loadProgress += 10;
        // The value is cast to byte, so frameRate * 3 must fit in a byte.
        delay = (byte) (canvas.unit * -3);
        lastShuffleDirection = -1;
        menuIndex = 1;
        // The array index gives the page order, not the order of the assignments.
        super.hints = new String[3];
        super.hints[0] = "Use 2, 4, 6 and 8 to slide the tiles.";
        super.hints[2] = "Pressing 5 will show the completed and target image.";
        super.hints[1] = "Complete the puzzle to release the crystal.";
        canvas.loadProgress += 10;
        layoutSlider();
        hovercraftMode = true;
        setState(0);
    }

    public void startLevelUpToSlider() {
        // Only type 4 sets up the slider. Every other type takes the maze path here, while the
        // paint and update dispatch test for 3.
        if (mode != 4) {
            startLevelUpToDriving();
            return;
        }
        initSlider();
    }

    public void layoutSlider() {
        canvas.getHeight();
        canvas.getWidth();
    }

    // one random move of the blank tile, never straight back
    public boolean shuffleStep() {
        // direction is 0..3. lastShuffleDirection keeps the opposite of the last move, so an
        // immediate reverse is rejected. It is set before the bounds test, so a move rejected at
        // the edge also blocks its own reverse next time.
        byte direction = (byte) Math.abs(canvas.random.nextInt() % 4);
        if (lastShuffleDirection == direction) {
            return false;
        }
        switch (direction) {
            case 0:
                targetRow--;
                lastShuffleDirection = 2;
                break;
            case 1:
                lastShuffleDirection = 3;
                targetCol++;
                break;
            case 2:
                lastShuffleDirection = 0;
                targetRow++;
                break;
            case 3:
                lastShuffleDirection = 1;
                targetCol--;
                break;
            default:
                break;
        }
        // An off-board target is discarded without using up a shuffle move. Only a real move
        // returns true.
        if (targetCol != -1 && targetRow != -1 && targetCol != tileGrid.length && targetRow != tileGrid.length) {
            moveTile(true);
            shuffleMovesLeft--;
            targetCol = cursorCol;
            targetRow = cursorRow;
            movingCol = cursorCol;
            movingRow = cursorRow;
            return true;
        }
        targetCol = cursorCol;
        targetRow = cursorRow;
        return false;
    }

    // without immediate only starts the slide animation; otherwise swaps the tile into the blank
    public void moveTile(boolean immediate) {
        if (endState == 1 && super.completed) {
            return;
        }
        // This only records which tile slides (1 left, 2 up, 3 right, 4 down) and resets the
        // offset. x is tested before y.
        if (!immediate) {
            movingCol = cursorCol;
            movingRow = cursorRow;
            if (targetCol < cursorCol) {
                slideDir = 1;
                movingCol--;
            } else if (targetRow < cursorRow) {
                slideDir = 2;
                movingRow--;
            } else if (targetCol > cursorCol) {
                slideDir = 3;
                movingCol++;
            } else if (targetRow > cursorRow) {
                slideDir = 4;
                movingRow++;
            }
            slideProgress = 0;
            return;
        }
        byte tile = tileGrid[cursorCol][cursorRow];
        tileGrid[cursorCol][cursorRow] = tileGrid[targetCol][targetRow];
        tileGrid[targetCol][targetRow] = tile;
        cursorCol = targetCol;
        cursorRow = targetRow;
        // The solved test is skipped while shuffling, so a passing layout mid-shuffle never ends
        // the puzzle.
        if (shufflePending == 1) {
            return;
        }
        int solved = 1;
        for (byte row = 0; row < 5; row++) {
            for (byte column = 0; column < 5; column++) {
                cameraX = (byte) (row * 5 + column);
                if (tileGrid[column][row] != cameraX) {
                    solved = 0;
                }
            }
        }
        // The board counts as solved only when every cell matches its row * 5 + column index.
        if (solved != 0) {
            super.completed = true;
            pendingState = 1;
            delay = (byte) (canvas.unit * 3);
        }
    }
/** Sub puzzle level*/

    /** Sprites used for the explosions of matched tiles */
    public Sprite2[] explosionSprites;
    public Sprite2[] effectSprites;
    /** Image of a tile that is not revealed yet */
    public Image cardBack;
    /** Star image */
    public Image selectionImage;
    /** Image holding the frames of the star animation */
    public Image keyframeAni;
    public Image roundBackground;
    public int score;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int speedX;
    public int speedY;
    /** X position of the board */
    public int x1;
    public int boardWidth;
    public int boardHeight;
    public int marginX;
    public int marginY;
    /** Y position of the board */
    public int y1;
    public int gridX;
    public int gridY;
    public int hintCount;
    public int bonus;
    public int penalty;
    public String[] labels;
    /** Frame colours, one for each tile type */
    public int timer;
    /** Time after which the next sprite animation frame is shown */
    public long nextFrameTime;
    public int dotTimer;
    public boolean effectivePause;
    public int rowLength;
    public int dotFrame;
    /** Current state for rendering level */
    public String[] dotStrings;
    public byte slideProgress;
    public byte shufflePending;
    public Sprite2 starSprite;
    public byte slideDir;
    public byte[] counts;
    /** Base matrix controlling level */
    public byte[][] attempts;
    public byte cursorCol;
    public byte targetCol;
    public byte targetRow;
    public byte pendingState;
    public byte countOfSelectedEntries;
    public byte cursorRow;
    public boolean pairMatched;
    public byte movingCol;
    public boolean isPaused;
    public byte movingRow;
    public Image[] tileFaces;
    public boolean[][] selection;
    public byte[][] starCells;
    /** Text to display below the board */
    public String matchMessage;
    public static int animStart;
    public static int animEnd;
    public static int animStep;
    public static int animCount;
    public static int animIndex;

    /**
     * Update of the sliding puzzle: animates the dots, mixes the puzzle and
     * moves the sliding tile
     */
    public final void animate() {
	// isPaused is cleared every tick and set again only while quitOpen is 1. While it is set,
	// paintSolution draws the whole solution image instead of the tiles.
	isPaused = false;
	// The base update runs only when no delay is pending, or once the level is completed.
	if (delay == 0 || completed) {
	    super.tick();
	}
	if (endState == 1 && completed) {
	    return;
	}

	dotTimer++;

	// dotFrame cycles 0 to 3, advancing every tickRate/3 + 1 ticks. It indexes dotStrings, which
	// therefore needs at least 4 entries.
	if (dotTimer > canvas.unit / 3) {
	    dotTimer = 0;
	    dotFrame++;
	    dotFrame %= 4;
	}

	// A negative delay counts up to 0 while the mixing banner is shown. A positive one counts
	// down, and when it reaches 0 it starts endTimer if pendingState is set.
	if (delay < 0) {
	    delay++;
	    return;
	}
	if (delay != 0) {
	    delay--;

	    if (delay == 0 && pendingState != 0) {
		state = pendingState;
	    }
	    return;
	}
	/* Moving motion of sprite */
	if (slideDir != 0) {
	    // slideProgress is the pixel offset of the sliding tile and grows by a fifth of the tile size
	    // each tick. With 40 px tiles it reaches 40 after 5 ticks, and then tryAnswer(true)
	    // settles the move.
	    slideProgress += countOfSelectedEntries / 5;

	    if (slideProgress >= countOfSelectedEntries) {
		moveTile(true);
		slideDir = 0;
		slideProgress = 0;
	    }
	    return;
	}
	if (shufflePending == 1) {
	    // rowLength is reused here as the counter for 200 shuffle moves. Afterwards the target
	    // cell and the moving cell are both set to the cursor cell, so no slide is pending.
	    rowLength = 0;
	    while (rowLength < 200) {
		shuffleStep();
		rowLength++;
	    }

	    shufflePending = 0;
	    targetCol = cursorCol;
	    targetRow = cursorRow;
	    movingCol = cursorCol;
	    movingRow = cursorRow;
	}

	if (canvas.menuOpen == 1) {
	    return;
	}
	if (canvas.helpOpen == 1) {
	    return;
	}
	if (canvas.settingsOpen == 1) {
	    return;
	}
	if (canvas.scoreOpen == 1) {
	    return;
	}
	if (canvas.keyFire == 1) {
	    isPaused = true;
	}
    }

    public void tickUpToSlider() {
	if (mode != 4) {
	    tickUpToDriving();
	    return;
	}
	animate();
    }

    /**
     * Moves a tile of the sliding puzzle.<br>
     * 
     * @param keyCode
     *            key to act on
     */
    protected final void moveSelection(int keyCode) {
	// Each key names the direction a tile moves into the empty cell at the cursor: DOWN takes the
	// tile above, and LEFT takes the one to the right. At an edge the target is the cursor cell
	// itself. Keys are ignored while a delay, a pending shuffle or a slide offset is active.
	if (delay == 0 && shufflePending == 0 && slideProgress == 0) {
	    if (keyCode == Canvas.DOWN) {
		if (cursorRow != 0) {
		    targetRow = (byte) (cursorRow - 1);
		} else {
		    targetRow = cursorRow;
		}
		targetCol = cursorCol;
		moveTile(false);
		return;
	    }
	    if (keyCode == Canvas.UP) {
		if (cursorRow != tileGrid.length - 1) {
		    targetRow = (byte) (cursorRow + 1);
		} else {
		    targetRow = cursorRow;
		}
		targetCol = cursorCol;
		moveTile(false);
		return;
	    }
	    if (keyCode == Canvas.LEFT) {
		if (cursorCol != tileGrid.length - 1) {
		    targetCol = (byte) (cursorCol + 1);
		} else {
		    targetCol = cursorCol;
		}
		targetRow = cursorRow;
		moveTile(false);
		return;
	    }
	    if (keyCode == Canvas.RIGHT) {
		if (cursorCol != 0) {
		    targetCol = (byte) (cursorCol - 1);
		} else {
		    targetCol = cursorCol;
		}
		targetRow = cursorRow;
		moveTile(false);
	    }
	}
    }

    /**
     * Handles key event. <br>
     * 
     * @param keyCode
     *            key to act on
     */
    public void keyPressedUpToSlider(int keyCode) {
	if (mode != 4) {
	    keyPressedUpToDriving(keyCode);
	    return;
	}
	moveSelection(keyCode);
    }

    /**
     * Acts on a key being pressed in the sliding puzzle<br>
     * 
     * @param keyCode
     *            key to act on
     */
    public final void fireAction(int keyCode) {
	if (keyCode == Canvas.FIRE) {
	    switch (menuIndex) {
	    case 0:
		// Setting effectivePause here hides the mixing banner in paintSolution. The default choice
		// clears message, which brings back the solution hint once delay is 0.
		effectivePause = true;
		setState(1);
		break;
	    case 1:
		effectivePause = true;
		setState(2);
		break;
	    default:
		effectivePause = false;
		message = null;
		break;
	    }
	}
	super.hintKeyPressed(keyCode);
    }

    /**
     * Acts on a key being pressed<br>
     * 
     * @param keyCode
     *            key to act on
     */
    public void hintKeyUpToSlider(int keyCode) {
	if (mode != 4) {
	    hintKeyUpToDriving(keyCode);
	    return;
	}
	fireAction(keyCode);
    }

    /** Draws the sliding puzzle, or its solution while that is shown */
    public final void paintSolution(Graphics g) {
	g.setColor(0, 0, 0);
	g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

	/* Tiles the star image over the screen */
	for (int i = 0; i < canvas.getHeight(); i += selectionImage.getHeight()) {
	    for (int j = 0; j < canvas.getWidth(); j += selectionImage.getWidth()) {
		g.drawImage(selectionImage, j, i, Graphics.TOP | Graphics.LEFT);
	    }
	}

	/* Draws Background icons */
	g.drawImage(backgroundImage, 0, canvas.getHeight() / 4 * 1, Graphics.VCENTER | Graphics.LEFT);
	g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), Sprite.TRANS_MIRROR,
		canvas.getWidth(), canvas.getHeight() / 4 * 1, Graphics.VCENTER | Graphics.RIGHT);

	g.drawImage(backgroundImage2, 0, canvas.getHeight() / 4 * 3, Graphics.VCENTER | Graphics.LEFT);
	g.drawRegion(backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), Sprite.TRANS_MIRROR,
		canvas.getWidth(), canvas.getHeight() / 4 * 3, Graphics.VCENTER | Graphics.RIGHT);
	/* Draws solution boundry */
	g.setColor(92, 75, 52);
	// In the sliding puzzle countOfSelectedEntries is the tile size in pixels. This fill covers
	// the 5-tile board plus a 5 px border, giving a 210 px square for 40 px tiles.
	g.fillRect(x1 - 5, y1 - 5, countOfSelectedEntries * 5 + 10, countOfSelectedEntries * 5 + 10);

	super.drawGame(g);

	/* Clears the board area */
	g.setClip(x1, y1, countOfSelectedEntries * 5, countOfSelectedEntries * 5);

	g.setColor(100, 100, 100);
	g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

	g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

	if (!isPaused) {
	    for (byte row = 0; row < 5; row++) {
		for (byte col = 0; col < 5; col++) {
		    g.drawImage(keyframeAni, col * countOfSelectedEntries + x1, row * countOfSelectedEntries + y1,
			    Graphics.TOP | Graphics.LEFT);
		}
	    }

	    /* Draws every tile except the moving one and the empty one */
	    for (byte row = 0; row < 5; row++) {
		for (byte col = 0; col < 5; col++) {
		    if ((col != movingCol || row != movingRow) && (col != cursorCol || row != cursorRow)) {
			// Tile number n is cut from the image at column n % 5 and row n / 5, so tile 7 comes
			// from column 2, row 1.
			g.drawRegion(roundBackground, tileGrid[col][row] % 5 * countOfSelectedEntries, tileGrid[col][row] / 5
				* countOfSelectedEntries, countOfSelectedEntries, countOfSelectedEntries, 0, col
				* countOfSelectedEntries + x1, row * countOfSelectedEntries + y1, Graphics.TOP | Graphics.LEFT);
		    }
		}
	    }

	    if (slideDir != 0) {
		byte tile = tileGrid[movingCol][movingRow];
		// slideDir gives the slide direction: 1 is right, 2 down, 3 left and 4 up, each
		// offset by slideProgress pixels.
		switch (slideDir) {
		case 1:
		    g.drawRegion(roundBackground, tile % 5 * countOfSelectedEntries, tile / 5 * countOfSelectedEntries,
			    countOfSelectedEntries, countOfSelectedEntries, 0, movingCol * countOfSelectedEntries + x1
				    + slideProgress, movingRow * countOfSelectedEntries + y1, Graphics.TOP | Graphics.LEFT);
		    break;
		case 2:
		    g.drawRegion(roundBackground, tile % 5 * countOfSelectedEntries, tile / 5 * countOfSelectedEntries,
			    countOfSelectedEntries, countOfSelectedEntries, 0, movingCol * countOfSelectedEntries + x1,
			    movingRow * countOfSelectedEntries + y1 + slideProgress, Graphics.TOP | Graphics.LEFT);
		    break;
		case 3:
		    g.drawRegion(roundBackground, tile % 5 * countOfSelectedEntries, tile / 5 * countOfSelectedEntries,
			    countOfSelectedEntries, countOfSelectedEntries, 0, movingCol * countOfSelectedEntries + x1
				    - slideProgress, movingRow * countOfSelectedEntries + y1, Graphics.TOP | Graphics.LEFT);
		    break;
		case 4:
		    g.drawRegion(roundBackground, tile % 5 * countOfSelectedEntries, tile / 5 * countOfSelectedEntries,
			    countOfSelectedEntries, countOfSelectedEntries, 0, movingCol * countOfSelectedEntries + x1,
			    movingRow * countOfSelectedEntries + y1 - slideProgress, Graphics.TOP | Graphics.LEFT);
		    break;
		default:
		    break;
		}
	    }

	    if (message == null && delay == 0) {
		Sprite2 font = canvas.font;
		font.drawText("5 to View Solution.", g, canvas.getWidth() / 2
			- canvas.font.stringWidth((Object) "5 to View Solution.") / 2, 5
			* countOfSelectedEntries + y1 + 20);
	    }

	} else {
	    g.drawImage(roundBackground, x1, y1, Graphics.TOP | Graphics.LEFT);
	    Sprite2 font = canvas.font;
	    font.drawText("Solution View.", g, canvas.getWidth() / 2
		    - canvas.font.stringWidth((Object) "Solution View.") / 2, 5 * countOfSelectedEntries
		    + y1 + 20);
	}

	super.paint(g);

	if (pendingState != 0) {
	    drawResult(g, true);
	}

	// The banner is hidden once a menu option has set effectivePause.
	if (delay < 0 && !effectivePause) {
	    g.setColor(0x00ffffff);
	    g.fillRect(0, canvas.getHeight() - bottomMargin - canvas.smallFont.lineHeight() - 2, canvas.getWidth(),
		    canvas.smallFont.lineHeight() + 4);

	    g.setColor(0x00000000);
	    g.fillRect(2, canvas.getHeight() - bottomMargin - canvas.smallFont.lineHeight(),
		    -4 + canvas.getWidth(), canvas.smallFont.lineHeight());
	    // The label is centred by the width of the two-dot text, so it does not shift as the
	    // dotStrings suffix changes.
	    g.setColor(0x00ffffff);
	    canvas.font.drawText("Mixing the Puzzle" + dotStrings[dotFrame], g, canvas.getWidth() / 2
		    - canvas.font.stringWidth((Object) "Mixing the Puzzle..") / 2, canvas.getHeight()
		    - bottomMargin - 2);
	}
    }

    /** calls {@link #paintSolution} */
    public void paintUpToSlider(Graphics g) {
	if (mode != 4) {
	    paintUpToDriving(g);
	    return;
	}
	paintSolution(g);
    }

    public void drawGameUpToSlider(Graphics g) {
	if (mode != 4) {
	    drawGameUpToDriving(g);
	    return;
	}
	super.drawGame(g);
    }

    /**
     * Creates a new Level<br/>
     * 
     * @param gameMidlet
     *            the current midlet
     * @param speed
     *            the level type
     * @param x
     *            not used
     * @param y
     *            not used
     * @param width
     *            not used
     * @param height
     *            not used
     * @param xOffset
     *            not used
     * @param yOffset
     *            not used
     */
    public SubmarineLevel(GameCanvas host, short level, int x, int y, int width, int height, int xOffset, int yOffset) {
	super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	mode = MODE_MATCH3;
	isPaused = false;
	effectivePause = false;
	nextFrameTime = 0L;
	pairMatched = false;
	explosionSprites = null;
	tileFaces = null;
	cardBack = null;
	this.roundBackground = null;
	keyframeAni = null;
	selectionImage = null;
	backgroundImage = null;
	backgroundImage2 = null;
	starSprite = null;
	beakerX = new int[] { 2301351, 11403551, 1735425, 14797348, 5505473 };

	canvas = host;
	levelType = level;

	timeLimit = 90 * canvas.unit;
	y = timeLimit;
	timerOn = 1;
    }

    /** Loads assets and intializes level */
    public final void initPairs() {
	super.startLevel();

	/* Game board matrix contain all icons for puzzle */
	tileGrid = new byte[5][5];

	/** 2D array of the tiles already matched */
	selection = new boolean[5][5];

	starCells = new byte[][] { { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };

	canvas.loadProgress += 10;
	nextFrameTime = 0L;

	isPaused = false;

	effectivePause = false;

	explosionSprites = new Sprite2[5];

	canvas.loadProgress += 10;

	for (int i = 0; i < explosionSprites.length; i++) {
	    explosionSprites[i] = new Sprite2(0, 0, 0, 0);
	}

	for (int i = 0; i < selection.length; i++) {
	    selection[i][4] = false;
	    selection[i][3] = false;
	    selection[i][2] = false;
	    selection[i][1] = false;
	    selection[i][0] = false;
	}

	/* Number of tiles of each type */
	counts = new byte[] { 4, 4, 6, 6, 5 };

	// Each row holds column, row and type of one picked tile. Five rows are enough: the largest
	// group has 5 tiles, and a mismatch or a completed group stops further picks.
	attempts = new byte[5][3];

	canvas.loadProgress += 10;
	canvas.loadPercent = 200;

	/*
	 * Allocating random 2D array values to grid array using randomly
	 * generated numbers until number of each icon falls to 0
	 */
	for (int y = 0; y < tileGrid[0].length; y++) {
	    for (int x = 0; x < tileGrid.length; x++) {
		// The remainder lies in -4..4 before abs, so color is always 0..4, a valid index into
		// counts.
		int color = Math.abs(canvas.random.nextInt() % counts.length);

		if (counts[color] == 0) {
		    // The board is filled from the type counts 4, 4, 6, 6 and 5, which add up to 25, one
		    // per cell. When the drawn type is used up, x-- retries the same cell, so the loop
		    // ends only because the counts sum exactly to the cell count. Any change to the counts
		    // or the board size must keep the two equal.
		    x--;
		} else {
		    tileGrid[x][y] = (byte) color;
		    counts[color]--;
		}
	    }
	}

	canvas.loadProgress += 10;
	counts = null;

	canvas.loadPercent = 260;
	tileFaces = new Image[5];

	for (int a = 0; a < tileFaces.length; a++) {
	    tileFaces[a] = loadImage("/aztec2/pairsTile" + a + ".png");
	}

	canvas.loadProgress += 10;
	cardBack = loadImage("/aztec2/pairsUnknownTile.png");

	roundBackground = loadImage("/aztec2/aztec2Background.png");

	keyframeAni = loadImage("/aztec2/pairsAnim.png");

	selectionImage = loadImage("/aztec2/pairsStar.png");

	canvas.loadProgress += 10;
	backgroundImage = loadImage("/aztec2/fernleft1.png");

	backgroundImage2 = loadImage("/aztec2/pairsRockHead.png");

	// The star image holds 6 frames side by side, each a sixth of its width.
	starSprite = new Sprite2(keyframeAni, keyframeAni.getWidth() / 6, keyframeAni.getHeight());

	// The minus binds before the shift, so a frame height of 15 gives -15 >> 1 = -8.
	starSprite.refY = -starSprite.frameHeight >> 1;

	canvas.loadPercent = 360;

	canvas.loadProgress += 10;
	calculateRowColLengthFromOrigin();

	canvas.loadProgress += 10;
	/* Sets message line */
	setTutorialText();
    }

    public void startLevelUpToPairs() {
	if (mode != MODE_MATCH3) {
	    startLevelUpToSlider();
	    return;
	}
	initPairs();
    }

    /** Configures Origins */
    public void calculateRowColLengthFromOrigin() {
	// The tile size is a sixth of the width: 5 tiles plus half a tile of margin on each side. At a
	// width of 240, tiles are 40 px, x1 is 20 and the board spans 20 to 220. y1 leaves one tile of
	// space above.
	rowLength = (byte) (canvas.getWidth() / 6);
	x1 = (byte) (rowLength >> 1);
	y1 = rowLength;
    }

    /** Clears the current selection, starting the star animation unless a match was made */
    public void reset() {
	// After a mismatch, every attempted tile gets a star in starCells, and the longer
	// failure animation starts from frame 3.
	if (!pairMatched) {
	    effectivePause = true;
	    isPaused = false;
	    nextFrameTime = System.currentTimeMillis() + 80L;
	    starSprite.setFrame(3);

	    for (int l = 0; l < countOfSelectedEntries; l++) {
		starCells[l][0] = attempts[l][0];
		starCells[l][1] = attempts[l][1];
	    }
	}

	pairMatched = false;
	countOfSelectedEntries = 0;
	for (int m = 0; m < attempts.length; m++) {
	    attempts[m][0] = 0;
	    attempts[m][1] = 0;
	    attempts[m][2] = 0;
	}
	// This ends the mismatch countdown, so navigateBoard accepts input again.
	targetCol = 0;
    }

    /**
     * Moves the cursor around the board and selects tiles<br/>
     * 
     * @param value
     *            the key pressed
     */
    protected final void navigateBoard(int value) {
	// Input is ignored during the mismatch countdown and while either star animation runs.
	if (targetCol > 0 || effectivePause || isPaused) {
	    return;
	}

	if (value == Canvas.FIRE) {
	    selectTile(cursorCol, cursorRow);
	} else if (value == Canvas.UP) {
	    cursorRow--;
	    // A step past an edge is undone, so the cursor always stays on the board.
	    if (cursorRow == -1) {
		cursorRow = 0;
	    }
	} else if (value == Canvas.DOWN) {
	    cursorRow++;
	    if (cursorRow == tileGrid[0].length) {
		cursorRow--;
	    }
	} else if (value == Canvas.RIGHT) {
	    cursorCol++;
	    if (cursorCol == tileGrid.length) {
		cursorCol--;
	    }
	} else if (value == Canvas.LEFT) {
	    cursorCol--;
	    if (cursorCol == -1) {
		cursorCol = 0;
	    }
	}
    }

    /**
     * Handles key actions of game<br>
     * 
     * @param value
     *            key to act on
     */
    public void keyPressedUpToPairs(int value) {
	if (mode != MODE_MATCH3) {
	    keyPressedUpToSlider(value);
	    return;
	}
	navigateBoard(value);
    }

    /** Performs periodic sprite */
    public final void updatePairs() {
	super.tick();

	/* Star animation after selecting a tile */
	if (isPaused) {
	    // This is the short animation after a pick: frames 0 to 2, one every 80 ms, and then all
	    // stars are cleared.
	    if (starSprite.frame < 2 && System.currentTimeMillis() > nextFrameTime) {
		starSprite.nextFrame();
		nextFrameTime = System.currentTimeMillis() + 80L;
		return;
	    }
	    if (starSprite.frame == 2 && System.currentTimeMillis() > nextFrameTime) {
		starSprite.setFrame(0);
		isPaused = false;
		for (int a = 0; a < starCells.length; a++) {
		    starCells[a][0] = -1;
		    starCells[a][1] = -1;
		}
	    }
	    return;
	}
	/* Star animation after a failed attempt */
	if (effectivePause) {
	    // The failure animation continues from frame 3 (set in reset) up to frameCount, also in 80
	    // ms steps.
	    if (starSprite.frame < starSprite.lastFrame && System.currentTimeMillis() > nextFrameTime) {
		starSprite.nextFrame();
		nextFrameTime = System.currentTimeMillis() + 80L;
		return;
	    }
	    if (starSprite.frame == starSprite.lastFrame && System.currentTimeMillis() > nextFrameTime) {
		starSprite.setFrame(0);
		effectivePause = false;
		for (int a = 0; a < starCells.length; a++) {
		    starCells[a][0] = -1;
		    starCells[a][1] = -1;
		}
	    }
	    return;
	}
	if (!isPaused) {
	    for (int m = 0; m < explosionSprites.length; m++) {
		explosionSprites[m].updateParticles();
	    }
	}
	if (endState == 1 && completed) {
	    return;
	}
	// This counts down the mismatch delay set in selectTile; at 0 the attempt is cleared.
	if (targetCol != 0) {
	    targetCol--;
	    if (targetCol == 0) {
		reset();
	    }
	}
    }

    public void tickUpToPairs() {
	// State 5 is the pairs game. Any other state is passed down to the sliding puzzle (state 4)
	// and then to the other handlers.
	if (mode != MODE_MATCH3) {
	    tickUpToSlider();
	    return;
	}
	updatePairs();
    }

    /** Builds the text telling how many tiles of the selected type are found */
    public void updateMatchMessage(int tileType) {
	matchMessage = countOfSelectedEntries + " of ";
	switch (tileType) {
	case 0:
	case 1:
	    matchMessage = matchMessage + 2;
	    return;
	case 2:
	case 3:
	    matchMessage = matchMessage + 3;
	    return;
	case 4:
	    matchMessage = matchMessage + 5;
	    break;
	default:
	    break;
	}
    }

    /** Adds the tile at the given position to the current selection and checks for a match */
    public void selectTile(byte col, byte row) {
	if (selection[col][row]) {
	    return;
	}
	for (int i = 0; i < countOfSelectedEntries; i++) {
	    if (attempts[i][0] == col && attempts[i][1] == row) {
		return;
	    }
	}
	attempts[countOfSelectedEntries][0] = col;
	attempts[countOfSelectedEntries][1] = row;
	attempts[countOfSelectedEntries][2] = tileGrid[col][row];
	countOfSelectedEntries++;
	isPaused = true;
	nextFrameTime = System.currentTimeMillis() + 120L;
	// Only slot 0 takes the new tile, so the short star animation plays on it alone. hasStar
	// hides the tile in drawPuzzle while the star is shown.
	starCells[0][0] = attempts[countOfSelectedEntries - 1][0];
	starCells[0][1] = attempts[countOfSelectedEntries - 1][1];
	updateMatchMessage(attempts[0][2]);
	if (countOfSelectedEntries > 1) {
	    byte tileType = attempts[0][2];
	    for (int i = 0; i < countOfSelectedEntries; i++) {
		// Any type that differs from the first ends the attempt. navigateBoard then blocks input
		// for tickRate/4 ticks (5 ticks at a tickRate of 20) until updatePairs calls reset.
		if (tileType != attempts[i][2]) {
		    targetCol = (byte) (canvas.unit >> 2);
		    return;
		}
	    }
	    // Group sizes are 2 for types 0 and 1, 3 for types 2 and 3, and 5 for type 4. With 4, 4,
	    // 6, 6 and 5 tiles of these types, every tile falls into a complete group, so the board
	    // can be fully matched. updateMatchMessage must show the same sizes.
	    if ((tileType == 0 || tileType == 1) && countOfSelectedEntries == 2) {
		completeMatch();
		return;
	    }
	    if ((tileType == 2 || tileType == 3) && countOfSelectedEntries == 3) {
		completeMatch();
		return;
	    }
	    if (tileType == 4 && countOfSelectedEntries == 5) {
		completeMatch();
	    }
	}
    }

    /** Marks the selected tiles as matched and completes the level once all are matched */
    public void completeMatch() {
	for (int i = 0; i < countOfSelectedEntries; i++) {
	    selection[attempts[i][0]][attempts[i][1]] = true;
	    // The explosion is centred on the tile. With rowLength 40 and x1 20, column 2 gives 20 +
	    // 80 + 20 = 120. explosionSprites has 5 entries, one for each tile of the largest group.
	    if (!explosionSprites[i].startExplosion(x1 + (attempts[i][0] * rowLength + (rowLength >> 1)), y1
		    + (attempts[i][1] * rowLength + (rowLength >> 1)), 30, 240, selectionImage)) {
		System.out.println("<Pairs> Problem creating explosion");
	    }
	}
	// This is set before reset so that reset skips the failure star animation.
	pairMatched = true;
	reset();
	// The level completes only when every cell is matched; any unmatched cell returns early.
	for (int y = 0; y < tileGrid.length; y++) {
	    for (int x = 0; x < tileGrid.length; x++) {
		if (!selection[x][y]) {
		    return;
		}
	    }
	}
	completed = true;
    }

    /** called each frame */
    public final void drawPuzzle(Graphics g) {
	/* Draws background images */
	for (int i = 0; i < canvas.getHeight(); i += roundBackground.getHeight()) {
	    for (int j = 0; j < canvas.getWidth(); j += roundBackground.getWidth()) {
		g.drawImage(roundBackground, j, i, 0);
	    }
	}

	/* Draws indentation */
	g.drawImage(backgroundImage, 0, canvas.getHeight() / 4 * 1, Graphics.VCENTER | Graphics.LEFT);
	g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), Sprite.TRANS_MIRROR,
		canvas.getWidth(), canvas.getHeight() / 4 * 1, Graphics.VCENTER | Graphics.RIGHT);
	g.drawImage(backgroundImage, 0, canvas.getHeight() / 4 * 3, Graphics.VCENTER | Graphics.LEFT);
	g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), Sprite.TRANS_MIRROR,
		canvas.getWidth(), canvas.getHeight() / 4 * 3, Graphics.VCENTER | Graphics.RIGHT);

	/* Draw all the tiles */
	for (int y = 0; y < tileGrid[0].length; y++) {
	    for (int x = 0; x < tileGrid[0].length; x++) {
		if (selection[x][y]) {
		    if (!hasStar((byte) x, (byte) y)) {
			g.drawImage(tileFaces[tileGrid[x][y]], x1 + x * rowLength, y1 + y * rowLength, 0);
		    }
		} else if (!hasStar((byte) x, (byte) y)) {
		    g.drawImage(cardBack, x1 + x * rowLength, y1 + y * rowLength, 0);
		}
	    }
	}
	g.setColor(0x00ffffff);

	/* Draws the tiles of the current selection */
	for (int t = 0; t < countOfSelectedEntries; t++) {
	    if (!hasStar(attempts[t][0], attempts[t][1])) {
		g.drawImage(tileFaces[attempts[t][2]], x1 + attempts[t][0] * rowLength, y1 + attempts[t][1] * rowLength, 0);
	    }
	}

	for (int d = 0; d < starCells.length; d++) {
	    if (starCells[d][0] != -1) {
		starSprite.x = starCells[d][0] * rowLength + x1;
		starSprite.y = starCells[d][1] * rowLength + x1;
		starSprite.draw(g);
	    }
	}

	if (!isPaused) {
	    for (int m = 0; m < explosionSprites.length; m++) {
		explosionSprites[m].advance(g);
	    }
	}

	// The text is placed a line below the board bottom, which lies at y1 + 5 * rowLength = 6 *
	// rowLength.
	if (countOfSelectedEntries == 0) {
	    if (message == null) {
		canvas.font.drawText("Select a tile", g, (canvas.getWidth() >> 1)
			- (canvas.font.stringWidth((Object) "Select a tile") >> 1),
			canvas.font.lineHeight() + rowLength * 6);
	    }
	} else {
	    canvas.font.drawText(matchMessage, g, (canvas.getWidth() >> 1)
		    - (canvas.font.stringWidth((Object) matchMessage) >> 1),
		    canvas.font.lineHeight() + rowLength * 6);
	}

	/* Cursor colour shows the type of the selected tiles */
	if (countOfSelectedEntries == 0) {
	    g.setColor(0x00ff0000);
	} else {
	    // beakerX is indexed by the type of the first picked tile, so it needs one entry for each
	    // of the types 0 to 4.
	    g.setColor(beakerX[attempts[0][2]]);
	}

	/* Draws border around current point */
	for (int s = 0; s < 3; s++) {
	    // Three rectangles, each one pixel further out, give a 3 px border.
	    g.drawRect(x1 + cursorCol * rowLength - s, y1 + cursorRow * rowLength - s, rowLength + s * 2, rowLength + s * 2);
	}

	g.drawImage(backgroundImage2, canvas.getWidth() >> 1, ((canvas.getHeight() >> 3) * 7) + 5,
		Graphics.HCENTER | Graphics.VCENTER);

	if (completed) {
	    drawResult(g, true);
	}

	super.paint(g);
    }

    /** called each frame */
    public void paintUpToPairs(Graphics g) {
	if (mode != MODE_MATCH3) {
	    paintUpToSlider(g);
	    return;
	}
	drawPuzzle(g);
    }

    public boolean hasStar(byte x, byte y) {
	// -1 marks an empty slot in starCells, so negative coordinates never count as selected.
	if (x < 0 || y < 0) {
	    return false;
	}

	for (int a = 0; a < starCells.length; a++) {
	    if (starCells[a][0] == x && starCells[a][1] == y) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Acts on a key being pressed in the pairs game<br>
     * 
     * @param keyCode
     *            key to act on
     */
    public final void fireActionPairs(int keyCode) {
	super.hintKeyPressed(keyCode);
	if (keyCode == Canvas.FIRE) {
	    switch (menuIndex) {
	    case 0:
		setState(1);
		return;
	    case 1:
		setState(2);
		return;
	    default:
		message = null;
		break;
	    }
	}
    }

    public void hintKeyUpToPairs(int keyCode) {
	if (mode != MODE_MATCH3) {
	    hintKeyUpToSlider(keyCode);
	    return;
	}
	fireActionPairs(keyCode);
    }
/**
 * A level holding a lights-out puzzle (MODE_LIGHTS) and a pipe-connecting puzzle (MODE_PIPE). Each
 * entry point handles its own mode and hands any other mode on to a further method.
 */
    // ---- Constants ----
    private static final int MODE_LIGHTS = 6;
    private static final int MODE_PIPE = 7;
    private static final int MODE_MATCH3 = 5;

    // ---- Fields ----
    public int selectionX;
    public int selectionY;
    public int gridOriginY;
    public int bottomLimit;
    public int rowCount;
    /**
     * Per circuit, 1 when the last trace left the board at one of its own endpoints.
     */
    /**
     * Per-circuit count of border pieces, used while numbering them.
     */
    public int moveCount;
    /**
     * In pipe mode ballsRemaining, backdropOffset and armSpeed are set to 0, 1 and 2 and index the
     * x, y and direction slots of a position array. Direction is the way of travel: 3 is +x, 2 is
     * -x, 0 is +y, 1 is -y.
     */
    /**
     * Lights cursor column, 0..4; segmentCount is its row.
     */
    public int leftIndex;
    public int armSpeed;
    public byte selectedIndex;
    public int[][] unshuffledGrid;
    /**
     * One spark per circuit: x, y and frame; an x of -1 means no spark.
     */
    /**
     * Pipe endpoints, one row each: x and y one step off the board, image index, order within the
     * circuit (1 source, 0 sink), circuit.
     */
    /**
     * Indexed [x][y]. Lights mode: 0 off, 6 on, 1..5 switching on, -5..-1 switching off. Pipe
     * mode: piece ids 0..13, -1 empty.
     */
    public byte moveDelay;
    public boolean paused;
    /**
     * Pipe mode: 1 for each cell the last trace passed through, cleared by clearVisited.
     */
    public static int levelCounter;

    public void setTutorialText() {
        super.hints = new String[3];
        super.hints[0] = "Use left/right/up/down to select tiles, and fire to select.";
        super.hints[1] = "Match up groups of tiles by using their colour and numbers.";
        super.hints[2] = "Tile numbers show how many in a row are needed to save them.";
        this.setState(0);
    }

    public void drawGameUpToPairs(Graphics g) {
        if (this.mode != MODE_MATCH3) {
            this.drawGameUpToSlider(g);
        } else {
            super.drawGame(g);

        }

    }

    /**
     * Lights-out constructor: 5×5 board, time limit of 120 × tickScale, and half a tickScale of
     * moveDelay before the first key is read.
     */
    public SubmarineLevel(GameCanvas host, short level, int iArea, int iLevel, int levelCount, int patternIndex, int distractorLimit, int rowFloor, int rowRange) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        this.mode = MODE_LIGHTS;
        this.blinkTick = 0;
        this.boardOriginX = 0;
        this.boardSize = 5;
        this.carPixelY = 0;
        this.segmentCount = 0;
        this.leftIndex = 0;
        super.canvas = host;
        super.canvas.ready = true;
        super.levelType = level;
        super.timeLimit = 120 * super.canvas.unit;
        super.y = super.timeLimit;
        super.timerOn = 1;
        // Stored as a byte, so tickScale / 2 must not exceed 127.
        this.moveDelay = (byte) (super.canvas.unit / 2);
    }

    /**
     * Key 8 in dialog state 1 switches to state 0; in any other state it clears the message. The
     * key always goes on to the base dialog handler.
     */
    public final void handleFireKey(int key) {
        if (key == Canvas.FIRE) {
            switch (super.menuIndex) {
                case 1:
                    this.setState(0);
                    break;
                default:
                    super.message = null;
                    break;
            }
        }

        super.hintKeyPressed(key);
    }

    public void hintKeyUpToLights(int key) {
        if (this.mode != MODE_LIGHTS) {
            this.hintKeyUpToPairs(key);
        } else {
            this.handleFireKey(key);
        }

    }

    public final void initLightsPuzzle() {
        super.startLevel();
        this.grid = new int[this.boardSize][this.boardSize];
        // Cells are width/6 wide and start at width/12, so the five columns end at 11/12 of the
        // width. E.g. width 240 gives a left edge of 20, cells of 40, and a right edge of 220.
        this.blinkTick = super.canvas.getWidth() / 12;
        // Integer division happens before the multiply. E.g. height 320 puts the board top at 60.
        this.boardOriginX = (super.canvas.getHeight() / 16) * 3;
        this.leftIndex = super.canvas.getWidth() / 6;
        canvas.loadProgress += 10;
        super.hints = new String[3];
        super.hints[1] = "Turn off all the lights to release the crystal, but beware when you switch one light the four adjacent lights will switch aswell.";
        super.hints[0] = "Use 2, 4, 6 and 8 to select a light and press 5 to switch it";
        super.hints[2] = "You have the crystal! You must now leave the room";
        canvas.loadProgress += 10;
        this.setState(1);
        this.animSheet = Sprite2.loadImage("/future2/lightsoutbottom.png");
        this.topImage = Sprite2.loadImage("/future2/lightsouttop.png");
        this.ballImage = Sprite2.loadImage("/future2/ballWall.png");
        canvas.loadProgress += 10;
        this.images = new Image[7];

        for (int x = 0; x < 7; ++x) {
            this.images[x] = Sprite2.loadImage("/future2/light" + x + ".png");
        }

        canvas.loadProgress += 10;
        canvas.loadProgress += 10;

        // scramble the board with random presses so it stays solvable
        for (int i = 0; i < 50; ++i) {
            // Taking % before Math.abs keeps the index in 0..4 even for Integer.MIN_VALUE; 5
            // matches boardSize.
            this.toggleLight(Math.abs(super.canvas.random.nextInt() % 5), Math.abs(super.canvas.random.nextInt() % 5));
        }

        if (this.isAllClear()) {
            // If the random presses cancel out to a dark board, two lights are switched fully on
            // so the puzzle does not start solved.
            this.grid[1][1] = 6;
            this.grid[3][3] = 6;
        }

        // toggleLight sets solved whenever the board goes dark, including partway through the
        // scramble, so it is cleared here.
        super.completed = false;
        canvas.loadProgress += 10;
    }

    public void startLevelUpToLights() {
        if (this.mode != MODE_LIGHTS) {
            this.startLevelUpToPairs();
        } else {
            this.initLightsPuzzle();
        }

    }

    public boolean isAllClear() {
        for (int y = 0; y < this.grid[0].length; ++y) {
            for (int x = 0; x < this.grid.length; ++x) {
                if (this.grid[x][y] > 0) {
                    return false;
                }
            }
        }

        return true;
    }

    public void toggleLight(int posX, int posY) {
        this.flipCell(posX, posY);
        if (posX > 0) {
            this.flipCell(posX - 1, posY);
        }

        // The board is square, so either row length serves as the bound.
        if (posX < this.grid[1].length - 1) {
            this.flipCell(posX + 1, posY);
        }

        if (posY > 0) {
            this.flipCell(posX, posY - 1);
        }

        if (posY < this.grid[0].length - 1) {
            this.flipCell(posX, posY + 1);
        }

        if (this.isAllClear()) {
            super.completed = true;
        }

    }

    // positive values animate a light switching on, negative ones switching off
    public void flipCell(int x, int y) {
        // Values below 1 (off or still dimming) switch on. Values 1..6 (brightening or lit) switch
        // off.
        if (this.grid[x][y] < 1) {
            this.grid[x][y] = 1;
        } else {
            this.grid[x][y] = -5;
        }

    }

    public void advanceCellAnimation() {
        for (int y = 0; y < this.grid[0].length; ++y) {
            for (int x = 0; x < this.grid.length; ++x) {
                // Brightening climbs 1 to 6 and dimming climbs -5 to 0, one step per call; 6 and 0
                // are at rest.
                if (this.grid[x][y] > 0 && this.grid[x][y] < 6) {
                    ++this.grid[x][y];
                }

                if (this.grid[x][y] > -6 && this.grid[x][y] < 0) {
                    ++this.grid[x][y];
                }
            }
        }

    }

    public final void stepLightsPuzzle() {
        super.tick();
        this.advanceCellAnimation();
        // While phase is 1 and the board is solved, neither the delay nor the keys are processed.
        if (super.endState != 1 || !super.completed) {
            if (this.moveDelay != 0) {
                --this.moveDelay;
                // finishState is set when the delay after the solving press runs out.
                if (this.moveDelay == 0 && super.completed) {
                    super.state = 1;
                }

            } else {
                if (super.canvas.keyFire == 1) {
                    this.toggleLight(this.carPixelY, this.segmentCount);
                    // Every handled key restarts a delay of tickScale/5 updates before keys are
                    // read again. A tickScale below 5 gives no delay.
                    this.moveDelay = (byte) (super.canvas.unit / 5);
                }

                if (super.canvas.upKey == 1) {
                    if (this.segmentCount > 0) {
                        --this.segmentCount;
                    }

                    this.moveDelay = (byte) (super.canvas.unit / 5);
                }

                if (super.canvas.keyDown == 1) {
                    // 4 is the last index of the 5-cell board.
                    if (this.segmentCount < 4) {
                        ++this.segmentCount;
                    }

                    this.moveDelay = (byte) (super.canvas.unit / 5);
                }

                if (super.canvas.keyRight == 1) {
                    if (this.carPixelY < 4) {
                        ++this.carPixelY;
                    }

                    this.moveDelay = (byte) (super.canvas.unit / 5);
                }

                if (super.canvas.keyLeft == 1) {
                    if (this.carPixelY > 0) {
                        --this.carPixelY;
                    }

                    this.moveDelay = (byte) (super.canvas.unit / 5);
                }

            }
        }
    }

    public void tickUpToLights() {
        if (this.mode != MODE_LIGHTS) {
            tickUpToPairs();
        } else {
            this.stepLightsPuzzle();
        }

    }

    public final void drawLightsBoard(Graphics g) {
        int y;
        for (y = 0; y < super.canvas.screenHeight; y += this.ballImage.getHeight()) {
            g.drawImage(this.ballImage, 0, y, 0);
            g.drawImage(this.ballImage, this.ballImage.getWidth(), y, 0);
            // Anchor 24 is TOP|RIGHT, so these two columns line the right edge as the first two
            // line the left.
            g.drawImage(this.ballImage, super.canvas.screenWidth, y, 24);
            g.drawImage(this.ballImage, super.canvas.screenWidth - this.ballImage.getWidth(), y, 24);
        }

        g.drawImage(this.topImage, super.canvas.screenWidth / 2, 0, 24);
        // Transform 2 is Sprite.TRANS_MIRROR. The plain copy ends at the centre and the mirrored
        // copy starts there, giving a symmetric top.
        g.drawRegion(this.topImage, 0, 0, this.topImage.getWidth(), this.topImage.getHeight(), 2, super.canvas.screenWidth / 2, 0, 0);
        // Anchor 33 is BOTTOM|HCENTER.
        g.drawImage(this.animSheet, super.canvas.screenWidth / 2, super.canvas.screenHeight, 33);

        for (y = 0; y < this.grid[0].length; ++y) {
            for (int x = 0; x < this.grid.length; ++x) {
                if (this.grid[x][y] < 0) {
                    // A negative value draws the image at its absolute value, so dimming walks
                    // back down images 5..0.
                    g.drawImage(this.images[this.grid[x][y] * -1], this.blinkTick + x * this.leftIndex, this.boardOriginX + y * this.leftIndex, 0);
                } else {
                    g.drawImage(this.images[this.grid[x][y]], this.blinkTick + x * this.leftIndex, this.boardOriginX + y * this.leftIndex, 0);
                }
            }
        }

        g.setColor(16776960);
        g.drawRect(this.blinkTick + this.carPixelY * this.leftIndex, this.boardOriginX + this.segmentCount * this.leftIndex, this.leftIndex, this.leftIndex);
        if (super.completed) {
            this.drawResult(g, true);
        }

        super.paint(g);
    }

    public void paintUpToLights(Graphics g) {
        if (this.mode != MODE_LIGHTS) {
            this.paintUpToPairs(g);
        } else {
            this.drawLightsBoard(g);
        }

    }

    public void drawGameUpToLights(Graphics g) {
        if (this.mode != MODE_LIGHTS) {
            this.drawGameUpToPairs(g);
        } else {
            super.drawGame(g);

        }

    }

    public void keyPressedUpToLights(int key) {
        if (this.mode != MODE_LIGHTS) {
            this.keyPressedUpToPairs(key);
        } else {
            super.keyPressed(key);
        }

    }

    /**
     * The extra variant argument selects this pipe-puzzle constructor: time limit of 60 ×
     * tickScale.
     */
    public SubmarineLevel(GameCanvas host, short level, int iArea, int iLevel, int levelCount, int patternIndex, int distractorLimit, int rowFloor, int rowRange, int variant) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        this.mode = MODE_PIPE;
        this.dropY = 0;
        this.cursorX = 0;
        this.fuelStep = -1;
        this.barX = -1;
        this.ballsRemaining = 0;
        this.backdropOffset = 1;
        this.armSpeed = 2;
        this.paused = false;
        this.anchorHeight = 0;
        super.canvas = host;
        super.canvas.ready = true;
        super.levelType = level;
        super.timeLimit = 60 * super.canvas.unit;
        super.y = super.timeLimit;
        super.timerOn = 1;
        super.inputDelay = (byte) (super.canvas.unit / 2);
    }

    public final void initPipePuzzle() {
        super.startLevel();
        super.hints = new String[3];
        super.hints[0] = "You need to connect the wires from the battery to the light! The colour of the battery and light must match.";
        super.hints[1] = "To move around the board use the 2,4,6 and 8. Use the 5 key to select a tile and press five again to swap the tiles.++You must use all of the pieces of the puzzle to get the crystal";
        super.hints[2] = "You have completed the circuits but your have not used all of the pieces of the puzzle.";
        this.setState(0);
        canvas.loadProgress += 10;
        this.images = new Image[14];
        this.topImage = Sprite2.loadImage("/future2/connectFactory.png");

        int i;
        for (i = 0; i < this.images.length; ++i) {
            this.images[i] = Sprite2.loadImage("/future2/puzzle" + i + ".png");
        }

        this.beakerImages = new Image[2];

        for (i = 0; i < this.beakerImages.length; ++i) {
            this.beakerImages[i] = Sprite2.loadImage("/future2/end" + i + ".png");
        }

        canvas.loadProgress += 10;
        this.skyImage = Sprite2.loadImage("/future2/pegSky.png");
        this.cellWidth2 = this.images[0].getHeight();
        this.loadGrid();
        this.findEndpoints();
        // findEndpoints must run before the shuffle because it reads the border cells of the board
        // as loaded; after shuffling, those cells may hold any piece.
        this.shufflePieces();
        // Centres the board. E.g. width 240 with 30-pixel tiles on 6 columns gives 120 - 90 = 30.
        this.gridOriginX = super.canvas.screenWidth / 2 - this.cellWidth2 * this.grid.length / 2;
        this.dropY = super.canvas.screenHeight / 2 - this.cellWidth2 * this.grid[0].length / 2;
        canvas.loadProgress += 10;
        this.debrisSlots = new int[2][4];
        this.arrowImage2 = Sprite2.loadImage("/future2/pipeSpark.png");
        this.blinkTick = this.arrowImage2.getWidth() / 4;

        // No sparks until the first trace.
        for (i = 0; i < this.debrisSlots.length; ++i) {
            this.debrisSlots[i][0] = -1;
        }

        canvas.loadProgress += 10;
        this.ballImage = Sprite2.loadImage("/future2/pipeback.png");
        this.keyPressed(8);
        this.keyPressed(8);
    }

    public void startLevelUpToPipe() {
        if (this.mode != MODE_PIPE) {
            this.startLevelUpToLights();
        } else {
            this.initPipePuzzle();
        }

    }

    /**
     * Key 8 in dialog state 0 switches to state 1; in any other state it clears the message. The
     * key always goes on to the base dialog handler.
     */
    protected final void handlePipeFire(int key) {
        if (key == Canvas.FIRE) {
            switch (super.menuIndex) {
                case 0:
                    this.setState(1);
                    break;
                default:
                    super.message = null;
                    break;
            }
        }

        super.hintKeyPressed(key);
    }

    public void hintKeyUpToPipe(int key) {
        if (this.mode != MODE_PIPE) {
            this.hintKeyUpToLights(key);
        } else {
            this.handlePipeFire(key);
        }

    }

    public void shufflePieces() {
        for (int i = 0; i < 100; ++i) {
            // % before Math.abs keeps each index within the board. Empty cells are swapped too,
            // and the result is not checked for being already solved.
            int posX = Math.abs(super.canvas.random.nextInt() % this.grid.length);
            int posY = Math.abs(super.canvas.random.nextInt() % this.grid[0].length);
            int posX2 = Math.abs(super.canvas.random.nextInt() % this.grid.length);
            int posY2 = Math.abs(super.canvas.random.nextInt() % this.grid[0].length);
            int swap = this.grid[posX][posY];
            this.grid[posX][posY] = this.grid[posX2][posY2];
            this.grid[posX2][posY2] = swap;
        }

    }

    // records every border piece: position just outside the board, image index, source/sink order and circuit
    public void findEndpoints() {
        // Room for four border pieces, two per circuit. A fifth overruns this array, and a circuit
        // missing an order-0 or order-1 piece makes findEndpoint return null.
        this.bulletPool = new int[4][5];
        this.beakerX = new int[2];
        this.baseY = new int[3];
        int counter = 0;

        for (int i = 0; i < this.grid.length; ++i) {
            for (int ii = 0; ii < this.grid.length; ++ii) {
                // The board is square, so grid.length bounds both loops. The x == 0 test comes
                // first, so a corner piece is pushed off the left or right side rather than the
                // top or bottom.
                if ((i == 0 || ii == 0 || i == this.grid.length - 1 || ii == this.grid[0].length - 1) && this.grid[i][ii] != -1) {
                    this.bulletPool[counter][0] = i;
                    this.bulletPool[counter][1] = ii;
                    if (i == 0) {
                        --this.bulletPool[counter][0];
                        this.bulletPool[counter][2] = 6;
                    } else if (ii == 0) {
                        --this.bulletPool[counter][1];
                        this.bulletPool[counter][2] = 0;
                    } else if (i == this.grid.length - 1) {
                        ++this.bulletPool[counter][0];
                        this.bulletPool[counter][2] = 7;
                    } else if (ii == this.grid[0].length - 1) {
                        ++this.bulletPool[counter][1];
                        this.bulletPool[counter][2] = 1;
                    }

                    int serial = pipeKind(this.grid[i][ii], 2);
                    this.bulletPool[counter][4] = serial;
                    // Numbering within a circuit: its first border piece in scan order gets 0 (the
                    // sink), the next gets 1 (the source). E.g. circuit 0 pieces at (0,2) and
                    // (5,3) give sink (0,2), stored as (-1,2), and source (5,3), stored as (6,3).
                    this.bulletPool[counter][3] = this.beakerX[serial];
                    ++this.beakerX[serial];
                    ++counter;
                }
            }
        }

    }

    public int traceCircuits() {
        this.clearVisited();
        int areaLength = 0;
        int[] pos = this.getSource(1);
        // Circuit 1 is traced before circuit 0, each from its source cell. A trace starts only if
        // the piece there belongs to that circuit (a crossing counts for either); otherwise that
        // circuit's spark is cleared.
        if (pipeKind(this.grid[pos[this.ballsRemaining]][pos[this.backdropOffset]], 1) == 1) {
            while (true) {
                if (!this.advanceFlow(pos, 1)) {
                    break;
                }
            }
        } else {
            this.debrisSlots[1][0] = -1;
        }

        pos = this.getSource(0);
        if (pipeKind(this.grid[pos[this.ballsRemaining]][pos[this.backdropOffset]], 0) == 0) {
            while (true) {
                if (!this.advanceFlow(pos, 0)) {
                    break;
                }
            }
        } else {
            this.debrisSlots[0][0] = -1;
        }

        return areaLength;
    }

    public boolean isSolved() {
        // Relies on barrelOffsets from the latest traceCircuits. Every piece on the board must have
        // been traced, and the cells beside both sinks must hold a piece.
        for (int y = 0; y < this.barrelOffsets.length; ++y) {
            for (int x = 0; x < this.barrelOffsets[0].length; ++x) {
                if (this.grid[y][x] != -1 && this.barrelOffsets[y][x] == 0) {
                    return false;
                }
            }
        }

        int[] start = this.getSink(1);
        if (this.grid[start[0]][start[1]] == -1) {
            return false;
        } else {
            start = this.getSink(0);
            if (this.grid[start[0]][start[1]] == -1) {
                return false;
            } else {
                return true;
            }
        }
    }

    // moves the flow of one circuit a tile further; returns false once it stops
    public boolean advanceFlow(int[] startPos, int serial) {
        boolean nextMove = true;

        try {
            this.barrelOffsets[startPos[this.ballsRemaining]][startPos[this.backdropOffset]] = 1;
        } catch (Exception e) {
        }

        int[] nextPos = new int[2];
        // Each pair of ids is one pipe shape, one id per circuit. A shape turns each of its two
        // accepted entry directions into a move. Any other entry leaves nextPos at zero, which
        // ends the trace. Crossings 7 and 9 route by circuit.
        switch (this.grid[startPos[this.ballsRemaining]][startPos[this.backdropOffset]]) {
            case 0:
            case 11:
                if (startPos[this.armSpeed] == 3) {
                    ++nextPos[this.ballsRemaining];
                } else if (startPos[this.armSpeed] == 2) {
                    --nextPos[this.ballsRemaining];
                }
                break;
            case 1:
            case 8:
                if (startPos[this.armSpeed] == 3) {
                    ++nextPos[this.backdropOffset];
                } else if (startPos[this.armSpeed] == 1) {
                    --nextPos[this.ballsRemaining];
                }
                break;
            case 2:
            case 5:
                if (startPos[this.armSpeed] == 0) {
                    ++nextPos[this.backdropOffset];
                } else if (startPos[this.armSpeed] == 1) {
                    --nextPos[this.backdropOffset];
                }
                break;
            case 3:
            case 10:
                if (startPos[this.armSpeed] == 0) {
                    ++nextPos[this.ballsRemaining];
                } else if (startPos[this.armSpeed] == 2) {
                    --nextPos[this.backdropOffset];
                }
                break;
            case 4:
            case 12:
                if (startPos[this.armSpeed] == 3) {
                    --nextPos[this.backdropOffset];
                } else if (startPos[this.armSpeed] == 0) {
                    --nextPos[this.ballsRemaining];
                }
                break;
            case 6:
            case 13:
                if (startPos[this.armSpeed] == 1) {
                    ++nextPos[this.ballsRemaining];
                } else if (startPos[this.armSpeed] == 2) {
                    ++nextPos[this.backdropOffset];
                }
                break;
            case 7:
                if (serial == 1) {
                    if (startPos[this.armSpeed] == 3) {
                        ++nextPos[this.ballsRemaining];
                    } else if (startPos[this.armSpeed] == 2) {
                        --nextPos[this.ballsRemaining];
                    }
                } else if (serial == 0) {
                    if (startPos[this.armSpeed] == 1) {
                        --nextPos[this.backdropOffset];
                    } else if (startPos[this.armSpeed] == 0) {
                        ++nextPos[this.backdropOffset];
                    }
                }
                break;
            case 9:
                if (serial == 0) {
                    if (startPos[this.armSpeed] == 3) {
                        ++nextPos[this.ballsRemaining];
                    } else if (startPos[this.armSpeed] == 2) {
                        --nextPos[this.ballsRemaining];
                    }
                } else if (serial == 1) {
                    if (startPos[this.armSpeed] == 1) {
                        --nextPos[this.backdropOffset];
                    } else if (startPos[this.armSpeed] == 0) {
                        ++nextPos[this.backdropOffset];
                    }
                }
                break;
            default:
                break;
        }

        startPos[this.ballsRemaining] += nextPos[this.ballsRemaining];
        startPos[this.backdropOffset] += nextPos[this.backdropOffset];
        // Reset on every step, so after a trace only the result of its final step remains.
        this.baseY[serial] = 0;
        this.debrisSlots[serial][0] = -1;
        if (nextPos[this.ballsRemaining] == 1) {
            startPos[this.armSpeed] = 3;
        } else if (nextPos[this.ballsRemaining] == -1) {
            startPos[this.armSpeed] = 2;
        } else if (nextPos[this.backdropOffset] == 1) {
            startPos[this.armSpeed] = 0;
        } else if (nextPos[this.backdropOffset] == -1) {
            startPos[this.armSpeed] = 1;
        } else {
            return false;
        }

        // Leaving the board ends the trace. It counts as connected only at an endpoint of the same
        // circuit, which sets baseY and increments anchorHeight.
        if (startPos[this.ballsRemaining] == -1 || startPos[this.backdropOffset] == -1 || startPos[this.ballsRemaining] == this.grid.length || startPos[this.backdropOffset] == this.grid[0].length) {
            if (this.isEndpoint(startPos[this.ballsRemaining], startPos[this.backdropOffset], serial)) {
                this.baseY[serial] = 1;
                ++this.anchorHeight;
            }

            nextMove = false;
        } else if (this.grid[startPos[this.ballsRemaining]][startPos[this.backdropOffset]] == -1 || pipeKind(this.grid[startPos[this.ballsRemaining]][startPos[this.backdropOffset]], serial) != serial) {
            // flow runs into an empty cell: show a spark there
            if (this.grid[startPos[this.ballsRemaining]][startPos[this.backdropOffset]] == -1) {
                this.debrisSlots[serial][0] = startPos[this.ballsRemaining];
                this.debrisSlots[serial][1] = startPos[this.backdropOffset];
                switch (startPos[this.armSpeed]) {
                    case 0:
                        this.debrisSlots[serial][2] = 0;
                        break;
                    case 1:
                        this.debrisSlots[serial][2] = 3;
                        break;
                    case 2:
                        this.debrisSlots[serial][2] = 7;
                        break;
                    case 3:
                        this.debrisSlots[serial][2] = 6;
                        break;
                    default:
                        break;
                }
            }

            // Running into a piece of the other circuit also ends the trace, but without a spark.
            nextMove = false;
        }

        return nextMove;
    }

    public boolean isEndpoint(int posX, int posY, int serial) {
        for (int i = 0; i < this.bulletPool.length; ++i) {
            if (this.bulletPool[i][0] == posX && this.bulletPool[i][1] == posY && this.bulletPool[i][4] == serial) {
                return true;
            }
        }

        return false;
    }

    public int[] getSource(int serial) {
        return this.findEndpoint(serial, 1);
    }

    public int[] getSink(int serial) {
        return this.findEndpoint(serial, 0);
    }

    // returns the board cell next to an endpoint and the direction pointing into the board
    public int[] findEndpoint(int serial, int startNum) {
        // Turns an off-board endpoint into the board cell beside it plus the inward direction.
        // E.g. (-1,2) gives cell (0,2) with direction 3. Returns null when no endpoint matches.
        for (int i = 0; i < this.bulletPool.length; ++i) {
            if (this.bulletPool[i][3] == startNum && this.bulletPool[i][4] == serial) {
                int[] startPos = new int[]{this.bulletPool[i][0], this.bulletPool[i][1], 0};
                if (startPos[this.ballsRemaining] == -1) {
                    ++startPos[this.ballsRemaining];
                    startPos[this.armSpeed] = 3;
                }

                if (startPos[this.ballsRemaining] == this.grid.length) {
                    --startPos[this.ballsRemaining];
                    startPos[this.armSpeed] = 2;
                }

                if (startPos[this.backdropOffset] == -1) {
                    ++startPos[this.backdropOffset];
                    startPos[this.armSpeed] = 0;
                }

                if (startPos[this.backdropOffset] == this.grid[0].length) {
                    --startPos[this.backdropOffset];
                    startPos[this.armSpeed] = 1;
                }

                return startPos;
            }
        }

        return null;
    }

    // which circuit a piece belongs to; crossing pieces 7 and 9 serve both
    public static int pipeKind(int n, int base2) {
        // Every other id, including -1 for an empty cell, counts as circuit 1, so callers test for
        // -1 separately. findEndpoints passes 2, so a crossing on the border would be numbered
        // circuit 2 and overrun beakerX.
        switch (n) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 13:
                return 0;
            case 7:
            case 9:
                return base2;
            default:
                return 1;
        }
    }

    public void clearVisited() {
        for (int y = 0; y < this.barrelOffsets.length; ++y) {
            for (int x = 0; x < this.barrelOffsets[0].length; ++x) {
                this.barrelOffsets[y][x] = 0;
            }
        }

    }

    public void loadGrid() {
        String[] temp = null;
        this.grid = new int[6][6];
        this.unshuffledGrid = new int[6][6];
        this.barrelOffsets = new int[6][6];
        // Picks one of seven layout files from the clock's millisecond count.
        Sprite2 file = Sprite2.loadResource("/commonFiles/pipeconnect" + System.currentTimeMillis() % 7L + ".txt", this);

        int x;
        for (int i = 0; i < this.grid[0].length; ++i) {
            // Text row i becomes row y = i, so grid is indexed [x][y]. Each row may hold at most
            // six comma-separated integers.
            temp = Sprite2.split(file.getLine(i), ',', false);

            for (x = 0; x < temp.length; ++x) {
                this.grid[x][i] = Integer.parseInt(temp[x]);
            }
        }

        // Mirrors only when that count is divisible by 3.
        switch ((int) (System.currentTimeMillis() % 3L)) {
            case 0:
                this.mirrorGrid();
                break;
            default:
                break;
        }

        // unshuffledGrid keeps the layout after mirroring but before shufflePieces runs.
        for (x = 0; x < this.grid.length; ++x) {
            for (int y = 0; y < this.grid.length; ++y) {
                this.unshuffledGrid[x][y] = this.grid[x][y];
            }
        }

    }

    // flips the board and swaps each piece for its mirrored counterpart
    public void mirrorGrid() {
        int y;
        int[] temp;
        // The first index is x, so swapping whole columns flips the board left to right.
        for (y = 0; y < this.grid.length / 2; ++y) {
            temp = this.grid[y];
            this.grid[y] = this.grid[this.grid.length - y - 1];
            this.grid[this.grid.length - y - 1] = temp;
        }

        for (y = 0; y < this.grid.length; ++y) {
            for (int x = 0; x < this.grid.length; ++x) {
                // Each swap pairs ids of the same circuit (see pipeKind), so mirroring keeps the
                // colours. Straights and crossings read the same mirrored and stay unchanged.
                switch (this.grid[y][x]) {
                    case 1:
                        this.grid[y][x] = 13;
                        break;
                    case 3:
                        this.grid[y][x] = 4;
                        break;
                    case 4:
                        this.grid[y][x] = 3;
                        break;
                    case 6:
                        this.grid[y][x] = 8;
                        break;
                    case 8:
                        this.grid[y][x] = 6;
                        break;
                    case 10:
                        this.grid[y][x] = 12;
                        break;
                    case 12:
                        this.grid[y][x] = 10;
                        break;
                    case 13:
                        this.grid[y][x] = 1;
                        break;
                    default:
                        break;
                }
            }
        }

    }
// Part of a larger class that runs a tile-swap puzzle (mode 7) and a
// barrel-shooting range (mode 8).
// Members used here but declared in other parts of the class:
//   public void paintUpToLights(Graphics graphics)
//   public void drawGameUpToLights(Graphics graphics)
//   public void keyPressedUpToLights(int key)
//   public void hintKeyUpToPipe(int key)
//   public void tickUpToLights()
//   public void startLevelUpToPipe()
//   public int traceCircuits()
//   public boolean isSolved()
//   public boolean loadSharkLevel()

	public Image waterFrames;

	public Image targetImage;

	public Image barrelImage;

	public Image hitTargetImage;

	public int driftSpeed;

	public int driftVelocity;

	public int driftAccel;

	public int floatRange;

	public int limitX;

	public int limitY;

	public int backdropX;

	public int fillHeight;

	public int bulletSlot;

	public int scrollX;

	public int phaseTick;

	/**
	 * 7 runs the swap puzzle and 8 the shooting range; the second constructor sets 9. Each
	 * dispatcher handles its own mode and otherwise passes the call on.
	 */

	public boolean bobActive;

	public static int sharedValue;

	public static int sharedLimit;

	public static int sharedStep;

	public short cloudX;

	public static int sharedCount;

	public static int sharedIndex;

	public final void drawPipePuzzle(Graphics graphics) {
		for (int i = 0; i < canvas.screenWidth; i += this.skyImage.getWidth()) {
			graphics.drawImage(this.skyImage, i, 0, 0);
		}
		for (int i = 0; i < canvas.getWidth(); i += this.topImage.getWidth()) {
			graphics.drawImage(this.topImage, i, canvas.getHeight() - this.topImage.getHeight(), 0);
		}
		for (int i = this.gridOriginX; i < (this.grid.length * this.cellWidth2) + this.gridOriginX; i += this.ballImage.getWidth()) {
			for (int j = this.dropY; j < (this.grid[0].length * this.cellWidth2) + this.dropY; j += this.ballImage.getHeight()) {
				graphics.drawImage(this.ballImage, i, j, 0);
			}
		}
		graphics.setColor(-1);
		for (int i = 0; i < this.grid.length; i++) {
			for (int j = 0; j < this.grid[0].length; j++) {
				if (this.grid[i][j] != -1) {
					// The clip limits each image to one cell, so only the part of the image inside
					// that cell shows.
					graphics.setClip(this.gridOriginX + (i * this.cellWidth2), this.dropY + (j * this.cellWidth2), this.cellWidth2, this.cellWidth2);
					if (this.completed) {
						graphics.drawImage(this.images[this.grid[i][j]], (this.gridOriginX + (i * this.cellWidth2)) - (this.barrelOffsets[i][j] * this.cellWidth2), this.dropY + (j * this.cellWidth2), 0);
					} else {
						graphics.drawImage(this.images[this.grid[i][j]], this.gridOriginX + (i * this.cellWidth2), this.dropY + (j * this.cellWidth2), 0);
					}
				}
			}
		}
		for (int i = 0; i < this.bulletPool.length; i++) {
			Image image = this.beakerImages[this.bulletPool[i][3]];
			graphics.setClip(this.gridOriginX + (this.bulletPool[i][0] * this.cellWidth2), this.dropY + (this.bulletPool[i][1] * this.cellWidth2), this.cellWidth2, this.cellWidth2);
			if (this.bulletPool[i][4] == 0) {
				if (this.bulletPool[i][2] == 0 || this.bulletPool[i][2] == 1) {
					graphics.drawImage(this.images[2], this.gridOriginX + (this.bulletPool[i][0] * this.cellWidth2), this.dropY + (this.bulletPool[i][1] * this.cellWidth2), 0);
				} else {
					graphics.drawImage(this.images[0], this.gridOriginX + (this.bulletPool[i][0] * this.cellWidth2), this.dropY + (this.bulletPool[i][1] * this.cellWidth2), 0);
				}
			} else if (this.bulletPool[i][4] == 1) {
				if (this.bulletPool[i][2] == 0 || this.bulletPool[i][2] == 1) {
					graphics.drawImage(this.images[5], this.gridOriginX + (this.bulletPool[i][0] * this.cellWidth2), this.dropY + (this.bulletPool[i][1] * this.cellWidth2), 0);
				} else {
					graphics.drawImage(this.images[11], this.gridOriginX + (this.bulletPool[i][0] * this.cellWidth2), this.dropY + (this.bulletPool[i][1] * this.cellWidth2), 0);
				}
			}
			// The beaker image holds two half-width frames; baseY picks the second one once the
			// puzzle is solved.
			graphics.drawRegion(image, (image.getWidth() / 2) * this.baseY[this.bulletPool[i][4]], 0, image.getWidth() / 2, image.getHeight(), this.bulletPool[i][2], this.gridOriginX + (this.bulletPool[i][0] * this.cellWidth2), this.dropY + (this.bulletPool[i][1] * this.cellWidth2), 0);
		}
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		for (int i = 0; i < this.debrisSlots.length; i++) {
			if (this.debrisSlots[i][0] != -1) {
				graphics.setClip(this.gridOriginX + (this.debrisSlots[i][0] * this.cellWidth2), this.dropY + (this.debrisSlots[i][1] * this.cellWidth2), this.blinkTick, this.blinkTick);
				graphics.drawRegion(this.arrowImage2, this.blinkTick * this.debrisSlots[i][3], 0, this.blinkTick, this.arrowImage2.getHeight(), this.debrisSlots[i][2], this.gridOriginX + (this.debrisSlots[i][0] * this.cellWidth2), this.dropY + (this.debrisSlots[i][1] * this.cellWidth2), 0);
			}
		}
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		graphics.setColor(65280);
		if (this.fuelStep == -1) {
			drawCursor(graphics, this.cursorX, this.activeCatcher, 65280);
		} else {
			drawCursor(graphics, this.fuelStep, this.barX, 16711680);
			drawCursor(graphics, this.cursorX, this.activeCatcher, 65280);
		}
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		if (this.completed) {
			drawResult(graphics, true);
		}
		super.paint(graphics);
	}

	public void paintUpToPipe(Graphics graphics) {
		if (this.mode != MODE_PIPE) {
			paintUpToLights(graphics);
			return;
		}
		drawPipePuzzle(graphics);
	}

	public void drawCursor(Graphics graphics, int column, int row, int color) {
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		graphics.setColor(color);
		// Two nested rects, each inset by one more pixel, give a 2-pixel frame: green for the
		// cursor, red for the marked cell.
		for (int i3 = 0; i3 < 2; i3++) {
			graphics.drawRect(this.gridOriginX + (column * this.cellWidth2) + i3, this.dropY + (row * this.cellWidth2) + i3, (this.cellWidth2 - (i3 * 2)) - 0, (this.cellWidth2 - (i3 * 2)) - 0);
		}
	}

	protected final void handleSwapKey(int key) {
		if (key == Canvas.RIGHT) {
			this.cursorX++;
			// The cursor wraps in both directions, so moving left from column 0 lands on the last
			// column.
			this.cursorX %= this.grid.length;
			return;
		}
		if (key == Canvas.LEFT) {
			this.cursorX--;
			if (this.cursorX == -1) {
				this.cursorX += this.grid.length;
				return;
			}
			return;
		}
		if (key == Canvas.DOWN) {
			this.activeCatcher++;
			this.activeCatcher %= this.grid[0].length;
			return;
		}
		if (key == Canvas.UP) {
			this.activeCatcher--;
			if (this.activeCatcher == -1) {
				this.activeCatcher += this.grid[0].length;
				return;
			}
			return;
		}
		if (key == Canvas.FIRE) {
			// fuelStep == -1 means no cell is marked. The first press marks the cursor cell and
			// the second swaps the two cells and clears the mark.
			if (this.fuelStep == -1) {
				this.fuelStep = this.cursorX;
				this.barX = this.activeCatcher;
				return;
			} else {
				int temp = this.grid[this.cursorX][this.activeCatcher];
				this.grid[this.cursorX][this.activeCatcher] = this.grid[this.fuelStep][this.barX];
				this.grid[this.fuelStep][this.barX] = temp;
				this.barX = -1;
				this.fuelStep = -1;
				this.baseY[1] = 0;
				this.baseY[0] = 0;
				// anchorHeight is zeroed before traceCircuits; a value of 2 afterwards triggers
				// state 2 once, and paused prevents a repeat.
				this.anchorHeight = 0;
				traceCircuits();
				if (isSolved()) {
					this.baseY[1] = 1;
					this.baseY[0] = 1;
					this.debrisSlots[1][0] = -1;
					this.debrisSlots[0][0] = -1;
					this.completed = true;
					return;
				} else {
					if (this.anchorHeight == 2 && !this.paused) {
						this.paused = true;
						setState(2);
					}
					return;
				}
			}
		}
		return;
	}

	public void keyPressedUpToPipe(int key) {
		if (this.mode != MODE_PIPE) {
			keyPressedUpToLights(key);
			return;
		}
		handleSwapKey(key);
	}

	public final void stepPipePuzzle() {
		for (int i = 0; i < this.debrisSlots.length; i++) {
			// Floor frames cycle 0 to 3.
			this.debrisSlots[i][3]++;
			this.debrisSlots[i][3] %= 4;
		}
		super.tick();
	}

	public void tickUpToPipe() {
		if (this.mode != MODE_PIPE) {
			tickUpToLights();
			return;
		}
		stepPipePuzzle();
	}

	public void drawGameUpToPipe(Graphics graphics) {
		if (this.mode != MODE_PIPE) {
			drawGameUpToLights(graphics);
			return;
		}
		super.drawGame(graphics);
	}

	public SubmarineLevel(GameCanvas host, short level, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10) {
		super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		this.mode = 8;
		this.driftAccel = 5;
		this.driftVelocity = 100;
		this.maxSpeed = this.driftAccel;
		this.driftSpeed = 50;
		this.paused = false;
		this.bulletsLeft = 15;
		this.armSpeed = 0;
		this.animSpeed = 0;
		this.energy = 0;
		this.atBottom = true;
		this.barPadding = 1;
		this.barOffsetY = -1;
		this.barY = 0;
		this.angle = 1;
		this.floatRange = 15;
		this.blinkTick = 0;
		this.bobActive = false;
		this.bulletSlot = -1;
		this.bucketY = 0;
		this.scrollOffset = 0;
		this.bottomLimit = 0;
		this.frameCounter2 = 0;
		this.fillHeight = 0;
		this.cellWidth = 10;
		this.animTick2 = 0;
		this.crystalAnimDelay = 2;
		// ballsRemaining starts at the screen width so the tiled wall extends one screen width
		// past each edge while it scrolls.
		canvas = host;
		this.levelType = level;
		this.timeLimit = canvas.unit * 90;
		this.y = this.timeLimit;
		this.timerOn = 1;
		this.ballsRemaining = canvas.getWidth();
		this.backdropX = canvas.getWidth() / 2;
		this.scrollX = canvas.getWidth() / 2;
		this.armSpeed = 3;
		this.animSpeed = 2;
	}

	public final void initShootingRange() {
		super.startLevel();
		canvas.loadProgress += 10;
		this.topImage = loadImage("/ocean2/ptpWallTile.png");
		this.arrowImage2 = loadImage("/ocean2/ptpFloor.png");
		this.ballImage = loadImage("/ocean2/ptpCrosshair.png");
		this.cursorX = canvas.getWidth() / 2;
		this.activeCatcher = canvas.getHeight() / 2;
		canvas.loadProgress += 10;
		// This is the floor line: the screen height less floorMargin and one wall tile.
		this.energy = (canvas.getHeight() - bottomMargin) - this.topImage.getHeight();
		this.ceilingTile = loadImage("/ocean2/ptpLedge.png");
		this.grid = new int[6][2];
		for (int i = 0; i < 6; i++) {
			// The 600-pixel row is centred on the screen. With width 240 the offset is 360 / 2 -
			// 50 = 130, giving anchors at -130, -30, 70, 170, 270 and 370, whose midpoint is 120.
			this.grid[i][0] = (i * 100) - (((600 - canvas.getWidth()) / 2) - 50);
			this.grid[i][1] = this.energy;
		}
		canvas.loadProgress += 10;
		this.barrelImage = loadImage("/ocean2/ptpBarrel.png");
		this.barrelOffsets = new int[6][2];
		for (int i = 0; i < 6; i++) {
			this.barrelOffsets[i][0] = this.grid[i][0];
			// The barrel sits on the ledge and sinks 3 pixels into it.
			this.barrelOffsets[i][1] = (this.grid[i][1] - this.barrelImage.getHeight()) + 3;
		}
		canvas.loadProgress += 10;
		this.bottomWallImage = loadImage("/ocean2/ptpBullethole.png");
		this.arrowImage4 = loadImage("/ocean2/ptpBigBullet.png");
		this.bulletPool = new int[10][3];
		for (int i = 0; i < 10; i++) {
			this.bulletPool[i][0] = 0;
			// y = 1000 keeps an unused slot below the screen, so the draw and drift loops skip it.
			this.bulletPool[i][1] = 1000;
			this.bulletPool[i][2] = 0;
		}
		this.targetImage = loadImage("/ocean2/ptpTarget0.png");
		this.hitTargetImage = loadImage("/ocean2/ptpTarget1.png");
		this.cellCoords = new int[6][5];
		for (int i = 0; i < 6; i++) {
			this.cellCoords[i][0] = this.grid[i][0];
			// Java % keeps the sign of nextInt, so abs is needed; the result is 0 to h/3 - 1 minus
			// h/6, roughly plus or minus one sixth of the barrel height.
			int jitter = Math.abs(canvas.random.nextInt() % (this.barrelImage.getHeight() / 3)) - (this.barrelImage.getHeight() / 6);
			this.cellCoords[i][1] = (this.grid[i][1] - (this.barrelImage.getHeight() / 2)) - jitter;
			// every target needs a non-zero drift speed
			while (this.cellCoords[i][4] == 0) {
				// The precedence is (nextInt % driftAccel) / 2. With driftAccel 5 this is 0 to 2,
				// plus 5 / 4 = 1, so 1 to 3 pixels a tick, already non-zero.
				this.cellCoords[i][4] = Math.abs(canvas.random.nextInt() % this.driftAccel / 2) + (this.driftAccel / 4);
			}
			this.cellCoords[i][2] = 0;
			this.cellCoords[i][3] = 0;
		}
		canvas.loadProgress += 10;
		this.backgroundImage = loadImage("/ocean2/ptpThermometer.png");
		this.bucketY = (canvas.getWidth() / 2) - (this.backgroundImage.getWidth() / 2);
		this.scrollOffset = (canvas.getHeight() / 4) * 2;
		this.bottomLimit = (canvas.getHeight() / 4) * 2;
		this.bucketImage = loadImage("/future2/crystalOn.png");
		this.waterFrames = loadImage("/ocean2/ptpwaterImg.png");
		this.crystalSprite = new Sprite2(this.waterFrames, this.waterFrames.getWidth() / 8, this.waterFrames.getHeight());
		loadImage("/ocean2/sharkMountain.png.png");
		canvas.loadProgress += 10;
		this.hints = new String[4];
		this.hints[0] = "Use 2, 4, 6 and 8 to aim. Press 5 to fire";
		this.hints[1] = "Hit all the rotating targets on the barrels to release the crystal";
		this.hints[2] = "Remember, you only have 15 bullets!";
		this.hints[3] = "Oh No!, you have no more bullets..";
		setState(0);
	}

	public void startLevelUpToRange() {
		if (this.mode != 8) {
			startLevelUpToPipe();
			return;
		}
		initShootingRange();
	}

	protected final void fireBullet(int i) {
		this.paused = false;
		if (i == 8 && !this.paused) {
			this.paused = true;
			if (this.bulletsLeft > 0) {
				int hitTarget = 0;
				boolean onBarrel = false;
				// The shot is judged in the range's own coordinates: the crosshair less the bob.
				int shotY = this.bobActive ? this.activeCatcher - this.barY : this.activeCatcher;
				for (int barrel = 0; barrel < 6; barrel++) {
					// A barrel is drawn as a mirrored pair around its anchor, so it spans one
					// barrel width either side of barrelOffsets[b][0]; only shots below the barrel
					// top count as landing on it.
					if (this.cursorX > this.barrelOffsets[barrel][0] - this.barrelImage.getWidth() && this.cursorX < this.barrelOffsets[barrel][0] + this.barrelImage.getWidth() && shotY > this.barrelOffsets[barrel][1]) {
						onBarrel = true;
						int targetX = this.cellCoords[barrel][0];
						int targetY = this.cellCoords[barrel][1];
						int dx = targetX - this.cursorX;
						int dy = targetY - shotY;
						int distanceSquared = (dx * dx) + (dy * dy);
						// The threshold is compared against a squared distance, so it is in
						// squared pixels: a 20x20 target gives 40 + 10 = 50, which accepts hits
						// within about 7 pixels of its centre.
						if (distanceSquared < (this.targetImage.getWidth() * 2) + (this.targetImage.getHeight() / 2)) {
							// A hit on the target clears onBarrel, so a later barrel in the loop
							// can set it again and the hole is then recorded as a barrel hole.
							onBarrel = false;
							hitTarget = 1;
							// Each target is counted once; its drift speed is zeroed so a hit
							// target stops sliding.
							if (this.cellCoords[barrel][2] == 0) {
								this.cellCoords[barrel][2] = 1;
								this.cellCoords[barrel][4] = 0;
							}
						}
					}
				}
				// bulletPool is a ring of 10 holes; the eleventh shot overwrites the oldest.
				this.bulletSlot++;
				if (this.bulletSlot > 9) {
					this.bulletSlot = 0;
				}
				if (onBarrel) {
					// Hole kinds in column 2: -1 on a barrel, 1 on a target, 0 on the back wall.
					// The last assignment wins, so the order of these three blocks matters.
					this.bulletPool[this.bulletSlot][2] = -1;
					this.bulletPool[this.bulletSlot][0] = this.cursorX;
					this.bulletPool[this.bulletSlot][1] = shotY;
				}
				if (!onBarrel) {
					this.bulletPool[this.bulletSlot][2] = 1;
					this.bulletPool[this.bulletSlot][0] = this.cursorX;
					this.bulletPool[this.bulletSlot][1] = shotY;
				}
				if (hitTarget == 0 && !onBarrel) {
					this.bulletPool[this.bulletSlot][2] = 0;
					this.bulletPool[this.bulletSlot][0] = this.cursorX;
					this.bulletPool[this.bulletSlot][1] = shotY;
				}
				this.bulletsLeft--;
				// When ammo runs out, bobbing stops and state 3 shows the out-of-bullets hint.
				if (this.bulletsLeft == 0) {
					this.bobActive = false;
					setState(3);
					this.bulletsLeft = 0;
				}
			}
		}
	}

	public void keyPressedUpToRange(int i) {
		if (this.mode != 8) {
			keyPressedUpToPipe(i);
			return;
		}
		fireBullet(i);
	}

	public final void handleFireAction(int key) {
		if (key == Canvas.FIRE) {
			switch (this.menuIndex) {
				case 0:
					setState(1);
					break;
				// Key 8 steps through hint states 0, 1 and 2; a further press removes the overlay
				// and starts the bob.
				case 1:
					setState(2);
					break;
				default:
					this.message = null;
					this.bobActive = true;
					break;
			}
		}
		super.hintKeyPressed(key);
	}

	public void hintKeyUpToRange(int key) {
		if (this.mode != 8) {
			hintKeyUpToPipe(key);
			return;
		}
		handleFireAction(key);
	}

	public final void updateRange() {
		super.tick();
		if (canvas.keyLeft == 1) {
			this.cursorX -= this.armSpeed;
		} else if (canvas.keyRight == 1) {
			this.cursorX += this.armSpeed;
		}
		if (canvas.upKey == 1) {
			this.activeCatcher -= this.armSpeed;
		} else if (canvas.keyDown == 1) {
			this.activeCatcher += this.armSpeed;
		}
		if (this.cursorX < 0) {
			this.cursorX = 0;
		}
		if (this.cursorX > canvas.getWidth()) {
			this.cursorX = canvas.getWidth();
		}
		if (this.activeCatcher < this.minY) {
			this.activeCatcher = this.minY;
		}
		if (this.activeCatcher > (canvas.getHeight() / 3) * 2) {
			this.activeCatcher = (canvas.getHeight() / 3) * 2;
		}
		// The aim sway starts with a half swing to 15, then oscillates between -30 and 30; barY2
		// oscillates between -15 and 15.
		if (this.barPadding == 1) {
			this.barX += this.animSpeed;
			if (!this.atBottom) {
				if (this.barX >= 30) {
					this.barPadding = -1;
				}
			} else if (this.barX >= 15) {
				this.barPadding = -1;
				this.atBottom = false;
			}
		} else if (this.barPadding == -1) {
			this.barX -= this.animSpeed;
			if (this.barX <= -30) {
				this.barPadding = 1;
			}
		}
		if (this.barOffsetY == 1) {
			this.barY2 += this.animSpeed;
			if (this.barY2 >= 15) {
				this.barOffsetY = -1;
			}
		} else if (this.barOffsetY == -1) {
			this.barY2 -= this.animSpeed;
			if (this.barY2 <= -15) {
				this.barOffsetY = 1;
			}
		}
		// Sway is divided by 10, so it nudges the crosshair by at most 3 pixels horizontally and 1
		// vertically. It is added after the clamps above, so the crosshair can end up a few pixels
		// past them.
		this.cursorX += this.barX / 10;
		this.activeCatcher += this.barY2 / 10;
		driftBarrelRow();
		updateBackdrop();
		updateThermometerFill();
		updateTargetMotion();
		updateScore();
		this.animTick2++;
		// The crystal animation advances every crystalAnimDelay + 1 = 3 ticks.
		if (this.animTick2 > this.crystalAnimDelay) {
			this.crystalSprite.nextFrame();
			this.animTick2 = 0;
		}
	}

	public void tickUpToRange() {
		if (this.mode != 8) {
			tickUpToPipe();
			return;
		}
		updateRange();
	}

	public final void drawRange(Graphics graphics) {
		// The bob advances every second paint. barY swings between about -15 and 15 with a step of
		// 1.
		this.blinkTick++;
		if (this.blinkTick > 1) {
			this.barY += this.angle;
			if (this.barY > this.floatRange) {
				this.angle = -this.angle;
			}
			if (this.barY < -this.floatRange) {
				this.angle = -this.angle;
			}
			this.blinkTick = 0;
		}
		// The bob translate is only active once the hints are dismissed (bobActive is set true in
		// handleFireAction). It is undone below so the ammo and crosshair stay still.
		if (this.bobActive) {
			graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			graphics.translate(0, this.barY);
		}
		for (int i = 0; i < canvas.getHeight(); i += this.topImage.getHeight()) {
			for (int i2 = 0 - this.ballsRemaining; i2 < canvas.getWidth() + this.ballsRemaining; i2 += this.topImage.getWidth()) {
				graphics.drawImage(this.topImage, i2, i, 6);
			}
		}
		graphics.drawImage(this.arrowImage2, (canvas.getWidth() / 2) - this.backdropOffset, canvas.getHeight() + (this.arrowImage2.getHeight() / 2), 40);
		graphics.drawRegion(this.arrowImage2, 0, 0, this.arrowImage2.getWidth(), this.arrowImage2.getHeight(), 2, (canvas.getWidth() / 2) - this.backdropOffset, canvas.getHeight() + (this.arrowImage2.getHeight() / 2), 36);
		graphics.setColor(99, 56, 29);
		graphics.fillRect(this.bucketY + 20, this.bottomLimit - 90, 20, 90);
		graphics.drawImage(this.bucketImage, this.bucketY + 20 + ((20 - this.bucketImage.getWidth()) / 2), this.scrollOffset - 2, 6);
		// scrollOffset drops by one each time fillHeight rises by one, so scrollOffset +
		// fillHeight stays constant: the thermometer stays put while the water rect grows upward
		// from a fixed bottom.
		graphics.drawImage(this.backgroundImage, this.bucketY, this.scrollOffset + 9 + this.fillHeight, 36);
		graphics.setColor(36, 146, 241);
		graphics.fillRect(this.bucketY + 20, this.scrollOffset, 20, this.fillHeight);
		this.crystalSprite.setPosition(this.bucketY + 20, (this.scrollOffset - this.crystalSprite.getHeight()) + 1);
		this.crystalSprite.draw(graphics);
		for (int i3 = 0; i3 < 10; i3++) {
			// Wall holes (kind 0) are drawn before the barrels so barrels cover them; barrel and
			// target holes are drawn after.
			if (this.bulletPool[i3][1] < canvas.getHeight() && this.bulletPool[i3][2] == 0) {
				graphics.drawImage(this.bottomWallImage, this.bulletPool[i3][0], this.bulletPool[i3][1], 3);
			}
		}
		for (int i4 = 0; i4 < 6; i4++) {
			// Anchor 24 is right and top, and anchor 20 with mirror transform 2 is left and top.
			// Together the halves form one symmetric image centred on the anchor x.
			graphics.drawImage(this.ceilingTile, this.grid[i4][0], this.grid[i4][1], 24);
			graphics.drawRegion(this.ceilingTile, 0, 0, this.ceilingTile.getWidth(), this.ceilingTile.getHeight(), 2, this.grid[i4][0], this.grid[i4][1], 20);
			graphics.drawImage(this.barrelImage, this.barrelOffsets[i4][0], this.barrelOffsets[i4][1], 24);
			graphics.drawRegion(this.barrelImage, 0, 0, this.barrelImage.getWidth(), this.barrelImage.getHeight(), 2, this.barrelOffsets[i4][0], this.barrelOffsets[i4][1], 20);
		}
		for (int i5 = 0; i5 < 10; i5++) {
			if (this.bulletPool[i5][1] < canvas.getHeight() && this.bulletPool[i5][2] != 0) {
				graphics.drawImage(this.bottomWallImage, this.bulletPool[i5][0], this.bulletPool[i5][1], 3);
			}
		}
		for (int i6 = 0; i6 < 6; i6++) {
			graphics.setClip(this.barrelOffsets[i6][0] - this.barrelImage.getWidth(), this.barrelOffsets[i6][1], this.barrelImage.getWidth() * 2, this.barrelImage.getHeight());
			if (this.cellCoords[i6][2] == 0) {
				graphics.drawImage(this.targetImage, this.cellCoords[i6][0], this.cellCoords[i6][1], 3);
			} else {
				graphics.drawImage(this.hitTargetImage, this.cellCoords[i6][0], this.cellCoords[i6][1], 3);
			}
			graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		}
		if (this.bobActive) {
			graphics.translate(0, -this.barY);
		}
		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		drawCounter(graphics, this.bulletsLeft, this.arrowImage4);
		graphics.drawImage(this.ballImage, this.cursorX, this.activeCatcher, 3);
		if (this.completed) {
			drawResult(graphics, true);
		}
		super.paint(graphics);
	}

	public void paintUpToRange(Graphics graphics) {
		if (this.mode != 8) {
			paintUpToPipe(graphics);
			return;
		}
		drawRange(graphics);
	}

	public final void drawBackground(Graphics graphics) {
		graphics.setColor(35, 23, 17);
		graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		super.drawGame(graphics);
	}

	public void drawGameUpToRange(Graphics graphics) {
		if (this.mode != 8) {
			drawGameUpToPipe(graphics);
			return;
		}
		drawBackground(graphics);
	}

	public void updateScore() {
		int i = 0;
		for (int i2 = 0; i2 < 6; i2++) {
			if (this.cellCoords[i2][2] > 0) {
				i++;
			}
		}
		// The target fill height is 10 pixels per hit target.
		this.frameCounter2 = this.cellWidth * i;
	}

	public void driftBarrelRow() {
		// driftVelocity ramps by maxSpeed each tick and is clamped to plus or minus driftSpeed; at
		// 50 the row moves at most 50 / 25 = 2 pixels a tick. The constructor starts it at 100, so
		// the first tick clamps it to 50.
		this.driftVelocity += this.maxSpeed;
		if (this.driftVelocity > this.driftSpeed) {
			this.driftVelocity = this.driftSpeed;
		}
		if (this.driftVelocity < -this.driftSpeed) {
			this.driftVelocity = -this.driftSpeed;
		}
		for (int i = 0; i < 6; i++) {
			this.grid[i][0] = this.grid[i][0] + (this.driftVelocity / 25);
			this.barrelOffsets[i][0] = this.grid[i][0];
			this.cellCoords[i][0] = this.cellCoords[i][0] + (this.driftVelocity / 25);
		}
		// The row of six anchors, 100 apart, is about 600 pixels wide. Acceleration reverses when
		// the first anchor nears either end of the travel range: about 25 pixels inside -(600 -
		// width) on the left, or 75 on the right.
		if (this.grid[0][0] < (-(600 - canvas.getWidth())) + (this.driftSpeed / 2)) {
			this.maxSpeed = this.driftAccel;
		}
		if (this.grid[0][0] > 100 - (this.driftSpeed / 2)) {
			this.maxSpeed = -this.driftAccel;
		}
		for (int i2 = 0; i2 < 10; i2++) {
			if (this.bulletPool[i2][1] < canvas.getHeight() && this.bulletPool[i2][2] != 0) {
				int[] bullet = this.bulletPool[i2];
				bullet[0] = bullet[0] + (this.driftVelocity / 25);
			}
			// Wall holes move at half the barrel speed, matching the backdrop parallax in
			// updateBackdrop, so they stay fixed to the wall.
			if (this.bulletPool[i2][1] < canvas.getHeight() && this.bulletPool[i2][2] == 0) {
				int[] bullet = this.bulletPool[i2];
				bullet[0] = bullet[0] + (this.driftVelocity / 50);
			}
		}
	}

	public void updateBackdrop() {
		// The backdrop moves at half the barrel speed (driftVelocity / 50), giving a parallax
		// effect.
		this.ballsRemaining -= this.driftVelocity / 50;
		this.scrollX += this.driftVelocity / 50;
		this.bucketY += this.driftVelocity / 50;
		this.backdropOffset -= this.driftVelocity / 50;
	}

	public void updateThermometerFill() {
		this.backdropX += this.driftVelocity / 100;
		if (this.fillHeight < this.frameCounter2) {
			this.fillHeight++;
			this.scrollOffset--;
			// Each hit target adds cellWidth (10) to frameCounter2 and the fill rises by 1 per
			// tick up to it, so fillHeight reaches exactly 60 only when all six targets are hit.
			if (this.fillHeight == 6 * this.cellWidth) {
				this.completed = true;
			}
		}
	}

	public void updateTargetMotion() {
		for (int i = 0; i < 6; i++) {
			this.cellCoords[i][0] = this.cellCoords[i][0] - this.cellCoords[i][4];
			// A target slides left by its speed and wraps once it passes three barrel widths
			// either side of its barrel. The clip in drawRange shows it only while it crosses the
			// barrel.
			if (this.cellCoords[i][0] < this.barrelOffsets[i][0] - (this.barrelImage.getWidth() * 3)) {
				this.cellCoords[i][0] = (this.barrelOffsets[i][0] + this.barrelImage.getWidth()) + this.targetImage.getWidth();
			}
			if (this.cellCoords[i][0] > this.barrelOffsets[i][0] + (this.barrelImage.getWidth() * 3)) {
				this.cellCoords[i][0] = (this.barrelOffsets[i][0] - this.barrelImage.getWidth()) - this.targetImage.getWidth();
			}
		}
	}

	public SubmarineLevel(GameCanvas host, short level, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11) {
		super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		this.mode = 9;
		this.cloudX = 0;
		this.cloudTime = 0L;
		canvas = host;
		this.levelType = level;
		this.timerOn = 1;
		canvas.active = false;
		this.timeLimit = 80 * canvas.unit;
		this.y = this.timeLimit;
		this.inputDelay = (byte) (canvas.unit >> 1);
		loadSharkLevel();
	}

    // Falling feed pellets: x, y, horizontal speed, vertical speed
    public static short[][] pelletTable;
    public static boolean[] pelletActive;
    /**
     * This runs from 0 to 300; each 100 points is a stage.
     */
    public static short progress;

    // Fixed-point scale (<< 10) from progress to screen width
    public static int pipeFillScale;

    public static int patrolMinX;
    public static int patrolMaxX;
    public static byte patrolSpeed;
    public static int waterLineY;
    public static short waveOffset;
    public static boolean waveSkip;
    public static byte missAllowance;
    public static byte[] pipeFrames;
    public static long pipeFrameTime;
    public static long catcherFrameTime;
    public static long tailFrameTime;
    public static boolean headReverse;
    public static boolean pufferForward;
    public static long seaweedTime;
    public static byte wheelDelay;
    public static int launchPressure;
    public static int pressureDecay;
    public static int splashX;
    public static int splashTimer;
    public static int explosionX;
    public static int explosionY;
    public static int explosionTimer;

    public static boolean swapActive;
    public static short  swapTicks;
    public static int    swapStopX;
    public static Sprite2 outgoingSprite;

    public static long fpsTime;
    public static int frameCounter;
    public static String fpsText = "";

    public static Image sharkHeadImage;
    public static Image sharkBodyImage;
    public static Image sharkTailImage;
    public static Image dolphinImage;
    public static Image pufferImage;

    public static Image poleImage;

    public static Image bgTopImage;
    public static Image bgBottomImage;

    public static Image mountainImage;

    public static Image postImage;

    public static Image wavesImage;
    public static Image waterImage;

    public static Image pipeEndImage;

    public static Image pipeWaterImage;
    public static Image crystalImage;
    public static Image splashImage;
    public static Image explosionImage;

    public static Image fishFeedImage;
    public static Image floorImage;
    public static Image rockEndImage;
    public static Image rockCornerImage;
    public static Image rockUpImage;
    public static Image seaweedImage;

    public static Image skyCloudImage;
    public static Image wheelHolderImage;
    public static Image wheelImage;

    public static Sprite2 headSprite;

    public static Sprite2 sharkTailSprite;

    public static Sprite2 dolphinSprite;

    public static Sprite2 pufferSprite;

    public static Sprite2 currentSprite;

    public static Sprite2 fishFeedSprite;

    public static Sprite2 seaweedSprite;
    public static Sprite2 wheelSprite;
    public static Sprite2 pipeWaterSprite;
    public static Sprite2  mountainSprite;
    public static byte       progressPercent;
    public static byte       sharkStage;

    public boolean loadSharkLevel() {
        pelletTable = new short[12][4];
        pelletActive = new boolean[12];
        Sprite2.canvas.loadProgress += 10;

        if (pelletTable == null) {
            return false;
        }

        if (pelletActive == null) {
            return false;
        }
        Sprite2.canvas.loadProgress += 10;

        wavesImage = Sprite2.loadImage("/ocean2/sharkWaves.png");

        waterImage = Sprite2.loadImage("/ocean2/sharkWater.png");

        Sprite2.canvas.loadProgress += 10;
        sharkHeadImage = Sprite2.loadImage("/ocean2/sharkSharkHead.png");

        sharkBodyImage = Sprite2.loadImage("/ocean2/sharkSharkBody.png");

        sharkTailImage = Sprite2.loadImage("/ocean2/sharkSharkTail.png");

        pufferImage = Sprite2.loadImage("/ocean2/sharkPufferfish.png");

        dolphinImage = Sprite2.loadImage("/ocean2/sharkDolphin.png");

        fishFeedImage = Sprite2.loadImage("/ocean2/sharkFishFeed.png");

        Sprite2.canvas.loadProgress += 10;
        arrowImage = Sprite2.loadImage("/ocean2/sharkPipe.png");
        pipeEndImage = Sprite2.loadImage("/ocean2/sharkPipeEnd.png");
        pipeWaterImage = Sprite2.loadImage("/ocean2/sharkPipeWater.png");

        crystalImage = Sprite2.loadImage("/ocean2/sharkCrystal.png");

        bgTopImage = Sprite2.loadImage("/ocean2/sharkBgTop.png");
        bgBottomImage = Sprite2.loadImage("/ocean2/sharkBgBottom.png");

        mountainImage = Sprite2.loadImage("/ocean2/sharkMountain.png");
        barrelImage = Sprite2.loadImage("/ocean2/sharkBarrel.png");
        postImage = Sprite2.loadImage("/ocean2/sharkPost.png");

        Sprite2.canvas.loadProgress += 10;
        explosionImage = Sprite2.loadImage("/ocean2/sharkExplosion.png");
        splashImage = Sprite2.loadImage("/ocean2/sharkSplash.png");

        floorImage = Sprite2.loadImage("/ocean2/sharkRockFloor.png");
        rockEndImage = Sprite2.loadImage("/ocean2/sharkRockEnd.png");
        rockCornerImage = Sprite2.loadImage("/ocean2/sharkRockBottomRight.png");
        rockUpImage = Sprite2.loadImage("/ocean2/sharkRockUp.png");

        wheelHolderImage = Sprite2.loadImage("/ocean2/sharkWheelHolder.png");
        seaweedImage = Sprite2.loadImage("/ocean2/sharkSeaweed.png");

        wheelImage = Sprite2.loadImage("/ocean2/sharkWheel.png");

        skyCloudImage = Sprite2.loadImage("/ocean2/sharkCloud.png");
        Sprite2.canvas.loadProgress += 10;
        poleImage = Sprite2.loadImage("/ocean2/sharkPole.png");

        sharkStage = 0;
        progress = 0;

        patrolSpeed = 1;
        // For a width of 240: 245760 / 300 = 819. At progress 300 the pipe fill is 300*819 >> 10 =
        // 239 px.
        pipeFillScale = Sprite2.canvas.getWidth() << 10;
        pipeFillScale = pipeFillScale / 300;

        globalCounter = 10;
        // This sets waterLineY and poolDepth from rockEndImage and
        // rockUpImage. It must follow their loading and come before every sprite placed at
        // waterLineY.
        layoutWater();
        Sprite2.canvas.loadProgress += 10;

        waveOffset = 0;
        // Misses are absorbed until this counts down to 0. The next miss costs one progress point
        // and resets it to 6, so every seventh miss drops progress by one.
        missAllowance = 6;
        // Negative x values stand for "nothing shown" for the splash and the explosion. updateShark
        // puts them back here when their timers run out.
        splashX = -10;
        explosionX = -15;
        explosionY = 0;

        splashTimer = 0;
        explosionTimer = 0;
        swapActive = false;
        swapTicks = 0;
        swapStopX = 0;
        // The head has 5 frames. Head and tail offsets are set around the body, whose image
        // drawScene centres on the head's x.
        headSprite = new Sprite2(sharkHeadImage, sharkHeadImage.getWidth() / 5, sharkHeadImage.getHeight());
        headSprite.x = Sprite2.canvas.getWidth() >> 1;
        headSprite.y = waterLineY;
        headSprite.refX = headSprite.frameWidth + (sharkBodyImage.getWidth() >> 1);
        headSprite.refY = headSprite.height >> 1;

        Sprite2.canvas.loadProgress += 10;
        sharkTailSprite = new Sprite2(sharkTailImage, sharkTailImage.getWidth() >> 2, sharkTailImage.getHeight());
        sharkTailSprite.x = Sprite2.canvas.getWidth() >> 1;
        sharkTailSprite.y = waterLineY;
        sharkTailSprite.refX = -(sharkBodyImage.getWidth() >> 1);
        sharkTailSprite.refY = sharkTailSprite.height >> 1;

        dolphinSprite = new Sprite2(dolphinImage, dolphinImage.getWidth() / 5, dolphinImage.getHeight());
        dolphinSprite.x = Sprite2.canvas.getWidth() >> 1;
        dolphinSprite.y = waterLineY;
        dolphinSprite.refX = dolphinSprite.frameWidth >> 1;
        dolphinSprite.refY = dolphinSprite.height >> 1;

        pufferSprite = new Sprite2(pufferImage, pufferImage.getWidth() / 6, pufferImage.getHeight());
        pufferSprite.x = Sprite2.canvas.getWidth() >> 1;
        pufferSprite.y = waterLineY;
        pufferSprite.refX = pufferSprite.frameWidth >> 1;
        pufferSprite.refY = pufferSprite.height >> 1;

        Sprite2.canvas.loadProgress += 10;
        // sharkStage is 0 here, so the dolphin always starts.
        if (sharkStage == 0) {
            currentSprite = dolphinSprite;

        } else if (sharkStage == 1) {
            currentSprite = headSprite;

        } else if (sharkStage == 2) {
            currentSprite = pufferSprite;

        }

        fishFeedSprite = new Sprite2(fishFeedImage, fishFeedImage.getWidth() / 3, fishFeedImage.getHeight());
        fishFeedSprite.refX = fishFeedSprite.frameWidth >> 1;
        fishFeedSprite.refY = fishFeedSprite.height >> 1;

        seaweedSprite = new Sprite2(seaweedImage, seaweedImage.getWidth() / 6, seaweedImage.getHeight());
        seaweedSprite.x = wheelHolderImage.getWidth() + rockCornerImage.getWidth();
        seaweedSprite.y = waterLineY + poolDepth + floorImage.getHeight();
        seaweedSprite.refY = seaweedImage.getHeight();

        wheelSprite = new Sprite2(wheelImage, wheelImage.getWidth() / 3, wheelImage.getHeight());

        wheelSprite.x = wheelHolderImage.getWidth() >> 1;
        wheelSprite.y = (waterLineY + (wheelHolderImage.getHeight() >> 1));
        wheelSprite.refX = wheelSprite.frameWidth >> 1;
        wheelSprite.refY = wheelImage.getHeight() >> 1;
        Sprite2.canvas.loadProgress += 10;

        mountainSprite = new Sprite2(mountainImage);
        mountainSprite.transform = 2;
        mountainSprite.x = 0;
        mountainSprite.y = bgTopImage.getHeight();

        pipeWaterSprite = new Sprite2(pipeWaterImage, pipeWaterImage.getWidth() / 11, pipeWaterImage.getHeight());

        pipeWaterSprite.refX = pipeWaterSprite.frameWidth;
        pipeWaterSprite.refY = pipeWaterSprite.frameHeight >> 1;
        globalFlag = true;
        // These are the patrol bounds for the catcher's centre: right of the cliff plus half the
        // fence, and inside the right edge.
        patrolMinX = wheelHolderImage.getWidth() + (rockCornerImage.getWidth() >> 1) + (currentSprite.frameWidth >> 1);
        patrolMaxX = Sprite2.canvas.getWidth() - (currentSprite.frameWidth >> 1);
        // This needs pipeWaterSprite, which is built above.
        initPipeFrames();
        showFishTips();
        if (Sprite2.canvas.showFps) {
            fpsTime = System.currentTimeMillis();
        }

        return true;
    }

    public final void updateShark() {

        super.tick();

        if (Sprite2.canvas.showFps) {
            long now = System.currentTimeMillis();
            if (now > fpsTime + 3000) {

                // The window is over 3000 ms, so the divisor is never zero. For example, 45 frames
                // in 3000 ms is 15. frameCounter is counted in drawScene.
                int fps = (int)(frameCounter * 1000 / (System.currentTimeMillis() - fpsTime));

                String text = Integer.toString(fps);
                fpsText = text;
                fpsTime = System.currentTimeMillis();
                frameCounter = 0;

            }

        }

        // Swap animation between the outgoing and the incoming catcher
        if (swapActive) {
            // Both catchers move 3 px per tick until the incoming one passes swapStopX. The
            // return skips all spawning, scoring and stage logic during the swap.
            currentSprite.x -= 3;
            outgoingSprite.x += 3;
            swapTicks++;

            if (currentSprite.x < swapStopX) {
                swapActive = false;

            }
            return;

        }
        if (super.completed) {
            return;

        } else if (Sprite2.canvas.keyFire == 1) {
            // Held input raises launchPressure by one each tick. Without input it falls by one every
            // fourth tick. It stays within 0..10.
            launchPressure++;

        } else {
            pressureDecay++;
            if (pressureDecay > 3) {
                pressureDecay = 0;
                launchPressure--;
                if (launchPressure < 0) {
                    launchPressure = 0;

                }
            }
        }

        if (launchPressure > 10) {
            launchPressure = 10;

        }
        if (globalCounter == 0) {
            // This sets the number of ticks between spawns. launchPressure 0 gives 2 (a pellet every
            // third tick), 6 gives 1, and 7 and above give 0 (every tick). With all 12 slots busy,
            // nothing spawns on that spawn tick.
            globalCounter = (10 - launchPressure) >> 2;
            int freeSlot = -1;

            int slot = 0;
            while (slot < pelletActive.length) {
                if (pelletActive[slot]) {
                    slot++;
                } else {

                    freeSlot = slot;
                    break;

                }
            }
            if (freeSlot != -1) {
                int startX = wheelSprite.frameWidth >> 1;
                pelletTable[freeSlot][0] = (short) startX;

                int startY = waterLineY + (wheelSprite.frameHeight >> 3);
                pelletTable[freeSlot][1] = (short) startY;

                int speedX = launchPressure + 1;
                pelletTable[freeSlot][2] = (short) speedX;

                // nextInt() % 2 is -1, 0 or 1, so launch speed runs from about -10 at rest to
                // about -20 at launchPressure 10. speedX runs from 1 to 11.
                int speedY = -10 - launchPressure + Sprite2.canvas.random.nextInt() % 2;
                pelletTable[freeSlot][3] = (short) speedY;

                pelletActive[freeSlot] = true;
            }

        } else if (globalCounter > 0) {
            globalCounter--;

        }

        // This is the percent of the 300-point level; for example, progress 150 gives 50.
        progressPercent = (byte) (progress * 100 / 300);

        int spriteY = currentSprite.y;
        int catchY = currentSprite.frameHeight >> 1;
        // This is the catcher's top less 2 px, taking y as its vertical centre.
        catchY = spriteY - catchY - 2;

        int index = 0;
        while (index < pelletTable.length) {
            if (pelletActive[index]) {

                // Gravity of 2 per tick is applied before the move.
                pelletTable[index][3] += 2;

                pelletTable[index][0] += pelletTable[index][2];

                pelletTable[index][1] += pelletTable[index][3];

                // A pellet lands once it is below both the water line and the catcher's top edge.
                // This branch does not advance index. The next pass sees the cleared flag and
                // moves on through the else branch below, after this pellet's x has been used for
                // scoring.
                if (!(pelletTable[index][1] > waterLineY) || !(pelletTable[index][1] > catchY)) {

                    index++;

                } else {
                    pelletActive[index] = false;

                    boolean caught = false;

                    // In stage 1 the catch span covers head and body, from x - halfBody -
                    // headFrame to x + halfBody. For example, x 120, body 40 and head frame 20
                    // give 80..140.
                    if (sharkStage == 1) {
                        int bodyRight = headSprite.x;
                        int halfBody = sharkBodyImage.getWidth() >> 1;
                        bodyRight += halfBody;

                        int bodyWidth = headSprite.frameWidth;
                        int fullBody = sharkBodyImage.getWidth();
                        bodyWidth += fullBody;
                        if (pelletTable[index][0] > bodyRight - bodyWidth && pelletTable[index][0] < bodyRight) {

                            caught = true;
                        }

                    } else if (sharkStage == 2) {
                        // In stage 2 the mirrored catcher drawn in drawScene also catches. For
                        // example, patrolMinX 50, patrolMaxX 220 and x 80 give 190.
                        int mirrorX = patrolMaxX - (currentSprite.x - patrolMinX);

                        int halfWidth = currentSprite.frameWidth >> 1;
                        if (mirrorX + halfWidth > pelletTable[index][0]) {

                            if (mirrorX - halfWidth < pelletTable[index][0]) {
                                caught = true;

                            }
                        }
                    }
                    // The visible catcher always counts, whatever the stage.
                    if (caught || (currentSprite.x + (currentSprite.frameWidth >> 1) > pelletTable[index][0]
                            && currentSprite.x - (currentSprite.frameWidth >> 1) < pelletTable[index][0])) {

                        progress++;

                        explosionX = pelletTable[index][0];

                        // nextInt() % 4 adds -3..3 px of jitter. The explosion stays for two
                        // ticks, as does a splash.
                        explosionY = waterLineY + Sprite2.canvas.random.nextInt() % 4;

                        explosionTimer = 2;

                    } else {
                        if (missAllowance > 0) {
                            missAllowance--;

                        } else {
                            progress--;

                            missAllowance = 6;
                        }

                        int splashLimit = wheelHolderImage.getWidth();
                        int halfRockEnd = rockEndImage.getWidth() >> 1;
                        splashLimit += halfRockEnd;
                        // A splash only appears when the pellet lands right of the left rock.
                        if (pelletTable[index][0] > splashLimit) {

                            splashX = pelletTable[index][0];

                        }
                        splashTimer = 2;

                    }
                    // Progress never falls below the start of the current stage (0, 100 or 200),
                    // so a stage once reached is kept.
                    if (progress < 100 * sharkStage) {
                        progress = (short) (100 * sharkStage);

                    }
                }
            } else {
                index++;

            }
        }

        if (splashTimer == 0) {

            splashX = -10;

        } else {

            splashTimer--;
        }
        if (explosionTimer == 0) {
            explosionX = -15;

        } else {
            explosionTimer--;

        }
        // progress*100/300 reaches 100 at progress 300, which ends the level. This branch is
        // tested first, so advanceStage only runs once progress passes 100 or 200.
        if (progressPercent >= 100) {
            progress = 300;

            super.completed = true;

        } else if (progress > 100 * (sharkStage + 1)) {

            advanceStage();
        }
        // The catcher's centre patrols between patrolMinX and patrolMaxX at patrolSpeed px per tick:
        // 1, 2, then 3 by stage.
        if (globalFlag) {
            currentSprite.x += patrolSpeed;

        } else {
            currentSprite.x -= patrolSpeed;

        }
        int spriteX = currentSprite.x;
        int halfSprite = currentSprite.frameWidth >> 1;
        int rightEdge = spriteX + halfSprite;
        if (rightEdge >= patrolMaxX) {
            globalFlag = false;

        } else {
            spriteX = currentSprite.x;
            halfSprite = currentSprite.frameWidth >> 1;
            spriteX -= halfSprite;
            if (spriteX <= patrolMinX) {
                globalFlag = true;

            }
        }
        long now = System.currentTimeMillis();
        // The frame delay per stage is 150 ms for the dolphin, 500 ms for the shark and 400 ms for
        // the puffer.
        if (now > catcherFrameTime) {
            if (sharkStage == 2) {
                catcherFrameTime = System.currentTimeMillis() + 400;

            } else if (sharkStage == 0) {
                catcherFrameTime = System.currentTimeMillis() + 150;

            } else if (sharkStage == 1) {
                catcherFrameTime = System.currentTimeMillis() + 500;

            }
            if (sharkStage == 1) {

                sharkTailSprite.nextFrame();

                if (!headReverse) {
                    currentSprite.frame++;
                    if (currentSprite.frame > currentSprite.lastFrame) {
                        currentSprite.frame = currentSprite.lastFrame;

                        headReverse = true;

                    }

                } else {
                    currentSprite.frame--;

                    if (currentSprite.frame < 0) {
                        currentSprite.frame = 0;

                        headReverse = false;

                    }
                }

            } else if (sharkStage == 2) {
                // The puffer plays forward then back, holding 500 ms extra at each end.
                if (pufferForward) {
                    currentSprite.nextFrame();

                    if (currentSprite.frame == currentSprite.lastFrame) {
                        pufferForward = false;
                        catcherFrameTime += 500L;
                    }

                } else {
                    currentSprite.frame--;
                    if (currentSprite.frame < 0) {
                        currentSprite.frame = 0;
                        pufferForward = true;
                        catcherFrameTime += 500L;
                    }

                }
            } else {
                currentSprite.nextFrame();

            }
        }
        if (sharkStage == 1) {
            now = System.currentTimeMillis();
            if (now > tailFrameTime) {
                // The tail has its own 300 ms timer as well as stepping with the head above.
                sharkTailSprite.nextFrame();
                tailFrameTime = System.currentTimeMillis() + 300;

            }
        }
        if (wheelDelay > 0) {
            wheelDelay--;

        } else {

            wheelSprite.nextFrame();

            // The wheel turns faster as launchPressure rises, using the same delay formula as pellet
            // spawning.
            wheelDelay = (byte) ((10 - launchPressure) >> 2);

        }
        // Waves scroll one pixel every second tick
        if (waveSkip) {
            waveOffset++;
            if (waveOffset > Sprite2.canvas.getWidth()) {
                waveOffset = 0;

            }
            waveSkip = false;

        } else {
            waveSkip = true;

        }

        now = System.currentTimeMillis();
        if (now > seaweedTime) {
            seaweedTime = System.currentTimeMillis() + 700;

            seaweedSprite.nextFrame();

        }
        index = 0;
        now = System.currentTimeMillis();
        // All columns step together and wrap at lastFrame, so the difference between neighbours is
        // kept and they stay unequal, as initPipeFrames set them.
        if (now > pipeFrameTime) {
            while (index < pipeFrames.length) {
                pipeFrames[index]++;

                if (pipeFrames[index] > pipeWaterSprite.lastFrame) {
                    pipeFrames[index] = 0;

                }
                index++;
            }
            pipeFrameTime = System.currentTimeMillis() + 300;

        }
        now = System.currentTimeMillis();
        if (now > cloudTime) {
            cloudX--;
            // The cloud restarts just past the right edge once it is fully off the left; it moves
            // one step per 400 ms.
            if (cloudX < -skyCloudImage.getWidth()) {
                cloudX = (short)(Sprite2.canvas.getWidth() + 1);
            }
            cloudTime = System.currentTimeMillis() + 400;
        }
    }

    /**
     * Only mode 9 runs this level's update; any other mode goes to tickUpToRange.
     */
    public void tickUpToFish() {
        if (mode != 9) {
            tickUpToRange();
            return;
        }
        updateShark();
    }

    public final void drawScene(Graphics graphics) {
        int screenWidth = Sprite2.canvas.getWidth();
        int screenHeight = Sprite2.canvas.getHeight();

        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        for (int x = 0; x < Sprite2.canvas.getWidth(); x += bgTopImage.getWidth()) {
            graphics.drawImage(bgTopImage, x, 0, 0);
        }

        mountainSprite.draw(graphics);

        graphics.drawImage(mountainImage, mountainImage.getWidth(), bgTopImage.getHeight(), 0);
        int bottomY = bgTopImage.getHeight() + mountainImage.getHeight();
        for (int x = 0; x < Sprite2.canvas.getWidth(); x += bgBottomImage.getWidth()) {
            graphics.drawImage(bgBottomImage, x, bottomY, 0);
        }

        graphics.drawImage(skyCloudImage, cloudX, mountainSprite.y, 4 | 32);
        graphics.drawImage(wavesImage, wheelHolderImage.getWidth(), waterLineY, 4 | 16);

        if (currentSprite != null) {

            for (int dy = 0; dy < poolDepth + poleImage.getHeight(); dy += poleImage.getHeight()) {
                graphics.drawImage(poleImage, currentSprite.x, currentSprite.y + dy, 8 | 16);
            }

            if (!swapActive) {
                currentSprite.draw(graphics);

                if (sharkStage == 1) {
                    graphics.drawImage(sharkBodyImage, headSprite.x, headSprite.y, 1 | 2);
                    // sharkTailSprite is moved onto the head each time before it is drawn.
                    sharkTailSprite.x = headSprite.x;

                    sharkTailSprite.y = headSprite.y;

                    sharkTailSprite.draw(graphics);

                }
                // The third stage draws a mirrored second catcher
                if (sharkStage == 2) {
                    // x and frame are restored afterwards so updateShark keeps working on the real
                    // catcher. The mirror also plays the frames in reverse.
                    int savedX = currentSprite.x;
                    int savedFrame = currentSprite.frame;

                    currentSprite.x = patrolMaxX - (savedX - patrolMinX);
                    currentSprite.setFrame(currentSprite.lastFrame - savedFrame);
                    for (int dy = 0; dy < poolDepth + poleImage.getHeight(); dy += poleImage.getHeight()) {
                        graphics.drawImage(poleImage, currentSprite.x, currentSprite.y + dy, 8 | 16);
                    }

                    currentSprite.draw(graphics);
                    currentSprite.setFrame(savedFrame);
                    currentSprite.x = savedX;

                }

            } else {
                currentSprite.draw(graphics);

                outgoingSprite.draw(graphics);

                for (int dy = 0; dy < poolDepth + poleImage.getHeight(); dy += poleImage.getHeight()) {
                    graphics.drawImage(poleImage, outgoingSprite.x, outgoingSprite.y + dy, 8 | 16);
                }
                if (outgoingSprite == headSprite) {
                    graphics.drawImage(sharkBodyImage, outgoingSprite.x, outgoingSprite.y, 1 | 2);
                    sharkTailSprite.x = outgoingSprite.x;

                    sharkTailSprite.y = outgoingSprite.y;

                    sharkTailSprite.draw(graphics);

                } else if (currentSprite == headSprite) {
                    graphics.drawImage(sharkBodyImage, currentSprite.x, currentSprite.y, 1 | 2);
                    sharkTailSprite.x = currentSprite.x;

                    sharkTailSprite.y = currentSprite.y;

                    sharkTailSprite.draw(graphics);

                }
            }
        }
        // Clip to the water strip right of the left cliff so the scrolling wave copies stay inside
        // it.
        graphics.setClip(wheelHolderImage.getWidth(), waterLineY - (wavesImage.getHeight() >> 1),
                Sprite2.canvas.getWidth() - wheelHolderImage.getWidth(), poolDepth);

        graphics.drawImage(wavesImage, wheelHolderImage.getWidth() + waveOffset, waterLineY, 4 | 16);
        if (waveOffset != 0) {
            // A second copy one image width to the left fills the gap the offset opens.
            graphics.drawImage(wavesImage, wheelHolderImage.getWidth() + waveOffset - wavesImage.getWidth(), waterLineY, 4 | 16);

        }

        graphics.setClip(0, 0, Sprite2.canvas.getWidth(), Sprite2.canvas.getHeight());
        for (int dy = 0; dy < poolDepth; dy += waterImage.getHeight()) {
            for (int dx = 0; dx < Sprite2.canvas.getWidth(); dx += waterImage.getWidth()) {
                graphics.drawImage(waterImage, wheelHolderImage.getWidth() + dx, waterLineY + wavesImage.getHeight() + dy, 0);
            }
        }

        wheelSprite.draw(graphics);

        short floorY = (short) (waterLineY + poolDepth + floorImage.getHeight());
        for (int y = waterLineY + wheelHolderImage.getHeight(); y < floorY; y += postImage.getHeight()) {
            graphics.drawImage(postImage, 0, y, 0);
        }

        graphics.drawImage(barrelImage, 0, floorY, 4 | 32);

        graphics.drawImage(wheelHolderImage, 0, waterLineY, 0);

        for (int row = 0; row < 1; row++) {
            graphics.drawImage(rockUpImage, wheelHolderImage.getWidth(),
                    waterLineY + rockEndImage.getHeight() + row * rockUpImage.getHeight(), 0);
        }

        graphics.drawImage(rockCornerImage, wheelHolderImage.getWidth(), waterLineY + poolDepth, 0);

        graphics.drawImage(rockEndImage, wheelHolderImage.getWidth(), waterLineY, 0);

        // The floor starts after the cliff, the fence and one seaweed frame.
        for (int x = wheelHolderImage.getWidth() + rockCornerImage.getWidth() + seaweedSprite.frameWidth;
             x < Sprite2.canvas.getWidth(); x += floorImage.getWidth()) {
            graphics.drawImage(floorImage, x, waterLineY + poolDepth, 0);
        }

        seaweedSprite.draw(graphics);

        // The pipe is tiled leftwards from the pipe end until past x 0, so the leftmost tile may
        // be cut off.
        for (int x = Sprite2.canvas.getWidth() - pipeEndImage.getWidth() - arrowImage.getWidth();
             x > -arrowImage.getWidth(); x -= arrowImage.getWidth()) {
            graphics.drawImage(arrowImage, x, waterLineY + poolDepth + floorImage.getHeight(), 0);
        }

        // Pipe fill level shows the progress
        int fillWidth = progress * pipeFillScale >> 10;
        int pipeCenterY = waterLineY + poolDepth + floorImage.getHeight() + (arrowImage.getHeight() >> 1);

        graphics.setClip(0, waterLineY + poolDepth + floorImage.getHeight(), fillWidth,
                waterLineY + poolDepth + floorImage.getHeight() + arrowImage.getHeight());
        pipeWaterSprite.y = pipeCenterY;

        int column = 0;
        // Drawing one column beyond fillWidth fills the partly clipped column. The loop is also
        // bounded by the length of pipeFrames.
        for (int x = 0; x < fillWidth + pipeWaterSprite.frameWidth && column < pipeFrames.length;
             x += pipeWaterSprite.frameWidth, column++) {
            pipeWaterSprite.x = x;
            pipeWaterSprite.setFrame(pipeFrames[column]);
            pipeWaterSprite.draw(graphics);
        }

        graphics.setClip(0, 0, Sprite2.canvas.getWidth(), Sprite2.canvas.getHeight());

        graphics.drawImage(crystalImage, fillWidth, pipeCenterY, 1 | 2);

        graphics.drawImage(pipeEndImage, Sprite2.canvas.getWidth() - pipeEndImage.getWidth(), pipeCenterY, 2 | 4);

        if (!swapActive) {
            for (int pellet = 0; pellet < pelletTable.length; pellet++) {
                if (pelletActive[pellet]) {

                    // The frame follows vertical speed: rising fast (-4 or less) gives 0, near the
                    // top gives 1, and falling (over 2) gives 2.
                    if (pelletTable[pellet][3] > 2) {
                        fishFeedSprite.setFrame(2);

                    } else if (pelletTable[pellet][3] > -4) {
                        fishFeedSprite.setFrame(1);

                    } else {
                        fishFeedSprite.setFrame(0);

                    }
                    fishFeedSprite.x = pelletTable[pellet][0];

                    fishFeedSprite.y = pelletTable[pellet][1];

                    fishFeedSprite.draw(graphics);

                }
            }
            // Both are drawn every frame; the negative x values set in updateShark mean none.
            graphics.drawImage(splashImage, splashX, waterLineY + splashImage.getHeight(), 1 | 16);

            graphics.drawImage(explosionImage, explosionX, explosionY, 1 | 16);

        }

        if (super.completed) {
            drawResult(graphics, true);

        }
        super.paint(graphics);

        if (Sprite2.canvas.showFps) {
            graphics.setColor(0xffffff);
            graphics.drawString(fpsText, 2, 2, 4 | 16);
            frameCounter++;

        }
    }

    /**
     * Only mode 9 draws this level; any other mode goes to paintUpToRange.
     */
    public void paintUpToFish(Graphics graphics) {
        if (mode != 9) {
            paintUpToRange(graphics);
            return;
        }
        drawScene(graphics);

    }

    public static void advanceStage() {
        // Past the third stage only the counter changes.
        sharkStage++;

        if (sharkStage > 2) {

            return;

        }
        swapActive = true;

        // patrolMaxX and patrolMinX still hold the outgoing catcher's bounds here; they are
        // recomputed below. Entering stage 1, the slide stops at the middle of that range.
        // Entering stage 2, it stops at the outgoing catcher's x.
        swapStopX = sharkStage + 1;
        if (swapStopX == 2) {
            swapStopX = patrolMaxX - ((patrolMaxX - patrolMinX) >> 1);

        } else {
            swapStopX = currentSprite.x;

        }
        // The outgoing catcher is kept so updateShark can slide it right while the new one, placed
        // just past the right edge below, slides left.
        outgoingSprite = currentSprite;

        if (sharkStage == 1) {
            currentSprite = headSprite;

            patrolSpeed = 2;

        } else if (sharkStage == 2) {
            currentSprite = pufferSprite;

            patrolSpeed = 3;

            // The last stage absorbs 18 misses before its first penalty; after that, penalties
            // come every seventh miss again.
            missAllowance = 18;
        }

        currentSprite.x = Sprite2.canvas.getWidth() + (currentSprite.frameWidth >> 1);

        pipeFillScale = Sprite2.canvas.getWidth() << 10;
        pipeFillScale = pipeFillScale / 300;

        // The shark's bounds also cover body and tail. For example, head frame 30, body 40 and
        // tail frame 20 give a half span of 45.
        int extraWidth = 0;
        if (sharkStage == 1) {
            extraWidth = sharkBodyImage.getWidth() + sharkTailSprite.frameWidth;

        }

        patrolMinX = wheelHolderImage.getWidth() + (rockCornerImage.getWidth() >> 1) + ((currentSprite.frameWidth + extraWidth) >> 1);
        patrolMaxX = Sprite2.canvas.getWidth() - ((currentSprite.frameWidth + extraWidth) >> 1);

        layoutWater();

    }

    /**
     * The water line sits at half the screen height, and the depth is one rockUp tile plus
     * rockEnd. For example, height 320 with images of 40 and 16 gives 160 and 56. The method
     * returns true when neither value changed; advanceStage ignores the result.
     */
    public static boolean layoutWater() {

        int oldWaterY = waterLineY;

        int oldWaterDepth = poolDepth;
        int halfHeight = Sprite2.canvas.getHeight() >> 1;
        waterLineY = halfHeight;
        int rockEndHeight = rockEndImage.getHeight();
        byte rockUpCount = 1;
        int rockUpHeight = rockUpImage.getHeight();
        int waterDepth = rockUpCount * rockUpHeight + rockEndHeight;

        poolDepth = waterDepth;

        if (oldWaterY == waterLineY) {
            if (oldWaterDepth == poolDepth) {

                return true;
            }
        }

        return false;
    }

    // Random start frames for the pipe water, no two neighbours alike
    public static void initPipeFrames() {
        int previousFrame = 0;

        int randomValue;

        byte frame;
        // There is one entry per pipe-water column, plus one for a partial last column. For
        // example, width 240 with 16 px frames gives 16.
        pipeFrames = new byte[Sprite2.canvas.getWidth() / pipeWaterSprite.frameWidth + 1];

        for (int column = 0;
             column < pipeFrames.length; column++) {

            randomValue = Sprite2.canvas.random.nextInt();

            frame = (byte) Math.abs(randomValue % (pipeWaterSprite.lastFrame + 1));

            // This needs pipeWaterSprite.lastFrame of at least 1, because with a single frame every
            // pick equals previousFrame and the loop does not end. previousFrame starts at 0, so
            // the first column never gets frame 0.
            while (frame == previousFrame) {

                randomValue = Sprite2.canvas.random.nextInt();

                frame = (byte) Math.abs(randomValue % (pipeWaterSprite.lastFrame + 1));

            }

            int chosen = frame;
            pipeFrames[column] = frame;

            previousFrame = chosen;

        }
    }

 public int hintIndex;
 public static byte[] itemKinds;
 public static int[][] itemPos;
 public static byte[] leftRecipe;
 public static byte[] rightRecipe;
 public static byte slotCount;
 public static byte heldItem;
 public static byte dropDrift;
 public static long spawnTime;
 public static long iconTime;
 public static byte beltSpeed;
 public static long grabReadyTime;
 public static byte cutCooldown;
 public static int ropeMin;
 public static int ropeMax;
 public static int ropeLength;
 public static byte swingAngle;
 public static byte swingMax;
 public static byte swingMin;
 public static short decayDelay;
 public static boolean ropeCut;
 public static long swordTime;
 public static int swordStopX;
 public static boolean swordEntering;
 public static boolean swordFromLeft;
 public static boolean swordWarning;
 public static byte swordStep;
 public static int leftCauldronX;
 public static int leftCauldronY;
 public static int rightCauldronX;
 public static int rightCauldronY;
 public static boolean leftLidOpen;
 public static boolean rightLidOpen;
 public static long lidTime;
 public static long breakTime;
 public static boolean breakShown;
 public static Image bgTileImage;
 public static Image cauldronImage;
 public static Image cauldronStandImage;
 public static Image spriteB;
 public static Image exclamationImage;
 public static Image grabberImage;
 public static Image ingredientsImage;
 public static Image ingredientIconImage;
 public static Image lidUpImage;
 public static Image lidClosedImage;
 public static Image foregroundImage;
 public static Image windowImage;
 public static Image buttressImage;
 public static Image breakageImage;
 public static byte recipeStep;
 public static Sprite2 ingredientSprite;
 public static Sprite2 grabberSprite;
 public static Sprite2 swordSprite;
 public static Sprite2 breakageSprite;
 public static Sprite2 iconSprite;
 public static int globalIntA;
 public static int globalRowB;
 public int extraCounter;
 public int extraOffset;
 public static byte fallSpeed;
 public static int cauldronY;

 /**
  * Key 8 confirms the dialog. Option 0 goes to state 1, option 1 to state 2, and any other option
  * closes the dialog.
  */
 public final void confirmFishAction(int key) {
  if (key == Canvas.FIRE) {
   switch (menuIndex) {
    case 0: {
     setState(1);
     return;
    }
    case 1: {
     setState(2);
     return;
    }
    default:
     super.message = null;
     break;
   }
  }
 }

 // Each level handles its own mode and passes other modes further down the chain.
 public void hintKeyUpToFish(int key) {
  if (mode != 9) {
   hintKeyUpToRange(key);
   return;
  }
  confirmFishAction(key);
 }

 public void showFishTips() {
  super.hints = new String[3];
  super.hints[0] = "Use the fire button to increase the launcher pressure and hit the targets!";
  super.hints[1] = "You have to fill the targets full of fish before time runs out.";
  super.hints[2] = "Try to time your pressure with the target movement and beat the clock!";
  setState(0);
 }

 public void drawGameUpToFish(Graphics graphics) {
  if (mode != 9) {
   drawGameUpToRange(graphics);
   return;
  }
  super.drawGame(graphics);
 }

 public void keyPressedUpToFish(int key) {
  if (mode != 9) {
   keyPressedUpToRange(key);
   return;
  }
  super.keyPressed(key);
 }

 public void startLevelUpToFish() {
  if (mode != 9) {
   startLevelUpToRange();
   return;
  }
  super.startLevel();
 }

 /**
  * Mode 10 routes every dispatch method to this level, and other modes go down the chain. y starts
  * at the full time, 60 per round minute.
  */
 public SubmarineLevel(GameCanvas host, short level, int unused1, int unused2, int unused3, int unused4, int unused5, int unused6, int unused7, int unused8, int unused9, int unused10, int unused11) {
  super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
  mode = 10;
  Sprite2.canvas = host;
  super.levelType = level;
  timerOn = 1;
  timeLimit = 60 * Sprite2.canvas.unit;
  y = timeLimit;
 }

 /**
  * loadProgress grows by 10 at eight points, 80 in all. The order matters: heldItem, the arrays
  * and cauldronY must be set before initIngredients and the swing limits, and the sprites before
  * positionGrabber, which reads swordSprite.
  */
 public final void loadScene() {
  super.startLevel();
  super.prepareLevel();
  canvas.loadProgress += 10;
  bgTileImage = loadImage("/medievil2/potionTile.png");
  cauldronImage = loadImage("/medievil2/potionCauldron.png");
  cauldronStandImage = loadImage("/medievil2/potionCauldronStand.png");
  exclamationImage = loadImage("/medievil2/potionExclamation.png");
  foregroundImage = loadImage("/medievil2/potionForeground.png");
  canvas.loadProgress += 10;
  grabberImage = loadImage("/medievil2/potionGrabber.png");
  ingredientsImage = loadImage("/medievil2/potionIngredients.png");
  spriteB = loadImage("/medievil2/potionSword.png");
  canvas.loadProgress += 10;
  lidUpImage = loadImage("/medievil2/potionCauldronLidUp.png");
  lidClosedImage = loadImage("/medievil2/potionCauldronLidClosed.png");
  breakageImage = loadImage("/medievil2/potionBreakage.png");
  ingredientIconImage = loadImage("/medievil2/potionIngredientIcon.png");
  buttressImage = loadImage("/medievil2/potionButtress.png");
  windowImage = loadImage("/medievil2/potionWindow.png");
  canvas.loadProgress += 10;
  heldItem = -1;
  breakShown = false;
  recipeStep = 0;
  canvas.loadProgress += 10;
  // This is the number of ingredient slots, one per frame width plus a pixel across the screen,
  // from a strip of four frames. For example, width 176 and strip width 60 give 176 / 16 = 11
  // slots.
  slotCount = (byte)(canvas.getWidth() / (ingredientsImage.getWidth() / 4 + 1));
  itemKinds = new byte[slotCount];
  itemPos = new int[itemKinds.length][2];
  leftRecipe = new byte[6];
  rightRecipe = new byte[6];
  canvas.loadProgress += 10;
  spawnTime = System.currentTimeMillis();
  // The belt and cauldron line sit at three quarters of the height, so height 208 gives 156.
  cauldronY = (canvas.getHeight() >> 2) * 3;
  beltSpeed = 1;
  this.initIngredients();
  // Rope length is the belt height minus half an ingredient. While holding, it shortens 2 px per
  // frame to 5/8 of that (ropeMin), and otherwise it extends back to ropeMax. For example,
  // cauldronY 156 and a 20 px strip give 146, shortened to 18 * 5 = 90.
  ropeLength = cauldronY - (ingredientsImage.getHeight() >> 1);
  ropeMin = (ropeLength >> 3) * 5;
  ropeMax = ropeLength;
  swingAngle = 0;
  ropeCut = false;
  canvas.loadProgress += 10;
  // The swing limit is ±30 degrees with an empty grabber and ±40 while holding. toggleGrab
  // recomputes it.
  swingMin = heldItem == -1 ? (byte)-30 : (byte)-40;
  swingMax = heldItem == -1 ? (byte)30 : (byte)40;
  decayDelay = 1;
  grabReadyTime = 0L;
  leftCauldronY = cauldronY + (ingredientsImage.getHeight() >> 1) - cauldronStandImage.getHeight();
  leftCauldronX = 1;
  rightCauldronY = cauldronY + (ingredientsImage.getHeight() >> 1) - cauldronStandImage.getHeight();
  rightCauldronX = canvas.getWidth() - cauldronImage.getWidth() - 1;
  // The lids start opposite and flip together every 3000 ms, so exactly one cauldron is open at a
  // time.
  leftLidOpen = Math.abs(canvas.random.nextInt() % 2) != 0;
  rightLidOpen = leftLidOpen ? false : true;
  // The sword cycle is 7000 ms, and the warning starts 1000 ms before each entry.
  lidTime = System.currentTimeMillis() + 3000L;
  swordTime = System.currentTimeMillis() + 6000L + 1000L;
  swordEntering = false;
  swordWarning = false;
  swordStopX = (canvas.getWidth() >> 3) * 3;
  canvas.loadProgress += 10;
  // The image holds two frames side by side, and toggleGrab steps between them.
  grabberSprite = new Sprite2(grabberImage, grabberImage.getWidth() >> 1, grabberImage.getHeight());
  grabberSprite.refX = (grabberSprite.frameWidth >> 1) - 2;
  grabberSprite.refY = 1;
  swordSprite = new Sprite2(spriteB, spriteB.getWidth(), spriteB.getHeight());
  swordSprite.y = canvas.getHeight() >> 1;
  breakageSprite = new Sprite2(breakageImage, breakageImage.getWidth() / 3, breakageImage.getHeight());
  // There are four ingredient frames. Their reference point is the centre, so itemPos hold
  // item centres.
  ingredientSprite = new Sprite2(ingredientsImage, ingredientsImage.getWidth() / 4, ingredientsImage.getHeight());
  ingredientSprite.refX = ingredientSprite.frameWidth >> 1;
  ingredientSprite.refY = ingredientsImage.getHeight() >> 1;
  iconSprite = new Sprite2(ingredientIconImage, ingredientIconImage.getWidth() >> 3, ingredientIconImage.getHeight());
  iconSprite.refX = iconSprite.frameWidth >> 1;
  iconSprite.refY = iconSprite.frameHeight >> 1;
  iconSprite.x = x - hudImage.getWidth();
  iconSprite.y = refY + (hudHeight >> 1);
  this.positionGrabber();
  this.showCauldronTips();
 }

	public void startLevelUpToPotion() {
		if (mode != 10) {
			this.startLevelUpToFish();
			return;
		}
		this.loadScene();
	}

 public final void updatePotion() {
  super.tick();
  if (super.completed) {
   return;
  }
  // The level ends after six correct ingredients, one per entry of leftRecipe and rightRecipe.
  if (recipeStep >= 6) {
   super.completed = true;
  }
  if (!ropeCut) {
   // Left and right cancel each other out. Boost counts only when neither direction is held.
   if (canvas.keyLeft == 1 && canvas.keyRight == 0) {
    --swingAngle;
    if (swingAngle < swingMin) {
     swingAngle = swingMin;
    }
    this.positionGrabber();
   } else if (canvas.keyRight == 1 && canvas.keyLeft == 0) {
    ++swingAngle;
    if (swingAngle > swingMax) {
     swingAngle = swingMax;
    }
    this.positionGrabber();
   } else if (canvas.upKey == 1) {
    beltSpeed = 2;
   }
   if (canvas.upKey != 1) {
    beltSpeed = 1;
   }
   // grabReadyTime holds a 1000 ms cooldown after each grab or release.
   if (canvas.keyFire == 1 && System.currentTimeMillis() > grabReadyTime) {
    SubmarineLevel.toggleGrab();
   }
  }
  if (System.currentTimeMillis() > grabReadyTime && heldItem == -1) {
   grabberSprite.setFrame(0);
  }
  if (cutCooldown > 0) {
   cutCooldown = (byte)(cutCooldown - 1);
  }
  decayDelay = (short)(decayDelay - 1);
  // With no direction key held, the swing decays one degree toward 0. It steps every fourth frame
  // below 8 degrees, every third below 20 and every second otherwise, so wide swings settle
  // fastest. There is no decay while the rope is cut, or while holding an item at ±40.
  if (swingAngle != 0 && canvas.keyLeft == 0 && canvas.keyRight == 0 && decayDelay < 0 && !ropeCut && (heldItem == -1 || swingAngle > -40 && swingAngle < 40)) {
   if (swingAngle > 0) {
    swingAngle = (byte)(swingAngle - 1);
   } else if (swingAngle < 0) {
    ++swingAngle;
   }
   decayDelay = swingAngle < 8 && swingAngle > -8 ? (short)3 : (swingAngle < 20 && swingAngle > -20 ? (short)2 : (short)1);
   this.positionGrabber();
  }
  if (heldItem > -1 && ropeLength > ropeMin) {
   ropeLength -= 2;
  } else if (heldItem < 0 && ropeLength < ropeMax) {
   ropeLength += 2;
  }
  if (ropeLength > ropeMax) {
   ropeLength = ropeMax;
  }
  if (ropeLength < ropeMin) {
   ropeLength = ropeMin;
  }
  // After a cut the grabber falls 4 px per frame. Once it leaves the bottom of the screen it is
  // reattached at the swing position.
  if (ropeCut) {
   grabberSprite.y += 4;
  }
  if (grabberSprite.y > canvas.getHeight()) {
   ropeCut = false;
   this.positionGrabber();
  }
  // The held item tracks the grabber one ingredient height below it. Other items either fall with
  // the drift set at release, or ride the belt leftward at 1 px per frame (2 with boost).
  for (int i = 0; i < slotCount; ++i) {
   if (heldItem == i) {
    itemPos[i][0] = grabberSprite.x;
    itemPos[i][1] = grabberSprite.y + ingredientsImage.getHeight();
    continue;
   }
   if (itemPos[i][1] < cauldronY) {
    // All falling items share fallSpeed, and it grows once per falling item each frame. toggleGrab
    // resets it to 0 on every grab or release.
    fallSpeed = (byte)(fallSpeed + 1);
    itemPos[i][0] = itemPos[i][0] + dropDrift;
    itemPos[i][1] = itemPos[i][1] + fallSpeed;
   } else {
    itemPos[i][0] = itemPos[i][0] - beltSpeed;
   }
   // An item one pixel above the belt would stop short of it. Pushing it below the belt makes the
   // next check smash it, so only items at exactly cauldronY ride the belt.
   if (itemPos[i][1] < cauldronY && itemPos[i][1] >= cauldronY - 1) {
    itemPos[i][1] = cauldronY + 1;
   }
   // While a splash is still showing, a new smash is ignored, and that item keeps falling.
   if (itemPos[i][1] > cauldronY && !breakShown) {
    SubmarineLevel.showBreakage(i);
   }
   if (!(!SubmarineLevel.isSwordActive() || itemPos[i][1] >= cauldronY || breakShown || itemPos[i][1] <= swordSprite.y || itemPos[i][1] >= swordSprite.y + swordSprite.frameHeight || itemPos[i][0] <= swordSprite.x || itemPos[i][0] >= swordSprite.x + swordSprite.frameWidth)) {
    SubmarineLevel.showBreakage(i);
   }
  }
  // An item spawns every 1300 ms, or every 650 ms with boost. Only the first slot off the left
  // edge is reused, and if none is free nothing spawns this tick.
  if (System.currentTimeMillis() > spawnTime) {
   spawnTime = beltSpeed > 1 ? System.currentTimeMillis() + 650L : System.currentTimeMillis() + 1300L;
   for (int i = 0; i < slotCount; ++i) {
    // A slot is free if it holds -999 or its item has scrolled past the left edge.
    if (itemPos[i][0] >= -ingredientSprite.frameWidth) continue;
    itemKinds[i] = (byte)Math.abs(canvas.random.nextInt() % 4);
    itemPos[i][0] = canvas.getWidth() + (ingredientSprite.frameWidth >> 1);
    itemPos[i][1] = cauldronY;
    break;
   }
  }
  // An ingredient dropped into a cauldron counts only if the lid is open and it is the one asked for.
  if (heldItem == -1) {
   for (int i = 0; i < slotCount; ++i) {
    if (itemPos[i][1] > leftCauldronY - cauldronImage.getHeight() && itemPos[i][1] < leftCauldronY && itemPos[i][0] < leftCauldronX + cauldronImage.getWidth() && itemPos[i][0] > leftCauldronX) {
     if (!leftLidOpen) {
      SubmarineLevel.showBreakage(i);
      break;
     }
     if (leftRecipe[recipeStep] != itemKinds[i]) {
      SubmarineLevel.showBreakage(i);
      break;
     }
     // Moving the item off the left edge frees its slot. Both cauldrons advance the same index,
     // recipeStep.
     itemPos[i][0] = -ingredientsImage.getWidth() - 1;
     recipeStep = (byte)(recipeStep + 1);
    }
    if (itemPos[i][1] > rightCauldronY - cauldronImage.getHeight() && itemPos[i][1] < rightCauldronY && itemPos[i][0] < rightCauldronX + cauldronImage.getWidth() && itemPos[i][0] > rightCauldronX) {
     if (!rightLidOpen) {
      SubmarineLevel.showBreakage(i);
      break;
     }
     if (rightRecipe[recipeStep] != itemKinds[i]) {
      SubmarineLevel.showBreakage(i);
      break;
     }
     itemPos[i][0] = -ingredientsImage.getWidth() - 1;
     recipeStep = (byte)(recipeStep + 1);
    }
   }
  }
  if (System.currentTimeMillis() > lidTime) {
   lidTime = System.currentTimeMillis() + 3000L;
   leftLidOpen = !leftLidOpen;
   rightLidOpen = !rightLidOpen;
  }
  if (System.currentTimeMillis() > swordTime - 1000L && !swordWarning) {
   swordWarning = true;
   swordFromLeft = Math.abs(canvas.random.nextInt() % 2) != 0;
   // The sword's height is random, between its own height and half the screen. This requires half
   // the screen to be taller than the sword.
   swordSprite.y = Math.abs(canvas.random.nextInt() % ((canvas.getHeight() >> 1) - spriteB.getHeight())) + spriteB.getHeight();
  }
  if (System.currentTimeMillis() > swordTime) {
   swordTime = System.currentTimeMillis() + 6000L + 1000L;
   swordEntering = true;
   swordWarning = false;
   swordStep = 2;
   if (swordFromLeft) {
    swordSprite.refX = spriteB.getWidth();
    swordSprite.x = 0;
    swordSprite.transform = 2;
   } else {
    swordSprite.refX = 0;
    swordSprite.x = canvas.getWidth();
    swordSprite.transform = 0;
   }
  }
  // From the left, the sword moves in at 2 px per frame to 3/8 of the width. From the right, it
  // moves in at 2 px per frame to 5/8. Either way, it then leaves at 4 px per frame.
  if (swordEntering) {
   if (swordFromLeft) {
    swordSprite.x += swordStep;
    if (swordSprite.x > swordStopX) {
     swordSprite.x = swordStopX;
     swordEntering = false;
     swordStep = -4;
    }
   } else {
    swordSprite.x -= 2;
    if (swordSprite.x < canvas.getWidth() - swordStopX) {
     swordSprite.x = canvas.getWidth() - swordStopX;
     swordEntering = false;
     swordStep = 4;
    }
   }
  } else if (!swordWarning && swordSprite.x > 0 && swordSprite.x < canvas.getWidth()) {
   swordSprite.x += swordStep;
  }
  if (breakShown) {
   ++breakageSprite.y;
  }
  // The splash drifts down 1 px per frame. It shows frame 1 after 200 ms and frame 2 after 400 ms,
  // then hides after 600 ms.
  if (breakShown && System.currentTimeMillis() > breakTime + 600L) {
   breakShown = false;
  } else if (breakShown && System.currentTimeMillis() > breakTime + 400L && breakageSprite.frame < 2) {
   breakageSprite.nextFrame();
  } else if (breakShown && System.currentTimeMillis() > breakTime + 200L && breakageSprite.frame < 1) {
   breakageSprite.nextFrame();
  }
  if (System.currentTimeMillis() > iconTime) {
   iconTime = System.currentTimeMillis() + 100L;
   iconSprite.nextFrame();
  }
 }

	public void tickUpToPotion() {
		if (mode != 10) {
			this.tickUpToFish();
			return;
		}
		this.updatePotion();
	}

	public final void drawPotion(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		for (int tileX = 0; tileX < canvas.getWidth(); tileX += bgTileImage.getWidth()) {
			int tileBottom = canvas.getHeight() - foregroundImage.getHeight();
			for (int tileY = 0; tileY < tileBottom; tileY += bgTileImage.getHeight()) {
				graphics.drawImage(bgTileImage, tileX, tileY, 0);
			}
		}
		graphics.drawImage(buttressImage, canvas.getWidth() >> 1, 0, 17);
		for (int tileX = 0; tileX < canvas.getWidth(); tileX += foregroundImage.getWidth()) {
			graphics.drawImage(foregroundImage, tileX,
					canvas.getHeight() - foregroundImage.getHeight(), 20);
		}
		graphics.drawImage(windowImage, canvas.getWidth() >> 2, 5, 17);
		graphics.drawImage(windowImage, (canvas.getWidth() >> 2) * 3, 5, 17);
		for (int i = 0; i < slotCount; i++) {
			if (i != heldItem) {
				ingredientSprite.setFrame(itemKinds[i]);
				ingredientSprite.x = itemPos[i][0];
				ingredientSprite.y = itemPos[i][1];
				ingredientSprite.draw(graphics);
			}
		}
		// Anchor 36 is BOTTOM | LEFT. Elsewhere, 17 is TOP | HCENTER and 20 is TOP | LEFT.
		graphics.drawImage(cauldronStandImage, leftCauldronX, cauldronY + (ingredientsImage.getHeight() >> 1), 36);
		graphics.drawImage(cauldronImage, leftCauldronX, leftCauldronY, 36);
		if (leftLidOpen) {
			graphics.drawImage(lidUpImage, leftCauldronX - 1, leftCauldronY - cauldronImage.getHeight(), 36);
		} else {
			graphics.drawImage(lidClosedImage, leftCauldronX, leftCauldronY - cauldronImage.getHeight(), 36);
		}
		graphics.drawImage(cauldronStandImage, rightCauldronX, cauldronY + (ingredientsImage.getHeight() >> 1), 36);
		graphics.drawImage(cauldronImage, rightCauldronX, rightCauldronY, 36);
		if (rightLidOpen) {
			graphics.drawImage(lidUpImage, rightCauldronX - 1, rightCauldronY - cauldronImage.getHeight(), 36);
		} else {
			graphics.drawImage(lidClosedImage, rightCauldronX, rightCauldronY - cauldronImage.getHeight(), 36);
		}
		// This shows the next required ingredient over each cauldron. The guard is needed because
		// recipeStep reaches 6 at completion.
		if (recipeStep < leftRecipe.length) {
			ingredientSprite.setFrame(leftRecipe[recipeStep]);
			ingredientSprite.x = leftCauldronX + (cauldronImage.getWidth() >> 1);
			ingredientSprite.y = leftCauldronY - (cauldronImage.getHeight() >> 1);
			ingredientSprite.draw(graphics);
			ingredientSprite.setFrame(rightRecipe[recipeStep]);
			ingredientSprite.x = rightCauldronX + (cauldronImage.getWidth() >> 1);
			ingredientSprite.y = rightCauldronY - (cauldronImage.getHeight() >> 1);
			ingredientSprite.draw(graphics);
		}
		if (heldItem != -1) {
			ingredientSprite.setFrame(itemKinds[heldItem]);
			ingredientSprite.x = itemPos[heldItem][0];
			ingredientSprite.y = itemPos[heldItem][1];
			ingredientSprite.draw(graphics);
		}
		if (breakShown) {
			breakageSprite.draw(graphics);
		}
		SubmarineLevel.drawGrabber(graphics);
		if (SubmarineLevel.isSwordActive()) {
			swordSprite.draw(graphics);
		}
		if (swordWarning) {
			graphics.drawImage(exclamationImage,
					swordFromLeft ? exclamationImage.getWidth()
							: canvas.getWidth() - exclamationImage.getWidth() * 2,
					swordSprite.y, 0);
		}
		drawCounter(graphics, 6 - recipeStep, null);
		iconSprite.draw(graphics);
		if (super.completed) {
			drawResult(graphics, true);
		}
		super.paint(graphics);
	}

	public void paintUpToPotion(final Graphics graphics) {
		if (this.mode != 10) {
			this.paintUpToFish(graphics);
			return;
		}
		this.drawPotion(graphics);
	}

 public static void drawGrabber(Graphics graphics) {
  if (!ropeCut) {
   graphics.setColor(0);
   graphics.drawLine(canvas.getWidth() >> 1, 0, grabberSprite.x, grabberSprite.y);
   graphics.setColor(12303291);
   graphics.drawLine((canvas.getWidth() >> 1) + 1, 0, grabberSprite.x + 1, grabberSprite.y);
   graphics.setColor(0);
   graphics.drawLine((canvas.getWidth() >> 1) + 2, 0, grabberSprite.x + 2, grabberSprite.y);
  }
  grabberSprite.draw(graphics);
 }

 public void positionGrabber() {
  // The grabber hangs like a pendulum from the top centre, at angle swingAngle in degrees and
  // length ropeLength. For example, 30 degrees and length 80 put it 40 px right of centre and 69
  // px down.
  double radians = Math.toRadians(swingAngle);
  double offsetX = ropeLength * Math.sin(radians);
  double offsetY = ropeLength * Math.cos(radians);
  grabberSprite.x = (canvas.getWidth() >> 1) + (int)offsetX;
  grabberSprite.y = (int)offsetY;
  if (SubmarineLevel.isSwordActive()) {
   this.checkRopeCut();
  }
 }

 // Cuts the rope when the sword crosses the line from the top centre to the grabber (8.8 fixed point).
 public boolean checkRopeCut() {
  // After a cut, the test is skipped for five frames while updatePotion counts cutCooldown down.
  // The method always returns false, so callers rely only on its side effects: any held ingredient
  // is dropped, the grabber falls and the swing is zeroed.
  if (cutCooldown > 0) {
   return false;
  }
  int dx = grabberSprite.x - (canvas.getWidth() >> 1);
  // The slope of the rope is dy/dx times 256. A vertical rope (dx of 0) gets 0 and falls through
  // to the centre-line test below.
  int slope = dx == 0 ? 0 : (grabberSprite.y << 8) / dx;
  // The shift binds after the subtraction, so the whole difference y - (slope / 256) * x is scaled
  // by 256 to match the 8.8 slope.
  int intercept = grabberSprite.y - (slope >> 8) * grabberSprite.x << 8;
  int swordHeight = spriteB.getHeight();
  // A sword coming from the left cuts once its x passes the rope's x at the sword's top or bottom
  // edge. A sword from the right cuts once its x is left of that point.
  if (slope != 0) {
   if (swordFromLeft) {
    if (swordSprite.x << 8 > ((swordSprite.y << 8) - intercept) / (slope >> 8) || swordSprite.x << 8 > ((swordSprite.y + swordHeight << 8) - intercept) / (slope >> 8)) {
     cutCooldown = 5;
     releaseGrab();
     ropeCut = true;
     swingAngle = 0;
    }
   } else if (swordSprite.x << 8 < ((swordSprite.y << 8) - intercept) / (slope >> 8) || swordSprite.x << 8 < ((swordSprite.y + swordHeight << 8) - intercept) / (slope >> 8)) {
    cutCooldown = 5;
    releaseGrab();
    ropeCut = true;
    swingAngle = 0;
   }
  } else if (swordFromLeft) {
   if (swordSprite.x > canvas.getWidth() >> 1) {
    cutCooldown = 5;
    releaseGrab();
    ropeCut = true;
    swingAngle = 0;
   }
  } else if (swordSprite.x < canvas.getWidth() >> 1) {
   cutCooldown = 5;
   releaseGrab();
   ropeCut = true;
   swingAngle = 0;
  }
  return false;
 }

 /**
  * The sword counts as active while entering or while parked on screen, but never during the
  * warning.
  */
 public static boolean isSwordActive() {
  if (!swordEntering && (swordSprite.x <= 0 || swordSprite.x >= canvas.getWidth()) || swordWarning) {
   return false;
  }
  return true;
 }

 public static void showBreakage(int n) {
  breakageSprite.x = itemPos[n][0] - (breakageSprite.frameWidth >> 1);
  breakageSprite.y = itemPos[n][1] - (breakageSprite.frameHeight >> 1);
  breakageSprite.setFrame(0);
  breakTime = System.currentTimeMillis();
  breakShown = true;
  itemPos[n][0] = -999;
  itemPos[n][1] = cauldronY;
 }

 public static void toggleGrab() {
  grabberSprite.nextFrame();
  if (heldItem == -1) {
   for (int i = 0; i < slotCount; i++) {
    // This grabs the first item within 10 px horizontally and 20 px vertically of the grabber's
    // mid-height.
    if (grabberSprite.x > itemPos[i][0] + 10 || grabberSprite.x < itemPos[i][0] - 10 || grabberSprite.y + (grabberImage.getHeight() >> 1) > itemPos[i][1] + 20 || grabberSprite.y + (grabberImage.getHeight() >> 1) < itemPos[i][1] - 20) continue;
    heldItem = (byte)i;
    break;
   }
  } else {
   heldItem = -1;
   // The released item drifts 1 px per frame in the direction held.
   if (canvas.keyLeft == 1) {
    dropDrift = -1;
   } else if (canvas.keyRight == 1) {
    dropDrift = 1;
   } else {
    dropDrift = 0;
   }
  }
  swingMin = heldItem == -1 ? (byte)-30 : (byte)-40;
  swingMax = heldItem == -1 ? (byte)30 : (byte)40;
  fallSpeed = 0;
  grabReadyTime = System.currentTimeMillis() + 1000L;
 }

 public void releaseGrab() {
  if (heldItem > -1) {
   SubmarineLevel.toggleGrab();
  }
 }

 /**
  * All slots start free, at x -999 on the belt line. The two cauldron recipes are drawn
  * independently.
  */
 public void initIngredients() {
  for (int i = 0; i < itemKinds.length; ++i) {
   if (i > 0) {
    itemKinds[i] = SubmarineLevel.randomOtherFrame(itemKinds[i - 1]);
   } else {
    itemKinds[i] = (byte)Math.abs(canvas.random.nextInt() % 4);
   }
   itemPos[i][0] = -999;
   itemPos[i][1] = cauldronY;
  }
  for (int i = 0; i < leftRecipe.length; ++i) {
   if (i > 0) {
    leftRecipe[i] = SubmarineLevel.randomOtherFrame(leftRecipe[i - 1]);
    rightRecipe[i] = SubmarineLevel.randomOtherFrame(rightRecipe[i - 1]);
   } else {
    leftRecipe[i] = (byte)Math.abs(canvas.random.nextInt() % 4);
    rightRecipe[i] = (byte)Math.abs(canvas.random.nextInt() % 4);
   }
  }
 }

 /**
  * This rerolls until the frame differs from previous, so neighbouring entries never repeat.
  */
 public static byte randomOtherFrame(byte previous) {
  byte frame;
  while ((frame = (byte)Math.abs(canvas.random.nextInt() % 4)) == previous) {
  }
  return frame;
 }

 /**
  * This behaves like confirmFishAction, after the key has gone to onAction.
  */
 public final void confirmPotionAction(int key) {
  super.hintKeyPressed(key);
  if (key == Canvas.FIRE) {
   switch (menuIndex) {
    case 0: {
     setState(1);
     return;
    }
    case 1: {
     setState(2);
     return;
    }
    default:
     super.message = null;
     break;
   }
  }
 }

 public void hintKeyUpToPotion(int key) {
  if (mode != 10) {
   hintKeyUpToFish(key);
   return;
  }
  confirmPotionAction(key);
 }
/**
 * One level object runs several mini-games, and mode picks which. Mode 11 is the grabber and mode
 * 12 the platformer. The *ByPhase and *Grabber methods all route on mode.
 */

    Image beakerBody0;
    Image beakerBody1;
    public int ringSize;
    public int cellOriginX;
    public int cellOriginY;
    public int cannonOriginX;
    public int cannonOriginY;
    public byte comboCount2;
    public byte imageCount;
    public byte captured;
    public byte animLength;
    public byte mineCount;
    public byte subScale;
    public byte columnCount;
    public byte tipsClosed;
    public byte pickupCount;
    public byte wasStanding;
    public byte scrollSpeed;
    public byte health;
    public byte bonusType;
    public byte flyerCount;
    public byte backColumnCount;
    public byte bubbleCount;
    public byte animSpeedMode;
    public byte caveWallCount;
    public byte upperRockCount;
    public short gaugeY;
    public short needleDx;
    public short needleDy;
    public double needleAngle;
    public short cloud1X;
    public short cloud2X;
    public long cloud2Time;
    public byte autoRun;
    public byte byteC;
    public byte byteD;
    public int[] hazardRows;
    public int[] rockMaxX;
    public int[] rockMinX;
    public int[] rockMaxY;
    public int[] rockMinY;
    public int[] runFrames;
    public int[] airFrames;
    public int[] standFrames;
    public int[] autoRunFrames;
    public Sprite2[] upperRocks;
    public Sprite2[] bobbingMines;
    public Sprite2[] hazards;
    public Sprite2[] caveWalls;
    public Sprite2[] staticMines;
    public Sprite2[] wideColumns;
    public Sprite2 ballA;
    public Sprite2 ballB;
    public Sprite2 carrierPos;
    public Sprite2[] backColumns;
    public Sprite2[] trailBubbles;
    public Sprite2 avatar;
    public Sprite2[] platforms;
    public Sprite2[] ballArrJ;
    public Sprite2[] upperRockSprites;
    public Sprite2[] hazardSprites;
    public Sprite2[] caveWallSprites;
    public Sprite2[] staticMineSprites;
    public Sprite2[] wideColumnSprites;
    public Sprite2[] backColumnSprites;
    public Sprite2[] trailBubbleSprites;
    public Sprite2[] bobbingMineSprites;

    /**
     * There are three pages, matching handleGrabberHintKey, which closes the popup after the third.
     */
    public void showCauldronTips() {
        super.hints = new String[3];
        super.hints[0] = "Use left/right to move the grabber, fire to grab. Up will speed things up.";
        super.hints[1] = "Put the ingredients on the list in order into the cauldron.";
        super.hints[2] = "But watch out for the swords, they will make you drop ingredients!";
        setState(0);
    }

    /**
     * Mode 10 paints the tip overlay instead of the phase.
     */
    public void drawGameUpToPotion(Graphics g) {
        if (this.mode != 10) {
            this.drawGameUpToFish(g);
        } else {
            super.drawGame(g);
        }
    }

    public void keyPressedUpToPotion(int key) {
        if (this.mode != 10) {
            this.keyPressedUpToFish(key);
        } else {
            super.keyPressed(key);
        }
    }

    /**
     * Grabber constructor: sets mode 11 and a 75 second clock. Images stay null until
     * loadGrabberLevel runs, so nothing may paint before it.
     */
    public SubmarineLevel(GameCanvas host, short level, int count, int depth, int ratio, int delay, int amount, int safeSlots, int flyers, int strength, int breadth, int pady, int padx, int variant) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        this.mode = 11;
        this.leftIndex = 5;
        this.paused = false;
        this.blankX = 0;
        this.atBottom = false;
        this.cloudX = 0;
        this.gaugeY = 0;
        this.needleDx = 0;
        this.needleDy = 0;
        this.needleAngle = 0.0;
        this.cloud1X = 0;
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
        Sprite2.canvas = host;
        super.levelType = level;
        // The limit counts ticks, not seconds; at 20 fps this is 1500.
        this.timeLimit = 75 * Sprite2.canvas.unit;
        this.y = this.timeLimit;
        this.timerOn = 1;
    }

    /**
     * Order matters here because later values read earlier ones: blinkTick before layoutStatues,
     * statueSpeed before scrollSpeed and the needle angle.
     */
    public final void loadGrabberLevel() {
        super.startLevel();
        // This is the degrees per tick the dip phase advances; 10 means one dip from 0 to 180
        // takes 18 ticks.
        this.leftIndex *= 2;
        Image typeimg = Sprite2.loadImage("/aztec2/grabber.png");
        this.topImage = Sprite2.loadImage("/aztec2/grabberPipe.png");
        this.animSheet = Sprite2.loadImage("/aztec2/grabberShelf.png");
        this.ballImage = Sprite2.loadImage("/aztec2/grabberstatue.png");
        this.backgroundImage2 = Sprite2.loadImage("/aztec2/grabberBackground.png");
        this.arrowImage2 = Sprite2.loadImage("/medievil2/arrows.png");
        Sprite2.canvas.loadProgress += 10;
        this.buttressImage2 = Sprite2.loadImage("/aztec2/grabberSpeedo.png");
        this.ceilingTile = Sprite2.loadImage("/aztec2/grabberVines.png");
        this.skyImage = Sprite2.loadImage("/aztec2/grabberSky.png");
        this.bottomWallImage = Sprite2.loadImage("/aztec2/grabberCloud.png");
        this.arrowImage4 = Sprite2.loadImage("/aztec2/grabberCloud2.png");
        this.backgroundImage = Sprite2.loadImage("/aztec2/grabriv.png");

        // The sheet holds two frames stacked vertically, so a frame is half the image height, and
        // nextFrame toggles between them.
        this.crystalSprite = new Sprite2(typeimg, typeimg.getWidth(), typeimg.getHeight() >> 1);
        this.crystalSprite.x = (Sprite2.canvas.getWidth() >> 1) - (typeimg.getWidth() >> 1);
        Sprite2.canvas.loadPercent = 320;
        Sprite2.canvas.loadProgress += 10;
        this.beakerX = new int[25];
        Sprite2.canvas.loadPercent = 340;
        // Statues sit a sixth of the width apart, e.g. 40 px on a 240 px screen.
        this.blinkTick = Sprite2.canvas.getWidth() / 6;
        this.layoutStatues();
        // This is the grabber's resting y; carPixelY is added to it during a dip.
        this.segmentCount = super.speed << 1;
        this.crystalSprite.y = this.segmentCount + this.carPixelY;
        Sprite2.canvas.loadProgress += 10;
        Sprite2.canvas.loadPercent = 360;
        // Speed in pixels per tick is width/(2*fps), e.g. 240/(2*20) = 6. scrollSpeed keeps this
        // base value for clamping and the needle.
        this.statueSpeed = (byte) (Sprite2.canvas.getWidth() / (Sprite2.canvas.unit << 1));
        this.scrollSpeed = this.statueSpeed;
        this.cellWidth2 = 40;
        // A fifth of this depth is added to the shelf y every three catches.
        this.gridOriginX = Sprite2.canvas.getHeight() - ((Sprite2) super.objects[0]).velocityY - (super.speed << 1);
        Sprite2.canvas.loadProgress += 10;
        this.dropY = (super.speed << 1) + (this.gridOriginX >> 2);
        // Input is ignored for a third of a second after loading.
        this.inputDelay = (byte) (Sprite2.canvas.unit / 3);
        // Needle pivot: 9/16 of the gauge width across (36 on a 64 px gauge) and a quarter of its
        // height down.
        this.cloudX = (short) ((this.buttressImage2.getWidth() >> 1) + (this.buttressImage2.getWidth() >> 4));
        this.gaugeY = (short) (this.buttressImage2.getHeight() >> 2);
        // Maps speed 0..2*scrollSpeed onto 0..180 degrees in integer steps; at the starting speed
        // the angle is 90.
        this.needleAngle = this.statueSpeed * 180 / (this.scrollSpeed << 1);
        Sprite2.canvas.loadProgress += 10;
        this.updateNeedle();
        this.cloud1X = (short) (Sprite2.canvas.getWidth() >> 1);
        this.cloud2X = (short) (this.cloud1X + (Sprite2.canvas.getWidth() >> 2));
        this.cloudTime = this.cloud2Time = System.currentTimeMillis();
        this.showGrabberTips();
    }

    public void startLevelUpToStatues() {
        if (this.mode != 11) {
            this.startLevelUpToPotion();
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
        super.tick();
        // After a win with endState 1, nothing moves any more.
        if (endState == 1 && super.completed) {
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
                beakerX[j] += this.statueSpeed >> 1;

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
            this.carPixelY = (int) (Math.sin(Math.toRadians(this.boardOriginY)) * this.boardOriginX);
            this.boardOriginY += this.leftIndex;
        } else {
            this.carPixelY = 0;
            this.boardOriginY = 0;
        }
        this.crystalSprite.y = this.segmentCount + this.carPixelY;
        this.animTick2 += this.statueSpeed >> 1;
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
                if (this.beakerX[m] + (this.ballImage.getWidth() >> 1) > this.crystalSprite.x + this.crystalSprite.frameWidth / 3 && this.beakerX[m] + (this.ballImage.getWidth() >> 1) < this.crystalSprite.x + this.crystalSprite.frameWidth / 3 * 2) {
                    this.beakerX[m] = -999;
                    // paused means a statue is held in the claw until the grabber is back at the
                    // top.
                    this.paused = true;
                    ++this.blankX;

                    // nextInt can be negative, so the remainder is -2..2. If the result falls
                    // outside 0..2*scrollSpeed it reverts to scrollSpeed.
                    this.statueSpeed = (byte) (this.scrollSpeed + Sprite2.canvas.random.nextInt() % 3);

                    if (this.statueSpeed > this.scrollSpeed << 1 || this.statueSpeed < 0) {
                        this.statueSpeed = this.scrollSpeed;
                    }

                    this.needleAngle = this.statueSpeed * 180 / (this.scrollSpeed << 1);
                    this.updateNeedle();
                    // Twelve catches win the level; the three-second delay runs before state
                    // becomes 1.
                    if (this.blankX == 12) {
                        this.inputDelay = (byte) (Sprite2.canvas.unit * 3);
                        super.completed = true;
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
        if (this.inputDelay != 0) {
            --this.inputDelay;
            // Only the win delay switches state; the load delay just expires.
            if (this.inputDelay == 0 && this.blankX == 12) {
                this.state = 1;
            }
            return;
        }
        // Input acts only while idle. This amplitude puts the grabber's top one shelf height above
        // the shelf y at the deepest point.
        if (Sprite2.canvas.keyFire == 1 && this.moveDelay == 0) {
            this.boardOriginX = this.dropY - this.segmentCount - this.animSheet.getHeight();
            this.moveDelay = 1;
            this.crystalSprite.nextFrame();
        } else if (Sprite2.canvas.keyLeft == 1 && this.moveDelay == 0) {
            // Sideways steps use the base speed, not the current belt speed, and are clamped to
            // the screen.
            this.crystalSprite.x -= this.scrollSpeed;
            if (this.crystalSprite.x < 0) {
                this.crystalSprite.x = 0;
            }
        } else if (Sprite2.canvas.keyRight == 1 && this.moveDelay == 0) {
            this.crystalSprite.x += this.scrollSpeed;
            if (this.crystalSprite.x + this.crystalSprite.frameWidth > Sprite2.canvas.getWidth()) {
                this.crystalSprite.x = Sprite2.canvas.getWidth() - this.crystalSprite.frameWidth;
            }
        }

        // Clouds creep one pixel every 400 ms and every 600 ms, independent of frame rate. Once
        // fully off the left they re-enter one pixel past the right edge.
        if (System.currentTimeMillis() > this.cloudTime) {
            --this.cloud1X;
            if (this.cloud1X < -this.bottomWallImage.getWidth()) {
                this.cloud1X = (short) (Sprite2.canvas.getWidth() + 1);
            }

            this.cloudTime = System.currentTimeMillis() + 400L;
        }

        if (System.currentTimeMillis() > this.cloud2Time) {
            --this.cloud2X;
            if (this.cloud2X < -this.arrowImage4.getWidth()) {
                this.cloud2X = (short) (Sprite2.canvas.getWidth() + 1);
            }

            this.cloud2Time = System.currentTimeMillis() + 600L;
        }
    }

    public void tickUpToStatues() {
        if (this.mode != 11) {
            this.tickUpToPotion();
        } else {
            this.updateGrabber();
        }
    }

    /**
     * Draws back to front, so the rope and grabber end up over everything else.
     */
    public final void paintGrabber(Graphics g) {
        for (int k = 0; k < Sprite2.canvas.getWidth(); k += this.skyImage.getWidth()) {
            g.drawImage(this.skyImage, k, 0, 0);
        }
        // Anchors 6, 36, 33, 17 and 0 are Graphics flag sums: VCENTER|LEFT, BOTTOM|LEFT,
        // BOTTOM|HCENTER, TOP|HCENTER and TOP|LEFT.
        g.drawImage(this.arrowImage4, this.cloud2X, Sprite2.canvas.getHeight() >> 2, 6);
        g.drawImage(this.bottomWallImage, this.cloud1X, Sprite2.canvas.getHeight() >> 1, 36);
        g.drawImage(this.backgroundImage2, 0, Sprite2.canvas.getHeight(), 36);
        g.drawImage(this.backgroundImage2, Sprite2.canvas.getWidth() >> 1, Sprite2.canvas.getHeight(), 36);
        g.drawImage(this.backgroundImage, Sprite2.canvas.getWidth() >> 1, Sprite2.canvas.getHeight(), 33);
        g.drawImage(this.ceilingTile, 0, (Sprite2.canvas.getHeight() >> 2) - (Sprite2.canvas.getHeight() >> 5), 0);
        g.drawImage(this.ceilingTile, Sprite2.canvas.getWidth() >> 1, (Sprite2.canvas.getHeight() >> 2) - (Sprite2.canvas.getHeight() >> 5), 0);
        g.setColor(17476);
        // Tiles step 41 px while animTick2 wraps at 40, and starting at -50 keeps the leftmost
        // tile starting left of x = 0 for every offset.
        int x = -50;

        for (; x < Sprite2.canvas.getWidth(); x += 41) {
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

        Sprite2.canvas.getWidth();
        Sprite2.canvas.getHeight();
        // Shows how many statues are still needed.
        drawCounter(g, 12 - this.blankX, this.ballImage);
        g.drawImage(this.buttressImage2, this.cloudX, this.gaugeY, 17);
        g.setColor(16711680);
        // The needle is two red lines one pixel apart, running from the pivot by needleDx and
        // needleDy.
        g.drawLine(this.cloudX, this.gaugeY, this.needleDx + this.cloudX, this.needleDy + this.gaugeY);
        g.drawLine(this.cloudX + 1, this.gaugeY, this.needleDx + this.cloudX + 1, this.needleDy + this.gaugeY);
        super.paint(g);

        // Rope tiles are stacked upward from the grabber's top until they pass y = 0.
        for (int k = this.crystalSprite.y; k > 0; k -= this.topImage.getHeight()) {
            g.drawImage(this.topImage, this.crystalSprite.x + (this.crystalSprite.frameWidth >> 1), k, 33);
        }
        // A held statue hangs below the grabber.
        if (this.paused) {
            g.drawImage(this.ballImage, this.crystalSprite.x + (this.crystalSprite.frameWidth >> 1), this.crystalSprite.y + this.crystalSprite.height, 33);
        }
        if (this.moveDelay == 0) {
            g.drawImage(this.arrowImage2, this.crystalSprite.x + (this.crystalSprite.frameWidth >> 1), this.hintY, 17);
        }
        this.crystalSprite.draw(g);
        if (super.completed) {
            this.drawResult(g, true);
        }
    }

    public void paintUpToStatues(Graphics g) {
        if (this.mode != 11) {
            this.paintUpToPotion(g);
        } else {
            paintGrabber(g);
        }
    }

    /**
     * The needle is 25 px long; 0 degrees points left, 90 points down in screen y, and 180 points
     * right.
     */
    public void updateNeedle() {
        double rad = Math.toRadians(this.needleAngle);
        this.needleDx = (short) (-25.0 * Math.cos(rad));
        this.needleDy = (short) (25.0 * Math.sin(rad));
    }

    public void showGrabberTips() {
        super.hints = new String[3];
        super.hints[0] = "Use left and right to move the grabber, and fire to send it down.";
        super.hints[1] = "Collect the number of statues given at the top to win!";
        super.hints[2] = "You'll need to time it carefully to beat the clock!";
        setState(0);
    }

    /**
     * Key 8 steps tip pages 0, 1, 2; on the last page it closes the popup.
     */
    public final void handleGrabberHintKey(int k) {
        super.hintKeyPressed(k);
        if (k == Canvas.FIRE) {
            switch (this.menuIndex) {
                case 0:
                    setState(1);
                    return;
                case 1:
                    setState(2);
                    return;
                default:
                    super.message = null;
                    break;
            }
        }
    }

    public void hintKeyUpToStatues(int k) {
        if (this.mode != 11) {
            this.hintKeyUpToPotion(k);
        } else {
            handleGrabberHintKey(k);
        }
    }

    public void drawGameUpToStatues(Graphics g) {
        if (this.mode != 11) {
            this.drawGameUpToPotion(g);
        } else {
            super.drawGame(g);
        }
    }

    public void keyPressedUpToStatues(int key) {
        if (this.mode != 11) {
            this.keyPressedUpToPotion(key);
        } else {
            super.keyPressed(key);
        }
    }

    /**
     * Platformer constructor (mode 12). Several fields get a default first and a per-level value
     * below.
     */
    public SubmarineLevel(GameCanvas host, short level, int count, int depth, int ratio, int delay, int amount, int safeSlots, int flyers, int strength, int breadth, int pady, int padx, int in, int grapCost) {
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
        this.tipsClosed = 0;
        this.bubbleCount2 = 30;
        this.subScale = 24;
        this.columnCount = 5;
        this.carPixelY = 0;
        this.animDelay = 6;
        this.lastDirection = 1;
        this.speedFactor = 4;
        int[] combo = new int[]{0, 0, 0};
        byte[] codeBuffer = new byte[]{0, 0, 0, 0};
        this.codeEntered = new byte[]{0, 0, 0};
        this.byteC = 4;
        this.hazardsPerRow = 5;
        this.hazardRows = new int[0];
        this.bottomLimit = 0;
        this.anchorHeight = 0;
        this.backdropOffset = 0;
        this.boardSize = 0;
        this.runFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
        this.airFrames = new int[]{10, 11, 12};
        this.standFrames = new int[]{9};
        this.autoRunFrames = new int[]{13, 14};
        // Table indexed by level: [2] images, [3] platforms, [4] bubbles, [5] eels, [6] flyers,
        // [7] mine groups, [10] columns, [11] cave walls, [12] pickups, [13] bonuses. Only row 2
        // holds nonzero counts and an index 13.
        this.grid = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {67, 12, 17, 313, 6, 4, 11, 3, 1, 0, 3, 3, 69, 16}};
        Sprite2.canvas = host;
        super.levelType = level;
        Sprite2.canvas.platformMode = true;
        super.levelType = level;
        this.timeLimit = 60 * Sprite2.canvas.unit;
        this.y = this.timeLimit;
        this.timerOn = 1;
        this.inputDelay = (byte) (Sprite2.canvas.unit / 2);
        this.endState = 0;
        // This replaces the 60 second limit above, so the level runs for 90 seconds of ticks.
        this.timeLimit = 90;
        this.timeLimit *= host.unit;
        this.y = this.timeLimit;
        // object counts for this level
        this.imageCount = (byte) this.grid[level][2];
        // Stays an int because row 2 gives 313, beyond the byte range.
        this.segmentCount = this.grid[level][3];
        this.bubbleCount = (byte) this.grid[level][4];
        this.upperRockCount = (byte) this.grid[level][5];
        this.flyerCount = (byte) this.grid[level][6];
        // Five mines per group; row 2 gives 3 * 5 = 15.
        this.hazardCount = (byte) (this.grid[level][7] * this.hazardsPerRow);
        this.caveWallCount = (byte) this.grid[level][10];
        this.mineCount = (byte) this.grid[level][11];
        this.wideColumnCount = (byte) this.grid[level][12];
        this.backColumnCount = (byte) this.grid[level][13];

        Sprite2 playerSprite = new Sprite2(0, 0, 0, 0, 0);
        this.mode = 12;
        this.crystalSprite = playerSprite;
        // Paired arrays share a count: sprites and platforms both hold segmentCount entries, and
        // cooldownTimers matches hazards by index.
        this.sprites = new Sprite2[this.segmentCount];
        this.bubbles = new Sprite2[this.bubbleCount];
        this.upperRocks = new Sprite2[this.upperRockCount];
        this.bobbingMines = new Sprite2[this.flyerCount];
        this.hazards = new Sprite2[this.hazardCount];
        this.caveWalls = new Sprite2[this.caveWallCount];
        this.staticMines = new Sprite2[this.mineCount];
        this.wideColumns = new Sprite2[this.wideColumnCount];
        Sprite2 spriteA = new Sprite2(0, 0, 0, 0, 0);
        this.mode = 12;
        this.ballA = spriteA;
        Sprite2 spriteB = new Sprite2(0, 0, 0, 0, 0);
        this.mode = 12;
        this.ballB = spriteB;
        Sprite2 spriteC = new Sprite2(0, 0, 0, 0, 0);
        this.mode = 12;
        this.carrierPos = spriteC;

        this.backColumns = new Sprite2[this.backColumnCount];
        this.images = new Image[this.imageCount];
        this.trailBubbles = new Sprite2[this.bubbleCount2];
        this.platforms = new Sprite2[this.segmentCount];
        this.ballArrJ = new Sprite2[this.bubbleCount];
        this.upperRockSprites = new Sprite2[this.upperRockCount];
        this.bobbingMineSprites = new Sprite2[this.flyerCount];
        this.hazardSprites = new Sprite2[this.hazardCount];
        this.caveWallSprites = new Sprite2[this.caveWallCount];
        this.staticMineSprites = new Sprite2[this.mineCount];
        this.wideColumnSprites = new Sprite2[this.wideColumnCount];
        this.trailBubbleSprites = new Sprite2[this.bubbleCount2];
        this.cooldownTimers = new byte[this.hazardCount];
        this.backColumnSprites = new Sprite2[this.backColumnCount];
        this.rockMaxX = new int[this.upperRockCount];
        this.rockMinX = new int[this.upperRockCount];
        this.rockMaxY = new int[this.upperRockCount];
        this.rockMinY = new int[this.upperRockCount];
        this.health = 3;
        this.captured = 0;
        this.crystalSprite.visible = true;

        // Any exception while reading the file is dropped, so construction completes either way.
        try {
            Sprite2 resource = Sprite2.loadResource("/commonFiles/platformer.txt", this);
            Sprite2.split(resource.getLine(0), ',', false);
        } catch (Exception e1) {
        }
    }

    /**
     * autoRun 0 is normal control. Any other value drives the player sideways with autoRunFrames frames and
     * animates only while up is held.
     */
    public void updatePlayerAnimation() {
        if (this.autoRun == 0) {
            // Standing still sets wasStanding 1 so the next move restarts the run cycle;
            // correctIndex picks state 0 or 2 as the facing.
            if (this.crystalSprite.velocityX == 0) {
                this.wasStanding = 1;
                if (this.correctIndex == 0 && this.avatar.state != 0) {
                    this.avatar.state = 0;
                } else if (this.correctIndex == 1 && this.avatar.state != 2) {
                    this.avatar.state = 2;
                }

                this.avatar.setFrameSequence(this.standFrames);
            } else if (this.crystalSprite.velocityX > 0) {
                if (this.wasStanding == 1) {
                    this.wasStanding = 0;
                    this.correctIndex = 0;
                    if (this.avatar.state != 0) {
                        this.avatar.state = 0;
                    }

                    this.avatar.setFrameSequence(this.runFrames);
                } else if (this.correctIndex == 1) {
                    this.correctIndex = 0;
                    if (this.avatar.state != 0) {
                        this.avatar.state = 0;
                    }

                    this.avatar.setFrameSequence(this.runFrames);
                } else if (this.avatar.frameSequence == this.airFrames || this.avatar.frameSequence == this.autoRunFrames) {
                    this.avatar.setFrameSequence(this.runFrames);
                }
            }

            if (this.crystalSprite.inAir) {
                if (this.avatar.frameSequence != this.airFrames) {
                    this.avatar.setFrameSequence(this.airFrames);
                }

                // The airborne frame follows vertical speed: below -3 rising, -3..3 near the peak,
                // 4 and up falling.
                if (this.crystalSprite.velocityY < -3) {
                    this.avatar.setFrame(0);
                } else if (this.crystalSprite.velocityY < 4) {
                    this.avatar.setFrame(1);
                } else {
                    this.avatar.setFrame(2);
                }
            } else if (this.crystalSprite.velocityY > 1) {
                if (this.avatar.frameSequence != this.airFrames) {
                    this.avatar.setFrameSequence(this.airFrames);
                }

                this.avatar.setFrame(2);
            }
        } else {
            // On levels other than 0 and 2, driftSpeed 0 sends the player left, otherwise right.
            if (super.levelType != 0 && super.levelType != 2) {
                if (this.driftSpeed == 0) {
                    this.correctIndex = 1;
                    this.crystalSprite.velocityX = -this.crystalSprite.speed;
                } else {
                    this.correctIndex = 0;
                    this.crystalSprite.velocityX = this.crystalSprite.speed;
                }
            } else {
                this.crystalSprite.velocityX = this.crystalSprite.speed;
                this.correctIndex = 0;
            }

            if (this.avatar.frameSequence != this.autoRunFrames) {
                this.avatar.setFrameSequence(this.autoRunFrames);
            }
        }

        // The walk cycle steps every 2 ticks in speed mode 0 or every 6 in mode 1. Airborne frames
        // are set directly above instead.
        ++this.animTick;
        if (this.avatar.frameSequence != this.airFrames && this.autoRun == 0) {
            if (this.animTick % 2 == 0 && this.animSpeedMode == 0) {
                this.avatar.nextFrame();
                return;
            }
            if (this.animTick % 6 == 0 && this.animSpeedMode == 1) {
                this.avatar.nextFrame();
                return;
            }
        } else if (this.animTick % 10 == 0 && this.autoRun == 1 && Sprite2.canvas.upKey == 1) {
            this.avatar.nextFrame();
        }
    }

    /**
     * loopIndex is a field, so nothing that also loops on it may be called inside these loops.
     */
    public void updateHazards() {
        for (this.loopIndex = 0; this.loopIndex < this.hazardCount; ++this.loopIndex) {
            if (this.hazards[this.loopIndex].visible) {
                if (this.cooldownTimers[this.loopIndex] > 0) {
                    --this.cooldownTimers[this.loopIndex];
                }

                // A timer of 0 means the mine is falling, with vy growing by one each tick. Past
                // twice the level height the timer becomes -1, which neither the countdown (> 0)
                // nor the fall (== 0) touches, so the mine stays parked.
                if (this.cooldownTimers[this.loopIndex] == 0) {
                    ++this.hazards[this.loopIndex].velocityY;
                    this.hazards[this.loopIndex].posY += this.hazards[this.loopIndex].velocityY;
                    if (this.hazards[this.loopIndex].posY > 2 * Sprite2.canvas.levelHeight) {
                        this.cooldownTimers[this.loopIndex] = -1;
                        this.hazards[this.loopIndex].velocityY = 0;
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
                this.ballArrJ[this.loopIndex].setFrame(this.ballArrJ[this.loopIndex].velocityY + 1);
                if (this.ballArrJ[this.loopIndex].velocityY > 5) {
                    this.ballArrJ[this.loopIndex].setFrame(0);
                }
            }
        }
    }

	Image image;

	public Image extraImage;

	// Y position of the avatar sprite.

	// X position of the avatar sprite.

	public int bounceDy;

	public int playerHeight;

	public int rangeMin;

	public int stepIndex;

	// Accumulated ticks.

	public int rangeMax;

	public int depth;

	public int bounceDx;

	// Steps to wait before the next particle is spawned.
	public byte bubbleCooldown;

	// While 1 the player blinks and ignores input.
	public byte hurtBlink;

	public byte cellFlag;

	// Scale between position units and pixels.

	public byte carrierSteps;

	public byte wideColumnCount;

	public byte speedFactor;

	public byte pageIndex;

	public static int sharedCounter;

	public byte autoScroll;

	public byte contactFlag;

	// Reusable sprite for collision checks against level objects.
	public Sprite blankSprite;

	/** Moves each active oscillating object and reverses it at the edges of its range. */
	public void updateMovers() {
		// loopIndex is a field shared with updateGame's loops, so this method must not be called
		// from inside one of them.
		for (loopIndex = 0; loopIndex < upperRockCount; loopIndex++) {
			if (upperRocks[loopIndex].visible) {
				if (upperRocks[loopIndex].velocityX != 0) {
					rangeMax = platforms[leftIndex].getRefPixelX() + rockMaxX[loopIndex];
					rangeMin = platforms[leftIndex].getRefPixelX() + rockMinX[loopIndex];
					if (upperRocks[loopIndex].velocityX == 1) {
						if (upperRocks[loopIndex].posX > rangeMax) {
							upperRocks[loopIndex].velocityX *= -1;
						}
						if (upperRocks[loopIndex].posX < rangeMin) {
							upperRocks[loopIndex].velocityX *= -1;
						}
					} else {
						if (upperRocks[loopIndex].posX > rangeMax) {
							upperRocks[loopIndex].velocityX *= -1;
						}
						if (upperRocks[loopIndex].posX < rangeMin) {
							upperRocks[loopIndex].velocityX *= -1;
						}
					}
					upperRocks[loopIndex].posX += upperRocks[loopIndex].velocityX;
				}
				if (upperRocks[loopIndex].velocityY != 0) {
					// scrollOffset is the highest allowed posY and bottomLimit the lowest, both
					// measured upward from the platform's reference Y.
					scrollOffset = platforms[leftIndex].getRefPixelY() - rockMaxY[loopIndex];
					bottomLimit = platforms[leftIndex].getRefPixelY() - rockMinY[loopIndex];
					if (upperRocks[loopIndex].velocityY == 1) {
						if (upperRocks[loopIndex].posY > scrollOffset) {
							upperRocks[loopIndex].velocityY *= -1;
						}
						if (upperRocks[loopIndex].posY < bottomLimit) {
							upperRocks[loopIndex].velocityY *= -1;
						}
					} else {
						if (upperRocks[loopIndex].posY > scrollOffset) {
							upperRocks[loopIndex].velocityY *= -1;
						}
						if (upperRocks[loopIndex].posY < bottomLimit) {
							upperRocks[loopIndex].velocityY *= -1;
						}
					}
					upperRocks[loopIndex].posY += upperRocks[loopIndex].velocityY;
				}
			}
		}

	}

	/** Applies vertical input, caps vertical speed and slowly drifts it back toward the resting speed. */
	public void clampPlayerSpeed() {
		if (hurtBlink == 0) {
			if (canvas.upKey == 1) {
				crystalSprite.velocityY -= crystalSprite.accelY;
			} else if (canvas.keyDown == 1) {
				crystalSprite.velocityY += crystalSprite.accelY;
			}
		}
		if (crystalSprite.velocityY > speedFactor * subScale) {
			crystalSprite.velocityY = speedFactor * subScale;
		} else if (crystalSprite.velocityY < -(speedFactor * subScale)) {
			crystalSprite.velocityY = -(speedFactor * subScale);
		}
		if (animTick % 10 == 0) {
			if (crystalSprite.velocityY < subScale) {
				crystalSprite.velocityY++;
			}
		}
	}

	/** Handles key 8 by advancing the state, then passes the key to the base handler. */
	public final void handleSubmarineHintKey(int keys) {
		if (keys == Canvas.FIRE) {
			switch (menuIndex) {
			case 0:
				setState(1);
				break;
			case 1:
				setState(2);
				break;
			default:
				this.message = null;
				tipsClosed = 1;
				break;
			}
		}
		super.hintKeyPressed(keys);
	}

	/** Dispatches key input to the appropriate handler based on the current mode. */
	@Override
	public void hintKeyPressed(int keys) {
		if (mode != 12) {
			this.hintKeyUpToStatues(keys);
			return;
		}
		handleSubmarineHintKey(keys);
	}

	/** Animates the active bobbing objects and moves them up and down. */
	public void updateFlyers() {

		for (int i = 0; i < flyerCount; i++) {
			if (bobbingMines[i].visible) {
				// beakerX[i] doubles as the frame. Below carScreenX it loops from 0 to carScreenX
				// - 1; once at or above carScreenX, it plays up to carScreenX + animLength - 1 and
				// the object is then hidden. For example, carScreenX 4 and animLength 3 loop
				// frames 0–3, then show 4, 5 and 6 and hide.
				if (this.beakerX[i] < carScreenX) {
					this.beakerX[i]++;
					if (this.beakerX[i] == carScreenX) {
						this.beakerX[i] = 0;
					}
				} else if (this.beakerX[i] < carScreenX + animLength - 1) {
					this.beakerX[i]++;
				} else {
					bobbingMines[i].visible = false;
				}
				bobbingMineSprites[i].setFrame(this.beakerX[i]);
				// A resting object starts bobbing from its current posY at subScale / 4 units per
				// step, with even indexes moving upward and odd ones downward. With subScale below
				// 4 the speed is 0. It reverses once it drifts more than swayRange pixels from
				// baseY.
				if (bobbingMines[i].velocityY == 0 && i % 2 == 0) {
					this.baseY[i] = bobbingMines[i].posY;
					bobbingMines[i].velocityY = -1 * (subScale / 4);
				} else if (bobbingMines[i].velocityY == 0) {
					this.baseY[i] = bobbingMines[i].posY;
					bobbingMines[i].velocityY = 1 * (subScale / 4);
				}
				bobbingMines[i].posY += bobbingMines[i].velocityY;
				if (Math.abs(bobbingMines[i].posY - this.baseY[i]) > bobbingMineSprites[i].swayRange * subScale) {
					bobbingMines[i].velocityY *= -1;
				}
			}
		}
	}

	/** Spawns a particle moving away from the player's direction of travel and advances all particles. */
	public void updateBubbleTrail() {
		if (canvas.keyRight == 1) {
			for (int i = 0; i < bubbleCount2; i++) {
				// Spawning needs bubbleCooldown to be exactly 0. The cooldown is set and then
				// decremented in the same call, so a cooldown of 3 spawns every third call.
				if (this.trailBubbles[i].lifetime == 0 && bubbleCooldown == 0) {
					bubbleCooldown = 3;
					trailBubbles[i].lifetime = 40;
					// The spawn position is worked out in pixels and then scaled by subScale into
					// position units.
					trailBubbles[i].posX = collisionDx;
					trailBubbles[i].posX *= subScale;
					trailBubbles[i].posY = collisionDy - playerHeight / 4;
					trailBubbles[i].posY *= subScale;
					// Math.abs of nextInt() % 3 is 0 to 2, giving speeds of 1 to 3 pixels per
					// step. Only the slowest speed gets a random vertical ±1.
					trailBubbles[i].velocityX = -(1 + Math.abs(canvas.random.nextInt() % 3));
					if (trailBubbles[i].velocityX == -1) {
						if (Math.abs(canvas.random.nextInt() % 2) == 0) {
							trailBubbles[i].velocityY = 1;
						} else {
							trailBubbles[i].velocityY = -1;
						}
					}
					break;
				}
			}
			bubbleCooldown--;
		} else if (canvas.keyLeft == 1) {
			for (int i = 0; i < bubbleCount2; i++) {
				if (this.trailBubbles[i].lifetime == 0 && bubbleCooldown == 0) {
					bubbleCooldown = 5;
					trailBubbles[i].lifetime = 30;
					trailBubbles[i].posX = collisionDx + ballsRemaining - trailBubbleSprites[0].getWidth();
					trailBubbles[i].posX *= subScale;
					trailBubbles[i].posY = collisionDy - playerHeight / 4;
					trailBubbles[i].posY *= subScale;
					trailBubbles[i].velocityX = 1 + Math.abs(canvas.random.nextInt() % 2);
					if (trailBubbles[i].velocityX == 1) {
						if (Math.abs(canvas.random.nextInt() % 2) == 0) {
							trailBubbles[i].velocityY = 1;
						} else {
							trailBubbles[i].velocityY = -1;
						}
					}
					break;
				}
			}
			bubbleCooldown--;
		} else if (canvas.upKey == 1) {
			for (int i = 0; i < bubbleCount2; i++) {
				if (this.trailBubbles[i].lifetime == 0 && bubbleCooldown == 0) {
					bubbleCooldown = 5;
					trailBubbles[i].lifetime = 30;
					trailBubbles[i].posX = collisionDx + ballsRemaining / 2 - trailBubbleSprites[0].getWidth();
					trailBubbles[i].posX *= subScale;
					trailBubbles[i].posY = collisionDy;
					trailBubbles[i].posY *= subScale;
					trailBubbles[i].velocityY = 1 + Math.abs(canvas.random.nextInt() % 2);
					if (trailBubbles[i].velocityY == 1) {
						if (Math.abs(canvas.random.nextInt() % 2) == 0) {
							trailBubbles[i].velocityX = 1;
						} else {
							trailBubbles[i].velocityX = -1;
						}
					}
					break;
				}
			}
			bubbleCooldown--;
		} else if (canvas.keyDown == 1) {
			for (int i = 0; i < bubbleCount2; i++) {
				if (this.trailBubbles[i].lifetime == 0 && bubbleCooldown == 0) {
					bubbleCooldown = 5;
					trailBubbles[i].lifetime = 30;
					trailBubbles[i].posX = collisionDx + ballsRemaining / 2 - trailBubbleSprites[0].getWidth();
					trailBubbles[i].posX *= subScale;
					trailBubbles[i].posY = collisionDy - trailBubbleSprites[0].getHeight();
					trailBubbles[i].posY *= subScale;
					trailBubbles[i].velocityY = -(1 + Math.abs(canvas.random.nextInt() % 2));
					if (trailBubbles[i].velocityY == -1) {
						if (Math.abs(canvas.random.nextInt() % 2) == 0) {
							trailBubbles[i].velocityX = 1;
						} else {
							trailBubbles[i].velocityX = -1;
						}
					}
					break;
				}
			}
			bubbleCooldown--;
		} else {
			for (int i = 0; i < bubbleCount2; i++) {
				if (this.trailBubbles[i].lifetime == 0 && bubbleCooldown == 0) {
					bubbleCooldown = 10;
					trailBubbles[i].lifetime = 30;
					trailBubbles[i].posX = collisionDx + ballsRemaining / 2 - trailBubbleSprites[0].getWidth();
					trailBubbles[i].posX *= subScale;
					trailBubbles[i].posY = collisionDy - trailBubbleSprites[0].getHeight();
					trailBubbles[i].posY *= subScale;
					if (crystalSprite.velocityY > 0) {
						trailBubbles[i].velocityY = -(Math.abs(canvas.random.nextInt() % 2) + 1);
					} else if (crystalSprite.velocityY < 0) {
						trailBubbles[i].velocityY = Math.abs(canvas.random.nextInt() % 2) + 1;
					} else if (crystalSprite.velocityY == 0) {
						trailBubbles[i].velocityY = 0;
					}

					if (crystalSprite.velocityX > 0) {
						trailBubbles[i].velocityX = -(Math.abs(canvas.random.nextInt() % 2) + 1);
					} else if (crystalSprite.velocityX < 0) {
						trailBubbles[i].velocityX = Math.abs(canvas.random.nextInt() % 2) + 1;
					} else if (crystalSprite.velocityX == 0) {
						trailBubbles[i].velocityX = 0;
					}
					break;
				}
			}
			bubbleCooldown--;
		}

		// Frames follow the remaining lifetime in bands of 5. A 40-step particle starts at frame
		// 0, while 30-step particles start at frame 2 because their lifetime is already 29 by the
		// first draw.
		for (int i = 0; i < bubbleCount2; i++) {
			if (trailBubbles[i].lifetime != 0) {
				trailBubbles[i].lifetime--;
			}
			trailBubbles[i].posX += subScale * trailBubbles[i].velocityX;
			trailBubbles[i].posY += subScale * trailBubbles[i].velocityY;
			if (trailBubbles[i].lifetime > 35) {
				trailBubbleSprites[i].setFrame(0);
			} else if (trailBubbles[i].lifetime > 30) {
				trailBubbleSprites[i].setFrame(1);
			} else if (trailBubbles[i].lifetime > 25) {
				trailBubbleSprites[i].setFrame(2);
			} else if (trailBubbles[i].lifetime > 20) {
				trailBubbleSprites[i].setFrame(3);
			} else {
				trailBubbleSprites[i].setFrame(4);
			}
		}
	}

	/** Runs the game steps for this frame: movement, collisions and animations. */
	public final void updateGame() {
		super.tick();
		stepIndex = 0;
		// Runs 30 / speedDivisor fixed steps per tick, using integer division. A divisor of 3
		// gives 10 steps, a divisor above 30 gives none, and a divisor of 0 throws
		// ArithmeticException.
		while (stepIndex < 30 / canvas.speedDivisor) {

			bounceDx = 0;

			bounceDy = 0;
			cloudTime += 1L;
			if (tipsClosed == 0) {
				setState(0);
			}

			// Avatar position before this step's movement; updateBubbleTrail uses it as the spawn
			// origin.
			collisionDx = this.avatar.getRefPixelX();
			collisionDy = this.avatar.getRefPixelY();
			// Horizontal hit indexes start at -1 and vertical ones at -2, so an unset pair never
			// compares equal. They are reset each step so that a hit from the previous step cannot
			// suppress this step's vertical action.
			barY2 = -1;
			cursorX = -1;
			barPadding = -2;
			activeCatcher = -2;

			{

				// Acceleration is set again every step from animSpeedMode. Mode 0 gives 1 on both
				// axes; mode 1 gives subScale horizontally and 8 vertically.
				if (animSpeedMode == 0) {

					if (this.codeEntered[0] < 3) {
					}
					crystalSprite.accelX = 1;
					crystalSprite.accelY = 1;
				} else if (animSpeedMode == 1) {

					if (this.codeEntered[0] < 3) {
					}
					crystalSprite.accelX = subScale;
					crystalSprite.accelY = 8;
				}
			}
			if (animating == 1) {
				++animTick2;
				// animTick2 runs through an 80-step cycle, wrapping to 0 when it reaches 80.
				if (animTick2 >= 40) {
					if (animTick2 >= 80) {
						animTick2 = 0;
					}
				}
			}
			updateMovers();
			updateHazards();
			animateIdleSprites();
			// boardOriginY 0 means no blink is running, so the level is lost only after a blink
			// ends. If both checks hold in one step, levelResult ends as 1.
			if (health == 0 && boardOriginY == 0) {
				state = 2;
			}
			// Coming within armSpeed pixels of sprites[gridOriginX] finishes the level.
			if (crystalSprite.posX > sprites[gridOriginX].posX - armSpeed * subScale) {
				state = 1;
			}
			updateBubbleTrail();
			updateFlyers();
			depth = crystalSprite.posX;
			boardX = crystalSprite.posX + subScale * this.avatar.getWidth();
			frameIndex = subScale * this.avatar.getWidth();
			// Horizontal input is taken only when not blinking and when left and right are not
			// both held. With both held, the speed is left unchanged.
			if (hurtBlink == 0 && (canvas.keyRight != 1 || canvas.keyLeft != 1)) {
				if (canvas.keyLeft == 1) {
					crystalSprite.velocityX -= crystalSprite.accelX;
				} else if (canvas.keyRight == 1) {
					crystalSprite.velocityX += crystalSprite.accelX;
				}
			}
			// Rightward speed is capped by animDelay and leftward speed by lastDirection, both
			// scaled by subScale. For example, subScale 8 and animDelay 3 cap rightward speed at
			// 24 units.
			if (crystalSprite.velocityX > subScale * animDelay) {
				crystalSprite.velocityX = subScale * animDelay;
			} else if (crystalSprite.velocityX < -(subScale * lastDirection)) {
				crystalSprite.velocityX = -(subScale * lastDirection);
			}
			// Every 10th animTick the speed decays by one toward ±1. Speeds of -1, 0 and 1 are not
			// changed by this decay.
			if (animTick % 10 == 0) {
				if (crystalSprite.velocityX > 1) {
					crystalSprite.velocityX--;
				} else if (crystalSprite.velocityX < -1) {
					crystalSprite.velocityX++;
				}
			}

			// Knockback runs after the caps and replaces the speed with accelX in the knockback
			// direction.
			if (crystalSprite.knockback) {
				if (crystalSprite.knockbackRight) {
					crystalSprite.velocityX = crystalSprite.accelX;
				} else {
					crystalSprite.velocityX = -crystalSprite.accelX;
				}
			}

			updatePlayerAnimation();
			clampPlayerSpeed();

			// contactFlag survives a step only if cellFlag became nonzero since the previous step.
			// cellFlag is then cleared, so each step must set it again.
			if (cellFlag == 0) {
				contactFlag = 0;
			}

			cellFlag = 0;
			if (crystalSprite.velocityX > 0) {
				for (loopIndex = 0; loopIndex < segmentCount; loopIndex++) {
					// A cheap box test gates the pixel-level test. Positions are divided by
					// subScale because lcdui sprites work in pixels. The leading edge is boardX
					// when moving right and depth when moving left.
					if (GameCanvas.hitsHorizontally(boardX + crystalSprite.velocityX, crystalSprite.posY, playerHeight * subScale, sprites[loopIndex].posX, sprites[loopIndex].posY, maxSpeed * subScale, armSpeed * subScale)) {
						blankSprite.setRefPixelPosition(sprites[loopIndex].posX / subScale, sprites[loopIndex].posY / subScale);
						playerSprite.setRefPixelPosition(crystalSprite.posX / subScale, crystalSprite.posY / subScale);
						if (playerSprite.collidesWith(blankSprite, true)) {
							applyAction(loopIndex, (byte) 3, canvas.upKey);
							cursorX = loopIndex;
						}
					}
				}
				for (loopIndex = 0; loopIndex < wideColumnCount; loopIndex++) {
					if (GameCanvas.hitsHorizontally(boardX + crystalSprite.velocityX, crystalSprite.posY, playerHeight * subScale, wideColumns[loopIndex].posX, wideColumns[loopIndex].posY, wideColumnSprites[loopIndex].getHeight() * subScale, wideColumnSprites[loopIndex].getWidth() * subScale)) {
						blankSprite.setRefPixelPosition(wideColumns[loopIndex].posX / subScale, wideColumns[loopIndex].posY / subScale);
						playerSprite.setRefPixelPosition(crystalSprite.posX / subScale, crystalSprite.posY / subScale);
						if (playerSprite.collidesWith(blankSprite, true)) {
							applyAction(loopIndex, (byte) 15, canvas.upKey);
							barY2 = loopIndex;
						}
					}
				}

				// Only flyers still looping, with beakerX below carScreenX, can be hit; the
				// closing animation is not solid.
				for (loopIndex = 0; loopIndex < flyerCount; loopIndex++) {
					if (bobbingMines[loopIndex].visible) {
						if (beakerX[loopIndex] < carScreenX) {
							if (GameCanvas.hitsHorizontally(boardX + crystalSprite.velocityX, crystalSprite.posY, playerHeight * subScale, bobbingMines[loopIndex].posX, bobbingMines[loopIndex].posY, bobbingMineSprites[loopIndex].getHeight() * subScale, bobbingMineSprites[loopIndex].getWidth() * subScale)) {
								blankSprite.setRefPixelPosition(bobbingMines[loopIndex].posX / subScale, bobbingMines[loopIndex].posY / subScale);
								playerSprite.setRefPixelPosition(crystalSprite.posX / subScale, crystalSprite.posY / subScale);
								if (playerSprite.collidesWith(blankSprite, true)) {
									applyAction(loopIndex, (byte) 7, canvas.upKey);
									barY2 = loopIndex;
								}
							}

						}
					}
				}

				scrollHorizontally();

			} else if (crystalSprite.velocityX < 0) {
				for (loopIndex = 0; loopIndex < segmentCount; loopIndex++) {
					if (GameCanvas.hitsHorizontally(depth + crystalSprite.velocityX, crystalSprite.posY, playerHeight * subScale, sprites[loopIndex].posX, sprites[loopIndex].posY, maxSpeed * subScale, armSpeed * subScale)) {
						blankSprite.setRefPixelPosition(sprites[loopIndex].posX / subScale, sprites[loopIndex].posY / subScale);
						playerSprite.setRefPixelPosition(crystalSprite.posX / subScale, crystalSprite.posY / subScale);
						if (playerSprite.collidesWith(blankSprite, true)) {
							applyAction(loopIndex, (byte) 2, canvas.upKey);
							cursorX = loopIndex;
						}
					}
				}
				for (loopIndex = 0; loopIndex < wideColumnCount; loopIndex++) {
					if (GameCanvas.hitsHorizontally(depth + crystalSprite.velocityX, crystalSprite.posY, playerHeight * subScale, wideColumns[loopIndex].posX, wideColumns[loopIndex].posY, wideColumnSprites[loopIndex].getHeight() * subScale, wideColumnSprites[loopIndex].getWidth() * subScale)) {
						blankSprite.setRefPixelPosition(wideColumns[loopIndex].posX / subScale, wideColumns[loopIndex].posY / subScale);
						playerSprite.setRefPixelPosition(crystalSprite.posX / subScale, crystalSprite.posY / subScale);
						if (playerSprite.collidesWith(blankSprite, true)) {
							applyAction(loopIndex, (byte) 16, canvas.upKey);
							barY2 = loopIndex;
						}
					}
				}
				for (loopIndex = 0; loopIndex < flyerCount; loopIndex++) {
					if (bobbingMines[loopIndex].visible) {
						if (beakerX[loopIndex] < carScreenX) {
							if (GameCanvas.hitsHorizontally(depth + crystalSprite.velocityX, crystalSprite.posY, playerHeight * subScale, bobbingMines[loopIndex].posX, bobbingMines[loopIndex].posY, bobbingMineSprites[loopIndex].getHeight() * subScale, bobbingMineSprites[loopIndex].getWidth() * subScale)) {
								blankSprite.setRefPixelPosition(bobbingMines[loopIndex].posX / subScale, bobbingMines[loopIndex].posY / subScale);
								playerSprite.setRefPixelPosition(crystalSprite.posX / subScale, crystalSprite.posY / subScale);
								if (playerSprite.collidesWith(blankSprite, true)) {
									applyAction(loopIndex, (byte) 6, canvas.upKey);
									barY2 = loopIndex;
								}
							}
						}
					}
				}
				// Moving left also tests against a border strip at the X of sprites[leftIndex],
				// borderSize pixels high.
				if (GameCanvas.hitsHorizontally(depth + crystalSprite.velocityX, crystalSprite.posY, playerHeight * subScale, sprites[leftIndex].posX, canvas.borderSize * subScale, canvas.borderSize * subScale, armSpeed * subScale)) {
					applyAction(leftIndex, (byte) 9, canvas.upKey);
				}
				scrollHorizontally();

			}
			for (loopIndex = 0; loopIndex < segmentCount; ++loopIndex) {
				// This pass runs every step whatever the vertical direction, testing at posY plus
				// this step's vertical speed.
				if (GameCanvas.hitsVertically(depth, crystalSprite.posY + crystalSprite.velocityY, frameIndex, sprites[loopIndex].posX, sprites[loopIndex].posY, maxSpeed * subScale, armSpeed * subScale)) {
					blankSprite.setRefPixelPosition(sprites[loopIndex].posX / subScale, sprites[loopIndex].posY / subScale);
					playerSprite.setRefPixelPosition(crystalSprite.posX / subScale, crystalSprite.posY / subScale);
					if (playerSprite.collidesWith(blankSprite, true)) {
						activeCatcher = loopIndex;
						// An object already handled by this step's horizontal pass is not handled
						// again as a vertical hit.
						if (cursorX != activeCatcher) {
							applyAction(loopIndex, (byte) 1, canvas.upKey);
						}
					}
				}
			}
			for (loopIndex = 0; loopIndex < wideColumnCount; loopIndex++) {
				if (GameCanvas.hitsVertically(depth, crystalSprite.posY + crystalSprite.velocityY, frameIndex, wideColumns[loopIndex].posX, wideColumns[loopIndex].posY, wideColumnSprites[loopIndex].getHeight() * subScale, wideColumnSprites[loopIndex].getWidth() * subScale)) {
					blankSprite.setRefPixelPosition(wideColumns[loopIndex].posX / subScale, wideColumns[loopIndex].posY / subScale);
					playerSprite.setRefPixelPosition(crystalSprite.posX / subScale, crystalSprite.posY / subScale);
					if (playerSprite.collidesWith(blankSprite, true)) {
						barPadding = loopIndex;
						// barY2 is written by both the wideColumns and the flyer horizontal passes,
						// so this compares against whichever of them was hit last.
						if (barY2 != barPadding) {
							applyAction(loopIndex, (byte) 17, canvas.upKey);
						}
					}
				}
			}
			for (loopIndex = 0; loopIndex < flyerCount; loopIndex++) {
				if (bobbingMines[loopIndex].visible) {
					if (beakerX[loopIndex] < carScreenX) {
						if (GameCanvas.hitsVertically(depth, crystalSprite.posY + crystalSprite.velocityY, frameIndex, bobbingMines[loopIndex].posX, bobbingMines[loopIndex].posY, bobbingMineSprites[loopIndex].getHeight() * subScale, bobbingMineSprites[loopIndex].getWidth() * subScale)) {
							blankSprite.setRefPixelPosition(bobbingMines[loopIndex].posX / subScale, bobbingMines[loopIndex].posY / subScale);
							playerSprite.setRefPixelPosition(crystalSprite.posX / subScale, crystalSprite.posY / subScale);
							if (playerSprite.collidesWith(blankSprite, true)) {
								barPadding = loopIndex;
								if (barY2 != barPadding) {
									applyAction(loopIndex, (byte) 5, canvas.upKey);
								}
							}
						}
					}
				}
			}
			if (crystalSprite.velocityY < 0) {
				for (loopIndex = 0; loopIndex < segmentCount; loopIndex++) {
					// When moving up, the test point is the head, playerHeight pixels above posY.
					if (GameCanvas.hitsVertically(depth, crystalSprite.posY - subScale * playerHeight + crystalSprite.velocityY, frameIndex, sprites[loopIndex].posX, sprites[loopIndex].posY, maxSpeed * subScale, armSpeed * subScale)) {
						blankSprite.setRefPixelPosition(sprites[loopIndex].posX / subScale, sprites[loopIndex].posY / subScale);
						playerSprite.setRefPixelPosition(crystalSprite.posX / subScale, crystalSprite.posY / subScale);
						if (playerSprite.collidesWith(blankSprite, true)) {
							applyAction(loopIndex, (byte) 0, canvas.upKey);
						}
					}
				}
				for (loopIndex = 0; loopIndex < flyerCount; loopIndex++) {
					if (bobbingMines[loopIndex].visible) {
						if (beakerX[loopIndex] < carScreenX) {
							if (GameCanvas.hitsVertically(depth, crystalSprite.posY - subScale * playerHeight + crystalSprite.velocityY, frameIndex, bobbingMines[loopIndex].posX, bobbingMines[loopIndex].posY, bobbingMineSprites[loopIndex].getHeight() * subScale, bobbingMineSprites[loopIndex].getWidth() * subScale)) {
								blankSprite.setRefPixelPosition(bobbingMines[loopIndex].posX / subScale, bobbingMines[loopIndex].posY / subScale);
								playerSprite.setRefPixelPosition(crystalSprite.posX / subScale, crystalSprite.posY / subScale);
								if (playerSprite.collidesWith(blankSprite, true)) {
									applyAction(loopIndex, (byte) 4, canvas.upKey);
								}
							}
						}
					}
				}
			}
			scrollVertically(sprites[this.dropY].posY / subScale + 5 * platforms[0].getHeight() - this.barOffsetY + platforms[0].getHeight() / 10, sprites[leftIndex].posY / subScale - 2 * platforms[0].getHeight());

			// Blink the player for 25 steps, then restore control.
			if (hurtBlink == 1) {
				boardOriginY++;
				// Hidden for steps 1–4, 10–14 and 20–24, and visible for steps 5–9 and 15–19.
				if (boardOriginY >= 5) {
					if (boardOriginY < 10) {
						crystalSprite.visible = true;
					} else if (boardOriginY >= 15 && boardOriginY < 20) {
						crystalSprite.visible = true;
					} else {
						crystalSprite.visible = false;
					}
				} else {
					crystalSprite.visible = false;
				}
				if (boardOriginY == 25) {
					hurtBlink = 0;
					boardOriginY = 0;
					crystalSprite.visible = true;
				}
			}

			// carrierPos moves down one unit per step for anchorHeight - 1 steps, counted by carrierSteps.
			// After that, a matching pageIndex switches to the faster acceleration, which takes
			// effect from the next step.
			if (autoScroll == 1) {
				if (super.endState == 0) {
					if (carrierSteps < anchorHeight - 1) {
						carrierPos.velocityY = 1;
						carrierPos.posY += carrierPos.velocityY;
						carrierSteps++;
					} else {
						if (pageIndex == anchorHeight) {
							animSpeedMode = 1;
						}
					}
				}
			}
			syncSpritePositions();
			stepIndex++;
		}
	}

	@Override
	public void tick() {
		if (mode != 12) {
			tickUpToStatues();
			return;
		}
		updateGame();
	}

	public Image imageLevel2Back;
	public int backgroundY;
	public byte bScrollBackground;
	public byte landedOnCarrier;
	public byte hazardCount;
	public byte scrollVertical;
	
	/** the loaded images of the level. */
	
	/** correction added to every vertical position when the level drifts too high. */
	public float		topCorrection;
	public short[] offsArr;
	public Sprite2 carrierSprite;
	
	/**
	 * Copies each logical position, stored scaled by subScale, into the drawn sprite as whole
	 * pixels. Only these five pairs are copied here: crystalSprite to avatar, sprites to
	 * platforms, flyers to flyerSprites, sprites2 to pirhanaArr, sprites4 to backdropSprites and
	 * sprites5 to bubbleArr. subScale must be non-zero, or the int division throws
	 * ArithmeticException.
	 */
	public void syncSpritePositions() {
		int x, y;

		// Logical positions are stored scaled by subScale.
		x = crystalSprite.posX / subScale;
		y = crystalSprite.posY / subScale;
		avatar.setRefPixelPosition (x, y);

		for (loopIndex=0; loopIndex < segmentCount; ++loopIndex) {

			x = sprites[loopIndex].posX / subScale;
			y = sprites[loopIndex].posY / subScale;
			platforms[loopIndex].setRefPixelPosition (x, y);
		}
		for (loopIndex=0; loopIndex < flyerCount; ++loopIndex) {

			x = bobbingMines[loopIndex].posX / subScale;
			y = bobbingMines[loopIndex].posY / subScale;
			bobbingMineSprites[loopIndex].setRefPixelPosition (x, y);
		}
		for (loopIndex=0; loopIndex < wideColumnCount; ++loopIndex) {

			x = wideColumns[loopIndex].posX / subScale;
			y = wideColumns[loopIndex].posY / subScale;
			wideColumnSprites[loopIndex].setRefPixelPosition (x, y);

		}
		for (loopIndex=0; loopIndex < backColumnCount; ++loopIndex) {

			x = backColumns[loopIndex].posX / subScale;
			y = backColumns[loopIndex].posY / subScale;
			backColumnSprites[loopIndex].setRefPixelPosition (x, y);

		}
		for (loopIndex=0; loopIndex < bubbleCount2; ++loopIndex) {

			x = trailBubbles[loopIndex].posX / subScale;
			y = trailBubbles[loopIndex].posY / subScale;
			trailBubbleSprites[loopIndex].setRefPixelPosition (x, y);

		}
	}

	/**
	 * Scrolls the world instead of the submarine once it reaches the screen centre. With a screen
	 * width of 176 and an avatar width of 40, the submarine is pinned at 88 - 20 = 68 pixels,
	 * stored as 68 * subScale. Positions move by velocityX + bounceDx in scaled units.
	 */
	public void scrollHorizontally () 
	{
		// Reset on every call, so the flag only reflects this frame.
		bScrollBackground = 0;
		if ((crystalSprite.velocityX > 0) && 
				(canvas.getWidth() < (sprites[gridOriginX].posX / subScale) + (armSpeed/2)) &&
				((crystalSprite.posX / subScale) >= (canvas.getWidth()/ 2 - ballsRemaining / 2))) {
			bScrollBackground = 1;
		}
		else if ((crystalSprite.velocityX < 0) && 
				(0 > (sprites[leftIndex].posX / subScale) + (armSpeed)) &&
				((crystalSprite.posX / subScale) <= (canvas.getWidth()/ 2 - ballsRemaining / 2))) {
			bScrollBackground = 1;
		}
		if (bScrollBackground == 1) {
			// ballsRemaining holds the avatar width, which initLevel records, so this call must
			// come after initLevel.
			crystalSprite.posX = canvas.getWidth()/2 - ballsRemaining / 2;
			crystalSprite.posX *= subScale;

			for (loopIndex=0; loopIndex < segmentCount; ++loopIndex) {

				sprites[loopIndex].posX -= crystalSprite.velocityX + bounceDx;
			}

			for (loopIndex=0; loopIndex < upperRockCount; ++loopIndex) {

				upperRocks[loopIndex].posX -= crystalSprite.velocityX + bounceDx;
			}

			for (loopIndex=0; loopIndex < flyerCount; ++loopIndex) {

				bobbingMines[loopIndex].posX -= crystalSprite.velocityX + bounceDx;
			}

			for (loopIndex=0; loopIndex < hazardCount; ++loopIndex) {

				hazards[loopIndex].posX -= crystalSprite.velocityX + bounceDx;
			}

			for (loopIndex=0; loopIndex < caveWallCount; ++loopIndex) {

				caveWalls[loopIndex].posX -= crystalSprite.velocityX + bounceDx;
			}

			for (loopIndex=0; loopIndex < mineCount; ++loopIndex) {

				staticMines[loopIndex].posX -= crystalSprite.velocityX + bounceDx;
			}

			for (loopIndex=0; loopIndex < wideColumnCount; ++loopIndex) {

				wideColumns[loopIndex].posX -= crystalSprite.velocityX + bounceDx;
			}

			for (loopIndex=0; loopIndex < bubbleCount2; ++loopIndex) {

				trailBubbles[loopIndex].posX -= crystalSprite.velocityX + bounceDx;
			}

			// These three single sprites are always moved, so they must be non-null whenever
			// scrolling happens.
			ballA.posX -= crystalSprite.velocityX + bounceDx;
			ballB.posX -= crystalSprite.velocityX + bounceDx;
			carrierPos.posX -= crystalSprite.velocityX + bounceDx;

			// The backdrop moves slower for a parallax effect.
			for (loopIndex=0; loopIndex < backColumnCount; ++loopIndex) {

				// Integer division truncates toward zero, so a total move smaller than 4 leaves
				// the backdrop still.
				backColumns[loopIndex].posX -= (crystalSprite.velocityX + bounceDx) / 4;
			}
		}
		else {
			crystalSprite.posX += crystalSprite.velocityX + bounceDx;
		}

	}

	/**
	 * The world scrolls only while the submarine's vertical centre is past 5 * maxSpeed pixels,
	 * with maxSpeed being the platform height. For example, a height of 10 gives a 50 pixel line.
	 * Moving up also needs moveBase below 0; moving down needs moveHeight beyond 9 * maxSpeed.
	 */
	public void scrollVertically(float moveBase, float moveHeight) {
		scrollVertical = 0;
		if ((crystalSprite.velocityY < 0) && (0.0f > moveBase) &&
				((crystalSprite.posY / subScale) + (playerHeight/2)) <= (5 * maxSpeed)) {
			scrollVertical = 1;
		}
		else if ((crystalSprite.velocityY > 0) && (9 * maxSpeed < moveHeight) &&
				((crystalSprite.posY / subScale) + (playerHeight/2)) >= (5 * maxSpeed)) {
			scrollVertical = 1;
		}
		if (scrollVertical == 1) {
			for (loopIndex=0; loopIndex < flyerCount; ++loopIndex){
				baseY[loopIndex] -= crystalSprite.velocityY + bounceDy;
			}
			for (loopIndex=0; loopIndex < segmentCount; ++loopIndex){
				sprites[loopIndex].posY -= crystalSprite.velocityY + bounceDy;
			}	

			for (loopIndex=0; loopIndex < wideColumnCount; ++loopIndex){
				wideColumns[loopIndex].posY -= crystalSprite.velocityY + bounceDy;
			}	
			for (loopIndex=0; loopIndex < bubbleCount2; ++loopIndex){
				trailBubbles[loopIndex].posY -= crystalSprite.velocityY + bounceDy;
			}	
			for (loopIndex=0; loopIndex < bubbleCount; ++loopIndex){
				bubbles[loopIndex].posY -= crystalSprite.velocityY + bounceDy;
			}	
			for (loopIndex=0; loopIndex < upperRockCount; ++loopIndex){
				upperRocks[loopIndex].posY -= crystalSprite.velocityY + bounceDy;
			}	
			for (loopIndex=0; loopIndex < flyerCount; ++loopIndex){
				bobbingMines[loopIndex].posY -= crystalSprite.velocityY + bounceDy;
			}
			for (loopIndex=0; loopIndex < hazardCount; ++loopIndex){
				hazards[loopIndex].posY -= crystalSprite.velocityY + bounceDy;
			}	
			for (loopIndex=0; loopIndex < caveWallCount; ++loopIndex){
				caveWalls[loopIndex].posY -= crystalSprite.velocityY + bounceDy;
			}

			for (loopIndex=0; loopIndex < mineCount; ++loopIndex){
				staticMines[loopIndex].posY -= crystalSprite.velocityY + bounceDy;
			}
			ballA.posY -= crystalSprite.velocityY + bounceDy;
			ballB.posY -= crystalSprite.velocityY + bounceDy;
			carrierPos.posY -= crystalSprite.velocityY + bounceDy;

			// Vertically the backdrop moves at the full rate, unlike the quarter rate used when
			// scrolling sideways.
			for (loopIndex=0; loopIndex < backColumnCount; ++loopIndex) {
				backColumns[loopIndex].posY -= crystalSprite.velocityY + bounceDy;
			}
			backgroundY -= crystalSprite.velocityY + bounceDy;
		}
		else {
			crystalSprite.posY += crystalSprite.velocityY + bounceDy;
		}
		// Runs on every call, scrolling or not. If the top of sprites[leftIndex] rises above 9 *
		// maxSpeed pixels, everything is shifted down by the gap. For example, maxSpeed 10 and the
		// sprite at 70 pixels gives scale = 20.
		if (sprites[leftIndex].posY / subScale < 9 * maxSpeed) {
			topCorrection = ((9 * maxSpeed) - (sprites[leftIndex].posY / subScale));

			for (loopIndex=0; loopIndex < segmentCount; ++loopIndex){
				sprites[loopIndex].posY = (int) (sprites[loopIndex].posY + topCorrection);
			}	
			for (loopIndex=0; loopIndex < bubbleCount; ++loopIndex){
				bubbles[loopIndex].posY = (int) (bubbles[loopIndex].posY + topCorrection);
			}	
			for (loopIndex=0; loopIndex < upperRockCount; ++loopIndex){
				upperRocks[loopIndex].posY = (int) (upperRocks[loopIndex].posY + topCorrection);
			}	
			for (loopIndex=0; loopIndex < flyerCount; ++loopIndex){
				bobbingMines[loopIndex].posY = (int) (bobbingMines[loopIndex].posY + topCorrection);
			}
			for (loopIndex=0; loopIndex < hazardCount; ++loopIndex){
				hazards[loopIndex].posY = (int) (hazards[loopIndex].posY + topCorrection);
			}
			for (loopIndex=0; loopIndex < caveWallCount; ++loopIndex){
				caveWalls[loopIndex].posY = (int) (caveWalls[loopIndex].posY + topCorrection);
			}

			for (loopIndex=0; loopIndex < mineCount; ++loopIndex){
				staticMines[loopIndex].posY = (int) (staticMines[loopIndex].posY + topCorrection);
			}
			for (loopIndex=0; loopIndex < wideColumnCount; ++loopIndex){
				wideColumns[loopIndex].posY = (int) (wideColumns[loopIndex].posY + topCorrection);
			}	
			for (loopIndex=0; loopIndex < bubbleCount2; ++loopIndex){
				trailBubbles[loopIndex].posY = (int) (trailBubbles[loopIndex].posY + topCorrection);
			}	

			ballA.posY = (int) (ballA.posY + topCorrection);
			ballB.posY = (int) (ballB.posY + topCorrection);
			carrierPos.posY = (int) (carrierPos.posY + topCorrection);

			for (loopIndex=0; loopIndex < backColumnCount; ++loopIndex) {
				backColumns[loopIndex].posY = (int) (backColumns[loopIndex].posY + topCorrection);
			}
			backgroundY = (int) (backgroundY + topCorrection);
		}

	}

	/**
	 * whichDeer selects the kind of contact. The bounce cases store the incoming velocity in
	 * bounceDx or bounceDy. A fast hit costs one health point. The velocity is then halved, or
	 * set to subScale/4 when it is small, and forced to point away from the surface.
	 */
	public void applyAction(final int index, final byte whichDeer, final byte extra) {

		switch (whichDeer) {

		case 0:
			{
				bounceDy = crystalSprite.velocityY;
				if(crystalSprite.velocityY < (-1)*subScale )
				{
					// hurtBlink latches the hit, so repeated contacts cost health only once until
					// something clears it back to 0.
					if (hurtBlink == 0) {
						health -= 1;
					}
					hurtBlink = 1;
				}
				// Example: velocityY -12 with subScale 4. Since -12 < -4 the hit costs health, the
				// speed is halved to -6, and the sign flip gives 6. A velocity of -1 or 0 becomes
				// subScale/4 instead, which is 0 when subScale is below 4.
				if(crystalSprite.velocityY < -1)
					crystalSprite.velocityY /= 2;
				else
					crystalSprite.velocityY = subScale/4;
				crystalSprite.velocityY = Math.abs(crystalSprite.velocityY);
				break;
			}
		case 1:
			{
				bounceDy = crystalSprite.velocityY;
				if(crystalSprite.velocityY > (1)*subScale )
				{
					if (hurtBlink == 0) {
						health -= 1;
					}
					hurtBlink = 1;
				}
				if(crystalSprite.velocityY > 1)
					crystalSprite.velocityY /= 2;
				else
					crystalSprite.velocityY = subScale/4;
				crystalSprite.velocityY = -1*(Math.abs(crystalSprite.velocityY));
				break;
			}
		case 2:
			{
				bounceDx = crystalSprite.velocityX;
				if(crystalSprite.velocityX < -1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = subScale/4;
				crystalSprite.velocityX = Math.abs(crystalSprite.velocityX);
				break;
			}
		case 3:
			{
				bounceDx = crystalSprite.velocityX;
				// Sideways hits only do damage above twice subScale, and case 2 never does damage.
				if(crystalSprite.velocityX > (2)*subScale)
				{
					if (hurtBlink == 0) {
						health -= 1;
					}
					hurtBlink = 1;
				}
				if(crystalSprite.velocityX > 1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = subScale/4;
				crystalSprite.velocityX = -1*(Math.abs(crystalSprite.velocityX));
				break;
			}
		case 4:
			{
				// Cases 4 to 7 always cost health, subject to the latch. index must be a valid
				// slot of carX.
				beakerX[index] = carScreenX;
				if (hurtBlink == 0) {
					health -= 1;
				}
				hurtBlink = 1;
				if(crystalSprite.velocityY < -1)
					crystalSprite.velocityY /= 2;
				else
					crystalSprite.velocityY = subScale/4;
				crystalSprite.velocityY = Math.abs(crystalSprite.velocityY);
				break;
			}
		case 5:
			{
				beakerX[index] = carScreenX;
				if (hurtBlink == 0) {
					health -= 1;
				}
				hurtBlink = 1;
				if(crystalSprite.velocityY > 1)
					crystalSprite.velocityY /= 2;
				else
					crystalSprite.velocityY = subScale/4;
				crystalSprite.velocityY = -1*(Math.abs(crystalSprite.velocityY));
				break;
			}
		case 6:
			{
				beakerX[index] = carScreenX;
				if (hurtBlink == 0) {
					health -= 1;
				}
				hurtBlink = 1;
				if(crystalSprite.velocityX < -1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = subScale/4;
				crystalSprite.velocityX = Math.abs(crystalSprite.velocityX);
				break;
			}
		case 7:
			{
				beakerX[index] = carScreenX;
				if (hurtBlink == 0) {
					health -= 1;
				}
				hurtBlink = 1;
				if(crystalSprite.velocityX > 1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = subScale/4;
				crystalSprite.velocityX = -1*(Math.abs(crystalSprite.velocityX));
				break;
			}
		case 8:
			{
				break;
			}
		case 9:
			{
				// No damage here. A slow push stops horizontal motion entirely instead of nudging
				// the submarine away.
				if(crystalSprite.velocityX < -1) {
					crystalSprite.velocityX /= 2;
				} else {
					crystalSprite.velocityX = 0;
				}
				crystalSprite.velocityX = Math.abs(crystalSprite.velocityX);
				break;	
			}
		// No effect for these contact kinds, or for case 8.
		case 12:
		case 13:
		case 14:
			{
				break;
			}
		case 15:
			{
				bounceDx = crystalSprite.velocityX;
				if(crystalSprite.velocityX > (2)*subScale)
				{
					if (hurtBlink == 0) {
						health -= 1;
					}
					hurtBlink = 1;
				}
				if(crystalSprite.velocityX > 1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = subScale/4;
				crystalSprite.velocityX = -1*(Math.abs(crystalSprite.velocityX));
				break;
			}
		case 16:
			{
				bounceDx = crystalSprite.velocityX;
				if(crystalSprite.velocityX < -1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = subScale/4;
				crystalSprite.velocityX = Math.abs(crystalSprite.velocityX);
				break;
			}
		case 17:
			{
				bounceDy = crystalSprite.velocityY;
				if(crystalSprite.velocityY > subScale )
				{
					if (hurtBlink == 0) {
						health -= 1;
					}
					hurtBlink = 1;
				}
				if(crystalSprite.velocityY > 1)
					crystalSprite.velocityY /= 2;
				else
					crystalSprite.velocityY = subScale/4;
				crystalSprite.velocityY = -1*(Math.abs(crystalSprite.velocityY));
				break;
			}
		case 18: // lands on the moving carrier and takes over its velocity
			{
				if (levelType != 2) {
					landedOnCarrier = 1;
				}
				crystalSprite.falling = false;
				// A resting carrier leaves one extra pixel of gap. A moving one does not, because
				// the copied velocity carries the submarine along with it.
				if (carrierPos.velocityY == 0) {
					crystalSprite.posY = carrierSprite.getRefPixelY() - anchorHeight - 1;
					crystalSprite.posY *= subScale;
				} else {
					crystalSprite.posY = carrierSprite.getRefPixelY() - anchorHeight;
					crystalSprite.posY *= subScale;
				}
				crystalSprite.velocityY = carrierPos.velocityY;
				crystalSprite.velocityX = carrierPos.velocityX;
				crystalSprite.jumping = false;
				break;
			}
		case 19: // bounces up off a mine
			{
				crystalSprite.falling = false;
				// Sits the submarine just above the top of floatingMines[index] and launches it
				// upward. -14 is in scaled units, so its pixel speed depends on subScale.
				crystalSprite.posY = staticMineSprites[index].getRefPixelY() - staticMineSprites[index].getHeight() - 1;
				crystalSprite.posY *= subScale;
				crystalSprite.velocityY = -14;
				crystalSprite.jumping = true;
				break;
			}
		default:
			break;
	 
		} // switch
		
	}
 
	public final void initLevel() {
		hints = new String[3];
		hints[0] = "The remote control submarine contains the Crystal. You must navigate it to the end of the level.";		
		hints[1] = "Use the directional keys to maneuver the submarine. Be careful, it can only withstand 3 strong impacts.";
		hints[2] = "If you lose the submarine, you will be locked in. Watch out for the mines!";
		
		offsArr = new short[5];
		for(loopIndex=0; loopIndex < offsArr.length; ++loopIndex) {
			// The % is applied before the /2, and nextInt() can be negative. A height of 208
			// therefore gives offsets from -103 to 103.
			offsArr[loopIndex] = (short)(canvas.random.nextInt()%canvas.getHeight()/2);
		}

		canvas.loadProgress += 10;
		// The order below matters. Images must be loaded before the create methods use them, and
		// positions are synced only after layoutLevel.
		super.startLevel();
		canvas.loadPercent += 60;
		loadImages();
		canvas.loadPercent += 60;
		loadSubmarineMap();
		canvas.loadProgress += 10;
		createSubmarine();
		canvas.loadProgress += 10;
		createUpperRocks();
		createCaves();
		canvas.loadProgress += 10;
		createHazards();
		createMines();
		canvas.loadProgress += 10;
		createGates();
		createBubbles();
		layoutLevel();
		
		// codeEntered must already be allocated with at least three slots.
		codeEntered[0] = canvas.getStoredByte ((byte)0);
		codeEntered[1] = canvas.getStoredByte ((byte)1);
		codeEntered[2] = canvas.getStoredByte ((byte)2);

		canvas.loadPercent += 60;
		syncSpritePositions();
		
		//
		// Record the various sizes.
		//
		ballsRemaining = (avatar.getWidth());
		playerHeight = (avatar.getHeight());
		armSpeed = (platforms[0].getWidth());
		maxSpeed = (platforms[0].getHeight());
		anchorHeight = (carrierSprite.getHeight());
		carPixelY = (images[16].getWidth());
		// A stage other than 0, 1 or 2 leaves barOffsetY unchanged.
		if (levelType == 0) {
			barOffsetY = 4 * maxSpeed;
		}
		else if (levelType == 1) {
			barOffsetY = maxSpeed + (maxSpeed / 2);
		}
		else if (levelType == 2) {
			barOffsetY = 6 * maxSpeed;
		}
	}

	/**
	 * Method startLevel.
	 */
	 public void startLevel () {
			// Only mode 12 runs the full level build. Every other mode reinitialises through
			// startLevelUpToStatues.
			if (mode != 12) {
				startLevelUpToStatues ();
			}
			else {
				initLevel ();
			}
	}

	/**
	 * Method loadImages.
	 */
	public void loadImages() {
		// images must already be allocated with at least 17 slots.
		Image i = null;

		try {
			// Slots this level does not draw share a blank placeholder.
			i = Image.createImage (1, 1);
				
			images[4] = i;
			images[5] = i;
			images[0] = i;
			images[3] = i;
			images[6] = i;
			images[12] = i;
			images[13] = i;

			images[14] = loadImage("/ocean2/submarineBackground.png");
			
			images[16] = loadImage("/ocean2/submarineGradient.png");

			images[2] = loadImage("/ocean2/submarineCave.png");
			
			images[15] = loadImage("/ocean2/submarineBubble.png");
			
			images[11] = loadImage("/ocean2/submarineFloor.png");

			canvas.loadProgress += 10;
			images[10] = loadImage("/ocean2/submarineRoof.png");

			images[7] = loadImage("/ocean2/submarineMine.png");
 
			images[8] = loadImage("/ocean2/submarineWideColumn.png");

			images[9] = loadImage("/ocean2/submarineNormalColumn.png");

			images[1] = loadImage("/ocean2/submarineSprite.png");

			} catch (Exception e) {
			System.out.println ("IMAGE ERROR");
			return;
		}
	}

	/**
	 * Method createSubmarine.
	 */
	public void createSubmarine() {
		// cellWidth2 and bucketY are reused as frame width and height by every create method.
		// After initLevel they hold createBubbles' 7 and 7.
		cellWidth2 = 40;
		bucketY = 30;
		
		avatar = new Sprite2(images[1], cellWidth2, bucketY);
		// A bottom-left reference pixel, so setRefPixelPosition places the sprite by its
		// lower-left corner. The other create methods use the same anchor.
		avatar.defineReferencePixel (0, avatar.getHeight());
		
		playerSprite = new Sprite(images[1], cellWidth2, bucketY);
		// A blank mutable image, bucketY pixels square, that is 30 by 30.
		blankSprite = new Sprite (Image.createImage (bucketY, bucketY));
	}

	/**
	 * Method createGates.
	 */
	public void createGates() {
		cellWidth2 = 60;
		bucketY = 26;

		for (loopIndex=0; loopIndex < bubbleCount; ++loopIndex) {
			bubbles[loopIndex] = new Sprite2 (0, 0, 0, 0, 0);
			// images[4] is the shared 1x1 placeholder, so the frame must stay 1x1 despite the
			// sizes set above.
			ballArrJ[loopIndex] = new Sprite2 (images[4], 1, 1);
			ballArrJ[loopIndex].defineReferencePixel (0, 1);

		}
	}

	/**
	 * Method createBubbles.
	 */
	public void createBubbles() {
		cellWidth2 = 7;
		bucketY = 7;
		
		for (loopIndex=0; loopIndex < bubbleCount2; ++loopIndex) {
			trailBubbles[loopIndex] = new Sprite2 (0, 0, 0, 0, 0);
			trailBubbleSprites[loopIndex] = new Sprite2 (images[15], cellWidth2, bucketY);
			trailBubbleSprites[loopIndex].defineReferencePixel (0, trailBubbleSprites[loopIndex].getHeight());

		}
	}

	/**
	 * Method createUpperRocks.
	 */
	public void createUpperRocks() {
		cellWidth2 = 30;
		bucketY = 10;

		for (loopIndex=0; loopIndex < upperRockCount; ++loopIndex) {
			upperRocks[loopIndex] = new Sprite2 (0, 0, 0, 0, 0);
			upperRockSprites[loopIndex] = new Sprite2 (images[2], cellWidth2, bucketY);
			upperRockSprites[loopIndex].defineReferencePixel (0, upperRockSprites[loopIndex].getHeight());
			// Only the upper rocks are flagged solid here.
			upperRocks[loopIndex].solid = true;

		}
	}
	/**
	 * Method createCaves.
	 */
	public void createCaves() {
		cellWidth2 = 30; 
		bucketY = 10;

		for (loopIndex=0; loopIndex < caveWallCount; ++loopIndex) {
			caveWalls[loopIndex] = new Sprite2 (0, 0, 0, 0, 0);
			caveWallSprites[loopIndex] = new Sprite2 (images[2], cellWidth2, bucketY);
			caveWallSprites[loopIndex].defineReferencePixel (0, caveWallSprites[loopIndex].getHeight());

		}
	}

	/**
	 * Method createHazards.
	 */
	public void createHazards() {
		cellWidth2 = 6;
		bucketY = 10;

		for (loopIndex=0; loopIndex < hazardCount; ++loopIndex) {
			hazards[loopIndex] = new Sprite2 (0, 0, 0, 0, 0);
			hazardSprites[loopIndex] = new Sprite2 (images[3], cellWidth2, bucketY);
			hazardSprites[loopIndex].defineReferencePixel (0, hazardSprites[loopIndex].getHeight());
			cooldownTimers[loopIndex] = 10;
		}
	}

	public void createMines() {
		cellWidth2 = 30;
		bucketY = 15;

		for (loopIndex=0; loopIndex < mineCount; ++loopIndex) {
			staticMines[loopIndex] = new Sprite2 (0, 0, 0, 0, 0);
			staticMineSprites[loopIndex] = new Sprite2 (images[7], cellWidth2, bucketY);
			staticMineSprites[loopIndex].defineReferencePixel (0, staticMineSprites[loopIndex].getHeight());

		}
	}
	
/**
 * Level loading, rendering (paint/draw) and input dispatch.
 */
    public Image signImage;
    public int currentColumnIndex;
    public byte hazardOffsetY;
    public byte hazardsPerRow;
    public Sprite2 ballE;
    public Sprite2 ballF;

    /**
     * Reads the map one character per cell, row by row, for grid[levelIndex][1] rows of
     * grid[levelIndex][0] columns, and stops once that many cells are consumed, leaving the rest
     * of the stream unread. The sprite arrays are filled by running counters with no bounds check,
     * so each must have room for every matching code in the map.
     */
    public void loadSubmarineMap()
    {
        Object unusedObject = null;
        InputStream istream = Sprite2.openResource(this, "/ocean2/submarineMap.txt");
        int tile = 0;
        int platformIndex = 0;
        byte ballBIndex = 0;
        int ballFIndex = 0;
        int ballGIndex = 0;
        cellWidth2 = 30;
        bucketY = 30;
        animSpeed = 0;
        do
        {
            if (animSpeed >= grid[levelType][1])
                break;
            currentColumnIndex = 0;
            do
            {
                if (currentColumnIndex >= grid[levelType][0])
                    break;
                // A failed read leaves tile at its previous value, so that cell repeats the code
                // of the cell before it.
                try
                {
                    // map cells are stored as characters offset from '0'
                    tile = istream.read() - 48;
                } catch (Exception exception) { }
                // Characters below '/' (line breaks, spaces) give a value under -1 and are undone
                // by the increment below, so they take no cell. '/' gives -1, which takes a cell
                // but places nothing.
                if (tile < -1)
                    currentColumnIndex--;
                else
                if (tile != -1)
                    if ((tile >= 0 && tile <= 9) || (tile >= 31 && tile <= 47))
                    {
                        // sprites holds the position of each platform and platforms holds its
                        // image, always at the same index.
                        sprites[platformIndex] = new Sprite2(0, 0, 0, 0, 0);
                        if (tile < 6)
                        {
                            platforms[platformIndex] = new Sprite2(images[11], cellWidth2, bucketY);
                            platforms[platformIndex].setFrame(tile);
                        } else
                        if (tile < 10)
                        {
                            platforms[platformIndex] = new Sprite2(images[10], cellWidth2, bucketY);
                            platforms[platformIndex].setFrame(tile - 6);
                            // Codes 6 and 7 give frames 0 and 1. Codes 8 and 9 reuse those frames
                            // and are marked kind 2.
                            if (tile > 7)
                            {
                                platforms[platformIndex].setFrame(tile - 8);
                                if (tile == 8 || tile == 9)
                                    platforms[platformIndex].kind = 2;
                            }
                        } else
                        if (tile < 34)
                        {
                            platforms[platformIndex] = new Sprite2(images[11], cellWidth2, bucketY);
                            // Codes 31 to 33 give frames 6 to 8 of the same strip as codes 0 to 5.
                            platforms[platformIndex].setFrame(tile - 25);
                        } else
                        if (tile < 38)
                        {
                            platforms[platformIndex] = new Sprite2(images[10], cellWidth2, bucketY);
                            platforms[platformIndex].setFrame(tile - 32);
                            // Codes 34 and 35 give frames 2 and 3. Codes 36 and 37 reuse those
                            // frames and are marked kind 2.
                            if (tile > 35)
                            {
                                platforms[platformIndex].setFrame(tile - 34);
                                if (tile == 36 || tile == 37)
                                    platforms[platformIndex].kind = 2;
                            }
                        } else
                        if (tile < 48)
                        {
                            platforms[platformIndex] = new Sprite2(images[2], cellWidth2, bucketY);
                            if (tile == 38)
                                platforms[platformIndex].setFrame(4);
                            if (tile == 39)
                                platforms[platformIndex].setFrame(3);
                            if (tile == 40)
                                platforms[platformIndex].setFrame(0);
                            if (tile == 41)
                                platforms[platformIndex].setFrame(2);
                            if (tile == 42)
                                platforms[platformIndex].setFrame(8);
                            if (tile == 43)
                                platforms[platformIndex].setFrame(6);
                            else
                            if (tile == 44)
                                platforms[platformIndex].setFrame(1);
                            else
                            if (tile == 45)
                                platforms[platformIndex].setFrame(5);
                            else
                            if (tile == 46)
                                platforms[platformIndex].setFrame(7);
                        }
                        // Bottom-left reference pixel, so a platform hangs up from the top of its
                        // cell.
                        platforms[platformIndex].defineReferencePixel(0, platforms[platformIndex].getHeight());
                        // Cell to pixels: column 4 with 30-pixel cells and subScale 2 gives 240.
                        sprites[platformIndex].posX = currentColumnIndex * cellWidth2 * subScale;
                        sprites[platformIndex].posY = animSpeed * bucketY * subScale;
                        // These three track the indexes of the leftmost, rightmost and topmost
                        // platform. With <= and >=, a later platform on the same line takes over.
                        // They must start at the index of a sprite that already exists.
                        if (sprites[platformIndex].posX <= sprites[leftIndex].posX)
                            leftIndex = platformIndex;
                        if (sprites[platformIndex].posX >= sprites[gridOriginX].posX)
                            gridOriginX = platformIndex;
                        if (sprites[platformIndex].posY <= sprites[dropY].posY)
                            dropY = platformIndex;
                        platformIndex++;
                    } else
                    if (tile == 10)
                    {
                        cellWidth2 = 30;
                        bucketY = 30;
                        // bobbingMines holds the position and bobbingMineSprites the image, at the same index.
                        bobbingMines[ballBIndex] = new Sprite2(0, 0, 0, 0, 0);
                        bobbingMineSprites[ballBIndex] = new Sprite2(images[7], cellWidth2, bucketY);
                        bobbingMineSprites[ballBIndex].defineReferencePixel(0, bobbingMineSprites[ballBIndex].getHeight());
                        bobbingMines[ballBIndex].posX = currentColumnIndex * cellWidth2 * subScale;
                        bobbingMines[ballBIndex].posY = animSpeed * bucketY * subScale;
                        bobbingMines[ballBIndex].visible = true;
                        ballBIndex++;
                    } else
                    if (tile == 17)
                    {
                        // no object for this code
                    } else
                    if (tile == 13)
                    {
                        // ballA and carrierPos are placed without the subScale factor, unlike the map
                        // objects above.
                        ballA = new Sprite2(0, 0, 0, 0, 0);
                        ballE = new Sprite2(images[0], 1, 1);
                        ballE.defineReferencePixel(0, 0);
                        ballA.posX = currentColumnIndex * cellWidth2;
                        ballA.posY = animSpeed * bucketY;
                        ballE.setFrame(0);
                        int frameIndex = 0;
                        ballB = new Sprite2(0, 0, 0, 0, 0);
                        ballF = new Sprite2(images[5], 1, 1);
                        ballF.defineReferencePixel(0, 0);
                        // Centres ballF over ballE and lifts it three quarters of ballE's height
                        // above ballA. With ballE 40 by 40, ballF 10 wide and ballA at (60, 90),
                        // ballB lands at (75, 60).
                        ballB.posX = ballA.posX + ballE.getWidth() / 2 - ballF.getWidth() / 2;
                        ballB.posY = (ballA.posY - ballE.getHeight()) + ballE.getHeight() / 4;
                        ballB.visible = true;
                    } else
                    if (tile == 14)
                    {
                        int frameIndex = 0;
                        carrierPos = new Sprite2(0, 0, 0, 0, 0);
                        carrierSprite = new Sprite2(images[6], 30, 10);
                        // Bottom reference pixel; layoutLevel later moves carrierPos down by carrierSprite's
                        // height to match.
                        carrierSprite.defineReferencePixel(0, carrierSprite.getHeight());
                        carrierPos.posX = currentColumnIndex * cellWidth2;
                        carrierPos.posY = animSpeed * bucketY;
                    } else
                    if (tile == 15)
                    {
                        // no object for this code
                    } else
                    if (tile >= 18 && tile <= 26)
                    {
                        cellWidth2 = 30;
                        bucketY = 30;
                        wideColumns[ballFIndex] = new Sprite2(0, 0, 0, 0, 0);
                        wideColumnSprites[ballFIndex] = new Sprite2(images[8], cellWidth2, bucketY);
                        wideColumnSprites[ballFIndex].defineReferencePixel(0, wideColumnSprites[ballFIndex].getHeight());
                        wideColumns[ballFIndex].posX = currentColumnIndex * cellWidth2 * subScale;
                        wideColumns[ballFIndex].posY = animSpeed * bucketY * subScale;
                        wideColumnSprites[ballFIndex].setFrame(tile - 18);
                        ballFIndex++;
                    } else
                    if (tile >= 27 && tile <= 35)
                    {
                        cellWidth2 = 30;
                        bucketY = 30;
                        backColumns[ballGIndex] = new Sprite2(0, 0, 0, 0, 0);
                        backColumnSprites[ballGIndex] = new Sprite2(images[9], cellWidth2, bucketY);
                        backColumnSprites[ballGIndex].defineReferencePixel(0, backColumnSprites[ballGIndex].getHeight());
                        backColumns[ballGIndex].posX = currentColumnIndex * cellWidth2 * subScale;
                        // Half a cell lower than the other objects: row 3 with subScale 1 gives 3
                        // * 30 + 15 = 105.
                        backColumns[ballGIndex].posY = (animSpeed * bucketY + cellWidth2 / 2) * subScale;
                        backColumnSprites[ballGIndex++].setFrame(tile - 27);
                    }
                currentColumnIndex++;
            } while (true);
            animSpeed++;
        } while (true);
        try
        {
            istream.close();
        } catch (Exception exception) { }
    }

    /**
     * Runs after loadSubmarineMap. It needs at least one platform and upperRockSprites, caveWallSprites and the placed
     * sprites to exist. The per-level tables below only cover levels 0 to 2. For any other level
     * they stay empty and hazardRows is unchanged, so upperRockCount, caveWallCount, mineCount and the
     * hazards row count must then be 0.
     */
    public void layoutLevel()
    {
        boardSize = platforms[0].getWidth();
        columnCount2 = platforms[0].getHeight();
        // Integer division: a 30-pixel platform gives 3, then scaled by subScale.
        crystalSprite.posX = boardSize / 8;
        crystalSprite.posX *= subScale;
        int ballCColumns[] = new int[0];
        int ballAColumns[] = new int[0];
        int ballARows[] = new int[0];
        int ballADirX[] = new int[0];
        int ballADirY[] = new int[0];
        int ballDColumns[] = new int[0];
        int ballDRows[] = new int[0];
        int frameXValues[] = new int[0];
        int frameWidthValues[] = new int[0];
        int colWidthValues[] = new int[0];
        int bottomOffsetValues[] = new int[0];
        int ballEColumns[] = new int[0];
        int ballERows[] = new int[0];
        if (levelType == 0)
        {
            crystalSprite.posY = 4 * columnCount2;
            crystalSprite.posY *= subScale;
            ballCColumns = (new int[] {120, 135});
            hazardRows = (new int[] {2, 2});
            ballAColumns = (new int[] {31, 35, 48, 52});
            ballARows = (new int[] {25, 25, 25, 8});
            ballADirX = (new int[] {1, 1, 1, 0});
            ballADirY = (new int[] {0, 0, 0, 1});
            ballDColumns = (new int[] {19, 21, 48});
            ballDRows = (new int[] {25, 16, 22});
            // Tile counts times the tile size give pixel bounds per eel. A 0 marks an axis the eel
            // does not use, matching ballADirX and ballADirY.
            frameXValues = (new int[] {31 * upperRockSprites[0].getWidth(), 34 * upperRockSprites[0].getWidth(), 48 * upperRockSprites[0].getWidth(), 0});
            frameWidthValues = (new int[] {32 * upperRockSprites[0].getWidth(), 36 * upperRockSprites[0].getWidth(), 49 * upperRockSprites[0].getWidth(), 0});
            colWidthValues = (new int[] {0, 0, 0, 14 * upperRockSprites[0].getHeight()});
            bottomOffsetValues = (new int[] {0, 0, 0, 20 * upperRockSprites[0].getHeight()});
            int ballDTopOffsets[] = (new int[] {16 * caveWallSprites[0].getHeight(), 10 * caveWallSprites[0].getHeight(), 10 * caveWallSprites[0].getHeight()});
            int ballDBottomOffsets[] = (new int[] {25 * caveWallSprites[0].getHeight(), 16 * caveWallSprites[0].getHeight(), 22 * caveWallSprites[0].getHeight()});
            ballEColumns = (new int[] {0, 0, 0, 0});
            ballERows = (new int[] {0, 0, 0, 0});
            int levelExtras[] = (new int[] {0, 0, 0, 0});
            int levelExtraCounts[] = (new int[] {0, 0, 0, 0});
        } else
        if (levelType == 1)
        {
            crystalSprite.posY = Sprite2.canvas.screenHeight - 4 * columnCount2;
            crystalSprite.posY *= subScale;
            ballCColumns = (new int[] {45, 60});
            hazardRows = (new int[] {5, 5});
            // Level 1 has five eels and no entries for ballE, so mineCount must be 0 here.
            ballAColumns = (new int[] {8, 10, 25, 58, 55});
            ballARows = (new int[] {22, 19, 25, 14, 19});

            ballADirX = (new int[] {1, 0, 1, 1, 0});
            ballADirY = (new int[] {0, 1, 0, 1, 1});

            ballDColumns = (new int[] {28, 31, 52});
            ballDRows = (new int[] {16, 25, 22});
            frameXValues = (new int[] {8 * upperRockSprites[0].getWidth() + upperRockSprites[0].getWidth() / 3, 0, 22 * upperRockSprites[0].getWidth(), 58 * upperRockSprites[0].getWidth(), 0});
            frameWidthValues = (new int[] {9 * upperRockSprites[0].getWidth(), 0, 30 * upperRockSprites[0].getWidth(), 59 * upperRockSprites[0].getWidth(), 0});
            colWidthValues = (new int[] {0, 8 * upperRockSprites[0].getHeight(), 0, 12 * upperRockSprites[0].getHeight(), 5 * upperRockSprites[0].getHeight()});
            bottomOffsetValues = (new int[] {0, 10 * upperRockSprites[0].getHeight(), 0, 17 * upperRockSprites[0].getHeight(), 13 * upperRockSprites[0].getHeight()});
            int ballDTopOffsets[] = (new int[] {10 * caveWallSprites[0].getHeight(), 13 * caveWallSprites[0].getHeight(), 10 * caveWallSprites[0].getHeight()});
            int ballDBottomOffsets[] = (new int[] {16 * caveWallSprites[0].getHeight(), 25 * caveWallSprites[0].getHeight(), 22 * caveWallSprites[0].getHeight()});
            int levelExtras[] = (new int[] {0, 0, 0, 0});
            int levelExtraCounts[] = (new int[] {0, 0, 0, 0});
        } else
        if (levelType == 2)
        {
            crystalSprite.posY = Sprite2.canvas.screenHeight - 4 * columnCount2;
            crystalSprite.posY *= subScale;
            ballCColumns = (new int[] {100, 100, 100});
            hazardRows = (new int[] {8, 8, 0});
            ballAColumns = (new int[] {100, 100, 100,100});
            ballARows = (new int[] {10,19,4,12});

            ballADirX = (new int[] {0, 0, 0,0});
            ballADirY = (new int[] {-1, 1, -1,1});

            ballDColumns = (new int[] { 100,100,100});
            ballDRows = (new int[] {25,25,25});
            frameXValues = (new int[] {0, 0, 0, 0});
            frameWidthValues = (new int[] {0, 0, 0, 0});
            colWidthValues = (new int[] {14 * upperRockSprites[0].getHeight(), 6 * upperRockSprites[0].getHeight(), 20 * upperRockSprites[0].getHeight(), 10 * upperRockSprites[0].getHeight()});
            bottomOffsetValues = (new int[] {18 * upperRockSprites[0].getHeight(), 13 * upperRockSprites[0].getHeight(), 23 * upperRockSprites[0].getHeight(),17 * upperRockSprites[0].getHeight()});
            int ballDTopOffsets[] = (new int[] {16 * caveWallSprites[0].getHeight(), 16 * caveWallSprites[0].getHeight()});
            int ballDBottomOffsets[] = (new int[] {25 * caveWallSprites[0].getHeight(), 25 * caveWallSprites[0].getHeight()});
            ballEColumns = (new int[] {100,100,100});
            ballERows = (new int[] {12,14,16});
            int levelExtras[] = (new int[] {0 , 29, 30, 34});
            int levelExtraCounts[] = (new int[] {2, 2, 5,0});
        }
        // Only these four tables outlive the method. The other locals are used below or dropped.
        rockMaxX = frameXValues;
        rockMinX = frameWidthValues;
        rockMaxY = colWidthValues;
        rockMinY = bottomOffsetValues;
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= segmentCount)
                break;
            // Shifts every map object left by one platform width, scaled like the map positions
            // were.
            sprites[currentColumnIndex].posX -= boardSize * subScale;
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= caveWallCount)
                break;
            caveWalls[currentColumnIndex].posX -= boardSize * subScale;
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= flyerCount)
                break;
            bobbingMines[currentColumnIndex].posX -= boardSize * subScale;
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= mineCount)
                break;
            staticMines[currentColumnIndex].posX -= boardSize * subScale;
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= wideColumnCount)
                break;
            wideColumns[currentColumnIndex].posX -= boardSize * subScale;
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= bubbleCount2)
                break;
            trailBubbles[currentColumnIndex].posX -= boardSize * subScale;
            currentColumnIndex++;
        } while (true);
        // These were placed without subScale, so they shift by the unscaled width.
        ballA.posX -= boardSize;
        ballB.posX -= boardSize;
        carrierPos.posX -= boardSize;
        carrierPos.posY += carrierSprite.getHeight();
        byte bubbleSlot = 0;
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= bubbleCount)
                break;
            // Bubbles sit side by side, one image width apart: with a 16-pixel image, bubble 3 is
            // at x 48.
            bubbles[currentColumnIndex].posX = bubbleSlot * ballArrJ[0].getWidth();
            bubbles[currentColumnIndex].posY = 9 * columnCount2;
            bubbleSlot++;
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= upperRockCount)
                break;
            // Each table below must hold at least as many entries as the matching count, or the
            // index runs past its end.
            upperRocks[currentColumnIndex].posX = ballAColumns[currentColumnIndex] * upperRockSprites[currentColumnIndex].getWidth();
            upperRocks[currentColumnIndex].posY = ballARows[currentColumnIndex] * upperRockSprites[currentColumnIndex].getHeight();
            upperRocks[currentColumnIndex].velocityX = ballADirX[currentColumnIndex];
            upperRocks[currentColumnIndex].velocityY = ballADirY[currentColumnIndex];
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= caveWallCount)
                break;
            caveWalls[currentColumnIndex].posX = ballDColumns[currentColumnIndex] * caveWallSprites[currentColumnIndex].getWidth();
            caveWalls[currentColumnIndex].posY = ballDRows[currentColumnIndex] * caveWallSprites[currentColumnIndex].getHeight();
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= mineCount)
                break;
            staticMines[currentColumnIndex].posX = ballEColumns[currentColumnIndex] * staticMineSprites[currentColumnIndex].getWidth();
            staticMines[currentColumnIndex].posY = ballERows[currentColumnIndex] * staticMineSprites[currentColumnIndex].getHeight();
            currentColumnIndex++;
        } while (true);
        hazardOffsetY = 10;
        currentColumnIndex = 0;
        // hazards is a grid of grid[levelIndex][7] rows by hazardsPerRow columns, stored row-major at
        // row * hazardsPerRow + column. The row count must not exceed ballCColumns or hazardRows.
        do
        {
            if (currentColumnIndex >= grid[levelType][7])       //rows
                break;
            animSpeed = 0;
            do
            {
                if (animSpeed >= hazardsPerRow)       //columns
                    break;
                // Level 0, row 0, column 2 gives x = 120 * 10 + 24 + 3 = 1227. With 30-pixel
                // platforms, y = 2 * 30 + 10 = 70.
                hazards[currentColumnIndex * hazardsPerRow + animSpeed].posX = ballCColumns[currentColumnIndex] * 10 + 12 * animSpeed + 3;
                hazards[currentColumnIndex * hazardsPerRow + animSpeed].posY = hazardRows[currentColumnIndex] * columnCount2 + hazardOffsetY;
                animSpeed++;
            } while (true);
            currentColumnIndex++;
        } while (true);
    }

    public void drawHud(Graphics g)
    {
        // Centred horizontally, an eighth of unitSize above the bottom edge.
        drawBlinkingText(g, Sprite2.canvas.getWidth() / 2, Sprite2.canvas.getHeight() - unitSize / 8, health, false);
    }

    /**
     * Paint order sets stacking: background, the base scene, then backColumnSprites, trailBubbleSprites, avatar,
     * bobbingMineSprites, wideColumnSprites, platforms, ballF and ballE, each on top of the one before.
     */
    public final void drawSubmarineScene(Graphics g)
    {
        g.setColor(125, 124, 107);
        g.fillRect(0, 0, Sprite2.canvas.getWidth(), Sprite2.canvas.getHeight());
        for (int column = 0; column < columnCount; column++)
        {
            g.drawImage(images[16], column * carPixelY, 0, 0);
        }
        g.drawImage(images[14], 0, scrollSpeed * maxSpeed, 0);
        // Second copy mirrored (transform 2 is TRANS_MIRROR) with its top-left at mid-canvas, so
        // the two halves face each other.
        g.drawRegion(images[14], 0, 0, images[14].getWidth(), images[14].getHeight(), 2, Sprite2.canvas.screenWidth / 2, scrollSpeed * maxSpeed, 20);
        super.drawGame(g);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= backColumnCount)
                break;
            backColumnSprites[currentColumnIndex].draw(g);
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= bubbleCount2)
                break;
            // A trailBubbleSprites image is drawn only while the trailBubbles entry at the same index is active.
            if (trailBubbles[currentColumnIndex].lifetime != 0)
                trailBubbleSprites[currentColumnIndex].draw(g);
            currentColumnIndex++;
        } while (true);
        if (crystalSprite.visible)
            avatar.draw(g);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= flyerCount)
                break;
            if (bobbingMines[currentColumnIndex].visible)
                bobbingMineSprites[currentColumnIndex].draw(g);
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= wideColumnCount)
                break;
            wideColumnSprites[currentColumnIndex].draw(g);
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= segmentCount)
                break;
            platforms[currentColumnIndex].draw(g);
            currentColumnIndex++;
        } while (true);
        if (ballB.visible)
            ballF.draw(g);
        ballE.draw(g);
        collisionCount = g.getColor();
        g.setColor(255, 0, 0);
        g.setColor(collisionCount);
        // Resets the clip to the full screen so the summary is not cut by a clip left from sprite
        // painting.
        g.setClip(0, 0, Sprite2.canvas.getWidth(), Sprite2.canvas.getHeight());
        // The summary is drawn only while ballB is hidden.
        if (!ballB.visible)
            drawResult(g, false);
    }

    /**
     * Only mode 12 draws this class's scene; every other mode goes to drawGameUpToStatues.
     */
    public void drawGame(Graphics g)
    {
        if (mode != 12)
            drawGameUpToStatues(g);
        else
            drawSubmarineScene(g);
    }

    public final void drawOverlay(Graphics g)
    {
        super.paint(g);
        drawHud(g);
    }

    /**
     * Mode 12 paints the base view plus the HUD; every other mode paints the current scene.
     */
    public void paint(Graphics g)
    {
        if (mode != 12)
            paintUpToStatues(g);
        else
            drawOverlay(g);
    }

    /**
     * Mode 12 passes keys to the base handler; every other mode goes to keyPressedUpToStatues.
     */
    public void keyPressed(int keyCode)
    {
        if (mode != 12)
            keyPressedUpToStatues(keyCode);
        else
            super.keyPressed(keyCode);
    }
}
