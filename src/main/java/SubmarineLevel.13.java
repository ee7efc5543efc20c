import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SubmarineLevel extends Sprite2{

	public Sprite2[] sprites;
	public Sprite2[] bubbles;
	public Image imageLevel2Back;
	public int bucketY;
	public int backgroundY;
	public int cellWidth2;
	public int gridOriginX;
	public int stepCount;
	public int deltaBaseY;
	public int backdropOffset;
	public int barOffsetY;
	public int[] flyerOffsets;
	public int[] carX;
	public int loopIndex;
	public int anchorHeight;
	public int ballsRemaining;
	public int carPixelY;
	public int leftIndex;
	public int armSpeed;
	public int deltaBaseX;
	public int maxSpeed;
	public int segmentCount;
	public int mode;
	public byte bubbleCount2;
	public byte bScrollBackground;
	public byte carScreenX;
	public Sprite2 crystalSprite;
	public byte[] codeEntered;
	public byte landedOnCarrier;
	public byte[] tarIntArr;
	public byte cellSize;
	public byte blinkCount;
	public byte cellMode;
	public Sprite playerSprite;
	public byte caveWallCount;
	public byte columnCount3;
	public byte health;
	public byte bonusTimer;
	public byte flyerCount;
	public byte scrollVertical;
	public byte bubbleCount;
	public byte mineCount;
	public byte eelCount;
	
	/** the loaded images of the level. */
	public Image[]		images;
	public static int globalIntG;
	
	/** correction added to every vertical position when the level drifts too high. */
	public float		scale;
	public short[] offsArr;
	public Sprite2[] 	eelArr;
	public Sprite2[] flyers;
	public Sprite2[] manageCourses;
	public Sprite2[] murksArr;
	public Sprite2[] mines;
	public Sprite2[] sprites2;
	public Sprite2 manageCourse;
	public Sprite2 manageCourse1;
	public Sprite2 manageCourse2;
	public Sprite2[] sprites4;
	public Sprite2[] sprites5;
	public Sprite blankSprite;
	public Sprite2 avatar;
	public Sprite2[] platforms;
	public Sprite2[] bubbleChatArr;
	public Sprite2[] rockArr;
	public Sprite2[] manageCourseArr;
	public Sprite2[] ballArrM;
	public Sprite2[] floatingMines;
	public Sprite2[] pirhanaArr;
	public Sprite2 ballG;
	public Sprite2[] backdropSprites;
	public Sprite2[] bubbleArr;
	public Sprite2[] flyerSprites;
	
	/**
	 * Copies each logical position, stored scaled by cellMode, into the drawn sprite as whole
	 * pixels. Only these five pairs are copied here: crystalSprite to avatar, sprites to
	 * platforms, flyers to flyerSprites, sprites2 to pirhanaArr, sprites4 to backdropSprites and
	 * sprites5 to bubbleArr. cellMode must be non-zero, or the int division throws
	 * ArithmeticException.
	 */
	public void syncSpritePositions() {
		int x, y;

		// Logical positions are stored scaled by cellMode.
		x = crystalSprite.positionX / cellMode;
		y = crystalSprite.positionY / cellMode;
		avatar.setRefPixelPosition (x, y);

		for (loopIndex=0; loopIndex < segmentCount; ++loopIndex) {

			x = sprites[loopIndex].positionX / cellMode;
			y = sprites[loopIndex].positionY / cellMode;
			platforms[loopIndex].setRefPixelPosition (x, y);
		}
		for (loopIndex=0; loopIndex < flyerCount; ++loopIndex) {

			x = flyers[loopIndex].positionX / cellMode;
			y = flyers[loopIndex].positionY / cellMode;
			flyerSprites[loopIndex].setRefPixelPosition (x, y);
		}
		for (loopIndex=0; loopIndex < columnCount3; ++loopIndex) {

			x = sprites2[loopIndex].positionX / cellMode;
			y = sprites2[loopIndex].positionY / cellMode;
			pirhanaArr[loopIndex].setRefPixelPosition (x, y);

		}
		for (loopIndex=0; loopIndex < bonusTimer; ++loopIndex) {

			x = sprites4[loopIndex].positionX / cellMode;
			y = sprites4[loopIndex].positionY / cellMode;
			backdropSprites[loopIndex].setRefPixelPosition (x, y);

		}
		for (loopIndex=0; loopIndex < bubbleCount2; ++loopIndex) {

			x = sprites5[loopIndex].positionX / cellMode;
			y = sprites5[loopIndex].positionY / cellMode;
			bubbleArr[loopIndex].setRefPixelPosition (x, y);

		}
	}


	/**
	 * Scrolls the world instead of the submarine once it reaches the screen centre. With a screen
	 * width of 176 and an avatar width of 40, the submarine is pinned at 88 - 20 = 68 pixels,
	 * stored as 68 * cellMode. Positions move by velocityX + deltaBaseX in scaled units.
	 */
	public void scrollHorizontally () 
	{
		// Reset on every call, so the flag only reflects this frame.
		bScrollBackground = 0;
		if ((crystalSprite.velocityX > 0) && 
				(canvas.getWidth() < (sprites[gridOriginX].positionX / cellMode) + (armSpeed/2)) &&
				((crystalSprite.positionX / cellMode) >= (canvas.getWidth()/ 2 - ballsRemaining / 2))) {
			bScrollBackground = 1;
		}
		else if ((crystalSprite.velocityX < 0) && 
				(0 > (sprites[leftIndex].positionX / cellMode) + (armSpeed)) &&
				((crystalSprite.positionX / cellMode) <= (canvas.getWidth()/ 2 - ballsRemaining / 2))) {
			bScrollBackground = 1;
		}
		if (bScrollBackground == 1) {
			// ballsRemaining holds the avatar width, which initLevel records, so this call must
			// come after initLevel.
			crystalSprite.positionX = canvas.getWidth()/2 - ballsRemaining / 2;
			crystalSprite.positionX *= cellMode;

			for (loopIndex=0; loopIndex < segmentCount; ++loopIndex) {

				sprites[loopIndex].positionX -= crystalSprite.velocityX + deltaBaseX;
			}

			for (loopIndex=0; loopIndex < eelCount; ++loopIndex) {

				eelArr[loopIndex].positionX -= crystalSprite.velocityX + deltaBaseX;
			}

			for (loopIndex=0; loopIndex < flyerCount; ++loopIndex) {

				flyers[loopIndex].positionX -= crystalSprite.velocityX + deltaBaseX;
			}

			for (loopIndex=0; loopIndex < blinkCount; ++loopIndex) {

				manageCourses[loopIndex].positionX -= crystalSprite.velocityX + deltaBaseX;
			}

			for (loopIndex=0; loopIndex < caveWallCount; ++loopIndex) {

				murksArr[loopIndex].positionX -= crystalSprite.velocityX + deltaBaseX;
			}

			for (loopIndex=0; loopIndex < mineCount; ++loopIndex) {

				mines[loopIndex].positionX -= crystalSprite.velocityX + deltaBaseX;
			}


			for (loopIndex=0; loopIndex < columnCount3; ++loopIndex) {

				sprites2[loopIndex].positionX -= crystalSprite.velocityX + deltaBaseX;
			}


			for (loopIndex=0; loopIndex < bubbleCount2; ++loopIndex) {

				sprites5[loopIndex].positionX -= crystalSprite.velocityX + deltaBaseX;
			}

			// These three single sprites are always moved, so they must be non-null whenever
			// scrolling happens.
			manageCourse.positionX -= crystalSprite.velocityX + deltaBaseX;
			manageCourse1.positionX -= crystalSprite.velocityX + deltaBaseX;
			manageCourse2.positionX -= crystalSprite.velocityX + deltaBaseX;

			// The backdrop moves slower for a parallax effect.
			for (loopIndex=0; loopIndex < bonusTimer; ++loopIndex) {

				// Integer division truncates toward zero, so a total move smaller than 4 leaves
				// the backdrop still.
				sprites4[loopIndex].positionX -= (crystalSprite.velocityX + deltaBaseX) / 4;
			}
		}
		else {
			crystalSprite.positionX += crystalSprite.velocityX + deltaBaseX;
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
				((crystalSprite.positionY / cellMode) + (backdropOffset/2)) <= (5 * maxSpeed)) {
			scrollVertical = 1;
		}
		else if ((crystalSprite.velocityY > 0) && (9 * maxSpeed < moveHeight) &&
				((crystalSprite.positionY / cellMode) + (backdropOffset/2)) >= (5 * maxSpeed)) {
			scrollVertical = 1;
		}
		if (scrollVertical == 1) {
			for (loopIndex=0; loopIndex < flyerCount; ++loopIndex){
				flyerOffsets[loopIndex] -= crystalSprite.velocityY + deltaBaseY;
			}
			for (loopIndex=0; loopIndex < segmentCount; ++loopIndex){
				sprites[loopIndex].positionY -= crystalSprite.velocityY + deltaBaseY;
			}	

			for (loopIndex=0; loopIndex < columnCount3; ++loopIndex){
				sprites2[loopIndex].positionY -= crystalSprite.velocityY + deltaBaseY;
			}	
			for (loopIndex=0; loopIndex < bubbleCount2; ++loopIndex){
				sprites5[loopIndex].positionY -= crystalSprite.velocityY + deltaBaseY;
			}	
			for (loopIndex=0; loopIndex < bubbleCount; ++loopIndex){
				bubbles[loopIndex].positionY -= crystalSprite.velocityY + deltaBaseY;
			}	
			for (loopIndex=0; loopIndex < eelCount; ++loopIndex){
				eelArr[loopIndex].positionY -= crystalSprite.velocityY + deltaBaseY;
			}	
			for (loopIndex=0; loopIndex < flyerCount; ++loopIndex){
				flyers[loopIndex].positionY -= crystalSprite.velocityY + deltaBaseY;
			}
			for (loopIndex=0; loopIndex < blinkCount; ++loopIndex){
				manageCourses[loopIndex].positionY -= crystalSprite.velocityY + deltaBaseY;
			}	
			for (loopIndex=0; loopIndex < caveWallCount; ++loopIndex){
				murksArr[loopIndex].positionY -= crystalSprite.velocityY + deltaBaseY;
			}

			for (loopIndex=0; loopIndex < mineCount; ++loopIndex){
				mines[loopIndex].positionY -= crystalSprite.velocityY + deltaBaseY;
			}
			manageCourse.positionY -= crystalSprite.velocityY + deltaBaseY;
			manageCourse1.positionY -= crystalSprite.velocityY + deltaBaseY;
			manageCourse2.positionY -= crystalSprite.velocityY + deltaBaseY;

			// Vertically the backdrop moves at the full rate, unlike the quarter rate used when
			// scrolling sideways.
			for (loopIndex=0; loopIndex < bonusTimer; ++loopIndex) {
				sprites4[loopIndex].positionY -= crystalSprite.velocityY + deltaBaseY;
			}
			backgroundY -= crystalSprite.velocityY + deltaBaseY;
		}
		else {
			crystalSprite.positionY += crystalSprite.velocityY + deltaBaseY;
		}
		// Runs on every call, scrolling or not. If the top of sprites[leftIndex] rises above 9 *
		// maxSpeed pixels, everything is shifted down by the gap. For example, maxSpeed 10 and the
		// sprite at 70 pixels gives scale = 20.
		if (sprites[leftIndex].positionY / cellMode < 9 * maxSpeed) {
			scale = ((9 * maxSpeed) - (sprites[leftIndex].positionY / cellMode));

			for (loopIndex=0; loopIndex < segmentCount; ++loopIndex){
				sprites[loopIndex].positionY = (int) (sprites[loopIndex].positionY + scale);
			}	
			for (loopIndex=0; loopIndex < bubbleCount; ++loopIndex){
				bubbles[loopIndex].positionY = (int) (bubbles[loopIndex].positionY + scale);
			}	
			for (loopIndex=0; loopIndex < eelCount; ++loopIndex){
				eelArr[loopIndex].positionY = (int) (eelArr[loopIndex].positionY + scale);
			}	
			for (loopIndex=0; loopIndex < flyerCount; ++loopIndex){
				flyers[loopIndex].positionY = (int) (flyers[loopIndex].positionY + scale);
			}
			for (loopIndex=0; loopIndex < blinkCount; ++loopIndex){
				manageCourses[loopIndex].positionY = (int) (manageCourses[loopIndex].positionY + scale);
			}
			for (loopIndex=0; loopIndex < caveWallCount; ++loopIndex){
				murksArr[loopIndex].positionY = (int) (murksArr[loopIndex].positionY + scale);
			}

			for (loopIndex=0; loopIndex < mineCount; ++loopIndex){
				mines[loopIndex].positionY = (int) (mines[loopIndex].positionY + scale);
			}
			for (loopIndex=0; loopIndex < columnCount3; ++loopIndex){
				sprites2[loopIndex].positionY = (int) (sprites2[loopIndex].positionY + scale);
			}	
			for (loopIndex=0; loopIndex < bubbleCount2; ++loopIndex){
				sprites5[loopIndex].positionY = (int) (sprites5[loopIndex].positionY + scale);
			}	

			manageCourse.positionY = (int) (manageCourse.positionY + scale);
			manageCourse1.positionY = (int) (manageCourse1.positionY + scale);
			manageCourse2.positionY = (int) (manageCourse2.positionY + scale);

			for (loopIndex=0; loopIndex < bonusTimer; ++loopIndex) {
				sprites4[loopIndex].positionY = (int) (sprites4[loopIndex].positionY + scale);
			}
			backgroundY = (int) (backgroundY + scale);
		}


	}

	

	/**
	 * whichDeer selects the kind of contact. The bounce cases store the incoming velocity in
	 * deltaBaseX or deltaBaseY. A fast hit costs one health point. The velocity is then halved, or
	 * set to cellMode/4 when it is small, and forced to point away from the surface.
	 */
	public void applyAction(final int index, final byte whichDeer, final byte extra) {

		switch (whichDeer) {

		case 0:
			{
				deltaBaseY = crystalSprite.velocityY;
				if(crystalSprite.velocityY < (-1)*cellMode )
				{
					// cellSize latches the hit, so repeated contacts cost health only once until
					// something clears it back to 0.
					if (cellSize == 0) {
						health -= 1;
					}
					cellSize = 1;
				}
				// Example: velocityY -12 with cellMode 4. Since -12 < -4 the hit costs health, the
				// speed is halved to -6, and the sign flip gives 6. A velocity of -1 or 0 becomes
				// cellMode/4 instead, which is 0 when cellMode is below 4.
				if(crystalSprite.velocityY < -1)
					crystalSprite.velocityY /= 2;
				else
					crystalSprite.velocityY = cellMode/4;
				crystalSprite.velocityY = Math.abs(crystalSprite.velocityY);
				break;
			}
		case 1:
			{
				deltaBaseY = crystalSprite.velocityY;
				if(crystalSprite.velocityY > (1)*cellMode )
				{
					if (cellSize == 0) {
						health -= 1;
					}
					cellSize = 1;
				}
				if(crystalSprite.velocityY > 1)
					crystalSprite.velocityY /= 2;
				else
					crystalSprite.velocityY = cellMode/4;
				crystalSprite.velocityY = -1*(Math.abs(crystalSprite.velocityY));
				break;
			}
		case 2:
			{
				deltaBaseX = crystalSprite.velocityX;
				if(crystalSprite.velocityX < -1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = cellMode/4;
				crystalSprite.velocityX = Math.abs(crystalSprite.velocityX);
				break;
			}
		case 3:
			{
				deltaBaseX = crystalSprite.velocityX;
				// Sideways hits only do damage above twice cellMode, and case 2 never does damage.
				if(crystalSprite.velocityX > (2)*cellMode)
				{
					if (cellSize == 0) {
						health -= 1;
					}
					cellSize = 1;
				}
				if(crystalSprite.velocityX > 1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = cellMode/4;
				crystalSprite.velocityX = -1*(Math.abs(crystalSprite.velocityX));
				break;
			}
		case 4:
			{
				// Cases 4 to 7 always cost health, subject to the latch. index must be a valid
				// slot of carX.
				carX[index] = carScreenX;
				if (cellSize == 0) {
					health -= 1;
				}
				cellSize = 1;
				if(crystalSprite.velocityY < -1)
					crystalSprite.velocityY /= 2;
				else
					crystalSprite.velocityY = cellMode/4;
				crystalSprite.velocityY = Math.abs(crystalSprite.velocityY);
				break;
			}
		case 5:
			{
				carX[index] = carScreenX;
				if (cellSize == 0) {
					health -= 1;
				}
				cellSize = 1;
				if(crystalSprite.velocityY > 1)
					crystalSprite.velocityY /= 2;
				else
					crystalSprite.velocityY = cellMode/4;
				crystalSprite.velocityY = -1*(Math.abs(crystalSprite.velocityY));
				break;
			}
		case 6:
			{
				carX[index] = carScreenX;
				if (cellSize == 0) {
					health -= 1;
				}
				cellSize = 1;
				if(crystalSprite.velocityX < -1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = cellMode/4;
				crystalSprite.velocityX = Math.abs(crystalSprite.velocityX);
				break;
			}
		case 7:
			{
				carX[index] = carScreenX;
				if (cellSize == 0) {
					health -= 1;
				}
				cellSize = 1;
				if(crystalSprite.velocityX > 1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = cellMode/4;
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
				deltaBaseX = crystalSprite.velocityX;
				if(crystalSprite.velocityX > (2)*cellMode)
				{
					if (cellSize == 0) {
						health -= 1;
					}
					cellSize = 1;
				}
				if(crystalSprite.velocityX > 1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = cellMode/4;
				crystalSprite.velocityX = -1*(Math.abs(crystalSprite.velocityX));
				break;
			}
		case 16:
			{
				deltaBaseX = crystalSprite.velocityX;
				if(crystalSprite.velocityX < -1)
					crystalSprite.velocityX /= 2;
				else
					crystalSprite.velocityX = cellMode/4;
				crystalSprite.velocityX = Math.abs(crystalSprite.velocityX);
				break;
			}
		case 17:
			{
				deltaBaseY = crystalSprite.velocityY;
				if(crystalSprite.velocityY > cellMode )
				{
					if (cellSize == 0) {
						health -= 1;
					}
					cellSize = 1;
				}
				if(crystalSprite.velocityY > 1)
					crystalSprite.velocityY /= 2;
				else
					crystalSprite.velocityY = cellMode/4;
				crystalSprite.velocityY = -1*(Math.abs(crystalSprite.velocityY));
				break;
			}
		case 18: // lands on the moving carrier and takes over its velocity
			{
				if (stage != 2) {
					landedOnCarrier = 1;
				}
				crystalSprite.falling = false;
				// A resting carrier leaves one extra pixel of gap. A moving one does not, because
				// the copied velocity carries the submarine along with it.
				if (manageCourse2.velocityY == 0) {
					crystalSprite.positionY = ballG.getRefPixelY() - anchorHeight - 1;
					crystalSprite.positionY *= cellMode;
				} else {
					crystalSprite.positionY = ballG.getRefPixelY() - anchorHeight;
					crystalSprite.positionY *= cellMode;
				}
				crystalSprite.velocityY = manageCourse2.velocityY;
				crystalSprite.velocityX = manageCourse2.velocityX;
				crystalSprite.jumping = false;
				break;
			}
		case 19: // bounces up off a mine
			{
				crystalSprite.falling = false;
				// Sits the submarine just above the top of floatingMines[index] and launches it
				// upward. -14 is in scaled units, so its pixel speed depends on cellMode.
				crystalSprite.positionY = floatingMines[index].getRefPixelY() - floatingMines[index].getHeight() - 1;
				crystalSprite.positionY *= cellMode;
				crystalSprite.velocityY = -14;
				crystalSprite.jumping = true;
				break;
			}
		default:
			break;
	 
		} // switch
		
	}
 

	public final void initLevel() {
		helpTexts = new String[3];
		helpTexts[0] = "The remote control submarine contains the Crystal. You must navigate it to the end of the level.";		
		helpTexts[1] = "Use the directional keys to maneuver the submarine. Be careful, it can only withstand 3 strong impacts.";
		helpTexts[2] = "If you lose the submarine, you will be locked in. Watch out for the mines!";
		
		offsArr = new short[5];
		for(loopIndex=0; loopIndex < offsArr.length; ++loopIndex) {
			// The % is applied before the /2, and nextInt() can be negative. A height of 208
			// therefore gives offsets from -103 to 103.
			offsArr[loopIndex] = (short)(((MainCanvas)canvas).random.nextInt()%canvas.getHeight()/2);
		}

		((MainCanvas)canvas).loadProgress += 10;
		// The order below matters. Images must be loaded before the create methods use them, and
		// positions are synced only after layoutLevel.
		super.startLevel();
		((MainCanvas)canvas).loadCounter += 60;
		loadImages();
		((MainCanvas)canvas).loadCounter += 60;
		loadLevel2();
		((MainCanvas)canvas).loadProgress += 10;
		createSubmarine();
		((MainCanvas)canvas).loadProgress += 10;
		createUpperRocks();
		createCaves();
		((MainCanvas)canvas).loadProgress += 10;
		createHazards();
		createMines();
		((MainCanvas)canvas).loadProgress += 10;
		createGates();
		createBubbles();
		layoutLevel();
		

		// codeEntered must already be allocated with at least three slots.
		codeEntered[0] = canvas.getStoredByte ((byte)0);
		codeEntered[1] = canvas.getStoredByte ((byte)1);
		codeEntered[2] = canvas.getStoredByte ((byte)2);

		((MainCanvas)canvas).loadCounter += 60;
		syncSpritePositions();
		

		//
		// Record the various sizes.
		//
		ballsRemaining = (avatar.getWidth());
		backdropOffset = (avatar.getHeight());
		armSpeed = (platforms[0].getWidth());
		maxSpeed = (platforms[0].getHeight());
		anchorHeight = (ballG.getHeight());
		carPixelY = (images[16].getWidth());
		// A stage other than 0, 1 or 2 leaves barOffsetY unchanged.
		if (stage == 0) {
			barOffsetY = 4 * maxSpeed;
		}
		else if (stage == 1) {
			barOffsetY = maxSpeed + (maxSpeed / 2);
		}
		else if (stage == 2) {
			barOffsetY = 6 * maxSpeed;
		}
	}

	/**
	 * Method startLevel.
	 */
	 public void startLevel () {
			// Only mode 12 runs the full level build. Every other mode reinitialises through
			// initByPhase.
			if (mode != 12) {
				initByPhase ();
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

			((MainCanvas)canvas).loadProgress += 10;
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
			bubbleChatArr[loopIndex] = new Sprite2 (images[4], 1, 1);
			bubbleChatArr[loopIndex].defineReferencePixel (0, 1);

		}
	}

	/**
	 * Method createBubbles.
	 */
	public void createBubbles() {
		cellWidth2 = 7;
		bucketY = 7;
		
		for (loopIndex=0; loopIndex < bubbleCount2; ++loopIndex) {
			sprites5[loopIndex] = new Sprite2 (0, 0, 0, 0, 0);
			bubbleArr[loopIndex] = new Sprite2 (images[15], cellWidth2, bucketY);
			bubbleArr[loopIndex].defineReferencePixel (0, bubbleArr[loopIndex].getHeight());

		}
	}


	/**
	 * Method createUpperRocks.
	 */
	public void createUpperRocks() {
		cellWidth2 = 30;
		bucketY = 10;

		for (loopIndex=0; loopIndex < eelCount; ++loopIndex) {
			eelArr[loopIndex] = new Sprite2 (0, 0, 0, 0, 0);
			rockArr[loopIndex] = new Sprite2 (images[2], cellWidth2, bucketY);
			rockArr[loopIndex].defineReferencePixel (0, rockArr[loopIndex].getHeight());
			// Only the upper rocks are flagged solid here.
			eelArr[loopIndex].solid = true;

		}
	}
	/**
	 * Method createCaves.
	 */
	public void createCaves() {
		cellWidth2 = 30; 
		bucketY = 10;

		for (loopIndex=0; loopIndex < caveWallCount; ++loopIndex) {
			murksArr[loopIndex] = new Sprite2 (0, 0, 0, 0, 0);
			ballArrM[loopIndex] = new Sprite2 (images[2], cellWidth2, bucketY);
			ballArrM[loopIndex].defineReferencePixel (0, ballArrM[loopIndex].getHeight());

		}
	}

	/**
	 * Method createHazards.
	 */
	public void createHazards() {
		cellWidth2 = 6;
		bucketY = 10;

		for (loopIndex=0; loopIndex < blinkCount; ++loopIndex) {
			manageCourses[loopIndex] = new Sprite2 (0, 0, 0, 0, 0);
			manageCourseArr[loopIndex] = new Sprite2 (images[3], cellWidth2, bucketY);
			manageCourseArr[loopIndex].defineReferencePixel (0, manageCourseArr[loopIndex].getHeight());
			tarIntArr[loopIndex] = 10;
		}
	}

	public void createMines() {
		cellWidth2 = 30;
		bucketY = 15;

		for (loopIndex=0; loopIndex < mineCount; ++loopIndex) {
			mines[loopIndex] = new Sprite2 (0, 0, 0, 0, 0);
			floatingMines[loopIndex] = new Sprite2 (images[7], cellWidth2, bucketY);
			floatingMines[loopIndex].defineReferencePixel (0, floatingMines[loopIndex].getHeight());

		}
	}
	
}
