import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SubmarineLevel extends GameObject {

    public GameObject[] sprites;

    // Falling feed pellets: x, y, horizontal speed, vertical speed
    public static short[][] wallTable;
    public static boolean[] wallFlags;
    /**
     * This runs from 0 to 300; each 100 points is a stage.
     */
    public static short progress;

    // Fixed-point scale (<< 10) from progress to screen width
    public static int STATE_INTRO;

    public static int STATE_PLAY;
    public static int STATE_WIN;
    public static byte globalMode;
    public static int STATE_LOSE;
    public static int STATE_PAUSE;
    public static byte globalByte;
    public static boolean globalReady;
    public static byte globalState;
    public static byte[] frameIndices;
    public static long bubbleTime;
    public short cloudX;
    public static long lastTime;
    public static long elapsedTime;
    public static boolean bobDirection;
    public static boolean diveDirection;
    public static long crystalTime;
    public static int globalCounter;
    public static byte globalPhase;
    public static int globalRow;
    public static int accelerateFlag;
    public static int brakeFlag;
    public static int globalY;
    public static int explosionX;
    public static int explosionY;
    public static int explosionTimer;
    public long  cloudTime;

    public static boolean globalPaused;
    public static short  globalShort;
    public static int    globalStep;
    public static GameObject globalScreen;
    public int backdropOffset;
    public int activeCatcher;
    public int baseY;
    public int anchorHeight;
    public int  bonusCount;
    public int  ready;
    public int  animSpeed;
    public int  mode;

    public static long fpsTime;
    public static int frameCounter;
    public static String fpsText;

    public static Image bgImage;
    public static Image ballImageA;
    public static Image ballImageB;
    public static Image ballImageC;
    public static Image iconImage;

    public static Image poleImage;

    public static Image bgTopImage;
    public static Image bgBottomImage;

    public static Image buttonPressed;

    public static Image barrelImage;

    public static Image numberImage;

    public static Image digitImage;
    public static Image letterImage;
    Image        arrowImage3;

    public static Image arrowImage;
    public static Image pipeEndImage;

    public static Image coinImage;
    public static Image crystalImage;
    public static Image keyImage;
    public static Image doorImage;

    public static Image fishFeedImage;
    public static Image floorImage;
    public static Image rockEndImage;
    public static Image fenceImage;
    public static Image rockUpImage;
    public static Image rockImage;

    public static Image bushImage;
    public static Image cloudImage;
    public static Image sunImage;

    public static GameObject headSprite;

    public static GameObject screenB;

    public static GameObject dolphinSprite;

    public static GameObject pufferSprite;

    public static GameObject currentSprite;

    public static GameObject fishFeedSprite;

    public static GameObject screenG;
    public static GameObject screenH;
    public static GameObject crystalSprite2;
    public static GameObject  mountainSprite;
    public static byte       globalDirA;
    public static byte       globalDirB;
    public static boolean	 globalFlag;

    public boolean checkGameOver() {
        wallTable = new short[12][4];
        wallFlags = new boolean[12];
        ((MainCanvas) GameObject.canvas).loadProgress += 10;

        if (wallTable == null) {
            return false;
        }

        if (wallFlags == null) {
            return false;
        }
        ((MainCanvas) GameObject.canvas).loadProgress += 10;

        digitImage = GameObject.loadImage("/ocean2/sharkWaves.png");

        letterImage = GameObject.loadImage("/ocean2/sharkWater.png");

        ((MainCanvas) GameObject.canvas).loadProgress += 10;
        bgImage = GameObject.loadImage("/ocean2/sharkSharkHead.png");

        ballImageA = GameObject.loadImage("/ocean2/sharkSharkBody.png");

        ballImageB = GameObject.loadImage("/ocean2/sharkSharkTail.png");

        iconImage = GameObject.loadImage("/ocean2/sharkPufferfish.png");

        ballImageC = GameObject.loadImage("/ocean2/sharkDolphin.png");

        fishFeedImage = GameObject.loadImage("/ocean2/sharkFishFeed.png");

        ((MainCanvas) GameObject.canvas).loadProgress += 10;
        arrowImage = GameObject.loadImage("/ocean2/sharkPipe.png");
        pipeEndImage = GameObject.loadImage("/ocean2/sharkPipeEnd.png");
        coinImage = GameObject.loadImage("/ocean2/sharkPipeWater.png");

        crystalImage = GameObject.loadImage("/ocean2/sharkCrystal.png");

        bgTopImage = GameObject.loadImage("/ocean2/sharkBgTop.png");
        bgBottomImage = GameObject.loadImage("/ocean2/sharkBgBottom.png");

        buttonPressed = GameObject.loadImage("/ocean2/sharkMountain.png");
        barrelImage = GameObject.loadImage("/ocean2/sharkBarrel.png");
        numberImage = GameObject.loadImage("/ocean2/sharkPost.png");

        ((MainCanvas) GameObject.canvas).loadProgress += 10;
        doorImage = GameObject.loadImage("/ocean2/sharkExplosion.png");
        keyImage = GameObject.loadImage("/ocean2/sharkSplash.png");

        floorImage = GameObject.loadImage("/ocean2/sharkRockFloor.png");
        rockEndImage = GameObject.loadImage("/ocean2/sharkRockEnd.png");
        fenceImage = GameObject.loadImage("/ocean2/sharkRockBottomRight.png");
        rockUpImage = GameObject.loadImage("/ocean2/sharkRockUp.png");

        cloudImage = GameObject.loadImage("/ocean2/sharkWheelHolder.png");
        rockImage = GameObject.loadImage("/ocean2/sharkSeaweed.png");

        sunImage = GameObject.loadImage("/ocean2/sharkWheel.png");

        bushImage = GameObject.loadImage("/ocean2/sharkCloud.png");
        ((MainCanvas) GameObject.canvas).loadProgress += 10;
        poleImage = GameObject.loadImage("/ocean2/sharkPole.png");

        globalDirB = 0;
        progress = 0;

        globalMode = 1;
        // For a width of 240: 245760 / 300 = 819. At progress 300 the pipe fill is 300*819 >> 10 =
        // 239 px.
        STATE_INTRO = ((Displayable) GameObject.canvas).getWidth() << 10;
        STATE_INTRO = STATE_INTRO / 300;

        globalCounter = 10;
        // This sets STATE_LOSE (water line y) and STATE_PAUSE (water depth) from rockEndImage and
        // rockUpImage. It must follow their loading and come before every sprite placed at
        // STATE_LOSE.
        baseY2();
        ((MainCanvas) GameObject.canvas).loadProgress += 10;

        globalByte = 0;
        // Misses are absorbed until this counts down to 0. The next miss costs one progress point
        // and resets it to 6, so every seventh miss drops progress by one.
        globalState = 6;
        // Negative x values stand for "nothing shown" for the splash and the explosion. update2
        // puts them back here when their timers run out.
        brakeFlag = -10;
        explosionX = -15;
        explosionY = 0;

        globalY = 0;
        explosionTimer = 0;
        globalPaused = false;
        globalShort = 0;
        globalStep = 0;
        // The head has 5 frames. Head and tail offsets are set around the body, whose image
        // drawScene centres on the head's x.
        headSprite = new GameObject(bgImage, bgImage.getWidth() / 5, bgImage.getHeight());
        headSprite.x = ((Displayable) GameObject.canvas).getWidth() >> 1;
        headSprite.y = STATE_LOSE;
        headSprite.refX = headSprite.frameWidth + (ballImageA.getWidth() >> 1);
        headSprite.refY = headSprite.height >> 1;

        ((MainCanvas) GameObject.canvas).loadProgress += 10;
        screenB = new GameObject(ballImageB, ballImageB.getWidth() >> 2, ballImageB.getHeight());
        screenB.x = ((Displayable) GameObject.canvas).getWidth() >> 1;
        screenB.y = STATE_LOSE;
        screenB.refX = -(ballImageA.getWidth() >> 1);
        screenB.refY = screenB.height >> 1;

        dolphinSprite = new GameObject(ballImageC, ballImageC.getWidth() / 5, ballImageC.getHeight());
        dolphinSprite.x = ((Displayable) GameObject.canvas).getWidth() >> 1;
        dolphinSprite.y = STATE_LOSE;
        dolphinSprite.refX = dolphinSprite.frameWidth >> 1;
        dolphinSprite.refY = dolphinSprite.height >> 1;

        pufferSprite = new GameObject(iconImage, iconImage.getWidth() / 6, iconImage.getHeight());
        pufferSprite.x = ((Displayable) GameObject.canvas).getWidth() >> 1;
        pufferSprite.y = STATE_LOSE;
        pufferSprite.refX = pufferSprite.frameWidth >> 1;
        pufferSprite.refY = pufferSprite.height >> 1;

        ((MainCanvas) GameObject.canvas).loadProgress += 10;
        // globalDirB is 0 here, so the dolphin always starts.
        if (globalDirB == 0) {
            currentSprite = dolphinSprite;

        } else if (globalDirB == 1) {
            currentSprite = headSprite;

        } else if (globalDirB == 2) {
            currentSprite = pufferSprite;

        }

        fishFeedSprite = new GameObject(fishFeedImage, fishFeedImage.getWidth() / 3, fishFeedImage.getHeight());
        fishFeedSprite.refX = fishFeedSprite.frameWidth >> 1;
        fishFeedSprite.refY = fishFeedSprite.height >> 1;

        screenG = new GameObject(rockImage, rockImage.getWidth() / 6, rockImage.getHeight());
        screenG.x = cloudImage.getWidth() + fenceImage.getWidth();
        screenG.y = STATE_LOSE + STATE_PAUSE + floorImage.getHeight();
        screenG.refY = rockImage.getHeight();

        screenH = new GameObject(sunImage, sunImage.getWidth() / 3, sunImage.getHeight());

        screenH.x = cloudImage.getWidth() >> 1;
        screenH.y = (STATE_LOSE + (cloudImage.getHeight() >> 1));
        screenH.refX = screenH.frameWidth >> 1;
        screenH.refY = sunImage.getHeight() >> 1;
        ((MainCanvas) GameObject.canvas).loadProgress += 10;

        mountainSprite = new GameObject(buttonPressed);
        mountainSprite.drawMode = 2;
        mountainSprite.x = 0;
        mountainSprite.y = bgTopImage.getHeight();

        crystalSprite2 = new GameObject(coinImage, coinImage.getWidth() / 11, coinImage.getHeight());

        crystalSprite2.refX = crystalSprite2.frameWidth;
        crystalSprite2.refY = crystalSprite2.frameHeight >> 1;
        globalFlag = true;
        // These are the patrol bounds for the catcher's centre: right of the cliff plus half the
        // fence, and inside the right edge.
        STATE_PLAY = cloudImage.getWidth() + (fenceImage.getWidth() >> 1) + (currentSprite.frameWidth >> 1);
        STATE_WIN = ((Displayable) GameObject.canvas).getWidth() - (currentSprite.frameWidth >> 1);
        // This needs crystalSprite2, which is built above.
        initBubbles();
        initHints();
        if (((MainCanvas) GameObject.canvas).showFps) {
            fpsTime = System.currentTimeMillis();
        }

        return true;
    }

    public final void update2() {

        super.baseUpdate();

        if (((MainCanvas) GameObject.canvas).showFps) {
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
        if (globalPaused) {
            // Both catchers move 3 px per tick until the incoming one passes globalStep. The
            // return skips all spawning, scoring and stage logic during the swap.
            currentSprite.x -= 3;
            globalScreen.x += 3;
            globalShort++;

            if (currentSprite.x < globalStep) {
                globalPaused = false;

            }
            return;

        }
        if (super.finished) {
            return;

        } else if (((MainCanvas) GameObject.canvas).inputState == 1) {
            // Held input raises globalRow by one each tick. Without input it falls by one every
            // fourth tick. It stays within 0..10.
            globalRow++;

        } else {
            accelerateFlag++;
            if (accelerateFlag > 3) {
                accelerateFlag = 0;
                globalRow--;
                if (globalRow < 0) {
                    globalRow = 0;

                }
            }
        }

        if (globalRow > 10) {
            globalRow = 10;

        }
        if (globalCounter == 0) {
            // This sets the number of ticks between spawns. globalRow 0 gives 2 (a pellet every
            // third tick), 6 gives 1, and 7 and above give 0 (every tick). With all 12 slots busy,
            // nothing spawns on that spawn tick.
            globalCounter = (10 - globalRow) >> 2;
            int freeSlot = -1;

            int slot = 0;
            while (slot < wallFlags.length) {
                if (wallFlags[slot]) {
                    slot++;
                } else {

                    freeSlot = slot;
                    break;

                }
            }
            if (freeSlot != -1) {
                int startX = screenH.frameWidth >> 1;
                wallTable[freeSlot][0] = (short) startX;

                int startY = STATE_LOSE + (screenH.frameHeight >> 3);
                wallTable[freeSlot][1] = (short) startY;

                int speedX = globalRow + 1;
                wallTable[freeSlot][2] = (short) speedX;

                // nextInt() % 2 is -1, 0 or 1, so launch speed runs from about -10 at rest to
                // about -20 at globalRow 10. speedX runs from 1 to 11.
                int speedY = -10 - globalRow + ((MainCanvas) GameObject.canvas).random.nextInt() % 2;
                wallTable[freeSlot][3] = (short) speedY;

                wallFlags[freeSlot] = true;
            }

        } else if (globalCounter > 0) {
            globalCounter--;

        }

        // This is the percent of the 300-point level; for example, progress 150 gives 50.
        globalDirA = (byte) (progress * 100 / 300);

        int spriteY = currentSprite.y;
        int catchY = currentSprite.frameHeight >> 1;
        // This is the catcher's top less 2 px, taking y as its vertical centre.
        catchY = spriteY - catchY - 2;

        int index = 0;
        while (index < wallTable.length) {
            if (wallFlags[index]) {

                // Gravity of 2 per tick is applied before the move.
                wallTable[index][3] += 2;

                wallTable[index][0] += wallTable[index][2];

                wallTable[index][1] += wallTable[index][3];

                // A pellet lands once it is below both the water line and the catcher's top edge.
                // This branch does not advance index. The next pass sees the cleared flag and
                // moves on through the else branch below, after this pellet's x has been used for
                // scoring.
                if (!(wallTable[index][1] > STATE_LOSE) || !(wallTable[index][1] > catchY)) {

                    index++;

                } else {
                    wallFlags[index] = false;

                    boolean caught = false;

                    // In stage 1 the catch span covers head and body, from x - halfBody -
                    // headFrame to x + halfBody. For example, x 120, body 40 and head frame 20
                    // give 80..140.
                    if (globalDirB == 1) {
                        int bodyRight = headSprite.x;
                        int halfBody = ballImageA.getWidth() >> 1;
                        bodyRight += halfBody;

                        int bodyWidth = headSprite.frameWidth;
                        int fullBody = ballImageA.getWidth();
                        bodyWidth += fullBody;
                        if (wallTable[index][0] > bodyRight - bodyWidth && wallTable[index][0] < bodyRight) {

                            caught = true;
                        }

                    } else if (globalDirB == 2) {
                        // In stage 2 the mirrored catcher drawn in drawScene also catches. For
                        // example, STATE_PLAY 50, STATE_WIN 220 and x 80 give 190.
                        int mirrorX = STATE_WIN - (currentSprite.x - STATE_PLAY);

                        int halfWidth = currentSprite.frameWidth >> 1;
                        if (mirrorX + halfWidth > wallTable[index][0]) {

                            if (mirrorX - halfWidth < wallTable[index][0]) {
                                caught = true;

                            }
                        }
                    }
                    // The visible catcher always counts, whatever the stage.
                    if (caught || (currentSprite.x + (currentSprite.frameWidth >> 1) > wallTable[index][0]
                            && currentSprite.x - (currentSprite.frameWidth >> 1) < wallTable[index][0])) {

                        progress++;

                        explosionX = wallTable[index][0];

                        // nextInt() % 4 adds -3..3 px of jitter. The explosion stays for two
                        // ticks, as does a splash.
                        explosionY = STATE_LOSE + ((MainCanvas) GameObject.canvas).random.nextInt() % 4;

                        explosionTimer = 2;

                    } else {
                        if (globalState > 0) {
                            globalState--;

                        } else {
                            progress--;

                            globalState = 6;
                        }

                        int splashLimit = cloudImage.getWidth();
                        int halfRockEnd = rockEndImage.getWidth() >> 1;
                        splashLimit += halfRockEnd;
                        // A splash only appears when the pellet lands right of the left rock.
                        if (wallTable[index][0] > splashLimit) {

                            brakeFlag = wallTable[index][0];

                        }
                        globalY = 2;

                    }
                    // Progress never falls below the start of the current stage (0, 100 or 200),
                    // so a stage once reached is kept.
                    if (progress < 100 * globalDirB) {
                        progress = (short) (100 * globalDirB);

                    }
                }
            } else {
                index++;

            }
        }

        if (globalY == 0) {

            brakeFlag = -10;

        } else {

            globalY--;
        }
        if (explosionTimer == 0) {
            explosionX = -15;

        } else {
            explosionTimer--;

        }
        // progress*100/300 reaches 100 at progress 300, which ends the level. This branch is
        // tested first, so advanceStage only runs once progress passes 100 or 200.
        if (globalDirA >= 100) {
            progress = 300;

            super.finished = true;

        } else if (progress > 100 * (globalDirB + 1)) {

            advanceStage();
        }
        // The catcher's centre patrols between STATE_PLAY and STATE_WIN at globalMode px per tick:
        // 1, 2, then 3 by stage.
        if (globalFlag) {
            currentSprite.x += globalMode;

        } else {
            currentSprite.x -= globalMode;

        }
        int spriteX = currentSprite.x;
        int halfSprite = currentSprite.frameWidth >> 1;
        int rightEdge = spriteX + halfSprite;
        if (rightEdge >= STATE_WIN) {
            globalFlag = false;

        } else {
            spriteX = currentSprite.x;
            halfSprite = currentSprite.frameWidth >> 1;
            spriteX -= halfSprite;
            if (spriteX <= STATE_PLAY) {
                globalFlag = true;

            }
        }
        long now = System.currentTimeMillis();
        // The frame delay per stage is 150 ms for the dolphin, 500 ms for the shark and 400 ms for
        // the puffer.
        if (now > lastTime) {
            if (globalDirB == 2) {
                lastTime = System.currentTimeMillis() + 400;

            } else if (globalDirB == 0) {
                lastTime = System.currentTimeMillis() + 150;

            } else if (globalDirB == 1) {
                lastTime = System.currentTimeMillis() + 500;

            }
            if (globalDirB == 1) {

                screenB.nextFrame();

                if (!bobDirection) {
                    ((GameObject) currentSprite).frame++;
                    if (((GameObject) currentSprite).frame > currentSprite.lastFrame) {
                        ((GameObject) currentSprite).frame = currentSprite.lastFrame;

                        bobDirection = true;

                    }

                } else {
                    ((GameObject) currentSprite).frame--;

                    if (((GameObject) currentSprite).frame < 0) {
                        ((GameObject) currentSprite).frame = 0;

                        bobDirection = false;

                    }
                }

            } else if (globalDirB == 2) {
                // The puffer plays forward then back, holding 500 ms extra at each end.
                if (diveDirection) {
                    currentSprite.nextFrame();

                    if (((GameObject) currentSprite).frame == currentSprite.lastFrame) {
                        diveDirection = false;
                        lastTime += 500L;
                    }

                } else {
                    ((GameObject) currentSprite).frame--;
                    if (((GameObject) currentSprite).frame < 0) {
                        ((GameObject) currentSprite).frame = 0;
                        diveDirection = true;
                        lastTime += 500L;
                    }

                }
            } else {
                currentSprite.nextFrame();

            }
        }
        if (globalDirB == 1) {
            now = System.currentTimeMillis();
            if (now > elapsedTime) {
                // The tail has its own 300 ms timer as well as stepping with the head above.
                screenB.nextFrame();
                elapsedTime = System.currentTimeMillis() + 300;

            }
        }
        if (globalPhase > 0) {
            globalPhase--;

        } else {

            screenH.nextFrame();

            // The wheel turns faster as globalRow rises, using the same delay formula as pellet
            // spawning.
            globalPhase = (byte) ((10 - globalRow) >> 2);

        }
        // Waves scroll one pixel every second tick
        if (globalReady) {
            globalByte++;
            if (globalByte > ((Displayable) GameObject.canvas).getWidth()) {
                globalByte = 0;

            }
            globalReady = false;

        } else {
            globalReady = true;

        }

        now = System.currentTimeMillis();
        if (now > crystalTime) {
            crystalTime = System.currentTimeMillis() + 700;

            screenG.nextFrame();

        }
        index = 0;
        now = System.currentTimeMillis();
        // All columns step together and wrap at lastFrame, so the difference between neighbours is
        // kept and they stay unequal, as initBubbles set them.
        if (now > bubbleTime) {
            while (index < frameIndices.length) {
                frameIndices[index]++;

                if (frameIndices[index] > crystalSprite2.lastFrame) {
                    frameIndices[index] = 0;

                }
                index++;
            }
            bubbleTime = System.currentTimeMillis() + 300;

        }
        now = System.currentTimeMillis();
        if (now > cloudTime) {
            cloudX--;
            // The cloud restarts just past the right edge once it is fully off the left; it moves
            // one step per 400 ms.
            if (cloudX < -bushImage.getWidth()) {
                cloudX = (short)((int)((Displayable) GameObject.canvas).getWidth() + 1);
            }
            cloudTime = System.currentTimeMillis() + 400;
        }
    }

    /**
     * Only mode 9 runs this level's update; any other mode goes to updateScene.
     */
    public void tick3() {
        if (mode != 9) {
            updateScene();
            return;
        }
        update2();
    }

    public final void drawScene(Graphics graphics) {
        int screenWidth = ((Displayable) GameObject.canvas).getWidth();
        int screenHeight = ((Displayable) GameObject.canvas).getHeight();

        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        for (int x = 0; x < ((Displayable) GameObject.canvas).getWidth(); x += bgTopImage.getWidth()) {
            graphics.drawImage(bgTopImage, x, 0, 0);
        }

        mountainSprite.draw(graphics);

        graphics.drawImage(buttonPressed, buttonPressed.getWidth(), bgTopImage.getHeight(), 0);
        int bottomY = bgTopImage.getHeight() + buttonPressed.getHeight();
        for (int x = 0; x < ((Displayable) GameObject.canvas).getWidth(); x += bgBottomImage.getWidth()) {
            graphics.drawImage(bgBottomImage, x, bottomY, 0);
        }

        graphics.drawImage(bushImage, cloudX, mountainSprite.y, 4 | 32);
        graphics.drawImage(digitImage, cloudImage.getWidth(), STATE_LOSE, 4 | 16);

        if (currentSprite != null) {

            for (int dy = 0; dy < STATE_PAUSE + poleImage.getHeight(); dy += poleImage.getHeight()) {
                graphics.drawImage(poleImage, currentSprite.x, currentSprite.y + dy, 8 | 16);
            }

            if (!globalPaused) {
                currentSprite.draw(graphics);

                if (globalDirB == 1) {
                    graphics.drawImage(ballImageA, headSprite.x, headSprite.y, 1 | 2);
                    // screenB is moved onto the head each time before it is drawn.
                    screenB.x = headSprite.x;

                    screenB.y = headSprite.y;

                    screenB.draw(graphics);

                }
                // The third stage draws a mirrored second catcher
                if (globalDirB == 2) {
                    // x and frame are restored afterwards so update2 keeps working on the real
                    // catcher. The mirror also plays the frames in reverse.
                    int savedX = currentSprite.x;
                    int savedFrame = ((GameObject) currentSprite).frame;

                    currentSprite.x = STATE_WIN - (savedX - STATE_PLAY);
                    currentSprite.setFrame(currentSprite.lastFrame - savedFrame);
                    for (int dy = 0; dy < STATE_PAUSE + poleImage.getHeight(); dy += poleImage.getHeight()) {
                        graphics.drawImage(poleImage, currentSprite.x, currentSprite.y + dy, 8 | 16);
                    }

                    currentSprite.draw(graphics);
                    currentSprite.setFrame(savedFrame);
                    currentSprite.x = savedX;

                }

            } else {
                currentSprite.draw(graphics);

                globalScreen.draw(graphics);

                for (int dy = 0; dy < STATE_PAUSE + poleImage.getHeight(); dy += poleImage.getHeight()) {
                    graphics.drawImage(poleImage, globalScreen.x, globalScreen.y + dy, 8 | 16);
                }
                if (globalScreen == headSprite) {
                    graphics.drawImage(ballImageA, globalScreen.x, globalScreen.y, 1 | 2);
                    screenB.x = globalScreen.x;

                    screenB.y = globalScreen.y;

                    screenB.draw(graphics);

                } else if (currentSprite == headSprite) {
                    graphics.drawImage(ballImageA, currentSprite.x, currentSprite.y, 1 | 2);
                    screenB.x = currentSprite.x;

                    screenB.y = currentSprite.y;

                    screenB.draw(graphics);

                }
            }
        }
        // Clip to the water strip right of the left cliff so the scrolling wave copies stay inside
        // it.
        graphics.setClip(cloudImage.getWidth(), STATE_LOSE - (digitImage.getHeight() >> 1),
                ((Displayable) GameObject.canvas).getWidth() - cloudImage.getWidth(), STATE_PAUSE);

        graphics.drawImage(digitImage, cloudImage.getWidth() + globalByte, STATE_LOSE, 4 | 16);
        if (globalByte != 0) {
            // A second copy one image width to the left fills the gap the offset opens.
            graphics.drawImage(digitImage, cloudImage.getWidth() + globalByte - digitImage.getWidth(), STATE_LOSE, 4 | 16);

        }

        graphics.setClip(0, 0, ((Displayable) GameObject.canvas).getWidth(), ((Displayable) GameObject.canvas).getHeight());
        for (int dy = 0; dy < STATE_PAUSE; dy += letterImage.getHeight()) {
            for (int dx = 0; dx < ((Displayable) GameObject.canvas).getWidth(); dx += letterImage.getWidth()) {
                graphics.drawImage(letterImage, cloudImage.getWidth() + dx, STATE_LOSE + digitImage.getHeight() + dy, 0);
            }
        }

        screenH.draw(graphics);

        short floorY = (short) (STATE_LOSE + STATE_PAUSE + floorImage.getHeight());
        for (int y = STATE_LOSE + cloudImage.getHeight(); y < floorY; y += numberImage.getHeight()) {
            graphics.drawImage(numberImage, 0, y, 0);
        }

        graphics.drawImage(barrelImage, 0, floorY, 4 | 32);

        graphics.drawImage(cloudImage, 0, STATE_LOSE, 0);

        for (int row = 0; row < 1; row++) {
            graphics.drawImage(rockUpImage, cloudImage.getWidth(),
                    STATE_LOSE + rockEndImage.getHeight() + row * rockUpImage.getHeight(), 0);
        }

        graphics.drawImage(fenceImage, cloudImage.getWidth(), STATE_LOSE + STATE_PAUSE, 0);

        graphics.drawImage(rockEndImage, cloudImage.getWidth(), STATE_LOSE, 0);

        // The floor starts after the cliff, the fence and one seaweed frame.
        for (int x = cloudImage.getWidth() + fenceImage.getWidth() + screenG.frameWidth;
             x < ((Displayable) GameObject.canvas).getWidth(); x += floorImage.getWidth()) {
            graphics.drawImage(floorImage, x, STATE_LOSE + STATE_PAUSE, 0);
        }

        screenG.draw(graphics);

        // The pipe is tiled leftwards from the pipe end until past x 0, so the leftmost tile may
        // be cut off.
        for (int x = ((Displayable) GameObject.canvas).getWidth() - pipeEndImage.getWidth() - arrowImage.getWidth();
             x > -arrowImage.getWidth(); x -= arrowImage.getWidth()) {
            graphics.drawImage(arrowImage, x, STATE_LOSE + STATE_PAUSE + floorImage.getHeight(), 0);
        }

        // Pipe fill level shows the progress
        int fillWidth = progress * STATE_INTRO >> 10;
        int pipeCenterY = STATE_LOSE + STATE_PAUSE + floorImage.getHeight() + (arrowImage.getHeight() >> 1);

        graphics.setClip(0, STATE_LOSE + STATE_PAUSE + floorImage.getHeight(), fillWidth,
                STATE_LOSE + STATE_PAUSE + floorImage.getHeight() + arrowImage.getHeight());
        crystalSprite2.y = pipeCenterY;

        int column = 0;
        // Drawing one column beyond fillWidth fills the partly clipped column. The loop is also
        // bounded by the length of frameIndices.
        for (int x = 0; x < fillWidth + crystalSprite2.frameWidth && column < frameIndices.length;
             x += crystalSprite2.frameWidth, column++) {
            crystalSprite2.x = x;
            crystalSprite2.setFrame(frameIndices[column]);
            crystalSprite2.draw(graphics);
        }

        graphics.setClip(0, 0, ((Displayable) GameObject.canvas).getWidth(), ((Displayable) GameObject.canvas).getHeight());

        graphics.drawImage(crystalImage, fillWidth, pipeCenterY, 1 | 2);

        graphics.drawImage(pipeEndImage, ((Displayable) GameObject.canvas).getWidth() - pipeEndImage.getWidth(), pipeCenterY, 2 | 4);

        if (!globalPaused) {
            for (int pellet = 0; pellet < wallTable.length; pellet++) {
                if (wallFlags[pellet]) {

                    // The frame follows vertical speed: rising fast (-4 or less) gives 0, near the
                    // top gives 1, and falling (over 2) gives 2.
                    if (wallTable[pellet][3] > 2) {
                        fishFeedSprite.setFrame(2);

                    } else if (wallTable[pellet][3] > -4) {
                        fishFeedSprite.setFrame(1);

                    } else {
                        fishFeedSprite.setFrame(0);

                    }
                    fishFeedSprite.x = wallTable[pellet][0];

                    fishFeedSprite.y = wallTable[pellet][1];

                    fishFeedSprite.draw(graphics);

                }
            }
            // Both are drawn every frame; the negative x values set in update2 mean none.
            graphics.drawImage(keyImage, brakeFlag, STATE_LOSE + keyImage.getHeight(), 1 | 16);

            graphics.drawImage(doorImage, explosionX, explosionY, 1 | 16);

        }

        if (super.finished) {
            paintFinished(graphics, true);

        }
        super.paint(graphics);

        if (((MainCanvas) GameObject.canvas).showFps) {
            graphics.setColor(0xffffff);
            graphics.drawString(fpsText, 2, 2, 4 | 16);
            frameCounter++;

        }
    }

    /**
     * Only mode 9 draws this level; any other mode goes to paintLevel.
     */
    public void paintRange(Graphics graphics) {
        if (mode != 9) {
            paintLevel(graphics);
            return;
        }
        drawScene(graphics);

    }

    public static void advanceStage() {
        // Past the third stage only the counter changes.
        globalDirB++;

        if (globalDirB > 2) {

            return;

        }
        globalPaused = true;

        // STATE_WIN and STATE_PLAY still hold the outgoing catcher's bounds here; they are
        // recomputed below. Entering stage 1, the slide stops at the middle of that range.
        // Entering stage 2, it stops at the outgoing catcher's x.
        globalStep = globalDirB + 1;
        if (globalStep == 2) {
            globalStep = STATE_WIN - ((STATE_WIN - STATE_PLAY) >> 1);

        } else {
            globalStep = currentSprite.x;

        }
        // The outgoing catcher is kept so update2 can slide it right while the new one, placed
        // just past the right edge below, slides left.
        globalScreen = currentSprite;

        if (globalDirB == 1) {
            currentSprite = headSprite;

            globalMode = 2;

        } else if (globalDirB == 2) {
            currentSprite = pufferSprite;

            globalMode = 3;

            // The last stage absorbs 18 misses before its first penalty; after that, penalties
            // come every seventh miss again.
            globalState = 18;
        }

        currentSprite.x = ((Displayable) GameObject.canvas).getWidth() + (currentSprite.frameWidth >> 1);

        STATE_INTRO = ((Displayable) GameObject.canvas).getWidth() << 10;
        STATE_INTRO = STATE_INTRO / 300;

        // The shark's bounds also cover body and tail. For example, head frame 30, body 40 and
        // tail frame 20 give a half span of 45.
        int extraWidth = 0;
        if (globalDirB == 1) {
            extraWidth = ballImageA.getWidth() + screenB.frameWidth;

        }

        STATE_PLAY = cloudImage.getWidth() + (fenceImage.getWidth() >> 1) + ((currentSprite.frameWidth + extraWidth) >> 1);
        STATE_WIN = ((Displayable) GameObject.canvas).getWidth() - ((currentSprite.frameWidth + extraWidth) >> 1);

        baseY2();

    }

    /**
     * The water line sits at half the screen height, and the depth is one rockUp tile plus
     * rockEnd. For example, height 320 with images of 40 and 16 gives 160 and 56. The method
     * returns true when neither value changed; advanceStage ignores the result.
     */
    public static boolean baseY2() {

        int oldWaterY = STATE_LOSE;

        int oldWaterDepth = STATE_PAUSE;
        int halfHeight = ((Displayable) GameObject.canvas).getHeight() >> 1;
        STATE_LOSE = halfHeight;
        int rockEndHeight = rockEndImage.getHeight();
        byte rockUpCount = 1;
        int rockUpHeight = rockUpImage.getHeight();
        int waterDepth = rockUpCount * rockUpHeight + rockEndHeight;

        STATE_PAUSE = waterDepth;

        if (oldWaterY == STATE_LOSE) {
            if (oldWaterDepth == STATE_PAUSE) {

                return true;
            }
        }

        return false;
    }

    // Random start frames for the pipe water, no two neighbours alike
    public static void initBubbles() {
        int previousFrame = 0;

        int randomValue;

        byte frame;
        // There is one entry per pipe-water column, plus one for a partial last column. For
        // example, width 240 with 16 px frames gives 16.
        frameIndices = new byte[((Displayable) GameObject.canvas).getWidth() / crystalSprite2.frameWidth + 1];

        for (int column = 0;
             column < frameIndices.length; column++) {

            randomValue = ((MainCanvas) GameObject.canvas).random.nextInt();

            frame = (byte) Math.abs(randomValue % (crystalSprite2.lastFrame + 1));

            // This needs crystalSprite2.lastFrame of at least 1, because with a single frame every
            // pick equals previousFrame and the loop does not end. previousFrame starts at 0, so
            // the first column never gets frame 0.
            while (frame == previousFrame) {

                randomValue = ((MainCanvas) GameObject.canvas).random.nextInt();

                frame = (byte) Math.abs(randomValue % (crystalSprite2.lastFrame + 1));

            }

            int chosen = (int) frame;
            frameIndices[column] = frame;

            previousFrame = chosen;

        }
    }

}
