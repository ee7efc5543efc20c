import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Part of a larger class that runs a tile-swap puzzle (mode 7) and a
// barrel-shooting range (mode 8).
// Members used here but declared in other parts of the class:
//   public void paintBoardPhase(Graphics graphics)
//   public void paintOverlay(Graphics graphics)
//   public void handleKeyPhase(int key)
//   public void handlePipeKey(int key)
//   public void updatePhase()
//   public void startPuzzle()
//   public int countMatches()
//   public boolean isSolved()
//   public boolean checkGameOver()
public final class SubmarineLevel extends Sprite2 {

	public Sprite2[] sprites;

	public int barPadding;

	public int stepCount;

	public Image ballImage;

	public Image arrowImage2;

	public Image bottomWallImage;

	public Image bucketBarImage;

	public Image targetImage;

	Image frameImage;

	public Image[] beakerImages;

	Image spareImage;

	public Image backgroundImage;

	public Image bucketImage;

	public Image ceilingTile;

	public Image arrowImage4;

	public Image skyImage;

	public Image barrelImage;

	public Image topImage;

	public Image hitTargetImage;

	public int cellWidth;

	public int frameCounter2;

	public int animSpeed;

	public int driftSpeed;

	public int animDelay2;

	public int bulletsLeft;

	public int animTick2;

	public int barY2;

	public int driftVelocity;

	public int playerRow;

	public int floatRange;

	public int scrollOffset;

	public int fuelStep;

	public int barX;

	public int angle;

	public int maxSpeed;

	public int gridOriginX;

	public int dropY;

	public int backdropOffset;

	public int cursorX;

	public int startX;

	public int barOffsetY;

	public int startY;

	public int bucketY;

	public int energy;

	public int limitX;

	public int barY;

	public int activeCatcher;

	public int[] baseY;

	public int limitY;

	public int armSpeed;

	public int anchorHeight;

	public long cloudTime;

	public int blinkTick;

	public int ballsRemaining;

	public int timer;

	public int bottomLimit;

	public int cellWidth2;

	public int backdropX;

	public int bounceCount;

	public boolean atBottom;

	public int counter;

	public int bulletSlot;

	public int scrollX;

	public int delay;

	public int phaseTick;

	/**
	 * 7 runs the swap puzzle and 8 the shooting range; the second constructor sets 9. Each
	 * dispatcher handles its own mode and otherwise passes the call on.
	 */
	public int mode;

	public byte correctIndex;

	public Sprite2 crystalSprite;

	public int[][] cellCoords;

	public int[][] debrisSlots;

	public int[][] bulletPool;

	public int[][] grid;

	public boolean muted;

	public boolean paused;

	public Image[] images;

	public int[][] barrelOffsets;

	public static int sharedValue;

	public static int sharedLimit;

	public static int sharedStep;

	public short cloudX;

	public static int sharedCount;

	public static int sharedIndex;



