import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SubmarineLevel extends Sprite2 {
    public Sprite2[] childScreens;
    public Sprite2[] extraScreens;
    public int barInsetX;
    public Image sliderImage;
    public Image backgroundImage;
    public Image iconImage;
    public Image fernImage2;
    Image overlayImage;
    public Image[] rotationFrames;   // player frames for one quarter turn
    Image frameImage;
    public Image fernImage;
    public Image blankTileImage;
    public Image ballStrip;          // ball frames side by side
    Image shadowImage;
    Image glowImage;
    public int ballSize;
    public int trailTimer;
    public int respawnTimer;
    public int collisionDy;
    public int shakeDuration;
    public int savedY;
    public int savedX;
    public int collisionDx;
    public int barY;
    public int targetsLeft;
    public int pushY;
    public int spriteTransform;
    public int trackIndex;
    public int hitCooldown;
    public int barX;
    public int scale;                // world coordinates are pixels times this
    public int shakeTimer;
    public int turnStep;
    public int collisionCount;
    int spareCounter;
    public int pushX;
    public int tileSize;
    public int cameraY;
    public int barHeight;
    public int maxEnergy;
    public int[][] balls;            // x, y, frame, state, vx, vy, x steering, y steering
    public int playerY;
    public int frameIndex;
    public int barInsetY;
    public int worldX;
    public int trackSpacing;
    public int energy;
    public int savedAngle;
    public int hitTimer;
    public int[] extraValues;
    public int angle;                // heading in degrees
    public int goalX;
    public boolean showEnergyBar;
    public long lastBallHitTime;
    public int animTileSize;
    public int trackCountdown;
    public int barWidth;
    public int worldY;
    public int trailInterval;
    public int velocityY;
    public int speed;
    public int goalY;
    public boolean ballMode;
    public int cameraX;
    public int maxSpeed;
    public int playerX;
    public int velocityX;
    public int screenType;           // 3 maze, 4 sliding puzzle
    public String[] loadingDots;
    public byte slideStep;
    public byte slideOffset;
    public byte shuffling;
    public byte slideDirection;
    public byte[][] tileGrid;        // sliding puzzle board, [column][row]
    public byte blankX;
    public byte shuffleMovesLeft;
    public int[][] targetIcons;
    public Image[] tileImages;
    public Sprite playerSprite;
    public Sprite[] nearbyTiles;
    public Image[] arrowImages;
    public int[][] animatedTiles;
    public int[][] playerTrail;
    public int[][] ballTrail;
    public int[][] grid;             // maze tiles, [column][row]
    public byte lastShuffleDirection;
    public byte targetX;
    public byte targetY;
    public byte solvedFlag;
    public byte puzzleTileSize;
    public byte blankY;
    public byte movingX;
    public boolean hasRespawned;
    public byte movingY;
    public Image[] trackImages;
    public int[][] tracks;           // x, y, transform, frame
    public boolean reachedGoal;
    public boolean ballHitCooldown;
    public static int globalCounter;
    public static int globalOffsetX;
    public static int globalOffsetY;
    public static int globalTimer;
    public static boolean globalFlag;

    public final void paintMaze(Graphics graphics) {
        graphics.translate(cameraX, cameraY);
        if (shakeTimer != 0) {
            ((GameCanvas) canvas).random.nextInt();
        }
        graphics.setColor(0);
        graphics.setClip(-cameraX, -cameraY, ((GameCanvas) canvas).screenWidth, ((GameCanvas) canvas).screenHeight);
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                // A tile is drawn only if its top-left lies within one tile of the visible area.
                // The visible area runs from -cameraX to -cameraX + screenWidth because of the
                // translate.
                if (x * tileSize >= -cameraX - tileSize && x * tileSize <= -cameraX + ((GameCanvas) canvas).screenWidth && y * tileSize >= -cameraY - tileSize
                        && y * tileSize <= -cameraY + ((GameCanvas) canvas).screenHeight) {
                    // Every non-zero tile first gets tileImages[0] underneath as a base.
                    if (grid[x][y] != 0) {
                        graphics.drawImage(tileImages[0], x * tileSize, y * tileSize, 0);
                    }
                    // In mode 2 the steering tiles 1 to 4 show only the base. The continue skips
                    // to the next row.
                    if (super.mode == 2) {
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
        if (super.mode == 2) {
            for (int i = 0; i < animatedTiles.length; i++) {
                if (animatedTiles[i][0] != 0) {
                    int[] tile = animatedTiles[i];
                    graphics.setClip(tile[0] * tileSize, tile[1] * tileSize, animTileSize, animTileSize);
                    // tile[2] cycles 0..29 and each frame is held for 3 updates. At tile[2] = 14
                    // this gives frame 4, so the strip is shifted left by 4 * animTileSize inside
                    // a one-cell clip.
                    graphics.drawImage(fernImage, tile[0] * tileSize - animTileSize * (tile[2] / 3), tile[1] * tileSize, 0);
                }
            }
            // This restores the screen clip after the per-tile clips above.
            graphics.setClip(-cameraX, -cameraY, ((GameCanvas) canvas).screenWidth, ((GameCanvas) canvas).screenHeight);
        }
        if (!ballMode) {
            paintTracks(graphics);
        }
        paintWakes(graphics);
        paintBalls(graphics);
        graphics.drawImage(sliderImage, playerX, playerY, 3);
        // Translating back means the HUD below is drawn in screen coordinates.
        graphics.translate(-cameraX, -cameraY);
        if (ballMode) {
            int count = 0;
            for (int i = 0; i < targetIcons.length; i++) {
                if (targetIcons[i][0] != 0) {
                    count++;
                }
            }
            paintTargetCount(graphics, 0, 0, count, false);
        } else if (showEnergyBar) {
            graphics.setColor(13369344);
            graphics.fillRect(barX + barInsetX, barY + barInsetY, barWidth, barHeight);
            // the bar blinks while energy is low
            if (energy > maxEnergy / 8 || System.currentTimeMillis() / 100L % 2L == 0L) {
                // maxEnergy must be non-zero. Energy 450 of 1000 gives 45%, which fills 27 pixels
                // of a 60-pixel bar.
                int percent = energy * 100 / maxEnergy;
                int fillWidth = barWidth * percent / 100;
                graphics.setColor(52224);
                graphics.fillRect(barX + barInsetX, barY + barInsetY, fillWidth, barHeight);
            }
            graphics.drawImage(backgroundImage, barX, barY, 20);
        }
        graphics.setClip(0, 0, ((GameCanvas) canvas).screenWidth, ((GameCanvas) canvas).screenHeight);
        paintGoalArrow(graphics);
        if (reachedGoal) {
            paintComplete(graphics, true);
        }
        super.paint(graphics);
    }

    public void paintCurrent(Graphics graphics) {
        if (screenType != 3) {
            paintSlider(graphics);
            return;
        }
        paintMaze(graphics);
    }

    public void paintTracks(Graphics graphics) {
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i][0] != 0) {
                int[] track = tracks[i];
                Image image = trackImages[track[3]];
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), track[2], track[0], track[1], 0);
            }
        }
    }

    // points to the goal from the screen edge when it is off screen
    public void paintGoalArrow(Graphics graphics) {
        if (((GameCanvas) canvas).arrowSetting != 2) {
            return;
        }
        // Goal tile centre in screen coordinates.
        int x = goalX * tileSize + cameraX + tileSize / 2;
        int y = goalY * tileSize + cameraY + tileSize / 2;
        // The arrow stays below two text lines and above the softkey bar with its margins.
        int maxY = ((GameCanvas) canvas).screenHeight - ((GameCanvas) canvas).softkeyImages[0].getHeight() - ((GameCanvas) canvas).margin * 2;
        int minY = ((GameCanvas) canvas).textRenderer.lineHeight() * 2;
        int offsetX = 0;
        int offsetY = 0;
        if (x < 0) {
            x = 0;
        } else if (x > ((GameCanvas) canvas).screenWidth) {
            x = ((GameCanvas) canvas).screenWidth;
        }
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }
        // The point was clamped first. If it still lies strictly inside the limits, the goal is on
        // screen and no arrow is drawn.
        if (x > 0 && x < ((GameCanvas) canvas).screenWidth && y > minY && y < maxY) {
            return;
        }
        // The screen is split into quarters. Bands 0 and 3 are edges, and corners use arrow image
        // 1 while edges use image 0. Each anchor and rotation keeps the arrow inside the screen at
        // the clamped point, pointing outward.
        int column = x / (((GameCanvas) canvas).screenWidth / 4);
        int row = y / (((GameCanvas) canvas).screenHeight / 4);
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
        graphics.drawRegion(arrowImages[index], 0, 0, arrowImages[index].getWidth(), arrowImages[index].getHeight(), transform, x, y, anchor);
    }

    public void paintBalls(Graphics graphics) {
        if (balls == null) {
            return;
        }
        for (int i = 0; i < balls.length; i++) {
            if (balls[i] != null && balls[i][0] != 0) {
                // Ball coordinates are tile top-left positions times scale. The ball is drawn
                // centred in its tile. With scale 10, x 1600, tileSize 16 and ballSize 12, it
                // lands at 160 + 8 - 6 = 162.
                int x = balls[i][0] / scale + tileSize / 2 - ballSize / 2;
                int y = balls[i][1] / scale + tileSize / 2 - ballSize / 2;
                graphics.setClip(x, y, ballSize, ballSize);
                // The clip shows one frame of the strip, shifted left by ballSize * frame.
                graphics.drawImage(ballStrip, x - ballSize * balls[i][2], y, 0);
            }
        }
        graphics.setClip(-cameraX, -cameraY, ((GameCanvas) canvas).screenWidth, ((GameCanvas) canvas).screenHeight);
    }

    public final void updateMaze() {
        super.update();
        if (reachedGoal) {
            return;
        }
        // sin(angle + 90) is cos(angle), so heading 0 moves straight down the screen and heading
        // 90 moves right. The int cast truncates, so angle 90 with speed 20 gives vx 20, vy 0.
        velocityX = (int) (Math.sin(Math.toRadians(angle)) * speed);
        velocityY = (int) (Math.sin(Math.toRadians(angle + 90)) * speed);
        if (ballMode) {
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
        if (((GameCanvas) canvas).leftPressed == 1) {
            turnStep = 3;
        } else if (((GameCanvas) canvas).rightPressed == 1) {
            turnStep = -3;
        } else {
            turnStep = 0;
        }
        // With no turn key held, a heading off the 15-degree grid keeps turning one degree per
        // update until it lands on it. Frames change every 15 degrees.
        if (((GameCanvas) canvas).leftPressed == 0 && ((GameCanvas) canvas).rightPressed == 0 && angle % 15 != 0 && angle % 15 != 0) {
            turnStep--;
        }
        angle += turnStep;
        updateSpriteFrame();
        playerSprite.setPosition(worldX / scale - rotationFrames[0].getWidth() / 2, worldY / scale - rotationFrames[0].getHeight() / 2);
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
            if (super.mode == 0 && hitTimer == 0) {
                energy -= maxEnergy / 20;
                hitTimer = hitCooldown;
            }
        } else if (ballMode && (((GameCanvas) canvas).upPressed == 1 || ((GameCanvas) canvas).downPressed == 1)) {
            // In ball mode, holding up or down sets a push of triple velocity, which then fades
            // through the decay above.
            pushX = velocityX * 3;
            pushY = velocityY * 3;
        }
        angle %= 360;
        if (angle < 0) {
            angle += 359;
        }
        updateSpeed();
        playerX = worldX / scale;
        playerY = worldY / scale;
        // The camera centres the player, then is clamped so the view stays inside the map. If the
        // map is narrower than the screen, the second clamp wins and cameraX ends up positive.
        cameraX = ((GameCanvas) canvas).screenWidth / 2 - worldX / scale;
        cameraY = ((GameCanvas) canvas).screenHeight / 2 - worldY / scale;
        if (cameraX > 0) {
            cameraX = 0;
        }
        if (cameraY > 0) {
            cameraY = 0;
        }
        if (cameraX < -(tileSize * grid.length - ((GameCanvas) canvas).screenWidth)) {
            cameraX = -(tileSize * grid.length - ((GameCanvas) canvas).screenWidth);
        }
        if (cameraY < -(tileSize * grid[0].length - ((GameCanvas) canvas).screenHeight)) {
            cameraY = -(tileSize * grid[0].length - ((GameCanvas) canvas).screenHeight);
        }
        if (super.mode == 2) {
            updateBalls(balls);
            for (int i = 0; i < animatedTiles.length; i++) {
                animatedTiles[i][2]++;
                animatedTiles[i][2] %= 30;
            }
            // A ball cannot be hit again within 1000 ms of the last hit.
            if (ballHitCooldown && System.currentTimeMillis() - lastBallHitTime > 1000L) {
                ballHitCooldown = false;
            }
        }
        if (shakeTimer != 0) {
            shakeTimer--;
        }
        if (ballMode) {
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
                    playerTrail[i][2] = rotationFrames[0].getHeight() / 4;
                    break;
                }
                for (int ball = 0; ball < balls.length; ball++) {
                    if (balls[ball] != null && balls[ball][0] != 0) {
                        for (int slot = 0; slot < ballTrail.length; slot++) {
                            if (ballTrail[slot][0] == 0) {
                                ballTrail[slot][0] = balls[ball][0] / scale;
                                ballTrail[slot][1] = balls[ball][1] / scale;
                                ballTrail[slot][0] += ballSize / 2;
                                ballTrail[slot][1] += ballSize / 2;
                                ballTrail[slot][2] = 2;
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
            for (int i = 0; i < ballTrail.length; i++) {
                if (ballTrail[i][0] != 0) {
                    ballTrail[i][2]++;
                    if (ballTrail[i][2] == 25) {
                        ballTrail[i][0] = 0;
                    }
                }
            }
            return;
        }
        if (super.mode == 0) {
            // tracks is a ring buffer, so the oldest footprint is overwritten. The length test
            // guards the modulo against an empty array.
            if (speed != 0 && --trackCountdown < 0 && 0 < tracks.length) {
                tracks[trackIndex][0] = worldX / scale - rotationFrames[0].getWidth() / 2;
                tracks[trackIndex][1] = worldY / scale - rotationFrames[0].getHeight() / 2;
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

    public void updateCurrent() {
        if (screenType != 3) {
            updateSlider();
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
        if (((GameCanvas) canvas).upPressed == 1) {
            if (speed < maxSpeed / 3 && !ballMode) {
                speed += 3;
                return;
            }
            if (speed != maxSpeed) {
                speed++;
                return;
            }
        } else if (((GameCanvas) canvas).downPressed == 1) {
            if (speed > 0 && !ballMode) {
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
    public void steerBall(int[] ball) {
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
                steerBall(list[i]);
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
                        targetsLeft--;
                        if (targetsLeft == 0) {
                            state = 2;
                        } else {
                            shakeTimer = shakeDuration;
                            targetIcons[targetsLeft][0] = 0;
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
        frameIndex = rotationFrames.length - frameIndex - 1;
        if (frameIndex >= 0 && frameIndex < rotationFrames.length) {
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
            playerSprite.setImage(rotationFrames[frameIndex], rotationFrames[frameIndex].getWidth(), rotationFrames[frameIndex].getHeight());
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
            triggerEvent(3);
        }
    }

    // tests the tiles around the player for a pixel collision
    public boolean checkCollision() {
        int column = worldX / scale / tileSize;
        int row = worldY / scale / tileSize;
        if (ballMode && hitBall(worldX / scale, worldY / scale)) {
            ballHitCooldown = true;
            lastBallHitTime = System.currentTimeMillis();
        }
        if (goalX == column && goalY == row) {
            reachedGoal = true;
            super.completed = true;
        }
        // While the player is on tile 38 or 39 in mode 0, every update adds 10 energy, capped at
        // maxEnergy, and moves the checkpoint here.
        if (super.mode == 0 && (grid[column][row] == 38 || grid[column][row] == 39)) {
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
                        if (super.mode == 2) {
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
                        if (super.mode == 0 && (grid[column + dx][row + dy] >= 40 || grid[column + dx][row + dy] <= 2)) {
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

    public boolean hitBall(int x, int y) {
        if (ballHitCooldown) {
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
                // centre (170,90) and player (160,85) give 15, which is no hit when ballSize is
                // 12. Both sides are non-negative, so squaring leaves the test unchanged.
                int distance = Math.abs(ballX - x) + Math.abs(ballY - y);
                int size = this.ballSize;
                if (distance * distance < size * size) {
                    balls[i][2] = 1;
                    if (targetsLeft != 0) {
                        targetsLeft--;
                        // Each hit clears the highest remaining target icon. state 2 is set when
                        // none are left.
                        targetIcons[targetsLeft][0] = 0;
                        if (targetsLeft == 0) {
                            state = 2;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void paintForeground(Graphics graphics) {
        if (screenType != 3) {
            paintSliderOverlay(graphics);
            return;
        }
        super.paintHud(graphics);
    }

    public void handleKey(int keyCode) {
        if (screenType != 3) {
            sliderKeyPressed(keyCode);
            return;
        }
        super.keyPressed(keyCode);
    }

    public SubmarineLevel(BaseCanvas gameCanvas, short mode, int x, int y, int width, int height, int style) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        screenType = 4;
        puzzleTileSize = 40;
        shuffling = 1;
        hasRespawned = false;
        ballMode = false;
        loadingDots = new String[]{"", ".", "..", "..."};
        worldY = 0;
        canvas = gameCanvas;
        super.mode = mode;
        // The limit counts frames: 180 seconds at 15 frames per second is 2700.
        timeLimit = 180 * ((GameCanvas) canvas).frameRate;
        timeLeft = timeLimit;
        cameraY = (((Displayable) canvas).getWidth() - 5 * puzzleTileSize) / 2;
        worldX = (((Displayable) canvas).getHeight() - 5 * puzzleTileSize) / 2;
    }

    public final void initSlider() {
        super.init();
        sliderImage = Sprite2.loadImage("/aztec2/sliderImage.png");
        ballStrip = sliderImage;
        blankTileImage = Sprite2.loadImage("/aztec2/sliderBlankTile.png");
        ((GameCanvas) canvas).loadProgress += 10;
        backgroundImage = Sprite2.loadImage("/aztec2/aztec2Background.png");
        tileGrid = new byte[5][5];
        fernImage = Sprite2.loadImage("/aztec2/fernleft1.png");
        fernImage2 = Sprite2.loadImage("/aztec2/fernleft2.png");
        ((GameCanvas) canvas).loadProgress += 10;
        // Solved layout: cell (column, row) holds row * 5 + column, and the blank starts at
        // bottom-right. Both axes use tileGrid.length, so the board must stay square.
        for (byte row = 0; row < 5; row++) {
            for (byte column = 0; column < 5; column++) {
                tileGrid[column][row] = (byte) (row * 5 + column);
            }
        }
        blankX = (byte) (tileGrid.length - 1);
        blankY = (byte) (tileGrid.length - 1);
        targetX = blankX;
        targetY = blankY;
        movingX = blankX;
        movingY = blankY;
        ((GameCanvas) canvas).loadProgress += 10;
        ((GameCanvas) canvas).loadProgress += 10;
        // The value is cast to byte, so frameRate * 3 must fit in a byte.
        slideStep = (byte) (((GameCanvas) canvas).frameRate * -3);
        lastShuffleDirection = -1;
        instructionPage = 1;
        // The array index gives the page order, not the order of the assignments.
        super.instructions = new String[3];
        super.instructions[0] = "Use 2, 4, 6 and 8 to slide the tiles.";
        super.instructions[2] = "Pressing 5 will show the completed and target image.";
        super.instructions[1] = "Complete the puzzle to release the crystal.";
        ((GameCanvas) canvas).loadProgress += 10;
        layoutSlider();
        ballMode = true;
        triggerEvent(0);
    }

    public void initCurrent() {
        // Only type 4 sets up the slider. Every other type takes the maze path here, while the
        // paint and update dispatch test for 3.
        if (screenType != 4) {
            initMaze();
            return;
        }
        initSlider();
    }

    public void layoutSlider() {
        ((Displayable) canvas).getHeight();
        ((Displayable) canvas).getWidth();
    }

    // one random move of the blank tile, never straight back
    public boolean shuffleStep() {
        // direction is 0..3. lastShuffleDirection keeps the opposite of the last move, so an
        // immediate reverse is rejected. It is set before the bounds test, so a move rejected at
        // the edge also blocks its own reverse next time.
        byte direction = (byte) Math.abs(((GameCanvas) canvas).random.nextInt() % 4);
        if (lastShuffleDirection == direction) {
            return false;
        }
        switch (direction) {
            case 0:
                targetY--;
                lastShuffleDirection = 2;
                break;
            case 1:
                lastShuffleDirection = 3;
                targetX++;
                break;
            case 2:
                lastShuffleDirection = 0;
                targetY++;
                break;
            case 3:
                lastShuffleDirection = 1;
                targetX--;
                break;
            default:
                break;
        }
        // An off-board target is discarded without using up a shuffle move. Only a real move
        // returns true.
        if (targetX != -1 && targetY != -1 && targetX != tileGrid.length && targetY != tileGrid.length) {
            moveTile(true);
            shuffleMovesLeft--;
            targetX = blankX;
            targetY = blankY;
            movingX = blankX;
            movingY = blankY;
            return true;
        }
        targetX = blankX;
        targetY = blankY;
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
            movingX = blankX;
            movingY = blankY;
            if (targetX < blankX) {
                slideDirection = 1;
                movingX--;
            } else if (targetY < blankY) {
                slideDirection = 2;
                movingY--;
            } else if (targetX > blankX) {
                slideDirection = 3;
                movingX++;
            } else if (targetY > blankY) {
                slideDirection = 4;
                movingY++;
            }
            slideOffset = 0;
            return;
        }
        byte tile = tileGrid[blankX][blankY];
        tileGrid[blankX][blankY] = tileGrid[targetX][targetY];
        tileGrid[targetX][targetY] = tile;
        blankX = targetX;
        blankY = targetY;
        // The solved test is skipped while shuffling, so a passing layout mid-shuffle never ends
        // the puzzle.
        if (shuffling == 1) {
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
            solvedFlag = 1;
            slideStep = (byte) (((GameCanvas) canvas).frameRate * 3);
        }
    }
}
