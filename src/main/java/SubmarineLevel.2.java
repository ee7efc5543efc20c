import java.util.Stack;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
* Level screen with a question dialog and a game scene.
*/
public final class SubmarineLevel extends Sprite2 {

    public Sprite2[] sprites;
    Sprite2[][] pegs;
    public int barPadding;
    public int columnCount2;
    public Image backgroundImage;
    public Image arrowImage2;
    public Image cogImage;
    public Image buttressImage2;
    Image frameImage;
    Image bucketBarImage;
    Image auxImage;
    public Image[] beakerImages;
    Image arrowImage3;
    public Image[] barParts;
    public Image markerImage;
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
    public int baseY2;
    public int columnHeight;
    public int bucketY;
    public int animDelay2;
    public int bulletsLeft;
    public int fillMax;
    public int collisionDx;
    public int barY2;
    public int scrollOffset;
    public int fuelStep;
    public int barX2;
    public int offsetX;
    public int cellWidth2;
    public int gridOriginX;
    public int dropY;
    public int boardX;
    public int boardOriginX;
    public int offsetY;
    public int[][] catcherSlots;
    public int boardOriginY;
    public int barY;
    public int activeCatcher;
    public String[] answerTexts;
    public int[] slotValues;
    public boolean colourFading;
    public int angle;
    public int ballsRemaining;
    public int carPixelY;
    public boolean atBottom = false;
    public int blinkTick;
    public int boardSize;
    public int segmentCount;
    public int mode = -1;
    public String[] hints;
    public byte bubbleCount2;
    public byte dirY;
    public byte cellPixels;
    public byte correctIndex;
    public byte animTick;
    public byte animDelay;
    public Stack answerButtons = new Stack();
    public Stack menuButtons = new Stack();
    public byte carScreenX = -1;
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
    public SubmarineLevel(GameMidlet mainMidlet, short q, int variant) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        midlet = mainMidlet;
        ((GameCanvas) midlet).loading = true;
        super.levelType = q;
        // The time limit is 60 seconds counted in ticks.
        timeLimit = 60 * ((GameCanvas) midlet).fps;
        timeLeft = timeLimit;
        phase = 1;
        // The starting key delay is half a second of ticks.
        inputDelay = (byte) (((GameCanvas) midlet).fps / 2);
    }