	public final void drawPuzzle(Graphics graphics) {
		for (int i = 0; i < ((MainCanvas) midlet).canvasWidth; i += this.skyImage.getWidth()) {
			graphics.drawImage(this.skyImage, i, 0, 0);
		}
		for (int i = 0; i < ((Displayable) midlet).getWidth(); i += this.topImage.getWidth()) {
			graphics.drawImage(this.topImage, i, ((Displayable) midlet).getHeight() - this.topImage.getHeight(), 0);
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
					if (this.done) {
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
		graphics.setClip(0, 0, ((MainCanvas) midlet).canvasWidth, ((MainCanvas) midlet).canvasHeight);
		for (int i = 0; i < this.debrisSlots.length; i++) {
			if (this.debrisSlots[i][0] != -1) {
				graphics.setClip(this.gridOriginX + (this.debrisSlots[i][0] * this.cellWidth2), this.dropY + (this.debrisSlots[i][1] * this.cellWidth2), this.blinkTick, this.blinkTick);
				graphics.drawRegion(this.arrowImage2, this.blinkTick * this.debrisSlots[i][3], 0, this.blinkTick, this.arrowImage2.getHeight(), this.debrisSlots[i][2], this.gridOriginX + (this.debrisSlots[i][0] * this.cellWidth2), this.dropY + (this.debrisSlots[i][1] * this.cellWidth2), 0);
			}
		}
		graphics.setClip(0, 0, ((MainCanvas) midlet).canvasWidth, ((MainCanvas) midlet).canvasHeight);
		graphics.setColor(65280);
		if (this.fuelStep == -1) {
			drawCursor(graphics, this.cursorX, this.activeCatcher, 65280);
		} else {
			drawCursor(graphics, this.fuelStep, this.barX, 16711680);
			drawCursor(graphics, this.cursorX, this.activeCatcher, 65280);
		}
		graphics.setClip(0, 0, ((MainCanvas) midlet).canvasWidth, ((MainCanvas) midlet).canvasHeight);
		if (this.done) {
			drawSelection(graphics, true);
		}
		super.paint(graphics);
	}



	public void paintScene(Graphics graphics) {
		if (this.mode != 7) {
			paintBoardPhase(graphics);
			return;
		}
		drawPuzzle(graphics);
	}



	public void drawCursor(Graphics graphics, int column, int row, int color) {
		graphics.setClip(0, 0, ((MainCanvas) midlet).canvasWidth, ((MainCanvas) midlet).canvasHeight);
		graphics.setColor(color);
		// Two nested rects, each inset by one more pixel, give a 2-pixel frame: green for the
		// cursor, red for the marked cell.
		for (int i3 = 0; i3 < 2; i3++) {
			graphics.drawRect(this.gridOriginX + (column * this.cellWidth2) + i3, this.dropY + (row * this.cellWidth2) + i3, (this.cellWidth2 - (i3 * 2)) - 0, (this.cellWidth2 - (i3 * 2)) - 0);
		}
	}



	protected final void handleSwapKey(int key) {
		if (key == 5) {
			this.cursorX++;
			// The cursor wraps in both directions, so moving left from column 0 lands on the last
			// column.
			this.cursorX %= this.grid.length;
			return;
		}
		if (key == 2) {
			this.cursorX--;
			if (this.cursorX == -1) {
				this.cursorX += this.grid.length;
				return;
			}
			return;
		}
		if (key == 6) {
			this.activeCatcher++;
			this.activeCatcher %= this.grid[0].length;
			return;
		}
		if (key == 1) {
			this.activeCatcher--;
			if (this.activeCatcher == -1) {
				this.activeCatcher += this.grid[0].length;
				return;
			}
			return;
		}
		if (key == 8) {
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
				// anchorHeight is zeroed before countMatches; a value of 2 afterwards triggers
				// state 2 once, and paused prevents a repeat.
				this.anchorHeight = 0;
				countMatches();
				if (isSolved()) {
					this.baseY[1] = 1;
					this.baseY[0] = 1;
					this.debrisSlots[1][0] = -1;
					this.debrisSlots[0][0] = -1;
					this.done = true;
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



	public void handleKey(int key) {
		if (this.mode != 7) {
			handleKeyPhase(key);
			return;
		}
		handleSwapKey(key);
	}


	public final void advanceFloorFrames() {
		for (int i = 0; i < this.debrisSlots.length; i++) {
			// Floor frames cycle 0 to 3.
			this.debrisSlots[i][3]++;
			this.debrisSlots[i][3] %= 4;
		}
		super.tick2();
	}



	public void updateFrame() {
		if (this.mode != 7) {
			updatePhase();
			return;
		}
		advanceFloorFrames();
	}



	public void paintPlayfield(Graphics graphics) {
		if (this.mode != 7) {
			paintOverlay(graphics);
			return;
		}
		super.drawGame(graphics);
	}



	public SubmarineLevel(GameMidlet aBout, short i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10) {
		super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		this.mode = 8;
		this.playerRow = 5;
		this.driftVelocity = 100;
		this.maxSpeed = this.playerRow;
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
		this.muted = false;
		this.bulletSlot = -1;
		this.bucketY = 0;
		this.scrollOffset = 0;
		this.bottomLimit = 0;
		this.frameCounter2 = 0;
		this.bounceCount = 0;
		this.cellWidth = 10;
		this.animTick2 = 0;
		this.animDelay2 = 2;
		// ballsRemaining starts at the screen width so the tiled wall extends one screen width
		// past each edge while it scrolls.
		midlet = aBout;
		this.levelIndex = i;
		this.baseSpeed = ((MainCanvas) midlet).scale * 90;
		this.currentSpeed = this.baseSpeed;
		this.stepSize = 1;
		this.ballsRemaining = ((Displayable) midlet).getWidth();
		this.backdropX = ((Displayable) midlet).getWidth() / 2;
		this.scrollX = ((Displayable) midlet).getWidth() / 2;
		this.armSpeed = 3;
		this.animSpeed = 2;
	}



	public final void loadImages2() {
		super.startLevel();
		((MainCanvas) midlet).progress += 10;
		this.topImage = loadImage("/ocean2/ptpWallTile.png");
		this.arrowImage2 = loadImage("/ocean2/ptpFloor.png");
		this.ballImage = loadImage("/ocean2/ptpCrosshair.png");
		this.cursorX = ((Displayable) midlet).getWidth() / 2;
		this.activeCatcher = ((Displayable) midlet).getHeight() / 2;
		((MainCanvas) midlet).progress += 10;
		// This is the floor line: the screen height less floorMargin and one wall tile.
		this.energy = (((Displayable) midlet).getHeight() - floorMargin) - this.topImage.getHeight();
		this.ceilingTile = loadImage("/ocean2/ptpLedge.png");
		this.grid = new int[6][2];
		for (int i = 0; i < 6; i++) {
			// The 600-pixel row is centred on the screen. With width 240 the offset is 360 / 2 -
			// 50 = 130, giving anchors at -130, -30, 70, 170, 270 and 370, whose midpoint is 120.
			this.grid[i][0] = (i * 100) - (((600 - ((Displayable) midlet).getWidth()) / 2) - 50);
			this.grid[i][1] = this.energy;
		}
		((MainCanvas) midlet).progress += 10;
		this.barrelImage = loadImage("/ocean2/ptpBarrel.png");
		this.barrelOffsets = new int[6][2];
		for (int i = 0; i < 6; i++) {
			this.barrelOffsets[i][0] = this.grid[i][0];
			// The barrel sits on the ledge and sinks 3 pixels into it.
			this.barrelOffsets[i][1] = (this.grid[i][1] - this.barrelImage.getHeight()) + 3;
		}
		((MainCanvas) midlet).progress += 10;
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
			int jitter = Math.abs(((MainCanvas) midlet).random.nextInt() % (this.barrelImage.getHeight() / 3)) - (this.barrelImage.getHeight() / 6);
			this.cellCoords[i][1] = (this.grid[i][1] - (this.barrelImage.getHeight() / 2)) - jitter;
			// every target needs a non-zero drift speed
			while (this.cellCoords[i][4] == 0) {
				// The precedence is (nextInt % playerRow) / 2. With playerRow 5 this is 0 to 2,
				// plus 5 / 4 = 1, so 1 to 3 pixels a tick, already non-zero.
				this.cellCoords[i][4] = Math.abs(((MainCanvas) midlet).random.nextInt() % this.playerRow / 2) + (this.playerRow / 4);
			}
			this.cellCoords[i][2] = 0;
			this.cellCoords[i][3] = 0;
		}
		((MainCanvas) midlet).progress += 10;
		this.backgroundImage = loadImage("/ocean2/ptpThermometer.png");
		this.bucketY = (((Displayable) midlet).getWidth() / 2) - (this.backgroundImage.getWidth() / 2);
		this.scrollOffset = (((Displayable) midlet).getHeight() / 4) * 2;
		this.bottomLimit = (((Displayable) midlet).getHeight() / 4) * 2;
		this.bucketImage = loadImage("/future2/crystalOn.png");
		this.bucketBarImage = loadImage("/ocean2/ptpwaterImg.png");
		this.crystalSprite = new Sprite2(this.bucketBarImage, this.bucketBarImage.getWidth() / 8, this.bucketBarImage.getHeight());
		loadImage("/ocean2/sharkMountain.png.png");
		((MainCanvas) midlet).progress += 10;
		this.hints = new String[4];
		this.hints[0] = "Use 2, 4, 6 and 8 to aim. Press 5 to fire";
		this.hints[1] = "Hit all the rotating targets on the barrels to release the crystal";
		this.hints[2] = "Remember, you only have 15 bullets!";
		this.hints[3] = "Oh No!, you have no more bullets..";
		setState(0);
	}



	public void initScene() {
		if (this.mode != 8) {
			startPuzzle();
			return;
		}
		loadImages2();
	}



	protected final void fireBullet(int i) {
		this.paused = false;
		if (i == 8 && !this.paused) {
			this.paused = true;
			if (this.bulletsLeft > 0) {
				int hitTarget = 0;
				boolean onBarrel = false;
				for (int barrel = 0; barrel < 6; barrel++) {
					// A barrel is drawn as a mirrored pair around its anchor, so it spans one
					// barrel width either side of barrelOffsets[b][0]; only shots below the barrel
					// top count as landing on it.
					if (this.cursorX > this.barrelOffsets[barrel][0] - this.barrelImage.getWidth() && this.cursorX < this.barrelOffsets[barrel][0] + this.barrelImage.getWidth() && this.activeCatcher > this.barrelOffsets[barrel][1]) {
						onBarrel = true;
						int targetX = this.cellCoords[barrel][0];
						int targetY = this.cellCoords[barrel][1];
						int dx = targetX - this.cursorX;
						int dy = targetY - this.activeCatcher;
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
					this.bulletPool[this.bulletSlot][1] = this.activeCatcher;
				}
				if (!onBarrel) {
					this.bulletPool[this.bulletSlot][2] = 1;
					this.bulletPool[this.bulletSlot][0] = this.cursorX;
					this.bulletPool[this.bulletSlot][1] = this.activeCatcher;
				}
				if (hitTarget == 0 && !onBarrel) {
					this.bulletPool[this.bulletSlot][2] = 0;
					this.bulletPool[this.bulletSlot][0] = this.cursorX;
					this.bulletPool[this.bulletSlot][1] = this.activeCatcher;
				}
				this.bulletsLeft--;
				// When ammo runs out, bobbing stops and state 3 shows the out-of-bullets hint.
				if (this.bulletsLeft == 0) {
					this.muted = false;
					setState(3);
					this.bulletsLeft = 0;
				}
			}
		}
	}



	public void handleKeyInput(int i) {
		if (this.mode != 8) {
			handleKey(i);
			return;
		}
		fireBullet(i);
	}



	public final void handleFireAction(int key) {
		if (key == 8) {
			switch (this.phase) {
				case 0:
					setState(1);
					break;
				// Key 8 steps through hint states 0, 1 and 2; a further press removes the overlay
				// and starts the bob.
				case 1:
					setState(2);
					break;
				default:
					this.overlay = null;
					this.muted = true;
					break;
			}
		}
		super.handleHintKey(key);
	}



	public void handleAction(int key) {
		if (this.mode != 8) {
			handlePipeKey(key);
			return;
		}
		handleFireAction(key);
	}



	public final void updateMovement() {
		super.tick2();
		if (((MainCanvas) midlet).moveLeft == 1) {
			this.cursorX -= this.armSpeed;
		} else if (((MainCanvas) midlet).moveRight == 1) {
			this.cursorX += this.armSpeed;
		}
		if (((MainCanvas) midlet).moveUp == 1) {
			this.activeCatcher -= this.armSpeed;
		} else if (((MainCanvas) midlet).moveDown == 1) {
			this.activeCatcher += this.armSpeed;
		}
		if (this.cursorX < 0) {
			this.cursorX = 0;
		}
		if (this.cursorX > ((Displayable) midlet).getWidth()) {
			this.cursorX = ((Displayable) midlet).getWidth();
		}
		if (this.activeCatcher < this.minY) {
			this.activeCatcher = this.minY;
		}
		if (this.activeCatcher > (((Displayable) midlet).getHeight() / 3) * 2) {
			this.activeCatcher = (((Displayable) midlet).getHeight() / 3) * 2;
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
		updateTargets();
		updateBackdrop();
		updateThermometerFill();
		updateTargetMotion();
		updateScore();
		this.animTick2++;
		// The crystal animation advances every animDelay2 + 1 = 3 ticks.
		if (this.animTick2 > this.animDelay2) {
			this.crystalSprite.nextFrame();
			this.animTick2 = 0;
		}
	}



	public void updateScene() {
		if (this.mode != 8) {
			updateFrame();
			return;
		}
		updateMovement();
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
		// The bob translate is only active once the hints are dismissed (muted is set true in
		// handleFireAction). It is undone below so the ammo and crosshair stay still.
		if (this.muted) {
			graphics.setClip(0, 0, ((Displayable) midlet).getWidth(), ((Displayable) midlet).getHeight());
			graphics.translate(0, this.barY);
		}
		for (int i = 0; i < ((Displayable) midlet).getHeight(); i += this.topImage.getHeight()) {
			for (int i2 = 0 - this.ballsRemaining; i2 < ((Displayable) midlet).getWidth() + this.ballsRemaining; i2 += this.topImage.getWidth()) {
				graphics.drawImage(this.topImage, i2, i, 6);
			}
		}
		graphics.drawImage(this.arrowImage2, (((Displayable) midlet).getWidth() / 2) - this.backdropOffset, ((Displayable) midlet).getHeight() + (this.arrowImage2.getHeight() / 2), 40);
		graphics.drawRegion(this.arrowImage2, 0, 0, this.arrowImage2.getWidth(), this.arrowImage2.getHeight(), 2, (((Displayable) midlet).getWidth() / 2) - this.backdropOffset, ((Displayable) midlet).getHeight() + (this.arrowImage2.getHeight() / 2), 36);
		graphics.setColor(99, 56, 29);
		graphics.fillRect(this.bucketY + 20, this.bottomLimit - 90, 20, 90);
		graphics.drawImage(this.bucketImage, this.bucketY + 20 + ((20 - this.bucketImage.getWidth()) / 2), this.scrollOffset - 2, 6);
		// scrollOffset drops by one each time bounceCount rises by one, so scrollOffset +
		// bounceCount stays constant: the thermometer stays put while the water rect grows upward
		// from a fixed bottom.
		graphics.drawImage(this.backgroundImage, this.bucketY, this.scrollOffset + 9 + this.bounceCount, 36);
		graphics.setColor(36, 146, 241);
		graphics.fillRect(this.bucketY + 20, this.scrollOffset, 20, this.bounceCount);
		this.crystalSprite.setPosition(this.bucketY + 20, (this.scrollOffset - this.crystalSprite.getHeight()) + 1);
		this.crystalSprite.draw(graphics);
		for (int i3 = 0; i3 < 10; i3++) {
			// Wall holes (kind 0) are drawn before the barrels so barrels cover them; barrel and
			// target holes are drawn after.
			if (this.bulletPool[i3][1] < ((Displayable) midlet).getHeight() && this.bulletPool[i3][2] == 0) {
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
			if (this.bulletPool[i5][1] < ((Displayable) midlet).getHeight() && this.bulletPool[i5][2] != 0) {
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
			graphics.setClip(0, 0, ((Displayable) midlet).getWidth(), ((Displayable) midlet).getHeight());
		}
		if (this.muted) {
			graphics.translate(0, -this.barY);
		}
		graphics.setClip(0, 0, ((Displayable) midlet).getWidth(), ((Displayable) midlet).getHeight());
		drawAmmo(graphics, this.bulletsLeft, this.arrowImage4);
		graphics.drawImage(this.ballImage, this.cursorX, this.activeCatcher, 3);
		if (this.done) {
			drawSelection(graphics, true);
		}
		super.paint(graphics);
	}



	public void paintRange(Graphics graphics) {
		if (this.mode != 8) {
			paintScene(graphics);
			return;
		}
		drawRange(graphics);
	}


	public final void drawBackground(Graphics graphics) {
		graphics.setColor(35, 23, 17);
		graphics.fillRect(0, 0, ((Displayable) midlet).getWidth(), ((Displayable) midlet).getHeight());
		super.drawGame(graphics);
	}

	public void paintBackground(Graphics graphics) {
		if (this.mode != 8) {
			paintPlayfield(graphics);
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

	public void updateTargets() {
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
		if (this.grid[0][0] < (-(600 - ((Displayable) midlet).getWidth())) + (this.driftSpeed / 2)) {
			this.maxSpeed = this.playerRow;
		}
		if (this.grid[0][0] > 100 - (this.driftSpeed / 2)) {
			this.maxSpeed = -this.playerRow;
		}
		for (int i2 = 0; i2 < 10; i2++) {
			if (this.bulletPool[i2][1] < ((Displayable) midlet).getHeight() && this.bulletPool[i2][2] != 0) {
				int[] bullet = this.bulletPool[i2];
				bullet[0] = bullet[0] + (this.driftVelocity / 25);
			}
			// Wall holes move at half the barrel speed, matching the backdrop parallax in
			// updateBackdrop, so they stay fixed to the wall.
			if (this.bulletPool[i2][1] < ((Displayable) midlet).getHeight() && this.bulletPool[i2][2] == 0) {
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
		if (this.bounceCount < this.frameCounter2) {
			this.bounceCount++;
			this.scrollOffset--;
			// Each hit target adds cellWidth (10) to frameCounter2 and the fill rises by 1 per
			// tick up to it, so bounceCount reaches exactly 60 only when all six targets are hit.
			if (this.bounceCount == 6 * this.cellWidth) {
				this.done = true;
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

	public SubmarineLevel(GameMidlet aBout, short i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11) {
		super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		this.mode = 9;
		this.cloudX = 0;
		this.cloudTime = 0L;
		midlet = aBout;
		this.levelIndex = i;
		this.stepSize = 1;
		((MainCanvas) midlet).active = false;
		this.baseSpeed = 80 * ((MainCanvas) midlet).scale;
		this.currentSpeed = this.baseSpeed;
		this.halfScale = (byte) (((MainCanvas) midlet).scale >> 1);
		checkGameOver();
	}

}
