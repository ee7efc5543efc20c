import java.io.InputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level loading, rendering (paint/draw) and input dispatch.
 */
public final class SubmarineLevel extends Sprite2
{
    public Sprite2[] sprites;
    public Sprite2[] bubbles;
    public int columnCount2;
    Image topImage;
    public Image arrowImage3;
    public int animSpeed;
    public int bucketY;
    public int cellWidth2;
    public int gridOriginX;
    public int collisionCount;
    public int dropY;
    public int blinkTick;
    public int currentColumnIndex;
    public int carPixelY;
    public int leftIndex;
    public int depth;
    public int boardOriginX;
    public int loopIndex;
    public int armSpeed;
    public int boardSize;
    public int maxSpeed;
    public int segmentCount;
    public int mode;
    public byte bubbleCount2;
    public Sprite2 crystalSprite;
    public byte cellMode;
    public int[][] grid;
    public byte caveWallCount;
    public byte columnCount3;
    public byte scrollSpeed;
    public byte health;
    public byte bonusTimer;
    public byte flyerCount;
    public byte columnCount;
    public byte fadeTarget;
    public byte bubbleCount;
    public byte mineCount;
    public byte eelCount;
    public Image[] images;
    public byte fadeParam;
    public int[] intA;
    public int[] frameXs;
    public int[] frameWidths;
    public int[] colWidths;
    public int[] bottomOffsets;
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
    public Sprite2[] ballArrM;
    public Sprite2[] ballArrN;
    public Sprite2[] ballArrO;
    public Sprite2 ballE;
    public Sprite2 ballF;
    public Sprite2 ballG;
    public Sprite2[] ballArrP;
    public Sprite2[] ballArrQ;
    public Sprite2[] ballArrR;

