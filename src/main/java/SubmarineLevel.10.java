import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SubmarineLevel
extends Sprite2 {
 public int hintIndex;
 public int loopIndex;
 public int mode;
 public Sprite2[] sprites;
 public static int explosionX;
 public static int globalRow;
 public static int explosionTimer;
 public static byte[] globalBytesA;
 public static int[][] globalCoords;
 public static byte[] globalBytesB;
 public static byte[] globalBytesC;
 public static byte globalByteB;
 public static byte globalByteC;
 public static byte globalByteD;
 public static long globalLongA;
 public static long globalLongB;
 public static byte globalByteF;
 public static long globalLongC;
 public static byte globalByteG;
 public static int globalIntB;
 public static int globalIntC;
 public static int globalIntD;
 public static byte globalByteH;
 public static byte globalByteI;
 public static byte globalByteJ;
 public static short globalShortB;
 public static boolean globalFlagB;
 public static long globalLongD;
 public static int globalIntE;
 public static boolean globalFlagC;
 public static boolean globalFlagD;
 public static boolean globalFlagE;
 public static byte globalByteK;
 public static int globalIntF;
 public static int globalIntG;
 public static int globalIntH;
 public static int globalIntI;
 public static boolean globalFlagF;
 public static boolean globalFlagG;
 public static long globalLongE;
 public static long globalLongF;
 public static boolean globalFlagH;
 public static Image spriteF;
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
 public static Image spriteN;
 public static Image buttressImage;
 public static Image breakageImage;
 public static byte globalByteA;
 public static Sprite2 fishSprite;
 public static Sprite2 grabberSprite;
 public static Sprite2 screenM;
 public static Sprite2 screenN;
 public static Sprite2 iconSprite;
 public static int globalIntA;
 public static int globalRowB;
 public static int globalY;
 public static int globalStep;
 public static int frameCounter;
 public int anchorHeight;
 public int angle;
 public int bonusCount;
 public int carPixelY;
 public int ballsRemaining;
 public int blinkPhase;
 public int activeCatcher;
 public int collisionDy;
 public int backdropOffset;
 public int playerRow;
 public int extraCounter;
 public int extraOffset;
 public static byte fallSpeed;
 public static int cauldronY;
 Image topImage;
 Image arrowImage3;
 public Image frameImage;

 /**
  * Key 8 confirms the dialog. Option 0 goes to state 1, option 1 to state 2, and any other option
  * closes the dialog.
  */
 public final void handleAction(int key) {
  if (key == 8) {
   switch (selectedOption) {
    case 0: {
     changeState(1);
     return;
    }
    case 1: {
     changeState(2);
     return;
    }
    default:
     super.dialog = null;
     break;
   }
  }
 }

 // Each level handles its own mode and passes other modes further down the chain.
 public void dispatchActionUpToFish(int key) {
  if (mode != 9) {
   dispatchActionBeforeFish(key);
   return;
  }
  handleAction(key);
 }

 public void startFishLevel() {
  super.hints = new String[3];
  super.hints[0] = "Use the fire button to increase the launcher pressure and hit the targets!";
  super.hints[1] = "You have to fill the targets full of fish before time runs out.";
  super.hints[2] = "Try to time your pressure with the target movement and beat the clock!";
  changeState(0);
 }

 public void paintUpToFish(Graphics graphics) {
  if (mode != 9) {
   paintBeforeFish(graphics);
   return;
  }
  super.drawLevel(graphics);
 }

 public void keyPressedUpToFish(int key) {
  if (mode != 9) {
   keyPressedBeforeFish(key);
   return;
  }
  super.keyPressed(key);
 }

 public void enterStateUpToFish() {
  if (mode != 9) {
   enterStateBeforeFish();
   return;
  }
  super.resetLevel();
 }

 /**
  * Mode 10 routes every dispatch method to this level, and other modes go down the chain. y starts
  * at the full time, 60 per round minute.
  */
 public SubmarineLevel(BaseCanvas owner, short levelId, int unused1, int unused2, int unused3, int unused4, int unused5, int unused6, int unused7, int unused8, int unused9, int unused10, int unused11) {
  super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
  mode = 10;
  Sprite2.canvas = owner;
  super.levelId = levelId;
  rounds = 1;
  timeTotal = 60 * ((GameCanvas)Sprite2.canvas).roundMinutes;
  y = timeTotal;
 }

 /**
  * loadProgress grows by 10 at eight points, 80 in all. The order matters: globalByteC, the arrays
  * and cauldronY must be set before initTargets and the swing limits, and the sprites before
  * positionGrabber, which reads screenM.
  */
 public final void loadScene() {
  super.resetLevel();
  super.prepareLevel();
  ((GameCanvas)canvas).loadProgress += 10;
  spriteF = loadImage("/medievil2/potionTile.png");
  cauldronImage = loadImage("/medievil2/potionCauldron.png");
  cauldronStandImage = loadImage("/medievil2/potionCauldronStand.png");
  exclamationImage = loadImage("/medievil2/potionExclamation.png");
  foregroundImage = loadImage("/medievil2/potionForeground.png");
  ((GameCanvas)canvas).loadProgress += 10;
  grabberImage = loadImage("/medievil2/potionGrabber.png");
  ingredientsImage = loadImage("/medievil2/potionIngredients.png");
  spriteB = loadImage("/medievil2/potionSword.png");
  ((GameCanvas)canvas).loadProgress += 10;
  lidUpImage = loadImage("/medievil2/potionCauldronLidUp.png");
  lidClosedImage = loadImage("/medievil2/potionCauldronLidClosed.png");
  breakageImage = loadImage("/medievil2/potionBreakage.png");
  ingredientIconImage = loadImage("/medievil2/potionIngredientIcon.png");
  buttressImage = loadImage("/medievil2/potionButtress.png");
  spriteN = loadImage("/medievil2/potionWindow.png");
  ((GameCanvas)canvas).loadProgress += 10;
  globalByteC = -1;
  globalFlagH = false;
  globalByteA = 0;
  ((GameCanvas)canvas).loadProgress += 10;
  // This is the number of ingredient slots, one per frame width plus a pixel across the screen,
  // from a strip of four frames. For example, width 176 and strip width 60 give 176 / 16 = 11
  // slots.
  globalByteB = (byte)(((Displayable)canvas).getWidth() / (ingredientsImage.getWidth() / 4 + 1));
  globalBytesA = new byte[globalByteB];
  globalCoords = new int[globalBytesA.length][2];
  globalBytesB = new byte[6];
  globalBytesC = new byte[6];
  ((GameCanvas)canvas).loadProgress += 10;
  globalLongA = System.currentTimeMillis();
  // The belt and cauldron line sit at three quarters of the height, so height 208 gives 156.
  cauldronY = (((Displayable)canvas).getHeight() >> 2) * 3;
  globalByteF = 1;
  this.initTargets();
  // Rope length is the belt height minus half an ingredient. While holding, it shortens 2 px per
  // frame to 5/8 of that (globalIntB), and otherwise it extends back to globalIntC. For example,
  // cauldronY 156 and a 20 px strip give 146, shortened to 18 * 5 = 90.
  globalIntD = cauldronY - (ingredientsImage.getHeight() >> 1);
  globalIntB = (globalIntD >> 3) * 5;
  globalIntC = globalIntD;
  globalByteH = 0;
  globalFlagB = false;
  ((GameCanvas)canvas).loadProgress += 10;
  // The swing limit is ±30 degrees with an empty grabber and ±40 while holding. toggleGrab
  // recomputes it.
  globalByteJ = globalByteC == -1 ? (byte)-30 : (byte)-40;
  globalByteI = globalByteC == -1 ? (byte)30 : (byte)40;
  globalShortB = 1;
  globalLongC = 0L;
  globalIntG = cauldronY + (ingredientsImage.getHeight() >> 1) - cauldronStandImage.getHeight();
  globalIntF = 1;
  globalIntI = cauldronY + (ingredientsImage.getHeight() >> 1) - cauldronStandImage.getHeight();
  globalIntH = ((Displayable)canvas).getWidth() - cauldronImage.getWidth() - 1;
  // The lids start opposite and flip together every 3000 ms, so exactly one cauldron is open at a
  // time.
  globalFlagF = Math.abs(((GameCanvas)canvas).random.nextInt() % 2) != 0;
  globalFlagG = globalFlagF ? false : true;
  // The sword cycle is 7000 ms, and the warning starts 1000 ms before each entry.
  globalLongE = System.currentTimeMillis() + 3000L;
  globalLongD = System.currentTimeMillis() + 6000L + 1000L;
  globalFlagC = false;
  globalFlagE = false;
  globalIntE = (((Displayable)canvas).getWidth() >> 3) * 3;
  ((GameCanvas)canvas).loadProgress += 10;
  // The image holds two frames side by side, and toggleGrab steps between them.
  grabberSprite = new Sprite2(grabberImage, grabberImage.getWidth() >> 1, grabberImage.getHeight());
  ((Sprite2)grabberSprite).refX = (grabberSprite.frameWidth >> 1) - 2;
  grabberSprite.refY = 1;
  screenM = new Sprite2(spriteB, spriteB.getWidth(), spriteB.getHeight());
  screenM.y = ((Displayable)canvas).getHeight() >> 1;
  screenN = new Sprite2(breakageImage, breakageImage.getWidth() / 3, breakageImage.getHeight());
  // There are four ingredient frames. Their reference point is the centre, so globalCoords hold
  // item centres.
  fishSprite = new Sprite2(ingredientsImage, ingredientsImage.getWidth() / 4, ingredientsImage.getHeight());
  ((Sprite2)fishSprite).refX = fishSprite.frameWidth >> 1;
  fishSprite.refY = ingredientsImage.getHeight() >> 1;
  iconSprite = new Sprite2(ingredientIconImage, ingredientIconImage.getWidth() >> 3, ingredientIconImage.getHeight());
  ((Sprite2)iconSprite).refX = iconSprite.frameWidth >> 1;
  iconSprite.refY = iconSprite.frameHeight >> 1;
  iconSprite.x = x - hudImage.getWidth();
  iconSprite.y = refY + (hudHeight >> 1);
  this.positionGrabber();
  this.showCauldronTips();
 }

	public void enterState() {
		if (mode != 10) {
			this.enterStateUpToFish();
			return;
		}
		this.loadScene();
	}

 public final void updateScene2() {
  super.updateLevel();
  if (super.levelComplete) {
   return;
  }
  // The level ends after six correct ingredients, one per entry of globalBytesB and globalBytesC.
  if (globalByteA >= 6) {
   super.levelComplete = true;
  }
  if (!globalFlagB) {
   // Left and right cancel each other out. Boost counts only when neither direction is held.
   if (((GameCanvas)canvas).keyLeft == 1 && ((GameCanvas)canvas).keyRight == 0) {
    --globalByteH;
    if (globalByteH < globalByteJ) {
     globalByteH = globalByteJ;
    }
    this.positionGrabber();
   } else if (((GameCanvas)canvas).keyRight == 1 && ((GameCanvas)canvas).keyLeft == 0) {
    ++globalByteH;
    if (globalByteH > globalByteI) {
     globalByteH = globalByteI;
    }
    this.positionGrabber();
   } else if (((GameCanvas)canvas).keyBoost == 1) {
    globalByteF = 2;
   }
   if (((GameCanvas)canvas).keyBoost != 1) {
    globalByteF = 1;
   }
   // globalLongC holds a 1000 ms cooldown after each grab or release.
   if (((GameCanvas)canvas).keyFire == 1 && System.currentTimeMillis() > globalLongC) {
    SubmarineLevel.toggleGrab();
   }
  }
  if (System.currentTimeMillis() > globalLongC && globalByteC == -1) {
   grabberSprite.setFrame(0);
  }
  if (globalByteG > 0) {
   globalByteG = (byte)(globalByteG - 1);
  }
  globalShortB = (short)(globalShortB - 1);
  // With no direction key held, the swing decays one degree toward 0. It steps every fourth frame
  // below 8 degrees, every third below 20 and every second otherwise, so wide swings settle
  // fastest. There is no decay while the rope is cut, or while holding an item at ±40.
  if (globalByteH != 0 && ((GameCanvas)canvas).keyLeft == 0 && ((GameCanvas)canvas).keyRight == 0 && globalShortB < 0 && !globalFlagB && (globalByteC == -1 || globalByteH > -40 && globalByteH < 40)) {
   if (globalByteH > 0) {
    globalByteH = (byte)(globalByteH - 1);
   } else if (globalByteH < 0) {
    ++globalByteH;
   }
   globalShortB = globalByteH < 8 && globalByteH > -8 ? (short)3 : (globalByteH < 20 && globalByteH > -20 ? (short)2 : (short)1);
   this.positionGrabber();
  }
  if (globalByteC > -1 && globalIntD > globalIntB) {
   globalIntD -= 2;
  } else if (globalByteC < 0 && globalIntD < globalIntC) {
   globalIntD += 2;
  }
  if (globalIntD > globalIntC) {
   globalIntD = globalIntC;
  }
  if (globalIntD < globalIntB) {
   globalIntD = globalIntB;
  }
  // After a cut the grabber falls 4 px per frame. Once it leaves the bottom of the screen it is
  // reattached at the swing position.
  if (globalFlagB) {
   grabberSprite.y += 4;
  }
  if (grabberSprite.y > ((Displayable)canvas).getHeight()) {
   globalFlagB = false;
   this.positionGrabber();
  }
  // The held item tracks the grabber one ingredient height below it. Other items either fall with
  // the drift set at release, or ride the belt leftward at 1 px per frame (2 with boost).
  for (int i = 0; i < globalByteB; ++i) {
   if (globalByteC == i) {
    globalCoords[i][0] = grabberSprite.x;
    globalCoords[i][1] = grabberSprite.y + ingredientsImage.getHeight();
    continue;
   }
   if (globalCoords[i][1] < cauldronY) {
    // All falling items share fallSpeed, and it grows once per falling item each frame. toggleGrab
    // resets it to 0 on every grab or release.
    fallSpeed = (byte)(fallSpeed + 1);
    globalCoords[i][0] = globalCoords[i][0] + globalByteD;
    globalCoords[i][1] = globalCoords[i][1] + fallSpeed;
   } else {
    globalCoords[i][0] = globalCoords[i][0] - globalByteF;
   }
   // An item one pixel above the belt would stop short of it. Pushing it below the belt makes the
   // next check smash it, so only items at exactly cauldronY ride the belt.
   if (globalCoords[i][1] < cauldronY && globalCoords[i][1] >= cauldronY - 1) {
    globalCoords[i][1] = cauldronY + 1;
   }
   // While a splash is still showing, a new smash is ignored, and that item keeps falling.
   if (globalCoords[i][1] > cauldronY && !globalFlagH) {
    SubmarineLevel.showSplash(i);
   }
   if (!(!SubmarineLevel.isSwordActive() || globalCoords[i][1] >= cauldronY || globalFlagH || globalCoords[i][1] <= screenM.y || globalCoords[i][1] >= screenM.y + screenM.frameHeight || globalCoords[i][0] <= screenM.x || globalCoords[i][0] >= screenM.x + screenM.frameWidth)) {
    SubmarineLevel.showSplash(i);
   }
  }
  // An item spawns every 1300 ms, or every 650 ms with boost. Only the first slot off the left
  // edge is reused, and if none is free nothing spawns this tick.
  if (System.currentTimeMillis() > globalLongA) {
   globalLongA = globalByteF > 1 ? System.currentTimeMillis() + 650L : System.currentTimeMillis() + 1300L;
   for (int i = 0; i < globalByteB; ++i) {
    // A slot is free if it holds -999 or its item has scrolled past the left edge.
    if (globalCoords[i][0] >= -fishSprite.frameWidth) continue;
    globalBytesA[i] = (byte)Math.abs(((GameCanvas)canvas).random.nextInt() % 4);
    globalCoords[i][0] = ((Displayable)canvas).getWidth() + (fishSprite.frameWidth >> 1);
    globalCoords[i][1] = cauldronY;
    break;
   }
  }
  // An ingredient dropped into a cauldron counts only if the lid is open and it is the one asked for.
  if (globalByteC == -1) {
   for (int i = 0; i < globalByteB; ++i) {
    if (globalCoords[i][1] > globalIntG - cauldronImage.getHeight() && globalCoords[i][1] < globalIntG && globalCoords[i][0] < globalIntF + cauldronImage.getWidth() && globalCoords[i][0] > globalIntF) {
     if (!globalFlagF) {
      SubmarineLevel.showSplash(i);
      break;
     }
     if (globalBytesB[globalByteA] != globalBytesA[i]) {
      SubmarineLevel.showSplash(i);
      break;
     }
     // Moving the item off the left edge frees its slot. Both cauldrons advance the same index,
     // globalByteA.
     globalCoords[i][0] = -ingredientsImage.getWidth() - 1;
     globalByteA = (byte)(globalByteA + 1);
    }
    if (globalCoords[i][1] > globalIntI - cauldronImage.getHeight() && globalCoords[i][1] < globalIntI && globalCoords[i][0] < globalIntH + cauldronImage.getWidth() && globalCoords[i][0] > globalIntH) {
     if (!globalFlagG) {
      SubmarineLevel.showSplash(i);
      break;
     }
     if (globalBytesC[globalByteA] != globalBytesA[i]) {
      SubmarineLevel.showSplash(i);
      break;
     }
     globalCoords[i][0] = -ingredientsImage.getWidth() - 1;
     globalByteA = (byte)(globalByteA + 1);
    }
   }
  }
  if (System.currentTimeMillis() > globalLongE) {
   globalLongE = System.currentTimeMillis() + 3000L;
   globalFlagF = !globalFlagF;
   globalFlagG = !globalFlagG;
  }
  if (System.currentTimeMillis() > globalLongD - 1000L && !globalFlagE) {
   globalFlagE = true;
   globalFlagD = Math.abs(((GameCanvas)canvas).random.nextInt() % 2) != 0;
   // The sword's height is random, between its own height and half the screen. This requires half
   // the screen to be taller than the sword.
   screenM.y = Math.abs(((GameCanvas)canvas).random.nextInt() % ((((Displayable)canvas).getHeight() >> 1) - spriteB.getHeight())) + spriteB.getHeight();
  }
  if (System.currentTimeMillis() > globalLongD) {
   globalLongD = System.currentTimeMillis() + 6000L + 1000L;
   globalFlagC = true;
   globalFlagE = false;
   globalByteK = (byte)2;
   if (globalFlagD) {
    ((Sprite2)screenM).refX = spriteB.getWidth();
    screenM.x = 0;
    screenM.transform = (byte)2;
   } else {
    ((Sprite2)screenM).refX = 0;
    screenM.x = ((Displayable)canvas).getWidth();
    screenM.transform = (byte)0;
   }
  }
  // From the left, the sword moves in at 2 px per frame to 3/8 of the width. From the right, it
  // moves in at 2 px per frame to 5/8. Either way, it then leaves at 4 px per frame.
  if (globalFlagC) {
   if (globalFlagD) {
    screenM.x += globalByteK;
    if (screenM.x > globalIntE) {
     screenM.x = globalIntE;
     globalFlagC = false;
     globalByteK = -4;
    }
   } else {
    screenM.x -= 2;
    if (screenM.x < ((Displayable)canvas).getWidth() - globalIntE) {
     screenM.x = ((Displayable)canvas).getWidth() - globalIntE;
     globalFlagC = false;
     globalByteK = 4;
    }
   }
  } else if (!globalFlagE && screenM.x > 0 && screenM.x < ((Displayable)canvas).getWidth()) {
   screenM.x += globalByteK;
  }
  if (globalFlagH) {
   ++screenN.y;
  }
  // The splash drifts down 1 px per frame. It shows frame 1 after 200 ms and frame 2 after 400 ms,
  // then hides after 600 ms.
  if (globalFlagH && System.currentTimeMillis() > globalLongF + 600L) {
   globalFlagH = false;
  } else if (globalFlagH && System.currentTimeMillis() > globalLongF + 400L && ((Sprite2)screenN).frameIndex < 2) {
   screenN.nextFrame();
  } else if (globalFlagH && System.currentTimeMillis() > globalLongF + 200L && ((Sprite2)screenN).frameIndex < 1) {
   screenN.nextFrame();
  }
  if (System.currentTimeMillis() > globalLongB) {
   globalLongB = System.currentTimeMillis() + 100L;
   iconSprite.nextFrame();
  }
 }

	public void updateState() {
		if (mode != 10) {
			this.tick3();
			return;
		}
		this.updateScene2();
	}

	public final void drawScene2(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
		for (int tileX = 0; tileX < ((Displayable) canvas).getWidth(); tileX += spriteF.getWidth()) {
			int tileBottom = ((Displayable) canvas).getHeight() - foregroundImage.getHeight();
			for (int tileY = 0; tileY < tileBottom; tileY += spriteF.getHeight()) {
				graphics.drawImage(spriteF, tileX, tileY, 0);
			}
		}
		graphics.drawImage(buttressImage, ((Displayable) canvas).getWidth() >> 1, 0, 17);
		for (int tileX = 0; tileX < ((Displayable) canvas).getWidth(); tileX += foregroundImage.getWidth()) {
			graphics.drawImage(foregroundImage, tileX,
					((Displayable) canvas).getHeight() - foregroundImage.getHeight(), 20);
		}
		graphics.drawImage(spriteN, ((Displayable) canvas).getWidth() >> 2, 5, 17);
		graphics.drawImage(spriteN, (((Displayable) canvas).getWidth() >> 2) * 3, 5, 17);
		for (int i = 0; i < globalByteB; i++) {
			if (i != globalByteC) {
				fishSprite.setFrame(globalBytesA[i]);
				fishSprite.x = globalCoords[i][0];
				fishSprite.y = globalCoords[i][1];
				fishSprite.drawSprite(graphics);
			}
		}
		// Anchor 36 is BOTTOM | LEFT. Elsewhere, 17 is TOP | HCENTER and 20 is TOP | LEFT.
		graphics.drawImage(cauldronStandImage, globalIntF, cauldronY + (ingredientsImage.getHeight() >> 1), 36);
		graphics.drawImage(cauldronImage, globalIntF, globalIntG, 36);
		if (globalFlagF) {
			graphics.drawImage(lidUpImage, globalIntF - 1, globalIntG - cauldronImage.getHeight(), 36);
		} else {
			graphics.drawImage(lidClosedImage, globalIntF, globalIntG - cauldronImage.getHeight(), 36);
		}
		graphics.drawImage(cauldronStandImage, globalIntH, cauldronY + (ingredientsImage.getHeight() >> 1), 36);
		graphics.drawImage(cauldronImage, globalIntH, globalIntI, 36);
		if (globalFlagG) {
			graphics.drawImage(lidUpImage, globalIntH - 1, globalIntI - cauldronImage.getHeight(), 36);
		} else {
			graphics.drawImage(lidClosedImage, globalIntH, globalIntI - cauldronImage.getHeight(), 36);
		}
		// This shows the next required ingredient over each cauldron. The guard is needed because
		// globalByteA reaches 6 at completion.
		if (globalByteA < globalBytesB.length) {
			fishSprite.setFrame(globalBytesB[globalByteA]);
			fishSprite.x = globalIntF + (cauldronImage.getWidth() >> 1);
			fishSprite.y = globalIntG - (cauldronImage.getHeight() >> 1);
			fishSprite.drawSprite(graphics);
			fishSprite.setFrame(globalBytesC[globalByteA]);
			fishSprite.x = globalIntH + (cauldronImage.getWidth() >> 1);
			fishSprite.y = globalIntI - (cauldronImage.getHeight() >> 1);
			fishSprite.drawSprite(graphics);
		}
		if (globalByteC != -1) {
			fishSprite.setFrame(globalBytesA[globalByteC]);
			fishSprite.x = globalCoords[globalByteC][0];
			fishSprite.y = globalCoords[globalByteC][1];
			fishSprite.drawSprite(graphics);
		}
		if (globalFlagH) {
			screenN.drawSprite(graphics);
		}
		SubmarineLevel.drawGrabber(graphics);
		if (SubmarineLevel.isSwordActive()) {
			screenM.drawSprite(graphics);
		}
		if (globalFlagE) {
			graphics.drawImage(exclamationImage,
					globalFlagD ? exclamationImage.getWidth()
							: ((Displayable) canvas).getWidth() - exclamationImage.getWidth() * 2,
					screenM.y, 0);
		}
		drawCounter(graphics, 6 - globalByteA, null);
		iconSprite.drawSprite(graphics);
		if (super.levelComplete) {
			drawResult(graphics, true);
		}
		super.paint(graphics);
	}

	public void drawState(final Graphics graphics) {
		if (this.mode != 10) {
			this.paintLevel(graphics);
			return;
		}
		this.drawScene2(graphics);
	}

 public static void drawGrabber(Graphics graphics) {
  if (!globalFlagB) {
   graphics.setColor(0);
   graphics.drawLine(((Displayable)canvas).getWidth() >> 1, 0, grabberSprite.x, grabberSprite.y);
   graphics.setColor(12303291);
   graphics.drawLine((((Displayable)canvas).getWidth() >> 1) + 1, 0, grabberSprite.x + 1, grabberSprite.y);
   graphics.setColor(0);
   graphics.drawLine((((Displayable)canvas).getWidth() >> 1) + 2, 0, grabberSprite.x + 2, grabberSprite.y);
  }
  grabberSprite.drawSprite(graphics);
 }

 public void positionGrabber() {
  // The grabber hangs like a pendulum from the top centre, at angle globalByteH in degrees and
  // length globalIntD. For example, 30 degrees and length 80 put it 40 px right of centre and 69
  // px down.
  double radians = Math.toRadians(globalByteH);
  double offsetX = (double)globalIntD * Math.sin(radians);
  double offsetY = (double)globalIntD * Math.cos(radians);
  grabberSprite.x = (((Displayable)canvas).getWidth() >> 1) + (int)offsetX;
  grabberSprite.y = (int)offsetY;
  if (SubmarineLevel.isSwordActive()) {
   this.checkPotionHit();
  }
 }

 // Cuts the rope when the sword crosses the line from the top centre to the grabber (8.8 fixed point).
 public boolean checkPotionHit() {
  // After a cut, the test is skipped for five frames while updateScene2 counts globalByteG down.
  // The method always returns false, so callers rely only on its side effects: any held ingredient
  // is dropped, the grabber falls and the swing is zeroed.
  if (globalByteG > 0) {
   return false;
  }
  int dx = grabberSprite.x - (((Displayable)canvas).getWidth() >> 1);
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
   if (globalFlagD) {
    if (screenM.x << 8 > ((screenM.y << 8) - intercept) / (slope >> 8) || screenM.x << 8 > ((screenM.y + swordHeight << 8) - intercept) / (slope >> 8)) {
     globalByteG = (byte)5;
     releaseGrab();
     globalFlagB = true;
     globalByteH = (byte)0;
    }
   } else if (screenM.x << 8 < ((screenM.y << 8) - intercept) / (slope >> 8) || screenM.x << 8 < ((screenM.y + swordHeight << 8) - intercept) / (slope >> 8)) {
    globalByteG = (byte)5;
    releaseGrab();
    globalFlagB = true;
    globalByteH = (byte)0;
   }
  } else if (globalFlagD) {
   if (screenM.x > ((Displayable)canvas).getWidth() >> 1) {
    globalByteG = (byte)5;
    releaseGrab();
    globalFlagB = true;
    globalByteH = (byte)0;
   }
  } else if (screenM.x < ((Displayable)canvas).getWidth() >> 1) {
   globalByteG = (byte)5;
   releaseGrab();
   globalFlagB = true;
   globalByteH = (byte)0;
  }
  return false;
 }

 /**
  * The sword counts as active while entering or while parked on screen, but never during the
  * warning.
  */
 public static boolean isSwordActive() {
  if (!globalFlagC && (screenM.x <= 0 || screenM.x >= ((Displayable)canvas).getWidth()) || globalFlagE) {
   return false;
  }
  return true;
 }

 public static void showSplash(int n) {
  screenN.x = globalCoords[n][0] - (screenN.frameWidth >> 1);
  screenN.y = globalCoords[n][1] - (screenN.frameHeight >> 1);
  screenN.setFrame(0);
  globalLongF = System.currentTimeMillis();
  globalFlagH = true;
  globalCoords[n][0] = -999;
 }

 public static void toggleGrab() {
  grabberSprite.nextFrame();
  if (globalByteC == -1) {
   for (int i = 0; i < globalByteB; i++) {
    // This grabs the first item within 10 px horizontally and 20 px vertically of the grabber's
    // mid-height.
    if (grabberSprite.x > globalCoords[i][0] + 10 || grabberSprite.x < globalCoords[i][0] - 10 || grabberSprite.y + (grabberImage.getHeight() >> 1) > globalCoords[i][1] + 20 || grabberSprite.y + (grabberImage.getHeight() >> 1) < globalCoords[i][1] - 20) continue;
    globalByteC = (byte)i;
    break;
   }
  } else {
   globalByteC = (byte)-1;
   // The released item drifts 1 px per frame in the direction held.
   if (((GameCanvas)canvas).keyLeft == 1) {
    globalByteD = (byte)-1;
   } else if (((GameCanvas)canvas).keyRight == 1) {
    globalByteD = (byte)1;
   } else {
    globalByteD = (byte)0;
   }
  }
  globalByteJ = globalByteC == -1 ? (byte)-30 : (byte)-40;
  globalByteI = globalByteC == -1 ? (byte)30 : (byte)40;
  fallSpeed = (byte)0;
  globalLongC = System.currentTimeMillis() + 1000L;
 }

 public void releaseGrab() {
  if (globalByteC > -1) {
   SubmarineLevel.toggleGrab();
  }
 }

 /**
  * All slots start free, at x -999 on the belt line. The two cauldron recipes are drawn
  * independently.
  */
 public void initTargets() {
  for (int i = 0; i < globalBytesA.length; ++i) {
   if (i > 0) {
    globalBytesA[i] = SubmarineLevel.randomOtherFrame(globalBytesA[i - 1]);
   } else {
    globalBytesA[i] = (byte)Math.abs(((GameCanvas)canvas).random.nextInt() % 4);
   }
   globalCoords[i][0] = -999;
   globalCoords[i][1] = cauldronY;
  }
  for (int i = 0; i < globalBytesB.length; ++i) {
   if (i > 0) {
    globalBytesB[i] = SubmarineLevel.randomOtherFrame(globalBytesB[i - 1]);
    globalBytesC[i] = SubmarineLevel.randomOtherFrame(globalBytesC[i - 1]);
   } else {
    globalBytesB[i] = (byte)Math.abs(((GameCanvas)canvas).random.nextInt() % 4);
    globalBytesC[i] = (byte)Math.abs(((GameCanvas)canvas).random.nextInt() % 4);
   }
  }
 }

 /**
  * This rerolls until the frame differs from previous, so neighbouring entries never repeat.
  */
 public static byte randomOtherFrame(byte previous) {
  byte frame;
  while ((frame = (byte)Math.abs(((GameCanvas)canvas).random.nextInt() % 4)) == previous) {
  }
  return frame;
 }

 /**
  * This behaves like handleAction, after the key has gone to onAction.
  */
 public final void handleKeyInput3(int key) {
  super.onAction(key);
  if (key == 8) {
   switch (selectedOption) {
    case 0: {
     changeState(1);
     return;
    }
    case 1: {
     changeState(2);
     return;
    }
    default:
     super.dialog = null;
     break;
   }
  }
 }

 public void dispatchActionUpToPotion(int key) {
  if (mode != 10) {
   dispatchActionUpToFish(key);
   return;
  }
  handleKeyInput3(key);
 }
}
