import java.util.Stack;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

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
    Image frameImage;
    Image cogImage;
    Image auxImage;
    public Image[] beakerImages;
    Image arrowImage3;
    public Image[] barParts;
    public Image backgroundImage;
    public Image bucketImage;
    public Image backgroundImage2;
    public Image arrowImage4;
    public Image animSheet;
    public Image skyImage;
    public Image topImage;
    public Image ceilingTile;
    Image hintImage;
    Image glowImage;
    public int cellWidth;
    public int frameCounter2;
    public int animSpeed;
    public int bottomWallTile;
    public int blinkPhase;
    public int waterSpeed;
    public int waterCounterTile;
    public int waterCounterY;
    public int waterCounterX;
    public int ingredientGoal;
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
    int cooldown;
    public int dropY;
    public int boardX;
    public int boardOriginX;
    public int backdropOffset;
    public int cursorY;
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
    public int beakerRgb[] = new int[3];
    public int answers[] = new int[3];
    public boolean colourFading;
    // spout position, scaled by columnCount2
    public int angle;
    public int loopIndex;
    public int anchorHeight;
    public boolean hasInstructions;
    public long cloudTime;
    public int bonusCount;
    public int bonusReset;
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

    public SubmarineLevel(GameMidlet m, short level) {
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
        cooldown = 3;
        dropY = 0;
        boardOriginX = 0;
        activeCatcher = 0;
        colourFading = false;
        loopIndex = 1;
        anchorHeight = 50;
        hasInstructions = true;
        cloudTime = System.currentTimeMillis();
        bonusReset = 0;
        ballsRemaining = 0;
        atBottom = false;
        blinkTick = 20;
        boardSize = 20;
        game = m;
        levelId = level;
        // baseValue is 120 units scaled by the canvas valueScale.
        baseValue = 120 * ((GameCanvas) game).valueScale;
        currentValue = baseValue;
        levelId = level;
        status = 1;
    }

    public void loadLevel() {
        super.setup();
        hints = new String[6];
        if (levelId == 3) {
            ((GameCanvas) game).loadProgress += 10;
            animSheet = loadImage("/medievil2/potionTile.png");
            topImage = loadImage("/medievil2/potionButtress.png");
            ceilingTile = loadImage("/medievil2/wallGrunge.png");
            ((GameCanvas) game).loadProgress += 10;
            hintImage = loadImage("/medievil2/waterGauge.png");
            glowImage = loadImage("/medievil2/bucketRope.png");
            ((GameCanvas) game).loadProgress += 10;
            bucketImage = loadImage("/medievil2/bucket.png");
            backgroundImage2 = loadImage("/medievil2/water.png");
            backgroundImage = loadImage("/medievil2/paddle.png");
            arrowImage2 = loadImage("/medievil2/waterWheel.png");
            ballImage = loadImage("/ocean2/sharkSplash.png");
            arrowImage4 = loadImage("/medievil2/waterGaugeAnim.png");
            ((GameCanvas) game).loadProgress += 10;

            int numPegs[] = {1, 2, 3, 4};
            int y = ((GameCanvas) game).screenHeight / 4;
            ((GameCanvas) game).loadProgress += 10;
            this.pegs = new Sprite2[numPegs.length][];
            // Row n holds n+1 pegs, spaced evenly at width / (pegs + 1). On 240 px, a three-peg
            // row sits at 60, 120 and 180. Rows are 1.5 peg heights apart.
            for (int row = 0; row < this.pegs.length; row++) {
                this.pegs[row] = new Sprite2[numPegs[row]];
                int x = ((GameCanvas) game).screenWidth / (numPegs[row] + 1);
                for (int col = 0; col < this.pegs[row].length; col++) {
                    this.pegs[row][col] = new Sprite2(this, x, y, arrowImage2);
                    x += ((GameCanvas) game).screenWidth / (numPegs[row] + 1);
                }
                y += arrowImage2.getHeight() * 3 / 2;
            }

            ((GameCanvas) game).loadProgress += 10;
            bottomWallImage = loadImage("/future2/pegHolder.png");
            buttressImage2 = loadImage("/medievil2/pegWall.png");

            // nextInt() can be negative, so the spout starts anywhere within a third of the width
            // either side of centre. For a 240 px screen that is 120 ± up to 79 px, before
            // scaling.
            angle = ((GameCanvas) game).screenWidth / 2 + ((GameCanvas) game).random.nextInt() % (((GameCanvas) game).screenWidth / 3);
            angle *= columnCount2;
            bonusCount = bonusReset;

            dropY = ((GameCanvas) game).screenWidth / 2;
            // The catch line is half a paddle height below the top of the footer.
            boardX = ((GameCanvas) game).screenHeight - ((GameCanvas) game).footerImages[0].getHeight() + backgroundImage.getHeight() / 2;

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
            cursorY = sprites.length + 0;
            ((GameCanvas) game).loadProgress += 10;
            waterCounterX = ((GameCanvas) game).screenWidth - hintImage.getWidth() - 2;
            waterCounterY = ((GameCanvas) game).screenHeight / 2 - hintImage.getHeight() / 2;
            waterCounterTile = waterCounterY + hintImage.getHeight() - 14;
            ingredientGoal = 236;
            bottomWallTile = topY + 9;
            waterSpeed = 18;
            // Doubled after the base value, so blinkPhase ramps to 36.
            waterSpeed *= 2;
            animSpeed = 20;
            cellWidth = hintImage.getWidth();
            hints[3] = "To move your bucket left and right use the 4 and 6 keys. The bucket will automatically pour water every few seconds";
            hints[4] = "You must collect enough water to release the crystal but remember the water that you miss will move the crystal further down";
            showHint(3);
            ((GameCanvas) game).loadProgress += 10;
            return;
        }
        if (levelId == 0) {
            animSheet = loadImage("/future2/pegback.png");
            skyImage = loadImage("/future2/pegSky.png");
            ((GameCanvas) game).loadProgress += 10;

            ballImage = loadImage("/future2/aztecBallSprite.png");
            arrowImage2 = loadImage("/future2/peg.png");
            bottomWallImage = loadImage("/future2/pegHolder.png");
            loadImage("/future2/pegDecal.png");
            buttressImage2 = loadImage("/future2/ballWall.png");

            ((GameCanvas) game).loadProgress += 10;
            frameImage = loadImage("/future2/pegFunnel.png");
            cogImage = loadImage("/future2/pegCog.png");
            auxImage = loadImage("/future2/pegBelt.png");
            arrowImage3 = loadImage("/future2/pegSign.png");
            hintImage = Image.createImage(1, 1);
            ((GameCanvas) game).loadProgress += 10;
            beakerImages = new Image[3];
            for (int i = 0; i < beakerImages.length; i++) {
                beakerImages[i] = loadImage("/future2/pegCatcher" + i + ".png");
            }
            barParts = new Image[3];
            for (int i = 0; i < barParts.length; i++) {
                barParts[i] = loadImage("/future2/pegPipe" + i + ".png");
            }
            ((GameCanvas) game).loadProgress += 10;

            pegs = new Sprite2[3][10];
            int barWidth = ((GameCanvas) game).screenWidth / 4;
            int peartBucketX = ((GameCanvas) game).screenHeight / 2;
            ((GameCanvas) game).loadProgress += 10;
            for (int i = 0; i < pegs.length; i++) {
                for (int j = 0; j < pegs[i].length; j++) {
                    // Ten pegs at a quarter-width spacing span two and a half screens, so the rows
                    // can scroll and wrap. Even rows are offset by half a spacing to stagger them,
                    // and rows are 40 px apart from mid-screen.
                    pegs[i][j] = new Sprite2(this, j * barWidth + (i % 2 == 0 ? barWidth / 2 : 0), peartBucketX + i * 40, arrowImage2);
                }
            }

            spawnBalls();
            ((GameCanvas) game).loadProgress += 10;

            barY2 = cogImage.getHeight();
            // Frame count of the cog strip. shiftRows uses it as a modulus, so the cog image must
            // be at least as wide as it is tall.
            barOffsetY = cogImage.getWidth() / barY2;
            int catcherWidth = (((GameCanvas) game).screenWidth - buttressImage2.getWidth() * 2) / 4;
            int catcherX = buttressImage2.getWidth();
            int catcherHeight = barY2;
            int catchers[] = {0, 4, 0, 0};
            int catcherY = ((GameCanvas) game).screenHeight - catcherHeight - ((GameCanvas) game).footerImages[0].getHeight();
            this.catcherSlots = new int[4][5];

            bubbles = new Sprite2[this.catcherSlots.length];
            for (int i = 0; i < this.catcherSlots.length; i++) {
                // Only index 1 of catchers has a count, and that count (4) equals the number of
                // slots, so every retry ends with ran == 1. The four catchers are therefore each
                // catcherWidth wide and sit side by side from the left wall. If the counts ever
                // added up to fewer than the slot count, this loop would never end.
                int ran = Math.abs(((GameCanvas) game).random.nextInt() % catchers.length);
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
            ((GameCanvas) game).loadProgress += 10;
            // Sets the first target colour. The fade then starts from beakerRgb's initial zeros.
            setColour(this.catcherSlots[activeCatcher][2]);
            ballsRemaining = 5;
            hints[0] = "Welcome to the Crystal Maze Power plant! This game requires you to guide the balls into the correctly coloured catchers at the bottom of the screen.";
            hints[1] = "Use 4 and 6 to move the rows left and right";
            hints[2] = "Well done! Thats the first ball collected, watch the  pipes at the top of the screen, they will tell you which colour to aim for next";
            showHint(0);
        }
    }

    protected void onKeyPressed(int key) {

        // Key 8 turns the hint page; any page without a follow-up closes the hint. handleKey still
        // runs for every key, including 8.
        if (8 == key) {
            if (levelId == 0) {
                switch (hintPage) {
                    case 0:
                        showHint(1);
                        break;
                    case 3:
                        showHint(4);
                        break;
                    default:
                        activeHint = null;
                        break;
                }
            }
            if (levelId == 3) {
                switch (hintPage) {
                    case 3:
                        showHint(4);
                        break;
                    default:
                        activeHint = null;
                        break;
                }
            }
        }
        handleKey(key);
    }

    private void setColour(int rgb) {
        // Input is 0xRRGGBB; any alpha bits are dropped by the masks. For example, 0x123456 gives
        // r 0x12, g 0x34, b 0x56.
        int r = rgb >> 16 & 0xff;
        int g = rgb >> 8 & 0xff;
        int b = rgb >> 0 & 0xff;
        // The fade starts from the previous target in beakerRgb, not from the colour currently
        // shown. A colour change that arrives mid-fade therefore jumps the shown colour to the old
        // target first.
        answers[0] = beakerRgb[0];
        answers[1] = beakerRgb[1];
        answers[2] = beakerRgb[2];
        beakerRgb[0] = r;
        beakerRgb[1] = g;
        beakerRgb[2] = b;
        colourFading = true;
    }

    // moves the shown colour one step towards the target colour
    private void fadeColour() {
        if (!colourFading) {
            return;
        }
        boolean reached = true;
        for (int i = 0; i < answers.length; i++) {
            if (answers[i] < beakerRgb[i]) {
                reached = false;
                answers[i]++;
            } else if (answers[i] > beakerRgb[i]) {
                reached = false;
                answers[i]--;
            }
        }
        if (reached) {
            colourFading = false;
        }
    }

    private int packColour() {
        int r = answers[0];
        int g = answers[1];
        int b = answers[2];
        // Alpha is forced opaque; each channel is masked to 8 bits so a stray value cannot spill
        // into its neighbour.
        int rgb = 0xff000000 | ((r & 0xff) << 16) | ((g & 0xff) << 8) | ((b & 0xff) << 0);
        return rgb;
    }

    public void update3() {
        super.tick();
        if (completed) {
            return;
        }

        // On level 0 the ball only moves once the catcher colour has finished fading. On level 3
        // drops always move.
        if (levelId != 0 || !colourFading) {
            for (int k = 0; k < sprites.length; k++) {
                sprites[k].move();
            }
        }

        for (int i = 0; i < pegs.length; i++) {
            for (int j = 0; j < pegs[i].length; j++) {
                for (int k = 0; k < sprites.length; k++) {
                    if (sprites[k].active) {
                        // resolveCollision runs for every active sprite against every peg on both
                        // levels; only its result is level-specific. On level 3 animate() runs
                        // once per active drop, so the wheels turn faster when more water is
                        // falling.
                        if (resolveCollision(sprites[k], pegs[i][j]) && levelId == 0) {
                            pegs[i][j].hitState = 1;
                        } else if (levelId == 3) {
                            pegs[i][j].animate();
                        }
                        if (levelId == 0) {
                            // wrap pegs around the screen edges
                            if (pegs[i][j].getX() > ((GameCanvas) game).screenWidth) {
                                pegs[i][j].setXPos(pegs[i][j].getX() % ((GameCanvas) game).screenWidth);
                            } else if (pegs[i][j].getX() < 0) {
                                pegs[i][j].setXPos(pegs[i][j].getX() + ((GameCanvas) game).screenWidth);
                            }
                        }
                    }
                }
            }
        }
        if (levelId == 0) {
            updateBalls();
        } else if (levelId == 3) {
            updatePhase2();
        }
    }

    private void updatePhase2() {
        // hasInstructions drives a two-phase cycle. While true (2 s) the spout sweeps and the
        // bucket animation winds down. While false (5 s) water pours. Entering the pour loads
        // backdropOffset with cursorY drops; leaving it sets bonusCount to bonusReset + 1.
        if (hasInstructions && System.currentTimeMillis() - cloudTime > 2000) {
            cloudTime = System.currentTimeMillis();
            hasInstructions = !hasInstructions;
            backdropOffset = cursorY;
        } else if (!hasInstructions && System.currentTimeMillis() - cloudTime > 5000) {
            cloudTime = System.currentTimeMillis();
            hasInstructions = !hasInstructions;
            bonusCount = bonusReset + 1;
        }
        if (hasInstructions) {
            if (fuelStep != 0) {
                fuelStep--;
            }

            if (blinkPhase != 0) {
                blinkPhase--;
            }
            cellWidth2 = 0;
            angle += loopIndex * anchorHeight;
            // angle is stored times columnCount2. Adding 50 per tick moves the spout 50 / 40 =
            // 1.25 px per tick, and it bounces between a quarter and three quarters of the screen
            // width.
            if (angle / columnCount2 > (((GameCanvas) game).screenWidth / 4) * 3) {
                loopIndex = -1;
            } else if (angle / columnCount2 < (((GameCanvas) game).screenWidth / 4)) {
                loopIndex = 1;
            }
        } else {
            // During the pour the bucket, gauge and cellWidth2 each ramp up one step per tick to
            // their caps, and they wind down again in the other phase.
            if (fuelStep != ready * 4) {
                fuelStep++;
            }
            if (blinkPhase != waterSpeed) {
                blinkPhase++;
            }
            if (cellWidth2 != collisionCount * 4) {
                cellWidth2++;
            }
            // Drops only start once fuelStep has ramped past half of ready * 4. With bonusReset 0,
            // bonusCount drops below zero every tick after that, so one drop spawns per tick.
            if (fuelStep > ready * 4 / 2) {
                bonusCount--;
            }
            if (bonusCount < 0) {
                // The pre-decrement means at most cursorY - 1 drops per pour, e.g. 24 of the 25
                // pooled sprites. If no pooled sprite is inactive, the drop is skipped, but the
                // count still goes down.
                if (--backdropOffset > 0) {
                    for (int k = 0; k < sprites.length; k++) {
                        if (!sprites[k].active) {
                            sprites[k].active = true;
                            // The % binds before /4, so the jitter is (random % peg baseValue) /
                            // 4, on either side of the spout.
                            sprites[k].setXPos(angle / columnCount2 + ((GameCanvas) game).random.nextInt() % ((Sprite2) pegs[0][0]).baseValue / 4);
                            sprites[k].setYPos(topY + barX / 2 + fuelStep / 2);

                            sprites[k].velX = 0;
                            sprites[k].velY = 0;
                            break;
                        }
                    }
                    bonusCount = bonusReset;
                }
            }
        }

        if (((GameCanvas) game).leftKey == 1) {
            dropY -= cooldown;
        } else if (((GameCanvas) game).rightKey == 1) {
            dropY += cooldown;
        }

        // dropY is the bucket centre, so it is clamped to the inside of both walls plus half the
        // bucket width.
        if (dropY < buttressImage2.getWidth() + backgroundImage.getWidth() / 2) {
            dropY = buttressImage2.getWidth() + backgroundImage.getWidth() / 2;
        } else if (dropY > ((GameCanvas) game).screenWidth - buttressImage2.getWidth() - backgroundImage.getWidth() / 2) {
            dropY = ((GameCanvas) game).screenWidth - buttressImage2.getWidth() - backgroundImage.getWidth() / 2;
        }

        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].active) {
                if (sprites[i].getY() > ((GameCanvas) game).screenHeight) {
                    // A missed drop costs one point but never takes the score below zero.
                    if (boardOriginX != 0) {
                        boardOriginX--;
                    }
                    sprites[i].active = false;
                } else if (sprites[i].getY() > boardX
                        && sprites[i].getY() < boardX + 10
                        && sprites[i].getX() > dropY - backgroundImage.getWidth() / 2
                        && sprites[i].getX() < dropY + backgroundImage.getWidth() / 2) {
                    sprites[i].active = false;
                    boardOriginX += 3;
                    if (boardOriginX >= 300) {
                        completed = true;
                    }
                }
            }
        }

        // boardOriginX gains 3 per caught drop and completion is at 300, so 100 net catches are
        // needed. The gauge target is (catches) * ingredientGoal / 100 px. For example, 150 gives
        // 50 * 236 / 100 = 118 px, and 300 gives the full 236 px.
        int deltaValue = (boardOriginX / 3) * ingredientGoal / 100;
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

        if (((GameCanvas) game).leftKey == 1) {
            shiftRows(-1);
        } else if (((GameCanvas) game).rightKey == 1) {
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
                            activeCatcher += Math.abs(1 + ((GameCanvas) game).random.nextInt() % 3);
                            activeCatcher %= this.catcherSlots.length;
                            if (!atBottom) {
                                // Hint 2 is shown only on the first successful catch.
                                showHint(2);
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
        // on level 0, update3 holds the ball still.
        for (int k = 0; k < 5; k++) {
            fadeColour();
        }
        maxSpeed = packColour();
    }

    private void spawnBalls() {
        if (levelId == 0) {
            if (sprites == null) {
                sprites = new Sprite2[1];
            }
            // Level 0 keeps a single ball and replaces it on each call, restarting blinkTick.
            sprites[0] = new Sprite2(this, ((GameCanvas) game).screenWidth / 2, topY, ballImage);
            blinkTick = boardSize;
        } else {
            if (sprites == null) {
                sprites = new Sprite2[25];
            }
            for (int k = 0; k < sprites.length; k++) {
                // Level 3 refills the whole pool as inactive drops near the top centre, jittered
                // by less than half a ball width either way.
                sprites[k] = new Sprite2(this, ((GameCanvas) game).screenWidth / 2 + ((GameCanvas) game).random.nextInt() % (ballImage.getWidth() / 2), topY, ballImage);
                sprites[k].active = false;
            }
        }
    }

    protected final void onTick(int bx) {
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
                scrollOffset += auxImage.getWidth();
            }
        } else if (sign < 0) {
            animTick2--;
            if (animTick2 == -1) {
                animTick2 += barOffsetY;
            }
            scrollOffset++;
            scrollOffset %= auxImage.getWidth();
        }
    }
}