    /**
     * Reads the map one character per cell, row by row, for grid[levelIndex][1] rows of
     * grid[levelIndex][0] columns, and stops once that many cells are consumed, leaving the rest
     * of the stream unread. The sprite arrays are filled by running counters with no bounds check,
     * so each must have room for every matching code in the map.
     */
    public void loadLevel2()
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
            if (animSpeed >= grid[levelIndex][1])
                break;
            currentColumnIndex = 0;
            do
            {
                if (currentColumnIndex >= grid[levelIndex][0])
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
                        // Cell to pixels: column 4 with 30-pixel cells and cellMode 2 gives 240.
                        sprites[platformIndex].posX = currentColumnIndex * cellWidth2 * cellMode;
                        sprites[platformIndex].posY = animSpeed * bucketY * cellMode;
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
                        // ballArrB holds the position and ballArrR the image, at the same index.
                        ballArrB[ballBIndex] = new Sprite2(0, 0, 0, 0, 0);
                        ballArrR[ballBIndex] = new Sprite2(images[7], cellWidth2, bucketY);
                        ballArrR[ballBIndex].defineReferencePixel(0, ballArrR[ballBIndex].getHeight());
                        ballArrB[ballBIndex].posX = currentColumnIndex * cellWidth2 * cellMode;
                        ballArrB[ballBIndex].posY = animSpeed * bucketY * cellMode;
                        ballArrB[ballBIndex].visible = true;
                        ballBIndex++;
                    } else
                    if (tile == 17)
                    {
                        // no object for this code
                    } else
                    if (tile == 13)
                    {
                        // ballA and ballC are placed without the cellMode factor, unlike the map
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
                        ballC = new Sprite2(0, 0, 0, 0, 0);
                        ballG = new Sprite2(images[6], 30, 10);
                        // Bottom reference pixel; layoutLevel later moves ballC down by ballG's
                        // height to match.
                        ballG.defineReferencePixel(0, ballG.getHeight());
                        ballC.posX = currentColumnIndex * cellWidth2;
                        ballC.posY = animSpeed * bucketY;
                    } else
                    if (tile == 15)
                    {
                        // no object for this code
                    } else
                    if (tile >= 18 && tile <= 26)
                    {
                        cellWidth2 = 30;
                        bucketY = 30;
                        ballArrF[ballFIndex] = new Sprite2(0, 0, 0, 0, 0);
                        ballArrO[ballFIndex] = new Sprite2(images[8], cellWidth2, bucketY);
                        ballArrO[ballFIndex].defineReferencePixel(0, ballArrO[ballFIndex].getHeight());
                        ballArrF[ballFIndex].posX = currentColumnIndex * cellWidth2 * cellMode;
                        ballArrF[ballFIndex].posY = animSpeed * bucketY * cellMode;
                        ballArrO[ballFIndex].setFrame(tile - 18);
                        ballFIndex++;
                    } else
                    if (tile >= 27 && tile <= 35)
                    {
                        cellWidth2 = 30;
                        bucketY = 30;
                        ballArrG[ballGIndex] = new Sprite2(0, 0, 0, 0, 0);
                        ballArrP[ballGIndex] = new Sprite2(images[9], cellWidth2, bucketY);
                        ballArrP[ballGIndex].defineReferencePixel(0, ballArrP[ballGIndex].getHeight());
                        ballArrG[ballGIndex].posX = currentColumnIndex * cellWidth2 * cellMode;
                        // Half a cell lower than the other objects: row 3 with cellMode 1 gives 3
                        // * 30 + 15 = 105.
                        ballArrG[ballGIndex].posY = (animSpeed * bucketY + cellWidth2 / 2) * cellMode;
                        ballArrP[ballGIndex++].setFrame(tile - 27);
                    }
                currentColumnIndex++;
            } while (true);
            animSpeed++;
        } while (true);
    }

    /**
     * Runs after loadLevel2. It needs at least one platform and ballArrK, ballArrM and the placed
     * sprites to exist. The per-level tables below only cover levels 0 to 2. For any other level
     * they stay empty and intA is unchanged, so eelCount, caveWallCount, mineCount and the
     * ballArrC row count must then be 0.
     */
    public void layoutLevel()
    {
        boardSize = platforms[0].getWidth();
        columnCount2 = platforms[0].getHeight();
        // Integer division: a 30-pixel platform gives 3, then scaled by cellMode.
        crystalSprite.posX = boardSize / 8;
        crystalSprite.posX *= cellMode;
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
        if (levelIndex == 0)
        {
            crystalSprite.posY = 4 * columnCount2;
            crystalSprite.posY *= cellMode;
            ballCColumns = (new int[] {120, 135});
            intA = (new int[] {2, 2});
            ballAColumns = (new int[] {31, 35, 48, 52});
            ballARows = (new int[] {25, 25, 25, 8});
            ballADirX = (new int[] {1, 1, 1, 0});
            ballADirY = (new int[] {0, 0, 0, 1});
            ballDColumns = (new int[] {19, 21, 48});
            ballDRows = (new int[] {25, 16, 22});
            // Tile counts times the tile size give pixel bounds per eel. A 0 marks an axis the eel
            // does not use, matching ballADirX and ballADirY.
            frameXValues = (new int[] {31 * ballArrK[0].getWidth(), 34 * ballArrK[0].getWidth(), 48 * ballArrK[0].getWidth(), 0});
            frameWidthValues = (new int[] {32 * ballArrK[0].getWidth(), 36 * ballArrK[0].getWidth(), 49 * ballArrK[0].getWidth(), 0});
            colWidthValues = (new int[] {0, 0, 0, 14 * ballArrK[0].getHeight()});
            bottomOffsetValues = (new int[] {0, 0, 0, 20 * ballArrK[0].getHeight()});
            int ballDTopOffsets[] = (new int[] {16 * ballArrM[0].getHeight(), 10 * ballArrM[0].getHeight(), 10 * ballArrM[0].getHeight()});
            int ballDBottomOffsets[] = (new int[] {25 * ballArrM[0].getHeight(), 16 * ballArrM[0].getHeight(), 22 * ballArrM[0].getHeight()});
            ballEColumns = (new int[] {0, 0, 0, 0});
            ballERows = (new int[] {0, 0, 0, 0});
            int levelExtras[] = (new int[] {0, 0, 0, 0});
            int levelExtraCounts[] = (new int[] {0, 0, 0, 0});
        } else
        if (levelIndex == 1)
        {
            crystalSprite.posY = ((GameCanvas) Sprite2.gameCanvas).canvasHeight - 4 * columnCount2;
            crystalSprite.posY *= cellMode;
            ballCColumns = (new int[] {45, 60});
            intA = (new int[] {5, 5});
            // Level 1 has five eels and no entries for ballE, so mineCount must be 0 here.
            ballAColumns = (new int[] {8, 10, 25, 58, 55});
            ballARows = (new int[] {22, 19, 25, 14, 19});

            ballADirX = (new int[] {1, 0, 1, 1, 0});
            ballADirY = (new int[] {0, 1, 0, 1, 1});

            ballDColumns = (new int[] {28, 31, 52});
            ballDRows = (new int[] {16, 25, 22});
            frameXValues = (new int[] {8 * ballArrK[0].getWidth() + ballArrK[0].getWidth() / 3, 0, 22 * ballArrK[0].getWidth(), 58 * ballArrK[0].getWidth(), 0});
            frameWidthValues = (new int[] {9 * ballArrK[0].getWidth(), 0, 30 * ballArrK[0].getWidth(), 59 * ballArrK[0].getWidth(), 0});
            colWidthValues = (new int[] {0, 8 * ballArrK[0].getHeight(), 0, 12 * ballArrK[0].getHeight(), 5 * ballArrK[0].getHeight()});
            bottomOffsetValues = (new int[] {0, 10 * ballArrK[0].getHeight(), 0, 17 * ballArrK[0].getHeight(), 13 * ballArrK[0].getHeight()});
            int ballDTopOffsets[] = (new int[] {10 * ballArrM[0].getHeight(), 13 * ballArrM[0].getHeight(), 10 * ballArrM[0].getHeight()});
            int ballDBottomOffsets[] = (new int[] {16 * ballArrM[0].getHeight(), 25 * ballArrM[0].getHeight(), 22 * ballArrM[0].getHeight()});
            int levelExtras[] = (new int[] {0, 0, 0, 0});
            int levelExtraCounts[] = (new int[] {0, 0, 0, 0});
        } else
        if (levelIndex == 2)
        {
            crystalSprite.posY = ((GameCanvas) Sprite2.gameCanvas).canvasHeight - 4 * columnCount2;
            crystalSprite.posY *= cellMode;
            ballCColumns = (new int[] {100, 100, 100});
            intA = (new int[] {8, 8, 0});
            ballAColumns = (new int[] {100, 100, 100,100});
            ballARows = (new int[] {10,19,4,12});

            ballADirX = (new int[] {0, 0, 0,0});
            ballADirY = (new int[] {-1, 1, -1,1});

            ballDColumns = (new int[] { 100,100,100});
            ballDRows = (new int[] {25,25,25});
            frameXValues = (new int[] {0, 0, 0, 0});
            frameWidthValues = (new int[] {0, 0, 0, 0});
            colWidthValues = (new int[] {14 * ballArrK[0].getHeight(), 6 * ballArrK[0].getHeight(), 20 * ballArrK[0].getHeight(), 10 * ballArrK[0].getHeight()});
            bottomOffsetValues = (new int[] {18 * ballArrK[0].getHeight(), 13 * ballArrK[0].getHeight(), 23 * ballArrK[0].getHeight(),17 * ballArrK[0].getHeight()});
            int ballDTopOffsets[] = (new int[] {16 * ballArrM[0].getHeight(), 16 * ballArrM[0].getHeight()});
            int ballDBottomOffsets[] = (new int[] {25 * ballArrM[0].getHeight(), 25 * ballArrM[0].getHeight()});
            ballEColumns = (new int[] {100,100,100});
            ballERows = (new int[] {12,14,16});
            int levelExtras[] = (new int[] {0 , 29, 30, 34});
            int levelExtraCounts[] = (new int[] {2, 2, 5,0});
        }
        // Only these four tables outlive the method. The other locals are used below or dropped.
        frameXs = frameXValues;
        frameWidths = frameWidthValues;
        colWidths = colWidthValues;
        bottomOffsets = bottomOffsetValues;
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= segmentCount)
                break;
            // Shifts every map object left by one platform width, scaled like the map positions
            // were.
            sprites[currentColumnIndex].posX -= boardSize * cellMode;
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= caveWallCount)
                break;
            ballArrD[currentColumnIndex].posX -= boardSize * cellMode;
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= flyerCount)
                break;
            ballArrB[currentColumnIndex].posX -= boardSize * cellMode;
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= mineCount)
                break;
            ballArrE[currentColumnIndex].posX -= boardSize * cellMode;
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= columnCount3)
                break;
            ballArrF[currentColumnIndex].posX -= boardSize * cellMode;
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= bubbleCount2)
                break;
            ballArrH[currentColumnIndex].posX -= boardSize * cellMode;
            currentColumnIndex++;
        } while (true);
        // These were placed without cellMode, so they shift by the unscaled width.
        ballA.posX -= boardSize;
        ballB.posX -= boardSize;
        ballC.posX -= boardSize;
        ballC.posY += ballG.getHeight();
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
            if (currentColumnIndex >= eelCount)
                break;
            // Each table below must hold at least as many entries as the matching count, or the
            // index runs past its end.
            ballArrA[currentColumnIndex].posX = ballAColumns[currentColumnIndex] * ballArrK[currentColumnIndex].getWidth();
            ballArrA[currentColumnIndex].posY = ballARows[currentColumnIndex] * ballArrK[currentColumnIndex].getHeight();
            ballArrA[currentColumnIndex].dirX = ballADirX[currentColumnIndex];
            ballArrA[currentColumnIndex].dirY = ballADirY[currentColumnIndex];
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= caveWallCount)
                break;
            ballArrD[currentColumnIndex].posX = ballDColumns[currentColumnIndex] * ballArrM[currentColumnIndex].getWidth();
            ballArrD[currentColumnIndex].posY = ballDRows[currentColumnIndex] * ballArrM[currentColumnIndex].getHeight();
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= mineCount)
                break;
            ballArrE[currentColumnIndex].posX = ballEColumns[currentColumnIndex] * ballArrN[currentColumnIndex].getWidth();
            ballArrE[currentColumnIndex].posY = ballERows[currentColumnIndex] * ballArrN[currentColumnIndex].getHeight();
            currentColumnIndex++;
        } while (true);
        fadeTarget = 10;
        currentColumnIndex = 0;
        // ballArrC is a grid of grid[levelIndex][7] rows by fadeParam columns, stored row-major at
        // row * fadeParam + column. The row count must not exceed ballCColumns or intA.
        do
        {
            if (currentColumnIndex >= grid[levelIndex][7])       //rows
                break;
            animSpeed = 0;
            do
            {
                if (animSpeed >= fadeParam)       //columns
                    break;
                // Level 0, row 0, column 2 gives x = 120 * 10 + 24 + 3 = 1227. With 30-pixel
                // platforms, y = 2 * 30 + 10 = 70.
                ballArrC[currentColumnIndex * fadeParam + animSpeed].posX = ballCColumns[currentColumnIndex] * 10 + 12 * animSpeed + 3;
                ballArrC[currentColumnIndex * fadeParam + animSpeed].posY = intA[currentColumnIndex] * columnCount2 + fadeTarget;
                animSpeed++;
            } while (true);
            currentColumnIndex++;
        } while (true);
    }

    public void drawHud(Graphics g)
    {
        // Centred horizontally, an eighth of unitSize above the bottom edge.
        drawBlinkingText(g, ((Displayable) Sprite2.gameCanvas).getWidth() / 2, ((Displayable) Sprite2.gameCanvas).getHeight() - unitSize / 8, health, false);
    }

    /**
     * Paint order sets stacking: background, the base scene, then ballArrP, ballArrQ, avatar,
     * ballArrR, ballArrO, platforms, ballF and ballE, each on top of the one before.
     */
    public final void drawScene3(Graphics g)
    {
        g.setColor(125, 124, 107);
        g.fillRect(0, 0, ((Displayable) Sprite2.gameCanvas).getWidth(), ((Displayable) Sprite2.gameCanvas).getHeight());
        for (int column = 0; column < columnCount; column++)
        {
            g.drawImage(images[16], column * carPixelY, 0, 0);
        }
        g.drawImage(images[14], 0, scrollSpeed * maxSpeed, 0);
        // Second copy mirrored (transform 2 is TRANS_MIRROR) with its top-left at mid-canvas, so
        // the two halves face each other.
        g.drawRegion(images[14], 0, 0, images[14].getWidth(), images[14].getHeight(), 2, ((GameCanvas) Sprite2.gameCanvas).canvasWidth / 2, scrollSpeed * maxSpeed, 20);
        super.drawGame(g);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= bonusTimer)
                break;
            ballArrP[currentColumnIndex].paintSprite(g);
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= bubbleCount2)
                break;
            // A ballArrQ image is drawn only while the ballArrH entry at the same index is active.
            if (ballArrH[currentColumnIndex].active != 0)
                ballArrQ[currentColumnIndex].paintSprite(g);
            currentColumnIndex++;
        } while (true);
        if (crystalSprite.visible)
            avatar.paintSprite(g);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= flyerCount)
                break;
            if (ballArrB[currentColumnIndex].visible)
                ballArrR[currentColumnIndex].paintSprite(g);
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= columnCount3)
                break;
            ballArrO[currentColumnIndex].paintSprite(g);
            currentColumnIndex++;
        } while (true);
        currentColumnIndex = 0;
        do
        {
            if (currentColumnIndex >= segmentCount)
                break;
            platforms[currentColumnIndex].paintSprite(g);
            currentColumnIndex++;
        } while (true);
        if (ballB.visible)
            ballF.paintSprite(g);
        ballE.paintSprite(g);
        collisionCount = g.getColor();
        g.setColor(255, 0, 0);
        g.setColor(collisionCount);
        // Resets the clip to the full screen so the summary is not cut by a clip left from sprite
        // painting.
        g.setClip(0, 0, ((Displayable) Sprite2.gameCanvas).getWidth(), ((Displayable) Sprite2.gameCanvas).getHeight());
        // The summary is drawn only while ballB is hidden.
        if (!ballB.visible)
            drawSummary(g, false);
    }

    /**
     * Only mode 12 draws this class's scene; every other mode goes to paintFrame2.
     */
    public void drawGame(Graphics g)
    {
        if (mode != 12)
            paintFrame2(g);
        else
            drawScene3(g);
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
            paintCurrentScene(g);
        else
            drawOverlay(g);
    }

    /**
     * Mode 12 passes keys to the base handler; every other mode goes to keyPressedGrabber.
     */
    public void keyPressed(int keyCode)
    {
        if (mode != 12)
            keyPressedGrabber(keyCode);
        else
            super.keyPressed(keyCode);
    }
}