private void drawBackdrop(Graphics graphics) {
        // Repeat sky background

        for (int i = 0; i < ((GameCanvas) midlet).screenWidth; i += skyImage.getWidth()) {
            graphics.drawImage(skyImage, i, 0, 0);
        }

        // The same image is drawn from the left and mirrored from the right, with the bottom at
        // four fifths of the screen height.
        graphics.drawImage(animSheet, 0, (((GameCanvas) midlet).screenHeight / 5) * 4, Graphics.BOTTOM | Graphics.LEFT); // bottom
        graphics.drawRegion(animSheet, 0, 0, animSheet.getWidth(), animSheet.getHeight(),
                Sprite.TRANS_MIRROR, ((GameCanvas) midlet).screenWidth, (((GameCanvas) midlet).screenHeight / 5) * 4, Graphics.BOTTOM | Graphics.RIGHT); // bottom


        for (int i = 0; i < pegs.length; i++) { // mirrored strips above and below each peg row
            // Starting at -scrollOffset shifts the strip left as the offset grows. The lower strip
            // is drawn from the right edge, so it moves the other way.
            for (int j = -scrollOffset; j < ((GameCanvas) midlet).screenWidth; j += auxImage.getWidth()) {
                graphics.drawImage(auxImage, j, pegs[i][0].getY() - barY2 / 2, 0);
                graphics.drawImage(auxImage, ((GameCanvas) midlet).screenWidth - j, pegs[i][0].getY() + barY2 / 2, Graphics.BOTTOM | Graphics.RIGHT);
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
        graphics.setClip(0, 0, ((GameCanvas) midlet).screenWidth, ((GameCanvas) midlet).screenHeight);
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
        graphics.setClip(0, 0, ((GameCanvas) midlet).screenWidth, ((GameCanvas) midlet).screenHeight);
    }

    /*
     * The game screen
     *
     *
     * @param g the graphics object
     *
     * @return void
     */
    public void drawScene4(Graphics g) {
    	// tiled background
        if (super.levelType == 3) {
            for (int x = 0; x < ((GameCanvas) midlet).screenWidth; x += animSheet.getWidth()) {
                for (int y = 0; y < ((GameCanvas) midlet).screenHeight; y += animSheet.getHeight()) {
                    g.drawImage(animSheet, x, y, 0);
                }
            }
            for (int x = 0; x < ((GameCanvas) midlet).screenWidth; x += ceilingTile.getWidth()) {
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
            for (int i = baseY2 + columnHeight / 2; i > 0; i -= glowImage.getHeight()) {
                // angle/columnCount2 is the centre x. The two glow columns sit barX2/2 either side
                // of it.
                g.drawImage(glowImage, (angle / columnCount2 - barX2 / 2), i, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(glowImage, (angle / columnCount2 + barX2 / 2), i, Graphics.BOTTOM | Graphics.HCENTER);
            }
            g.setColor(0xffffff);
            g.setClip((angle / columnCount2 - barX2 / 2), originY, barX2, barX2);
            // The clip shows one barX2-wide cell of the strip. The strip shifts left by one cell
            // for every 4 counts of fuelStep. Example: fuelStep 9 shows cell 2, offset by
            // -2*barX2.
            g.drawImage(bucketImage, (angle / columnCount2 - barX2 / 2) - barX2 * (fuelStep / 4), originY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(backgroundImage2, (angle / columnCount2 - barX2 / 2) - barX2 * (cellWidth2 / 4), originY + barX2, Graphics.BOTTOM | Graphics.LEFT);
            g.setClip(0, originY + barX2 / 2, ((GameCanvas) midlet).screenWidth, ((GameCanvas) midlet).screenHeight);

            for (int i = 0; i < sprites.length; i++) {
                if (((Sprite2) sprites[i]).visible) {
                    g.drawImage(((Sprite2) sprites[i]).image, sprites[i].getX(), sprites[i].getY(), Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            g.setClip(0, 0, ((GameCanvas) midlet).screenWidth, ((GameCanvas) midlet).screenHeight);
        }
        if (super.levelType == 0) { // paint status bar
            drawRowBackgrounds(g); // slot backgrounds
            drawStatusBar(g);
            // The sprite is drawn here only once it is below the frame's vertical middle. The
            // frame is painted after it, so it overlaps the sprite.
            if (sprites[0].getY() > frameImage.getHeight() / 2 + originY) { // sprite below the frame
                g.drawImage(((Sprite2) sprites[0]).image, sprites[0].getX(), sprites[0].getY(), Graphics.HCENTER | Graphics.VCENTER);
            }
            g.drawImage(frameImage, ((GameCanvas) midlet).screenWidth / 2, originY, Graphics.TOP | Graphics.HCENTER);
        }
        if (super.levelType == 0) {
            drawRowFrames(g); // slot frames
            drawRemaining(g, ballsRemaining, ((Sprite2) sprites[0]).image);
        } else if (super.levelType == 3) {
            g.drawImage(markerImage, dropY, boardX, Graphics.BOTTOM | Graphics.HCENTER);
        }
        drawSideGauges(g);
        g.setClip(0, 0, ((GameCanvas) midlet).screenWidth, ((GameCanvas) midlet).screenHeight);

        if (super.answeredCorrectly) { // Correct answer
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
        if (!super.answeredCorrectly && super.overlay == null) {
            graphics.drawImage(arrowImage3, ((GameCanvas) midlet).screenWidth / 2,
                    barY + barParts[0].getHeight() + (barParts[1].getHeight() / 2), Graphics.VCENTER | Graphics.HCENTER);
            if (colourFading) { // colour change notice
                // The notice blinks on and off every 500 ms. Otherwise the target and remaining
                // count alternate every 2 seconds.
                if ((System.currentTimeMillis() / 500) % 2 == 0) {
                    ((GameCanvas) midlet).mainFont.drawString(graphics, ((GameCanvas) midlet).screenWidth / 2,
                            barY + barParts[0].getHeight() + (barParts[1].getHeight() / 2),
                            "Colour Changing!", 1, 3);
                }
            } else if ((System.currentTimeMillis() / 2000) % 2 == 0) {
                ((GameCanvas) midlet).mainFont.drawString(graphics, ((GameCanvas) midlet).screenWidth / 2,
                        barY + barParts[0].getHeight() + (barParts[1].getHeight() / 2),
                        "Aim for " + answerTexts[activeCatcher], 1, 3);
            } else {
                ((GameCanvas) midlet).mainFont.drawString(graphics, ((GameCanvas) midlet).screenWidth / 2,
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
        int tempInt = ((GameCanvas) midlet).screenWidth - buttressImage2.getWidth() - barParts[0].getWidth();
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
            for (int y = 0; y < ((GameCanvas) midlet).screenHeight; y += buttressImage2.getHeight()) { // looping
                graphics.drawImage(buttressImage2, 0, y, 0); // left
                graphics.drawRegion(buttressImage2, 0, 0, buttressImage2.getWidth(), buttressImage2.getHeight(),
                        Sprite.TRANS_MIRROR, ((GameCanvas) midlet).screenWidth, y, Graphics.TOP | Graphics.RIGHT);
            }
        } else if (super.levelType == 3) {
            graphics.drawImage(topImage, hintImage.getWidth(), 0, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(topImage, ((GameCanvas) midlet).screenWidth - hintImage.getWidth(), 0, Graphics.TOP | Graphics.HCENTER);
            // MIDP setColor ignores the high byte, so only the RGB part is used.
            graphics.setColor(0xAA393939);
            // The gauge grows upward from bucketY: the dark background is fillMax tall and the
            // blue fill is collisionDx tall.
            graphics.fillRect(bulletsLeft, bucketY - fillMax, hintImage.getWidth(), fillMax);
            graphics.setColor(0x2692F1);
            graphics.fillRect(bulletsLeft, bucketY - collisionDx, hintImage.getWidth(), collisionDx);
            graphics.setClip(bulletsLeft, bucketY - collisionDx - arrowImage4.getHeight(),
                    cellWidth, 100);
            // This uses the same strip technique as the bucket: one cellWidth cell, advancing
            // every 4 counts of frameCounter2.
            graphics.drawImage(arrowImage4, bulletsLeft - (cellWidth * (frameCounter2 / 4)),
                    bucketY - collisionDx, Graphics.BOTTOM | Graphics.LEFT);
            graphics.setClip(0, 0, ((GameCanvas) midlet).screenWidth, ((GameCanvas) midlet).screenHeight);
            graphics.drawImage(hintImage, bulletsLeft, animDelay2, 0);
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
        phase = 1;
        super.initBase();
        //*****************************Options*****************************
        ((GameCanvas) midlet).loadProgress += 10;
        blinkTick = 5;
        // The text box width is the screen width less 10, and its height is 13 font lines.
        carPixelY = ((Displayable) midlet).getWidth() - 10;
        boardOriginX = 100;
        segmentCount = ((GameCanvas) midlet).mainFont.lineHeight() * 13;
        bubbleCount2 = 1;
        ((GameCanvas) midlet).loadProgress += 10;
        //*****************************Getting Question and Answers*****************************
        ((GameCanvas) midlet).loadStage = 200;
        gridOriginX = ((Displayable) midlet).getWidth();
        ((Displayable) midlet).getWidth();
        ((Displayable) midlet).getWidth();
        ((GameCanvas) midlet).loadStage = 240;
        //*****************************Images*****************************
        try {
            // The question is loaded first, so the wrapped text and answer buttons exist before
            // the screen is shown.
            loadQuestion(0);
        } catch (Exception e) {
        }      
        topImage = loadImage("/medievil2/mumsieTop.png");
        ((GameCanvas) midlet).loadProgress += 10;
        animSheet = loadImage("/medievil2/mumsieMiddle.png");
        ((GameCanvas) midlet).loadProgress += 10;
        arrowImage2 = loadImage("/medievil2/mumsieBottom.png");
        ((GameCanvas) midlet).loadProgress += 10;
        loadImage("/mainMenu/menuArrow.png");

        //*****************************menus*****************************
        ((GameCanvas) midlet).loadStage = 300;
        ((GameCanvas) midlet).loadProgress += 10;
        ((GameCanvas) midlet).addButton(2, "Answer", ((Displayable) midlet).getWidth() / 2,
                ((Displayable) midlet).getHeight() - 3, 103, 96, answerButtons);
        //*****************************key directions*****************************
        ((GameCanvas) midlet).loadStage = 360;
        ((GameCanvas) midlet).loadProgress += 10;
        super.keyHelp = new String[1];
        super.keyHelp[0] = "Keys To Control Game";
    }

    /**
     * Show the screen.
     */
    public void show() {
        // mode -1 selects the question screen. Any other value selects the game scene. The same
        // switch is used in update4, render, dispatchKey3, paintScreen and onKey.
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
    public final void handleKey2(int key) {
        // Key 8 dismisses the overlay before the base key handling runs.
        if (key == 8) {
            super.overlay = null;
        }
        super.handleKey(key);
        System.out.println(timeLimit);
    }

    /** Recreates key functionality
     * @param key represents the key pressed.
     */
    public void dispatchKey3(int key) {
        if (mode != -1) {
            onKeyPressed(key);
        } else {
            handleKey2(key);
        }
    }

    //********************Ticks********************
    public final void tick4() {
        midlet.update();
        super.tickBase();
        // Key delay after a move or an answer
        if (inputDelay != 0 && dirY != 1) {
            inputDelay--;
        } else {
            if (dirY == 0) { // question text shown
                if (((GameCanvas) midlet).keyDown == 1) { // down
                    // The step is the screen height divided by two seconds' worth of ticks.
                    dropY -= ((Displayable) midlet).getHeight() / (((GameCanvas) midlet).fps * 2);
                    // This stops once the text end reaches the box bottom less a tenth of its
                    // height. The step is undone and atBottom hides the down arrow.
                    if (dropY < -(((GameCanvas) midlet).mainFont.lineHeight() * ((GameCanvas) midlet).lineCount) + segmentCount - segmentCount / 10) {
                        dropY += ((Displayable) midlet).getHeight() / (((GameCanvas) midlet).fps * 2);
                        atBottom = true;
                    }
                } else if (((GameCanvas) midlet).keyUp == 1) { // up
                    atBottom = false;
                    dropY += ((Displayable) midlet).getHeight() / (((GameCanvas) midlet).fps * 2);
                    if (dropY > 0) {
                        dropY = 0;
                    }
                } else if (((GameCanvas) midlet).keyFire == 1) {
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
                        ((GameCanvas) midlet).addButton(2, "Answer", ((Displayable) midlet).getWidth() / 2, ((Displayable) midlet).getHeight() - 3, 103, 96, answerButtons);
                        inputDelay = (byte) (((GameCanvas) midlet).fps / 4);
                    } //For Success(on action)
                    else if (animTick == 2) {
                        result = 1;
                    } //For failure(on action)
                    else if (animTick == 3) {
                        result = 2;
                    }
                }
            } else if (dirY == 1) { //Scrolling
                // bubbleCount2 is the slide direction: 1 slides out to the left, -1 slides back.
                // It moves one screen width per second.
                boardOriginY -= bubbleCount2 * (((Displayable) midlet).getWidth() / ((GameCanvas) midlet).fps);
                // The position is clamped because the last step can overshoot -width or 0.
                if (bubbleCount2 == 1 && boardOriginY <= -((Displayable) midlet).getWidth()) { //Moving Out Finished
                    dirY = 2;
                    boardOriginY = -((Displayable) midlet).getWidth();
                } else if (bubbleCount2 == -1 && boardOriginY >= 0) { //Moving In Finished
                    dirY = 0;
                    boardOriginY = 0;
                }
            } else if (dirY == 2) { //answer selection
                if (((GameCanvas) midlet).keyDown == 1) {
                    // The selection wraps through 0 to 3, where 3 is Back.
                    cellPixels++;
                    cellPixels %= 4;
                    inputDelay = (byte) (((GameCanvas) midlet).fps / 4);
                } else if (((GameCanvas) midlet).keyUp == 1) { // up
                    cellPixels--;
                    if (cellPixels == -1) {
                        cellPixels = 3;
                    }
                    inputDelay = (byte) (((GameCanvas) midlet).fps / 4);
                } else if (((GameCanvas) midlet).keyFire == 1) {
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
                                super.answeredCorrectly = true;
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
                    ((GameCanvas) midlet).addButton(2, "Continue", ((Displayable) midlet).getWidth() / 2, ((Displayable) midlet).getHeight() - 3, 103, 96, answerButtons);
                    // For final outcomes (correct or locked) the continue button is removed again.
                    if (super.answeredCorrectly || animTick == 3) {
                        GameCanvas.removeButton(96, answerButtons);
                    }
                }
            }
        }
    }

    /**
     * Execute the ticks.
     */
    public void update4() {
        if (mode != -1) {
            update3();
        } else {
            tick4();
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
                while (carScreenX == (idft2 = (byte) Math.abs(((GameCanvas) midlet).random.nextInt() % 16))) {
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
        String wrappedStrings[] = ((GameCanvas) midlet).wrapText(strArray[0], carPixelY - 20, null);
        System.gc();
        hints = wrappedStrings;
        //Register answer options        
        int spacingLocation = ((GameCanvas) midlet).buttonImages[0].getHeight() / 7;
        ((GameCanvas) midlet).addButton(0, answerTexts[0], ((Displayable) midlet).getWidth() / 2,
                boardOriginX + spacingLocation, 107, 97, menuButtons);
        ((GameCanvas) midlet).addButton(0, answerTexts[1], ((Displayable) midlet).getWidth() / 2,
                boardOriginX + ((GameCanvas) midlet).buttonImages[0].getHeight() + spacingLocation * 2,
                107, 98, menuButtons);
        ((GameCanvas) midlet).addButton(0, answerTexts[2], ((Displayable) midlet).getWidth() / 2,
                boardOriginX + ((GameCanvas) midlet).buttonImages[0].getHeight() * 2 + spacingLocation * 3,
                107, 99, menuButtons);
        ((GameCanvas) midlet).addButton(1, "Back", ((Displayable) midlet).getWidth() / 2 + ((GameCanvas) midlet).buttonImages[0].getWidth() / 2,
                boardOriginX + ((GameCanvas) midlet).buttonImages[0].getHeight() * 3 + spacingLocation * 4,
                109, 95, menuButtons);
        System.gc();
    }
    //******************Painter********************

    public final void paintBase(Graphics g) {
        super.paintBackground(g);
    }

    public void render(Graphics g) {
        if (mode != -1) {
            super.paintBackground(g);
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
        super.paintBackground(g);
        g.drawImage(topImage, 0, panelY, 0);
        g.drawImage(animSheet, 0, panelY + topImage.getHeight(), 0);
        g.drawImage(arrowImage2, 0, panelY + topImage.getHeight() + animSheet.getHeight(), 0);
        if (dirY == 0 || dirY == 1) {
            g.setColor(0xffffff);

            // Clip Screen
            g.setClip(0, boardOriginX, ((Displayable) midlet).getWidth(), segmentCount);

            // Rounded Rectangle
            ((GameCanvas) midlet).drawRoundedBox(g, boardOriginY + blinkTick - 1, boardOriginX - 1,
                    carPixelY + 2, segmentCount + 2);
            // Text is clipped to the box height, so scrolled lines outside the box are hidden.
            g.setClip(0, boardOriginX, ((Displayable) midlet).getWidth(), segmentCount);

            // Question text
            for (int i = 0; i < hints.length; i++) {
                ((GameCanvas) midlet).textFont.drawString(g, boardOriginY + blinkTick + 4, dropY + 5 + boardOriginX + i * (((GameCanvas) midlet).textFont.lineSpacing()),
                        hints[i], 0, 1);
            }
            g.setClip(0, 0, ((Displayable) midlet).getWidth(), ((Displayable) midlet).getHeight());

            // The down arrow shows only while the wrapped text is taller than the box and the
            // scroll has not hit bottom.
            if (((GameCanvas) midlet).lineCount * ((GameCanvas) midlet).textFont.lineHeight() > segmentCount && !atBottom) { // more text below ↓
                g.drawImage(((GameCanvas) midlet).arrowDownImage,
                        ((Displayable) midlet).getWidth() / 2, 1 + boardOriginX + segmentCount, Graphics.TOP | Graphics.HCENTER);
            }

            if (dropY != 0) { // more text above ↑
                g.drawImage(((GameCanvas) midlet).arrowUpImage, ((Displayable) midlet).getWidth() / 2, -1 + boardOriginX
                        , Graphics.BOTTOM | Graphics.HCENTER);
            }



            ((GameCanvas) midlet).positionButton(answerButtons, ((Displayable) midlet).getWidth() / 2 + boardOriginY, 103, 96);
            ((GameCanvas) midlet).drawButtons(g, ((GameCanvas) midlet).buttonStyle, answerButtons);
        }
        if (dirY == 2 || dirY == 1) { // Answer Dialog
            g.setClip(0, 0, ((Displayable) midlet).getWidth(), ((Displayable) midlet).getHeight());
            g.setColor(0xffffff);
            ((GameCanvas) midlet).drawRoundedBox(g, boardOriginY + gridOriginX + blinkTick - 1, boardOriginX - 1, carPixelY + 2, segmentCount + 2);
            g.setColor(240, 240, 240);
            for (int i = 0; i < answerTexts.length; i++) {
                if (cellPixels == i) {
                    ((GameCanvas) midlet).setButtonState(menuButtons, 1, 97 + i);
                }
                ((GameCanvas) midlet).positionButton(menuButtons, ((Displayable) midlet).getWidth() + ((Displayable) midlet).getWidth() / 2 + boardOriginY, 107, 97 + i);
            }
            ((GameCanvas) midlet).drawButtons(g, ((GameCanvas) midlet).buttonStyle, menuButtons);
            g.setClip(0, 0, ((Displayable) midlet).getWidth(), ((Displayable) midlet).getHeight());
        }
        // Back Button
        if (cellPixels == 3) {
            ((GameCanvas) midlet).setButtonState(menuButtons, 1, 95);
        } else {
            g.setColor(240, 240, 240);
        }
        ((GameCanvas) midlet).positionButton(menuButtons, ((Displayable) midlet).getWidth() + ((Displayable) midlet).getWidth() / 2 + ((GameCanvas) midlet).buttonImages[0].getWidth() / 2 + boardOriginY, 109, 95);
        super.paint(g);
    }

    /**
     * The paint method.
     * @param g represents the graphics
     */
    public void paintScreen(Graphics g) {
        if (mode != -1) {
            drawScene4(g);
        } else {
            drawQuestionScreen(g);
        }
    }

    /**
     * The key methods.
     * @param keyCode represents the key pressed
     */
    public void onKey(int keyCode) {
        if (mode != -1) {
            onTick(keyCode);
        } else {
            super.keyPressed(keyCode);
        }
    }
}
