import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Sub puzzle level*/
public final class SubmarineLevel extends Sprite2 {

    /** Sprites used for the explosions of matched tiles */
    public Sprite2[] jellyfish;
    public Sprite2[] effectSprites;
    /** Image of a tile that is not revealed yet */
    public Image cardBack;
    /** Star image */
    public Image selectionImage;
    public Image backgroundImage2;
    Image auxImage;
    Image iconImage;
    public Image backgroundImage;
    /** Image holding the frames of the star animation */
    public Image keyframeAni;
    public Image roundBackground;
    Image markerImage;
    Image shadowImage;
    public int score;
    public int level;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    int moveCount;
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
    public int[] beakerX;
    public int timer;
    /** Time after which the next sprite animation frame is shown */
    public long lastAnimationTime;
    public int direction1;
    public boolean effectivePause;
    public int rowLength;
    public int frameDelay;
    public int animationFrame;
    /** Current state for rendering level */
    public int state;
    public String[] secRow;
    public byte delay;
    public byte flashTimer;
    public byte shuffleChange;
    public Sprite2 cloudSprite;
    public byte flashCountdown;
    public byte[] counts;
    /** Base matrix controlling level */
    public byte[][] grid;
    public byte[][] attempts;
    public byte cursorCol;
    public byte targetCol;
    public byte targetRow;
    public byte endTimerValue;
    public byte countOfSelectedEntries;
    public byte cursorRow;
    public boolean pairMatched;
    public byte movingCol;
    public boolean isPaused;
    public byte movingRow;
    public Image[] colorImages;
    public boolean[][] selection;
    public byte[][] selectedEntries;
    /** Text to display below the board */
    public String matchMessage;
    public static int animStart;
    public static int animEnd;
    public static int animStep;
    public static int animDelay;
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
	    super.update();
	}
	if (stage == 1 && completed) {
	    return;
	}

	direction1++;

	// animationFrame cycles 0 to 3, advancing every tickRate/3 + 1 ticks. It indexes secRow, which
	// therefore needs at least 4 entries.
	if (direction1 > ((GameCanvas) canvas).tickRate / 3) {
	    direction1 = 0;
	    animationFrame++;
	    animationFrame %= 4;
	}

	// A negative delay counts up to 0 while the mixing banner is shown. A positive one counts
	// down, and when it reaches 0 it starts endTimer if endTimerValue is set.
	if (delay < 0) {
	    delay++;
	    return;
	}
	if (delay != 0) {
	    delay--;

	    if (delay == 0 && endTimerValue != 0) {
		endTimer = endTimerValue;
	    }
	    return;
	}
	/* Moving motion of sprite */
	if (flashCountdown != 0) {
	    // flashTimer is the pixel offset of the sliding tile and grows by a fifth of the tile size
	    // each tick. With 40 px tiles it reaches 40 after 5 ticks, and then tryAnswer(true)
	    // settles the move.
	    flashTimer += countOfSelectedEntries / 5;

	    if (flashTimer >= countOfSelectedEntries) {
		tryAnswer(true);
		flashCountdown = 0;
		flashTimer = 0;
	    }
	    return;
	}
	if (shuffleChange == 1) {
	    // rowLength is reused here as the counter for 200 shuffle moves. Afterwards the target
	    // cell and the moving cell are both set to the cursor cell, so no slide is pending.
	    rowLength = 0;
	    while (rowLength < 200) {
		shuffleMove();
		rowLength++;
	    }

	    shuffleChange = 0;
	    targetCol = cursorCol;
	    targetRow = cursorRow;
	    movingCol = cursorCol;
	    movingRow = cursorRow;
	}

	if (((GameCanvas) canvas).menuOpen == 1) {
	    return;
	}
	if (((GameCanvas) canvas).helpOpen == 1) {
	    return;
	}
	if (((GameCanvas) canvas).settingsOpen == 1) {
	    return;
	}
	if (((GameCanvas) canvas).scoreOpen == 1) {
	    return;
	}
	if (((GameCanvas) canvas).quitOpen == 1) {
	    isPaused = true;
	}
    }

    public void updateUpToSlide() {
	if (state != 4) {
	    updateOtherState();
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
	if (delay == 0 && shuffleChange == 0 && flashTimer == 0) {
	    if (keyCode == Canvas.DOWN) {
		if (cursorRow != 0) {
		    targetRow = (byte) (cursorRow - 1);
		} else {
		    targetRow = cursorRow;
		}
		targetCol = cursorCol;
		tryAnswer(false);
		return;
	    }
	    if (keyCode == Canvas.UP) {
		if (cursorRow != grid.length - 1) {
		    targetRow = (byte) (cursorRow + 1);
		} else {
		    targetRow = cursorRow;
		}
		targetCol = cursorCol;
		tryAnswer(false);
		return;
	    }
	    if (keyCode == Canvas.LEFT) {
		if (cursorCol != grid.length - 1) {
		    targetCol = (byte) (cursorCol + 1);
		} else {
		    targetCol = cursorCol;
		}
		targetRow = cursorRow;
		tryAnswer(false);
		return;
	    }
	    if (keyCode == Canvas.RIGHT) {
		if (cursorCol != 0) {
		    targetCol = (byte) (cursorCol - 1);
		} else {
		    targetCol = cursorCol;
		}
		targetRow = cursorRow;
		tryAnswer(false);
	    }
	}
    }

    /**
     * Handles key event. <br>
     * 
     * @param keyCode
     *            key to act on
     */
    public void handleNavigation(int keyCode) {
	if (state != 4) {
	    handleKey4(keyCode);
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
		selectOption(1);
		break;
	    case 1:
		effectivePause = true;
		selectOption(2);
		break;
	    default:
		effectivePause = false;
		message = null;
		break;
	    }
	}
	super.handleKeyBase(keyCode);
    }

    /**
     * Acts on a key being pressed<br>
     * 
     * @param keyCode
     *            key to act on
     */
    public void handleAction2(int keyCode) {
	if (state != 4) {
	    processKey(keyCode);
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

	super.paintBase(g);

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
			g.drawRegion(roundBackground, grid[col][row] % 5 * countOfSelectedEntries, grid[col][row] / 5
				* countOfSelectedEntries, countOfSelectedEntries, countOfSelectedEntries, 0, col
				* countOfSelectedEntries + x1, row * countOfSelectedEntries + y1, Graphics.TOP | Graphics.LEFT);
		    }
		}
	    }

	    if (flashCountdown != 0) {
		byte tile = grid[movingCol][movingRow];
		// flashCountdown gives the slide direction: 1 is right, 2 down, 3 left and 4 up, each
		// offset by flashTimer pixels.
		switch (flashCountdown) {
		case 1:
		    g.drawRegion(roundBackground, tile % 5 * countOfSelectedEntries, tile / 5 * countOfSelectedEntries,
			    countOfSelectedEntries, countOfSelectedEntries, 0, movingCol * countOfSelectedEntries + x1
				    + flashTimer, movingRow * countOfSelectedEntries + y1, Graphics.TOP | Graphics.LEFT);
		    break;
		case 2:
		    g.drawRegion(roundBackground, tile % 5 * countOfSelectedEntries, tile / 5 * countOfSelectedEntries,
			    countOfSelectedEntries, countOfSelectedEntries, 0, movingCol * countOfSelectedEntries + x1,
			    movingRow * countOfSelectedEntries + y1 + flashTimer, Graphics.TOP | Graphics.LEFT);
		    break;
		case 3:
		    g.drawRegion(roundBackground, tile % 5 * countOfSelectedEntries, tile / 5 * countOfSelectedEntries,
			    countOfSelectedEntries, countOfSelectedEntries, 0, movingCol * countOfSelectedEntries + x1
				    - flashTimer, movingRow * countOfSelectedEntries + y1, Graphics.TOP | Graphics.LEFT);
		    break;
		case 4:
		    g.drawRegion(roundBackground, tile % 5 * countOfSelectedEntries, tile / 5 * countOfSelectedEntries,
			    countOfSelectedEntries, countOfSelectedEntries, 0, movingCol * countOfSelectedEntries + x1,
			    movingRow * countOfSelectedEntries + y1 - flashTimer, Graphics.TOP | Graphics.LEFT);
		    break;
		default:
		    break;
		}
	    }

	    if (message == null && delay == 0) {
		Sprite2 font = ((GameCanvas) canvas).font;
		font.drawLabel("5 to View Solution.", g, canvas.getWidth() / 2
			- ((GameCanvas) canvas).font.measureWidth((Object) "5 to View Solution.") / 2, 5
			* countOfSelectedEntries + y1 + 20);
	    }

	} else {
	    g.drawImage(roundBackground, x1, y1, Graphics.TOP | Graphics.LEFT);
	    Sprite2 font = ((GameCanvas) canvas).font;
	    font.drawLabel("Solution View.", g, canvas.getWidth() / 2
		    - ((GameCanvas) canvas).font.measureWidth((Object) "Solution View.") / 2, 5 * countOfSelectedEntries
		    + y1 + 20);
	}

	super.paint(g);

	if (endTimerValue != 0) {
	    paintSymbolSlot(g, true);
	}

	// The banner is hidden once a menu option has set effectivePause.
	if (delay < 0 && !effectivePause) {
	    g.setColor(0x00ffffff);
	    g.fillRect(0, canvas.getHeight() - bottomGap - ((GameCanvas) canvas).smallFont.lineHeight() - 2, canvas.getWidth(),
		    ((GameCanvas) canvas).smallFont.lineHeight() + 4);

	    g.setColor(0x00000000);
	    g.fillRect(2, canvas.getHeight() - bottomGap - ((GameCanvas) canvas).smallFont.lineHeight(),
		    -4 + canvas.getWidth(), ((GameCanvas) canvas).smallFont.lineHeight());
	    // The label is centred by the width of the two-dot text, so it does not shift as the
	    // secRow suffix changes.
	    g.setColor(0x00ffffff);
	    ((GameCanvas) canvas).font.drawText("Mixing the Puzzle" + secRow[animationFrame], g, canvas.getWidth() / 2
		    - ((GameCanvas) canvas).font.measureWidth((Object) "Mixing the Puzzle..") / 2, canvas.getHeight()
		    - bottomGap - 2);
	}
    }

    /** calls {@link #paintSolution} */
    public void paintUpToSlide(Graphics g) {
	if (state != 4) {
	    paintOtherState(g);
	    return;
	}
	paintSolution(g);
    }

    public void paintView(Graphics g) {
	if (state != 4) {
	    paintOverlay(g);
	    return;
	}
	super.paintBase(g);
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
    public SubmarineLevel(GameMidlet gameMidlet, short speed, int x, int y, int width, int height, int xOffset, int yOffset) {
	super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	state = 5;
	isPaused = false;
	effectivePause = false;
	lastAnimationTime = 0L;
	pairMatched = false;
	jellyfish = null;
	colorImages = null;
	cardBack = null;
	this.roundBackground = null;
	keyframeAni = null;
	selectionImage = null;
	backgroundImage = null;
	backgroundImage2 = null;
	cloudSprite = null;
	beakerX = new int[] { 2301351, 11403551, 1735425, 14797348, 5505473 };

	canvas = gameMidlet;
	type = speed;

	offsetY = 90 * ((GameCanvas) canvas).tickRate;
	posY = offsetY;
	visible = 1;
    }

    /** Loads assets and intializes level */
    public final void initPairs() {
	super.startState();

	/* Game board matrix contain all icons for puzzle */
	grid = new byte[5][5];

	/** 2D array of the tiles already matched */
	selection = new boolean[5][5];

	selectedEntries = new byte[][] { { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };

	((GameCanvas) canvas).loadProgress += 10;
	lastAnimationTime = 0L;

	isPaused = false;

	effectivePause = false;

	jellyfish = new Sprite2[5];

	((GameCanvas) canvas).loadProgress += 10;

	for (int i = 0; i < jellyfish.length; i++) {
	    jellyfish[i] = new Sprite2(0, 0, 0, 0);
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

	((GameCanvas) canvas).loadProgress += 10;
	((GameCanvas) canvas).loadStep = 200;

	/*
	 * Allocating random 2D array values to grid array using randomly
	 * generated numbers until number of each icon falls to 0
	 */
	for (int y = 0; y < grid[0].length; y++) {
	    for (int x = 0; x < grid.length; x++) {
		// The remainder lies in -4..4 before abs, so color is always 0..4, a valid index into
		// counts.
		int color = Math.abs(((GameCanvas) canvas).random.nextInt() % counts.length);

		if (counts[color] == 0) {
		    // The board is filled from the type counts 4, 4, 6, 6 and 5, which add up to 25, one
		    // per cell. When the drawn type is used up, x-- retries the same cell, so the loop
		    // ends only because the counts sum exactly to the cell count. Any change to the counts
		    // or the board size must keep the two equal.
		    x--;
		} else {
		    grid[x][y] = (byte) color;
		    counts[color]--;
		}
	    }
	}

	((GameCanvas) canvas).loadProgress += 10;
	counts = null;

	((GameCanvas) canvas).loadStep = 260;
	colorImages = new Image[5];

	for (int a = 0; a < colorImages.length; a++) {
	    colorImages[a] = loadImage("/aztec2/pairsTile" + a + ".png");
	}

	((GameCanvas) canvas).loadProgress += 10;
	cardBack = loadImage("/aztec2/pairsUnknownTile.png");

	roundBackground = loadImage("/aztec2/aztec2Background.png");

	keyframeAni = loadImage("/aztec2/pairsAnim.png");

	selectionImage = loadImage("/aztec2/pairsStar.png");

	((GameCanvas) canvas).loadProgress += 10;
	backgroundImage = loadImage("/aztec2/fernleft1.png");

	backgroundImage2 = loadImage("/aztec2/pairsRockHead.png");

	// The star image holds 6 frames side by side, each a sixth of its width.
	cloudSprite = new Sprite2(keyframeAni, keyframeAni.getWidth() / 6, keyframeAni.getHeight());

	// The minus binds before the shift, so a frame height of 15 gives -15 >> 1 = -8.
	cloudSprite.pivotY = -cloudSprite.frameHeight >> 1;

	((GameCanvas) canvas).loadStep = 360;

	((GameCanvas) canvas).loadProgress += 10;
	calculateRowColLengthFromOrigin();

	((GameCanvas) canvas).loadProgress += 10;
	/* Sets message line */
	setTutorialText();
    }

    public void initCurrentState() {
	if (state != 5) {
	    initOtherState();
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
	// After a mismatch, every attempted tile gets a star in selectedEntries, and the longer
	// failure animation starts from frame 3.
	if (!pairMatched) {
	    effectivePause = true;
	    isPaused = false;
	    lastAnimationTime = System.currentTimeMillis() + 80L;
	    cloudSprite.setFrame(3);

	    for (int l = 0; l < countOfSelectedEntries; l++) {
		selectedEntries[l][0] = attempts[l][0];
		selectedEntries[l][1] = attempts[l][1];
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
	    if (cursorRow == grid[0].length) {
		cursorRow--;
	    }
	} else if (value == Canvas.RIGHT) {
	    cursorCol++;
	    if (cursorCol == grid.length) {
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
    public void handleKey5(int value) {
	if (state != 5) {
	    handleNavigation(value);
	    return;
	}
	navigateBoard(value);
    }

    /** Performs periodic sprite */
    public final void tickCloudSprite() {
	super.update();

	/* Star animation after selecting a tile */
	if (isPaused) {
	    // This is the short animation after a pick: frames 0 to 2, one every 80 ms, and then all
	    // stars are cleared.
	    if (cloudSprite.currentFrame < 2 && System.currentTimeMillis() > lastAnimationTime) {
		cloudSprite.nextFrame();
		lastAnimationTime = System.currentTimeMillis() + 80L;
		return;
	    }
	    if (cloudSprite.currentFrame == 2 && System.currentTimeMillis() > lastAnimationTime) {
		cloudSprite.setFrame(0);
		isPaused = false;
		for (int a = 0; a < selectedEntries.length; a++) {
		    selectedEntries[a][0] = -1;
		    selectedEntries[a][1] = -1;
		}
	    }
	    return;
	}
	/* Star animation after a failed attempt */
	if (effectivePause) {
	    // The failure animation continues from frame 3 (set in reset) up to frameCount, also in 80
	    // ms steps.
	    if (cloudSprite.currentFrame < cloudSprite.frameCount && System.currentTimeMillis() > lastAnimationTime) {
		cloudSprite.nextFrame();
		lastAnimationTime = System.currentTimeMillis() + 80L;
		return;
	    }
	    if (cloudSprite.currentFrame == cloudSprite.frameCount && System.currentTimeMillis() > lastAnimationTime) {
		cloudSprite.setFrame(0);
		effectivePause = false;
		for (int a = 0; a < selectedEntries.length; a++) {
		    selectedEntries[a][0] = -1;
		    selectedEntries[a][1] = -1;
		}
	    }
	    return;
	}
	if (!isPaused) {
	    for (int m = 0; m < jellyfish.length; m++) {
		jellyfish[m].updateParticles();
	    }
	}
	if (stage == 1 && completed) {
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

    public void updateUpToPairs() {
	// State 5 is the pairs game. Any other state is passed down to the sliding puzzle (state 4)
	// and then to the other handlers.
	if (state != 5) {
	    updateUpToSlide();
	    return;
	}
	tickCloudSprite();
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
	attempts[countOfSelectedEntries][2] = grid[col][row];
	countOfSelectedEntries++;
	isPaused = true;
	lastAnimationTime = System.currentTimeMillis() + 120L;
	// Only slot 0 takes the new tile, so the short star animation plays on it alone. isSelected
	// hides the tile in drawPuzzle while the star is shown.
	selectedEntries[0][0] = attempts[countOfSelectedEntries - 1][0];
	selectedEntries[0][1] = attempts[countOfSelectedEntries - 1][1];
	updateMatchMessage(attempts[0][2]);
	if (countOfSelectedEntries > 1) {
	    byte tileType = attempts[0][2];
	    for (int i = 0; i < countOfSelectedEntries; i++) {
		// Any type that differs from the first ends the attempt. navigateBoard then blocks input
		// for tickRate/4 ticks (5 ticks at a tickRate of 20) until tickCloudSprite calls reset.
		if (tileType != attempts[i][2]) {
		    targetCol = (byte) (((GameCanvas) canvas).tickRate >> 2);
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
	    // 80 + 20 = 120. jellyfish has 5 entries, one for each tile of the largest group.
	    if (!jellyfish[i].startExplosion(x1 + (attempts[i][0] * rowLength + (rowLength >> 1)), y1
		    + (attempts[i][1] * rowLength + (rowLength >> 1)), 30, 240, selectionImage)) {
		System.out.println("<Pairs> Problem creating explosion");
	    }
	}
	// This is set before reset so that reset skips the failure star animation.
	pairMatched = true;
	reset();
	// The level completes only when every cell is matched; any unmatched cell returns early.
	for (int y = 0; y < grid.length; y++) {
	    for (int x = 0; x < grid.length; x++) {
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
	for (int y = 0; y < grid[0].length; y++) {
	    for (int x = 0; x < grid[0].length; x++) {
		if (selection[x][y]) {
		    if (!isSelected((byte) x, (byte) y)) {
			g.drawImage(colorImages[grid[x][y]], x1 + x * rowLength, y1 + y * rowLength, 0);
		    }
		} else if (!isSelected((byte) x, (byte) y)) {
		    g.drawImage(cardBack, x1 + x * rowLength, y1 + y * rowLength, 0);
		}
	    }
	}
	g.setColor(0x00ffffff);

	/* Draws the tiles of the current selection */
	for (int t = 0; t < countOfSelectedEntries; t++) {
	    if (!isSelected(attempts[t][0], attempts[t][1])) {
		g.drawImage(colorImages[attempts[t][2]], x1 + attempts[t][0] * rowLength, y1 + attempts[t][1] * rowLength, 0);
	    }
	}

	for (int d = 0; d < selectedEntries.length; d++) {
	    if (selectedEntries[d][0] != -1) {
		cloudSprite.posX = selectedEntries[d][0] * rowLength + x1;
		cloudSprite.posY = selectedEntries[d][1] * rowLength + x1;
		cloudSprite.drawFrame(g);
	    }
	}

	if (!isPaused) {
	    for (int m = 0; m < jellyfish.length; m++) {
		jellyfish[m].advance(g);
	    }
	}

	// The text is placed a line below the board bottom, which lies at y1 + 5 * rowLength = 6 *
	// rowLength.
	if (countOfSelectedEntries == 0) {
	    if (message == null) {
		((GameCanvas) canvas).font.drawText("Select a tile", g, (canvas.getWidth() >> 1)
			- (((GameCanvas) canvas).font.measureWidth((Object) "Select a tile") >> 1),
			((GameCanvas) canvas).font.lineHeight() + rowLength * 6);
	    }
	} else {
	    ((GameCanvas) canvas).font.drawText(matchMessage, g, (canvas.getWidth() >> 1)
		    - (((GameCanvas) canvas).font.measureWidth((Object) matchMessage) >> 1),
		    ((GameCanvas) canvas).font.lineHeight() + rowLength * 6);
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
	    paintSymbolSlot(g, true);
	}

	super.paint(g);
    }

    /** called each frame */
    public void paintUpToPairs(Graphics g) {
	if (state != 5) {
	    paintUpToSlide(g);
	    return;
	}
	drawPuzzle(g);
    }

    public boolean isSelected(byte x, byte y) {
	// -1 marks an empty slot in selectedEntries, so negative coordinates never count as selected.
	if (x < 0 || y < 0) {
	    return false;
	}

	for (int a = 0; a < selectedEntries.length; a++) {
	    if (selectedEntries[a][0] == x && selectedEntries[a][1] == y) {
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
	super.handleKeyBase(keyCode);
	if (keyCode == Canvas.FIRE) {
	    switch (menuIndex) {
	    case 0:
		selectOption(1);
		return;
	    case 1:
		selectOption(2);
		return;
	    default:
		message = null;
		break;
	    }
	}
    }

    public void handleAction3(int keyCode) {
	if (state != 5) {
	    handleAction2(keyCode);
	    return;
	}
	fireActionPairs(keyCode);
    }
}
