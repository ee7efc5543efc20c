import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SubmarineLevel extends Sprite2 {

	public Sprite2[] sprites;

	public int barPadding;

	Image image;

	public Image extraImage;

	// Y position of the avatar sprite.
	public int collisionDy;

	// X position of the avatar sprite.
	public int collisionDx;

	public int barY2;

	public int animTick2;

	public int scrollOffset;

	public int gridOriginX;

	public int dropY;

	public int boardX;

	public int stepFlag;

	public int playerHeight;

	public int cursorX;

	public int frameIndex;

	public int barOffsetY;

	public int boardOriginY;

	public int dropCount;

	public int stepIndex;

	public int activeCatcher;

	public int[] baseY;

	public int[] beakerX;

	public int loopIndex;

	public int anchorHeight;

	// Accumulated ticks.
	public long cloudTime;

	public int rangeMax;

	public int ballsRemaining;

	public int bottomLimit;

	public int leftIndex;

	public int armSpeed;

	public int depth;

	public int blinkTick;

	public int maxSpeed;

	public int segmentCount;

	public int mode;

	public byte bubbleCount2;

	public byte animTick;

	public byte animDelay;

	// Steps to wait before the next particle is spawned.
	public byte bubbleCooldown;

	public byte carScreenX;

	public Sprite2 crystalSprite;

	public byte[] codeEntered;

	public byte lastDirection;

	public byte animating;

	// While 1 the player blinks and ignores input.
	public byte cellSize;

	public byte animLength;

	public byte cellFlag;

	// Scale between position units and pixels.
	public byte cellMode;

	public Sprite playerSprite;

	public byte missCount;

	public byte comboCount;

	public byte columnCount3;

	public byte health;

	public byte speedFactor;

	public byte flyerCount;

	public byte animSpeedMode;

	public byte pageIndex;

	public byte eelCount;

	public static int sharedCounter;

	public static int sharedIndex;

	public static int sharedValue;

	public byte autoScroll;

	public byte contactFlag;

	public int[] frameXs;

	public int[] frameWidths;

	public int[] bottomOffsets;

	public int[] topOffsets;

	public Sprite2[] ballArrA;

	public Sprite2[] ballArrB;

	public Sprite2[] ballArrF;

	public Sprite2 ballC;

	public Sprite2[] ballArrH;

	// Reusable sprite for collision checks against level objects.
	public Sprite blankSprite;

	public Sprite2 avatar;

	public Sprite2[] platforms;

	public Sprite2[] ballArrO;

	public Sprite2[] ballArrQ;

	public Sprite2[] ballArrR;

	/** Moves each active oscillating object and reverses it at the edges of its range. */
	public void updateMovers() {
		// loopIndex is a field shared with updateGame's loops, so this method must not be called
		// from inside one of them.
		for (loopIndex = 0; loopIndex < eelCount; loopIndex++) {
			if (ballArrA[loopIndex].visible) {
				if (ballArrA[loopIndex].velocityX != 0) {
					rangeMax = platforms[leftIndex].getRefPixelX() + frameXs[loopIndex];
					dropCount = platforms[leftIndex].getRefPixelX() + frameWidths[loopIndex];
					if (ballArrA[loopIndex].velocityX == 1) {
						if (ballArrA[loopIndex].posX > rangeMax) {
							ballArrA[loopIndex].velocityX *= -1;
						}
						if (ballArrA[loopIndex].posX < dropCount) {
							ballArrA[loopIndex].velocityX *= -1;
						}
					} else {
						if (ballArrA[loopIndex].posX > rangeMax) {
							ballArrA[loopIndex].velocityX *= -1;
						}
						if (ballArrA[loopIndex].posX < dropCount) {
							ballArrA[loopIndex].velocityX *= -1;
						}
					}
					ballArrA[loopIndex].posX += ballArrA[loopIndex].velocityX;
				}
				if (ballArrA[loopIndex].velocityY != 0) {
					// scrollOffset is the highest allowed posY and bottomLimit the lowest, both
					// measured upward from the platform's reference Y.
					scrollOffset = platforms[leftIndex].getRefPixelY() - bottomOffsets[loopIndex];
					bottomLimit = platforms[leftIndex].getRefPixelY() - topOffsets[loopIndex];
					if (ballArrA[loopIndex].velocityY == 1) {
						if (ballArrA[loopIndex].posY > scrollOffset) {
							ballArrA[loopIndex].velocityY *= -1;
						}
						if (ballArrA[loopIndex].posY < bottomLimit) {
							ballArrA[loopIndex].velocityY *= -1;
						}
					} else {
						if (ballArrA[loopIndex].posY > scrollOffset) {
							ballArrA[loopIndex].velocityY *= -1;
						}
						if (ballArrA[loopIndex].posY < bottomLimit) {
							ballArrA[loopIndex].velocityY *= -1;
						}
					}
					ballArrA[loopIndex].posY += ballArrA[loopIndex].velocityY;
				}
			}
		}

	}

	/** Applies vertical input, caps vertical speed and slowly drifts it back toward the resting speed. */
	public void clampPlayerSpeed() {
		if (cellSize == 0) {
			if (((GameCanvas) canvas).upKey == 1) {
				crystalSprite.velocityY -= crystalSprite.accelY;
			} else if (((GameCanvas) canvas).downKey == 1) {
				crystalSprite.velocityY += crystalSprite.accelY;
			}
		}
		if (crystalSprite.velocityY > speedFactor * cellMode) {
			crystalSprite.velocityY = speedFactor * cellMode;
		} else if (crystalSprite.velocityY < -(speedFactor * cellMode)) {
			crystalSprite.velocityY = -(speedFactor * cellMode);
		}
		if (animTick % 10 == 0) {
			if (crystalSprite.velocityY < cellMode) {
				crystalSprite.velocityY++;
			}
		}
	}

	/** Handles key 8 by advancing the state, then passes the key to the base handler. */
	public final void handleKeyAction3(int keys) {
		if (keys == 8) {
			switch (currentState) {
			case 0:
				changeState(1);
				break;
			case 1:
				changeState(2);
				break;
			default:
				this.heldObject = null;
				comboCount = 1;
				break;
			}
		}
		super.handleKeyInput3(keys);
	}

	/** Dispatches key input to the appropriate handler based on the current mode. */
	@Override
	public void handleKeyInput3(int keys) {
		if (mode != 12) {
			this.handleKeyAction2(keys);
			return;
		}
		handleKeyAction3(keys);
	}

	/** Animates the active bobbing objects and moves them up and down. */
	public void updateFlyers() {

		for (int i = 0; i < flyerCount; i++) {
			if (ballArrB[i].visible) {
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
					ballArrB[i].visible = false;
				}
				ballArrR[i].setFrame(this.beakerX[i]);
				// A resting object starts bobbing from its current posY at cellMode / 4 units per
				// step, with even indexes moving upward and odd ones downward. With cellMode below
				// 4 the speed is 0. It reverses once it drifts more than swayRange pixels from
				// baseY.
				if (ballArrB[i].velocityY == 0 && i % 2 == 0) {
					this.baseY[i] = ballArrB[i].posY;
					ballArrB[i].velocityY = -1 * (cellMode / 4);
				} else if (ballArrB[i].velocityY == 0) {
					this.baseY[i] = ballArrB[i].posY;
					ballArrB[i].velocityY = 1 * (cellMode / 4);
				}
				ballArrB[i].posY += ballArrB[i].velocityY;
				if (Math.abs(ballArrB[i].posY - this.baseY[i]) > ballArrR[i].swayRange * cellMode) {
					ballArrB[i].velocityY *= -1;
				}
			}
		}
	}

	/** Spawns a particle moving away from the player's direction of travel and advances all particles. */
	public void spawnProjectile() {
		if (((GameCanvas) canvas).rightKey == 1) {
			for (int i = 0; i < bubbleCount2; i++) {
				// Spawning needs bubbleCooldown to be exactly 0. The cooldown is set and then
				// decremented in the same call, so a cooldown of 3 spawns every third call.
				if (this.ballArrH[i].lifetime == 0 && bubbleCooldown == 0) {
					bubbleCooldown = 3;
					ballArrH[i].lifetime = 40;
					// The spawn position is worked out in pixels and then scaled by cellMode into
					// position units.
					ballArrH[i].posX = collisionDx;
					ballArrH[i].posX *= cellMode;
					ballArrH[i].posY = collisionDy - playerHeight / 4;
					ballArrH[i].posY *= cellMode;
					// Math.abs of nextInt() % 3 is 0 to 2, giving speeds of 1 to 3 pixels per
					// step. Only the slowest speed gets a random vertical ±1.
					ballArrH[i].velocityX = -(1 + Math.abs(((GameCanvas) canvas).random.nextInt() % 3));
					if (ballArrH[i].velocityX == -1) {
						if (Math.abs(((GameCanvas) canvas).random.nextInt() % 2) == 0) {
							ballArrH[i].velocityY = 1;
						} else {
							ballArrH[i].velocityY = -1;
						}
					}
					break;
				}
			}
			bubbleCooldown--;
		} else if (((GameCanvas) canvas).leftKey == 1) {
			for (int i = 0; i < bubbleCount2; i++) {
				if (this.ballArrH[i].lifetime == 0 && bubbleCooldown == 0) {
					bubbleCooldown = 5;
					ballArrH[i].lifetime = 30;
					ballArrH[i].posX = collisionDx + ballsRemaining - ballArrQ[0].getWidth();
					ballArrH[i].posX *= cellMode;
					ballArrH[i].posY = collisionDy - playerHeight / 4;
					ballArrH[i].posY *= cellMode;
					ballArrH[i].velocityX = 1 + Math.abs(((GameCanvas) canvas).random.nextInt() % 2);
					if (ballArrH[i].velocityX == 1) {
						if (Math.abs(((GameCanvas) canvas).random.nextInt() % 2) == 0) {
							ballArrH[i].velocityY = 1;
						} else {
							ballArrH[i].velocityY = -1;
						}
					}
					break;
				}
			}
			bubbleCooldown--;
		} else if (((GameCanvas) canvas).upKey == 1) {
			for (int i = 0; i < bubbleCount2; i++) {
				if (this.ballArrH[i].lifetime == 0 && bubbleCooldown == 0) {
					bubbleCooldown = 5;
					ballArrH[i].lifetime = 30;
					ballArrH[i].posX = collisionDx + ballsRemaining / 2 - ballArrQ[0].getWidth();
					ballArrH[i].posX *= cellMode;
					ballArrH[i].posY = collisionDy;
					ballArrH[i].posY *= cellMode;
					ballArrH[i].velocityY = 1 + Math.abs(((GameCanvas) canvas).random.nextInt() % 2);
					if (ballArrH[i].velocityY == 1) {
						if (Math.abs(((GameCanvas) canvas).random.nextInt() % 2) == 0) {
							ballArrH[i].velocityX = 1;
						} else {
							ballArrH[i].velocityX = -1;
						}
					}
					break;
				}
			}
			bubbleCooldown--;
		} else if (((GameCanvas) canvas).downKey == 1) {
			for (int i = 0; i < bubbleCount2; i++) {
				if (this.ballArrH[i].lifetime == 0 && bubbleCooldown == 0) {
					bubbleCooldown = 5;
					ballArrH[i].lifetime = 30;
					ballArrH[i].posX = collisionDx + ballsRemaining / 2 - ballArrQ[0].getWidth();
					ballArrH[i].posX *= cellMode;
					ballArrH[i].posY = collisionDy - ballArrQ[0].getHeight();
					ballArrH[i].posY *= cellMode;
					ballArrH[i].velocityY = -(1 + Math.abs(((GameCanvas) canvas).random.nextInt() % 2));
					if (ballArrH[i].velocityY == -1) {
						if (Math.abs(((GameCanvas) canvas).random.nextInt() % 2) == 0) {
							ballArrH[i].velocityX = 1;
						} else {
							ballArrH[i].velocityX = -1;
						}
					}
					break;
				}
			}
			bubbleCooldown--;
		} else {
			for (int i = 0; i < bubbleCount2; i++) {
				if (this.ballArrH[i].lifetime == 0 && bubbleCooldown == 0) {
					bubbleCooldown = 10;
					ballArrH[i].lifetime = 30;
					ballArrH[i].posX = collisionDx + ballsRemaining / 2 - ballArrQ[0].getWidth();
					ballArrH[i].posX *= cellMode;
					ballArrH[i].posY = collisionDy - ballArrQ[0].getHeight();
					ballArrH[i].posY *= cellMode;
					if (crystalSprite.velocityY > 0) {
						ballArrH[i].velocityY = -(Math.abs(((GameCanvas) canvas).random.nextInt() % 2) + 1);
					} else if (crystalSprite.velocityY < 0) {
						ballArrH[i].velocityY = Math.abs(((GameCanvas) canvas).random.nextInt() % 2) + 1;
					} else if (crystalSprite.velocityY == 0) {
						ballArrH[i].velocityY = 0;
					}

					if (crystalSprite.velocityX > 0) {
						ballArrH[i].velocityX = -(Math.abs(((GameCanvas) canvas).random.nextInt() % 2) + 1);
					} else if (crystalSprite.velocityX < 0) {
						ballArrH[i].velocityX = Math.abs(((GameCanvas) canvas).random.nextInt() % 2) + 1;
					} else if (crystalSprite.velocityX == 0) {
						ballArrH[i].velocityX = 0;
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
			if (ballArrH[i].lifetime != 0) {
				ballArrH[i].lifetime--;
			}
			ballArrH[i].posX += cellMode * ballArrH[i].velocityX;
			ballArrH[i].posY += cellMode * ballArrH[i].velocityY;
			if (ballArrH[i].lifetime > 35) {
				ballArrQ[i].setFrame(0);
			} else if (ballArrH[i].lifetime > 30) {
				ballArrQ[i].setFrame(1);
			} else if (ballArrH[i].lifetime > 25) {
				ballArrQ[i].setFrame(2);
			} else if (ballArrH[i].lifetime > 20) {
				ballArrQ[i].setFrame(3);
			} else {
				ballArrQ[i].setFrame(4);
			}
		}
	}

	/** Runs the game steps for this frame: movement, collisions and animations. */
	public final void updateGame() {
		super.tick2();
		stepIndex = 0;
		// Runs 30 / speedDivisor fixed steps per tick, using integer division. A divisor of 3
		// gives 10 steps, a divisor above 30 gives none, and a divisor of 0 throws
		// ArithmeticException.
		while (stepIndex < 30 / ((GameCanvas) canvas).speedDivisor) {

			blinkTick = 0;

			stepFlag = 0;
			cloudTime += 1L;
			if (comboCount == 0) {
				changeState(0);
			}

			// Avatar position before this step's movement; spawnProjectile uses it as the spawn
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
				// axes; mode 1 gives cellMode horizontally and 8 vertically.
				if (animSpeedMode == 0) {

					if (this.codeEntered[0] < 3) {
					}
					crystalSprite.accelX = 1;
					crystalSprite.accelY = 1;
				} else if (animSpeedMode == 1) {

					if (this.codeEntered[0] < 3) {
					}
					crystalSprite.accelX = cellMode;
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
			updateBlinkTimers();
			animateIdleSprites();
			// boardOriginY 0 means no blink is running, so the level is lost only after a blink
			// ends. If both checks hold in one step, levelResult ends as 1.
			if (health == 0 && boardOriginY == 0) {
				levelResult = 2;
			}
			// Coming within armSpeed pixels of sprites[gridOriginX] finishes the level.
			if (crystalSprite.posX > sprites[gridOriginX].posX - armSpeed * cellMode) {
				levelResult = 1;
			}
			spawnProjectile();
			updateFlyers();
			depth = crystalSprite.posX;
			boardX = crystalSprite.posX + cellMode * this.avatar.getWidth();
			frameIndex = cellMode * this.avatar.getWidth();
			// Horizontal input is taken only when not blinking and when left and right are not
			// both held. With both held, the speed is left unchanged.
			if (cellSize == 0 && (((GameCanvas) canvas).rightKey != 1 || ((GameCanvas) canvas).leftKey != 1)) {
				if (((GameCanvas) canvas).leftKey == 1) {
					crystalSprite.velocityX -= crystalSprite.accelX;
				} else if (((GameCanvas) canvas).rightKey == 1) {
					crystalSprite.velocityX += crystalSprite.accelX;
				}
			}
			// Rightward speed is capped by animDelay and leftward speed by lastDirection, both
			// scaled by cellMode. For example, cellMode 8 and animDelay 3 cap rightward speed at
			// 24 units.
			if (crystalSprite.velocityX > cellMode * animDelay) {
				crystalSprite.velocityX = cellMode * animDelay;
			} else if (crystalSprite.velocityX < -(cellMode * lastDirection)) {
				crystalSprite.velocityX = -(cellMode * lastDirection);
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
			if (((Sprite2) crystalSprite).knockback) {
				if (((Sprite2) crystalSprite).knockbackRight) {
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
					// cellMode because lcdui sprites work in pixels. The leading edge is boardX
					// when moving right and depth when moving left.
					if (GameCanvas.hitsHorizontally(boardX + crystalSprite.velocityX, crystalSprite.posY, playerHeight * cellMode, sprites[loopIndex].posX, sprites[loopIndex].posY, maxSpeed * cellMode, armSpeed * cellMode)) {
						blankSprite.setRefPixelPosition(sprites[loopIndex].posX / cellMode, sprites[loopIndex].posY / cellMode);
						playerSprite.setRefPixelPosition(((Sprite2) crystalSprite).posX / cellMode, crystalSprite.posY / cellMode);
						if (playerSprite.collidesWith(blankSprite, true)) {
							applyAction(loopIndex, (byte) 3, ((GameCanvas) canvas).upKey);
							cursorX = loopIndex;
						}
					}
				}
				for (loopIndex = 0; loopIndex < columnCount3; loopIndex++) {
					if (GameCanvas.hitsHorizontally(boardX + crystalSprite.velocityX, crystalSprite.posY, playerHeight * cellMode, ballArrF[loopIndex].posX, ballArrF[loopIndex].posY, ballArrO[loopIndex].getHeight() * cellMode, ballArrO[loopIndex].getWidth() * cellMode)) {
						blankSprite.setRefPixelPosition(ballArrF[loopIndex].posX / cellMode, ballArrF[loopIndex].posY / cellMode);
						playerSprite.setRefPixelPosition(((Sprite2) crystalSprite).posX / cellMode, crystalSprite.posY / cellMode);
						if (playerSprite.collidesWith(blankSprite, true)) {
							applyAction(loopIndex, (byte) 15, ((GameCanvas) canvas).upKey);
							barY2 = loopIndex;
						}
					}
				}

				// Only flyers still looping, with beakerX below carScreenX, can be hit; the
				// closing animation is not solid.
				for (loopIndex = 0; loopIndex < flyerCount; loopIndex++) {
					if (ballArrB[loopIndex].visible) {
						if (beakerX[loopIndex] < carScreenX) {
							if (GameCanvas.hitsHorizontally(boardX + crystalSprite.velocityX, crystalSprite.posY, playerHeight * cellMode, ballArrB[loopIndex].posX, ballArrB[loopIndex].posY, ballArrR[loopIndex].getHeight() * cellMode, ballArrR[loopIndex].getWidth() * cellMode)) {
								blankSprite.setRefPixelPosition(ballArrB[loopIndex].posX / cellMode, ballArrB[loopIndex].posY / cellMode);
								playerSprite.setRefPixelPosition(((Sprite2) crystalSprite).posX / cellMode, crystalSprite.posY / cellMode);
								if (playerSprite.collidesWith(blankSprite, true)) {
									applyAction(loopIndex, (byte) 7, ((GameCanvas) canvas).upKey);
									barY2 = loopIndex;
								}
							}

						}
					}
				}

				scrollHorizontally();

			} else if (crystalSprite.velocityX < 0) {
				for (loopIndex = 0; loopIndex < segmentCount; loopIndex++) {
					if (GameCanvas.hitsHorizontally(depth + crystalSprite.velocityX, crystalSprite.posY, playerHeight * cellMode, sprites[loopIndex].posX, sprites[loopIndex].posY, maxSpeed * cellMode, armSpeed * cellMode)) {
						blankSprite.setRefPixelPosition(sprites[loopIndex].posX / cellMode, sprites[loopIndex].posY / cellMode);
						playerSprite.setRefPixelPosition(((Sprite2) crystalSprite).posX / cellMode, crystalSprite.posY / cellMode);
						if (playerSprite.collidesWith(blankSprite, true)) {
							applyAction(loopIndex, (byte) 2, ((GameCanvas) canvas).upKey);
							cursorX = loopIndex;
						}
					}
				}
				for (loopIndex = 0; loopIndex < columnCount3; loopIndex++) {
					if (GameCanvas.hitsHorizontally(depth + crystalSprite.velocityX, crystalSprite.posY, playerHeight * cellMode, ballArrF[loopIndex].posX, ballArrF[loopIndex].posY, ballArrO[loopIndex].getHeight() * cellMode, ballArrO[loopIndex].getWidth() * cellMode)) {
						blankSprite.setRefPixelPosition(ballArrF[loopIndex].posX / cellMode, ballArrF[loopIndex].posY / cellMode);
						playerSprite.setRefPixelPosition(((Sprite2) crystalSprite).posX / cellMode, crystalSprite.posY / cellMode);
						if (playerSprite.collidesWith(blankSprite, true)) {
							applyAction(loopIndex, (byte) 16, ((GameCanvas) canvas).upKey);
							barY2 = loopIndex;
						}
					}
				}
				for (loopIndex = 0; loopIndex < flyerCount; loopIndex++) {
					if (ballArrB[loopIndex].visible) {
						if (beakerX[loopIndex] < carScreenX) {
							if (GameCanvas.hitsHorizontally(depth + crystalSprite.velocityX, crystalSprite.posY, playerHeight * cellMode, ballArrB[loopIndex].posX, ballArrB[loopIndex].posY, ballArrR[loopIndex].getHeight() * cellMode, ballArrR[loopIndex].getWidth() * cellMode)) {
								blankSprite.setRefPixelPosition(ballArrB[loopIndex].posX / cellMode, ballArrB[loopIndex].posY / cellMode);
								playerSprite.setRefPixelPosition(((Sprite2) crystalSprite).posX / cellMode, crystalSprite.posY / cellMode);
								if (playerSprite.collidesWith(blankSprite, true)) {
									applyAction(loopIndex, (byte) 6, ((GameCanvas) canvas).upKey);
									barY2 = loopIndex;
								}
							}
						}
					}
				}
				// Moving left also tests against a border strip at the X of sprites[leftIndex],
				// borderSize pixels high.
				if (GameCanvas.hitsHorizontally(depth + crystalSprite.velocityX, crystalSprite.posY, playerHeight * cellMode, sprites[leftIndex].posX, ((GameCanvas) canvas).borderSize * cellMode, ((GameCanvas) canvas).borderSize * cellMode, armSpeed * cellMode)) {
					applyAction(leftIndex, (byte) 9, ((GameCanvas) canvas).upKey);
				}
				scrollHorizontally();

			}
			for (loopIndex = 0; loopIndex < segmentCount; ++loopIndex) {
				// This pass runs every step whatever the vertical direction, testing at posY plus
				// this step's vertical speed.
				if (GameCanvas.hitsVertically(depth, crystalSprite.posY + crystalSprite.velocityY, frameIndex, sprites[loopIndex].posX, sprites[loopIndex].posY, maxSpeed * cellMode, armSpeed * cellMode)) {
					blankSprite.setRefPixelPosition(sprites[loopIndex].posX / cellMode, sprites[loopIndex].posY / cellMode);
					playerSprite.setRefPixelPosition(((Sprite2) crystalSprite).posX / cellMode, crystalSprite.posY / cellMode);
					if (playerSprite.collidesWith(blankSprite, true)) {
						activeCatcher = loopIndex;
						// An object already handled by this step's horizontal pass is not handled
						// again as a vertical hit.
						if (cursorX != activeCatcher) {
							applyAction(loopIndex, (byte) 1, ((GameCanvas) canvas).upKey);
						}
					}
				}
			}
			for (loopIndex = 0; loopIndex < columnCount3; loopIndex++) {
				if (GameCanvas.hitsVertically(depth, crystalSprite.posY + crystalSprite.velocityY, frameIndex, ballArrF[loopIndex].posX, ballArrF[loopIndex].posY, ballArrO[loopIndex].getHeight() * cellMode, ballArrO[loopIndex].getWidth() * cellMode)) {
					blankSprite.setRefPixelPosition(ballArrF[loopIndex].posX / cellMode, ballArrF[loopIndex].posY / cellMode);
					playerSprite.setRefPixelPosition(((Sprite2) crystalSprite).posX / cellMode, crystalSprite.posY / cellMode);
					if (playerSprite.collidesWith(blankSprite, true)) {
						barPadding = loopIndex;
						// barY2 is written by both the ballArrF and the flyer horizontal passes,
						// so this compares against whichever of them was hit last.
						if (barY2 != barPadding) {
							applyAction(loopIndex, (byte) 17, ((GameCanvas) canvas).upKey);
						}
					}
				}
			}
			for (loopIndex = 0; loopIndex < flyerCount; loopIndex++) {
				if (ballArrB[loopIndex].visible) {
					if (beakerX[loopIndex] < carScreenX) {
						if (GameCanvas.hitsVertically(depth, crystalSprite.posY + crystalSprite.velocityY, frameIndex, ballArrB[loopIndex].posX, ballArrB[loopIndex].posY, ballArrR[loopIndex].getHeight() * cellMode, ballArrR[loopIndex].getWidth() * cellMode)) {
							blankSprite.setRefPixelPosition(ballArrB[loopIndex].posX / cellMode, ballArrB[loopIndex].posY / cellMode);
							playerSprite.setRefPixelPosition(((Sprite2) crystalSprite).posX / cellMode, crystalSprite.posY / cellMode);
							if (playerSprite.collidesWith(blankSprite, true)) {
								barPadding = loopIndex;
								if (barY2 != barPadding) {
									applyAction(loopIndex, (byte) 5, ((GameCanvas) canvas).upKey);
								}
							}
						}
					}
				}
			}
			if (crystalSprite.velocityY < 0) {
				for (loopIndex = 0; loopIndex < segmentCount; loopIndex++) {
					// When moving up, the test point is the head, playerHeight pixels above posY.
					if (GameCanvas.hitsVertically(depth, crystalSprite.posY - cellMode * playerHeight + crystalSprite.velocityY, frameIndex, sprites[loopIndex].posX, sprites[loopIndex].posY, maxSpeed * cellMode, armSpeed * cellMode)) {
						blankSprite.setRefPixelPosition(sprites[loopIndex].posX / cellMode, sprites[loopIndex].posY / cellMode);
						playerSprite.setRefPixelPosition(((Sprite2) crystalSprite).posX / cellMode, crystalSprite.posY / cellMode);
						if (playerSprite.collidesWith(blankSprite, true)) {
							applyAction(loopIndex, (byte) 0, ((GameCanvas) canvas).upKey);
						}
					}
				}
				for (loopIndex = 0; loopIndex < flyerCount; loopIndex++) {
					if (ballArrB[loopIndex].visible) {
						if (beakerX[loopIndex] < carScreenX) {
							if (GameCanvas.hitsVertically(depth, crystalSprite.posY - cellMode * playerHeight + crystalSprite.velocityY, frameIndex, ballArrB[loopIndex].posX, ballArrB[loopIndex].posY, maxSpeed * cellMode, armSpeed * cellMode)) {
								blankSprite.setRefPixelPosition(ballArrB[loopIndex].posX / cellMode, ballArrB[loopIndex].posY / cellMode);
								playerSprite.setRefPixelPosition(((Sprite2) crystalSprite).posX / cellMode, crystalSprite.posY / cellMode);
								if (playerSprite.collidesWith(blankSprite, true)) {
									applyAction(loopIndex, (byte) 4, ((GameCanvas) canvas).upKey);
								}
							}
						}
					}
				}
			}
			scrollVertically((float) (sprites[this.dropY].posY / cellMode + 5 * platforms[0].getHeight() - this.barOffsetY + platforms[0].getHeight() / 10), (float) (sprites[leftIndex].posY / cellMode - 2 * platforms[0].getHeight()));

			// Blink the player for 25 steps, then restore control.
			if (cellSize == 1) {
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
					cellSize = 0;
					boardOriginY = 0;
					crystalSprite.visible = true;
				}
			}

			// ballC moves down one unit per step for anchorHeight - 1 steps, counted by missCount.
			// After that, a matching pageIndex switches to the faster acceleration, which takes
			// effect from the next step.
			if (autoScroll == 1) {
				if (super.pauseState == 0) {
					if (missCount < anchorHeight - 1) {
						ballC.velocityY = 1;
						ballC.posY += ballC.velocityY;
						missCount++;
					} else {
						if (pageIndex == anchorHeight) {
							animSpeedMode = 1;
						}
					}
				}
			}
			finishFrame();
			stepIndex++;
		}
	}

	@Override
	public void tick2() {
		if (mode != 12) {
			updateByPhase();
			return;
		}
		updateGame();
	}

}
