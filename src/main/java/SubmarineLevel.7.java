import java.util.Stack;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A level holding a lights-out puzzle (MODE_LIGHTS) and a pipe-connecting puzzle (MODE_PIPE). Each
 * entry point handles its own mode and hands any other mode on to a further method.
 */
public final class SubmarineLevel extends Sprite2 {
    // ---- Constants ----
    private static final int MODE_LIGHTS = 6;
    private static final int MODE_PIPE = 7;
    private static final int MODE_MATCH3 = 5;

    // ---- Fields ----
    public Sprite2[] sprites;
    public int score;
    public Image ballImage;
    public Image arrowImage2;
    Image frameImage;
    public Image[] beakerImages;
    Image iconImage;
    public Image animSheet;
    public Image topImage;
    public int selectionX;
    public int selectionY;
    public int offsetX;
    public int gridOriginX;
    int offsetY;
    public int gridOriginY;
    public int boardOriginX;
    public int backdropOffset;
    public int dropY;
    public int barY;
    public int bottomLimit;
    public int boardOriginY;
    public int boardSize;
    public int cloudTime;
    public int rowCount;
    public int cursorX;
    /**
     * Per circuit, 1 when the last trace left the board at one of its own endpoints.
     */
    public int[] baseY;
    /**
     * Per-circuit count of border pieces, used while numbering them.
     */
    public int[] beakerX;
    public boolean atBottom;
    public int columnCount;
    public int moveCount;
    public int anchorHeight;
    public long lastTime;
    public int bonusCount;
    public int frameCounter;
    /**
     * In pipe mode ballsRemaining, backdropOffset and armSpeed are set to 0, 1 and 2 and index the
     * x, y and direction slots of a position array. Direction is the way of travel: 3 is +x, 2 is
     * -x, 0 is +y, 1 is -y.
     */
    public int ballsRemaining;
    /**
     * Lights cursor column, 0..4; segmentCount is its row.
     */
    public int carPixelY;
    public int targetX;
    public int targetY;
    public int leftIndex;
    public int armSpeed;
    public int stepCount;
    public int bonusTimer;
    public boolean finished;
    public int blinkTick;
    public int segmentCount;
    public int mode;
    public byte selectedIndex;
    public byte correctIndex;
    public Stack answerButtons;
    public int[][] grid3;
    /**
     * One spark per circuit: x, y and frame; an x of -1 means no spark.
     */
    public int[][] debrisSlots;
    /**
     * Pipe endpoints, one row each: x and y one step off the board, image index, order within the
     * circuit (1 source, 0 sink), circuit.
     */
    public int[][] bulletPool;
    /**
     * Indexed [x][y]. Lights mode: 0 off, 6 on, 1..5 switching on, -5..-1 switching off. Pipe
     * mode: piece ids 0..13, -1 empty.
     */
    public int[][] grid;
    public byte moveDelay;
    public boolean paused;
    public Image[] images;
    /**
     * Pipe mode: 1 for each cell the last trace passed through, cleared by clearVisited.
     */
    public int[][] barrelOffsets;
    public static int levelCounter;

    public void setTutorialText() {
        super.helpText = new String[3];
        super.helpText[0] = "Use left/right/up/down to select tiles, and fire to select.";
        super.helpText[1] = "Match up groups of tiles by using their colour and numbers.";
        super.helpText[2] = "Tile numbers show how many in a row are needed to save them.";
        this.setState(0);
    }

    public void paintPhase(Graphics g) {
        if (this.mode != MODE_MATCH3) {
            this.paintView(g);
        } else {
            super.paintHud(g);

        }

    }

    /**
     * Lights-out constructor: 5×5 board, time limit of 120 × tickScale, and half a tickScale of
     * moveDelay before the first key is read.
     */
    public SubmarineLevel(GameMidlet dev, short pID, int iArea, int iLevel, int levelCount, int patternIndex, int distractorLimit, int rowFloor, int rowRange) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        this.mode = MODE_LIGHTS;
        this.blinkTick = 0;
        this.boardOriginX = 0;
        this.boardSize = 5;
        this.carPixelY = 0;
        this.segmentCount = 0;
        this.leftIndex = 0;
        super.midlet = dev;
        ((GameCanvas) super.midlet).ready = true;
        super.puzzleId = pID;
        super.timeLimit = 120 * ((GameCanvas) super.midlet).tickScale;
        super.timeLeft = super.timeLimit;
        super.timerStep = 1;
        // Stored as a byte, so tickScale / 2 must not exceed 127.
        this.moveDelay = (byte) (((GameCanvas) super.midlet).tickScale / 2);
    }

    /**
     * Key 8 in dialog state 1 switches to state 0; in any other state it clears the message. The
     * key always goes on to the base dialog handler.
     */
    public final void handleFireKey(int key) {
        if (key == 8) {
            switch (super.dialogState) {
                case 1:
                    this.setState(0);
                    break;
                default:
                    super.message = null;
                    break;
            }
        }

        super.handleDialogKey(key);
    }

    public void dispatchKey(int key) {
        if (this.mode != MODE_LIGHTS) {
            this.handleKeyEvent(key);
        } else {
            this.handleFireKey(key);
        }

    }

    public final void initLightsPuzzle() {
        super.initLevel();
        this.grid = new int[this.boardSize][this.boardSize];
        // Cells are width/6 wide and start at width/12, so the five columns end at 11/12 of the
        // width. E.g. width 240 gives a left edge of 20, cells of 40, and a right edge of 220.
        this.blinkTick = ((Displayable) super.midlet).getWidth() / 12;
        // Integer division happens before the multiply. E.g. height 320 puts the board top at 60.
        this.boardOriginX = (((Displayable) super.midlet).getHeight() / 16) * 3;
        this.leftIndex = ((Displayable) super.midlet).getWidth() / 6;
        GameCanvas canvas = (GameCanvas) super.midlet;
        canvas.loadProgress += 10;
        super.helpText = new String[3];
        super.helpText[1] = "Turn off all the lights to release the crystal, but beware when you switch one light the four adjacent lights will switch aswell.";
        super.helpText[0] = "Use 2, 4, 6 and 8 to select a light and press 5 to switch it";
        super.helpText[2] = "You have the crystal! You must now leave the room";
        canvas = (GameCanvas) super.midlet;
        canvas.loadProgress += 10;
        this.setState(1);
        this.animSheet = Sprite2.loadImage("/future2/lightsoutbottom.png");
        this.topImage = Sprite2.loadImage("/future2/lightsouttop.png");
        this.ballImage = Sprite2.loadImage("/future2/ballWall.png");
        canvas = (GameCanvas) super.midlet;
        canvas.loadProgress += 10;
        this.images = new Image[7];

        for (int x = 0; x < 7; ++x) {
            this.images[x] = Sprite2.loadImage("/future2/light" + x + ".png");
        }

        canvas = (GameCanvas) super.midlet;
        canvas.loadProgress += 10;
        canvas = (GameCanvas) super.midlet;
        canvas.loadProgress += 10;

        // scramble the board with random presses so it stays solvable
        for (int i = 0; i < 50; ++i) {
            // Taking % before Math.abs keeps the index in 0..4 even for Integer.MIN_VALUE; 5
            // matches boardSize.
            this.toggleLight(Math.abs(((GameCanvas) super.midlet).random.nextInt() % 5), Math.abs(((GameCanvas) super.midlet).random.nextInt() % 5));
        }

        if (this.isAllClear()) {
            // If the random presses cancel out to a dark board, two lights are switched fully on
            // so the puzzle does not start solved.
            this.grid[1][1] = 6;
            this.grid[3][3] = 6;
        }

        // toggleLight sets solved whenever the board goes dark, including partway through the
        // scramble, so it is cleared here.
        super.solved = false;
        canvas = (GameCanvas) super.midlet;
        canvas.loadProgress += 10;
    }

    public void initPhase() {
        if (this.mode != MODE_LIGHTS) {
            this.initPreviousPhase();
        } else {
            this.initLightsPuzzle();
        }

    }

    public boolean isAllClear() {
        for (int y = 0; y < this.grid[0].length; ++y) {
            for (int x = 0; x < this.grid.length; ++x) {
                if (this.grid[x][y] > 0) {
                    return false;
                }
            }
        }

        return true;
    }

    public void toggleLight(int posX, int posY) {
        this.flipCell(posX, posY);
        if (posX > 0) {
            this.flipCell(posX - 1, posY);
        }

        // The board is square, so either row length serves as the bound.
        if (posX < this.grid[1].length - 1) {
            this.flipCell(posX + 1, posY);
        }

        if (posY > 0) {
            this.flipCell(posX, posY - 1);
        }

        if (posY < this.grid[0].length - 1) {
            this.flipCell(posX, posY + 1);
        }

        if (this.isAllClear()) {
            super.solved = true;
        }

    }

    // positive values animate a light switching on, negative ones switching off
    public void flipCell(int x, int y) {
        // Values below 1 (off or still dimming) switch on. Values 1..6 (brightening or lit) switch
        // off.
        if (this.grid[x][y] < 1) {
            this.grid[x][y] = 1;
        } else {
            this.grid[x][y] = -5;
        }

    }

    public void advanceCellAnimation() {
        for (int y = 0; y < this.grid[0].length; ++y) {
            for (int x = 0; x < this.grid.length; ++x) {
                // Brightening climbs 1 to 6 and dimming climbs -5 to 0, one step per call; 6 and 0
                // are at rest.
                if (this.grid[x][y] > 0 && this.grid[x][y] < 6) {
                    ++this.grid[x][y];
                }

                if (this.grid[x][y] > -6 && this.grid[x][y] < 0) {
                    ++this.grid[x][y];
                }
            }
        }

    }

    public final void stepLightsPuzzle() {
        super.updateLevel();
        this.advanceCellAnimation();
        // While phase is 1 and the board is solved, neither the delay nor the keys are processed.
        if (super.phase != 1 || !super.solved) {
            if (this.moveDelay != 0) {
                --this.moveDelay;
                // finishState is set when the delay after the solving press runs out.
                if (this.moveDelay == 0 && super.solved) {
                    super.finishState = 1;
                }

            } else {
                if (((GameCanvas) super.midlet).keyFire == 1) {
                    this.toggleLight(this.carPixelY, this.segmentCount);
                    // Every handled key restarts a delay of tickScale/5 updates before keys are
                    // read again. A tickScale below 5 gives no delay.
                    this.moveDelay = (byte) (((GameCanvas) super.midlet).tickScale / 5);
                }

                if (((GameCanvas) super.midlet).keyUp == 1) {
                    if (this.segmentCount > 0) {
                        --this.segmentCount;
                    }

                    this.moveDelay = (byte) (((GameCanvas) super.midlet).tickScale / 5);
                }

                if (((GameCanvas) super.midlet).keyDown == 1) {
                    // 4 is the last index of the 5-cell board.
                    if (this.segmentCount < 4) {
                        ++this.segmentCount;
                    }

                    this.moveDelay = (byte) (((GameCanvas) super.midlet).tickScale / 5);
                }

                if (((GameCanvas) super.midlet).keyRight == 1) {
                    if (this.carPixelY < 4) {
                        ++this.carPixelY;
                    }

                    this.moveDelay = (byte) (((GameCanvas) super.midlet).tickScale / 5);
                }

                if (((GameCanvas) super.midlet).keyLeft == 1) {
                    if (this.carPixelY > 0) {
                        --this.carPixelY;
                    }

                    this.moveDelay = (byte) (((GameCanvas) super.midlet).tickScale / 5);
                }

            }
        }
    }

    public void updatePhase() {
        if (this.mode != MODE_LIGHTS) {
            this.tick();
        } else {
            this.stepLightsPuzzle();
        }

    }

    public final void drawLightsBoard(Graphics g) {
        int y;
        for (y = 0; y < ((GameCanvas) super.midlet).screenHeight; y += this.ballImage.getHeight()) {
            g.drawImage(this.ballImage, 0, y, 0);
            g.drawImage(this.ballImage, this.ballImage.getWidth(), y, 0);
            // Anchor 24 is TOP|RIGHT, so these two columns line the right edge as the first two
            // line the left.
            g.drawImage(this.ballImage, ((GameCanvas) super.midlet).screenWidth, y, 24);
            g.drawImage(this.ballImage, ((GameCanvas) super.midlet).screenWidth - this.ballImage.getWidth(), y, 24);
        }

        g.drawImage(this.topImage, ((GameCanvas) super.midlet).screenWidth / 2, 0, 24);
        // Transform 2 is Sprite.TRANS_MIRROR. The plain copy ends at the centre and the mirrored
        // copy starts there, giving a symmetric top.
        g.drawRegion(this.topImage, 0, 0, this.topImage.getWidth(), this.topImage.getHeight(), 2, ((GameCanvas) super.midlet).screenWidth / 2, 0, 0);
        // Anchor 33 is BOTTOM|HCENTER.
        g.drawImage(this.animSheet, ((GameCanvas) super.midlet).screenWidth / 2, ((GameCanvas) super.midlet).screenHeight, 33);

        for (y = 0; y < this.grid[0].length; ++y) {
            for (int x = 0; x < this.grid.length; ++x) {
                if (this.grid[x][y] < 0) {
                    // A negative value draws the image at its absolute value, so dimming walks
                    // back down images 5..0.
                    g.drawImage(this.images[this.grid[x][y] * -1], this.blinkTick + x * this.leftIndex, this.boardOriginX + y * this.leftIndex, 0);
                } else {
                    g.drawImage(this.images[this.grid[x][y]], this.blinkTick + x * this.leftIndex, this.boardOriginX + y * this.leftIndex, 0);
                }
            }
        }

        g.setColor(16776960);
        g.drawRect(this.blinkTick + this.carPixelY * this.leftIndex, this.boardOriginX + this.segmentCount * this.leftIndex, this.leftIndex, this.leftIndex);
        if (super.solved) {
            this.paintSymbolSlot(g, true);
        }

        super.paint(g);
    }

    public void paintBoardPhase(Graphics g) {
        if (this.mode != MODE_LIGHTS) {
            this.paintGame(g);
        } else {
            this.drawLightsBoard(g);
        }

    }

    public void paintOverlay(Graphics g) {
        if (this.mode != MODE_LIGHTS) {
            this.paintPhase(g);
        } else {
            super.paintHud(g);

        }

    }

    public void handleKeyPhase(int key) {
        if (this.mode != MODE_LIGHTS) {
            this.handleKey5(key);
        } else {
            super.keyPressed(key);
        }

    }

    /**
     * The extra variant argument selects this pipe-puzzle constructor: time limit of 60 ×
     * tickScale.
     */
    public SubmarineLevel(GameMidlet dev, short pID, int iArea, int iLevel, int levelCount, int patternIndex, int distractorLimit, int rowFloor, int rowRange, int variant) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        this.mode = MODE_PIPE;
        this.dropY = 0;
        this.cursorX = 0;
        this.selectionX = -1;
        this.selectionY = -1;
        this.ballsRemaining = 0;
        this.backdropOffset = 1;
        this.armSpeed = 2;
        this.paused = false;
        this.anchorHeight = 0;
        super.midlet = dev;
        ((GameCanvas) super.midlet).ready = true;
        super.puzzleId = pID;
        super.timeLimit = 60 * ((GameCanvas) super.midlet).tickScale;
        super.timeLeft = super.timeLimit;
        super.timerStep = 1;
        super.startDelay = (byte) (((GameCanvas) super.midlet).tickScale / 2);
    }

    public final void initPipePuzzle() {
        super.initLevel();
        super.helpText = new String[3];
        super.helpText[0] = "You need to connect the wires from the battery to the light! The colour of the battery and light must match.";
        super.helpText[1] = "To move around the board use the 2,4,6 and 8. Use the 5 key to select a tile and press five again to swap the tiles.++You must use all of the pieces of the puzzle to get the crystal";
        super.helpText[2] = "You have completed the circuits but your have not used all of the pieces of the puzzle.";
        this.setState(0);
        GameCanvas canvas = (GameCanvas) super.midlet;
        canvas.loadProgress += 10;
        this.images = new Image[14];
        this.topImage = Sprite2.loadImage("/future2/connectFactory.png");

        int i;
        for (i = 0; i < this.images.length; ++i) {
            this.images[i] = Sprite2.loadImage("/future2/puzzle" + i + ".png");
        }

        this.beakerImages = new Image[2];

        for (i = 0; i < this.beakerImages.length; ++i) {
            this.beakerImages[i] = Sprite2.loadImage("/future2/end" + i + ".png");
        }

        canvas = (GameCanvas) super.midlet;
        canvas.loadProgress += 10;
        this.animSheet = Sprite2.loadImage("/future2/pegSky.png");
        this.leftIndex = this.images[0].getHeight();
        this.loadGrid();
        this.findEndpoints();
        // findEndpoints must run before the shuffle because it reads the border cells of the board
        // as loaded; after shuffling, those cells may hold any piece.
        this.shufflePieces();
        // Centres the board. E.g. width 240 with 30-pixel tiles on 6 columns gives 120 - 90 = 30.
        this.gridOriginX = ((GameCanvas) super.midlet).screenWidth / 2 - this.leftIndex * this.grid.length / 2;
        this.gridOriginY = ((GameCanvas) super.midlet).screenHeight / 2 - this.leftIndex * this.grid[0].length / 2;
        canvas = (GameCanvas) super.midlet;
        canvas.loadProgress += 10;
        this.debrisSlots = new int[2][4];
        this.arrowImage2 = Sprite2.loadImage("/future2/pipeSpark.png");
        this.bonusCount = this.arrowImage2.getWidth() / 4;

        // No sparks until the first trace.
        for (i = 0; i < this.debrisSlots.length; ++i) {
            this.debrisSlots[i][0] = -1;
        }

        canvas = (GameCanvas) super.midlet;
        canvas.loadProgress += 10;
        this.ballImage = Sprite2.loadImage("/future2/pipeback.png");
        this.keyPressed(8);
        this.keyPressed(8);
    }

    public void startPuzzle() {
        if (this.mode != MODE_PIPE) {
            this.initPhase();
        } else {
            this.initPipePuzzle();
        }

    }

    /**
     * Key 8 in dialog state 0 switches to state 1; in any other state it clears the message. The
     * key always goes on to the base dialog handler.
     */
    protected final void handlePipeFire(int key) {
        if (key == 8) {
            switch (super.dialogState) {
                case 0:
                    this.setState(1);
                    break;
                default:
                    super.message = null;
                    break;
            }
        }

        super.handleDialogKey(key);
    }

    public void handlePipeKey(int key) {
        if (this.mode != MODE_PIPE) {
            this.dispatchKey(key);
        } else {
            this.handlePipeFire(key);
        }

    }

    public void shufflePieces() {
        for (int i = 0; i < 100; ++i) {
            // % before Math.abs keeps each index within the board. Empty cells are swapped too,
            // and the result is not checked for being already solved.
            int posX = Math.abs(((GameCanvas) super.midlet).random.nextInt() % this.grid.length);
            int posY = Math.abs(((GameCanvas) super.midlet).random.nextInt() % this.grid[0].length);
            int posX2 = Math.abs(((GameCanvas) super.midlet).random.nextInt() % this.grid.length);
            int posY2 = Math.abs(((GameCanvas) super.midlet).random.nextInt() % this.grid[0].length);
            int swap = this.grid[posX][posY];
            this.grid[posX][posY] = this.grid[posX2][posY2];
            this.grid[posX2][posY2] = swap;
        }

    }

    // records every border piece: position just outside the board, image index, source/sink order and circuit
    public void findEndpoints() {
        // Room for four border pieces, two per circuit. A fifth overruns this array, and a circuit
        // missing an order-0 or order-1 piece makes findEndpoint return null.
        this.bulletPool = new int[4][5];
        this.beakerX = new int[2];
        this.baseY = new int[3];
        int counter = 0;

        for (int i = 0; i < this.grid.length; ++i) {
            for (int ii = 0; ii < this.grid.length; ++ii) {
                // The board is square, so grid.length bounds both loops. The x == 0 test comes
                // first, so a corner piece is pushed off the left or right side rather than the
                // top or bottom.
                if ((i == 0 || ii == 0 || i == this.grid.length - 1 || ii == this.grid[0].length - 1) && this.grid[i][ii] != -1) {
                    this.bulletPool[counter][0] = i;
                    this.bulletPool[counter][1] = ii;
                    if (i == 0) {
                        --this.bulletPool[counter][0];
                        this.bulletPool[counter][2] = 6;
                    } else if (ii == 0) {
                        --this.bulletPool[counter][1];
                        this.bulletPool[counter][2] = 0;
                    } else if (i == this.grid.length - 1) {
                        ++this.bulletPool[counter][0];
                        this.bulletPool[counter][2] = 7;
                    } else if (ii == this.grid[0].length - 1) {
                        ++this.bulletPool[counter][1];
                        this.bulletPool[counter][2] = 1;
                    }

                    int serial = pipeKind(this.grid[i][ii], 2);
                    this.bulletPool[counter][4] = serial;
                    // Numbering within a circuit: its first border piece in scan order gets 0 (the
                    // sink), the next gets 1 (the source). E.g. circuit 0 pieces at (0,2) and
                    // (5,3) give sink (0,2), stored as (-1,2), and source (5,3), stored as (6,3).
                    this.bulletPool[counter][3] = this.beakerX[serial];
                    ++this.beakerX[serial];
                    ++counter;
                }
            }
        }

    }

    public int countMatches() {
        this.clearVisited();
        int areaLength = 0;
        int[] pos = this.getSource(1);
        // Circuit 1 is traced before circuit 0, each from its source cell. A trace starts only if
        // the piece there belongs to that circuit (a crossing counts for either); otherwise that
        // circuit's spark is cleared.
        if (pipeKind(this.grid[pos[this.ballsRemaining]][pos[this.backdropOffset]], 1) == 1) {
            while (true) {
                if (!this.advanceFlow(pos, 1)) {
                    break;
                }
            }
        } else {
            this.debrisSlots[1][0] = -1;
        }

        pos = this.getSource(0);
        if (pipeKind(this.grid[pos[this.ballsRemaining]][pos[this.backdropOffset]], 0) == 0) {
            while (true) {
                if (!this.advanceFlow(pos, 0)) {
                    break;
                }
            }
        } else {
            this.debrisSlots[0][0] = -1;
        }

        return areaLength;
    }

    public boolean isSolved() {
        // Relies on barrelOffsets from the latest countMatches. Every piece on the board must have
        // been traced, and the cells beside both sinks must hold a piece.
        for (int y = 0; y < this.barrelOffsets.length; ++y) {
            for (int x = 0; x < this.barrelOffsets[0].length; ++x) {
                if (this.grid[y][x] != -1 && this.barrelOffsets[y][x] == 0) {
                    return false;
                }
            }
        }

        int[] start = this.getSink(1);
        if (this.grid[start[0]][start[1]] == -1) {
            return false;
        } else {
            start = this.getSink(0);
            if (this.grid[start[0]][start[1]] == -1) {
                return false;
            } else {
                return true;
            }
        }
    }

    // moves the flow of one circuit a tile further; returns false once it stops
    public boolean advanceFlow(int[] startPos, int serial) {
        boolean nextMove = true;

        try {
            this.barrelOffsets[startPos[this.ballsRemaining]][startPos[this.backdropOffset]] = 1;
        } catch (Exception e) {
        }

        int[] nextPos = new int[2];
        // Each pair of ids is one pipe shape, one id per circuit. A shape turns each of its two
        // accepted entry directions into a move. Any other entry leaves nextPos at zero, which
        // ends the trace. Crossings 7 and 9 route by circuit.
        switch (this.grid[startPos[this.ballsRemaining]][startPos[this.backdropOffset]]) {
            case 0:
            case 11:
                if (startPos[this.armSpeed] == 3) {
                    ++nextPos[this.ballsRemaining];
                } else if (startPos[this.armSpeed] == 2) {
                    --nextPos[this.ballsRemaining];
                }
                break;
            case 1:
            case 8:
                if (startPos[this.armSpeed] == 3) {
                    ++nextPos[this.backdropOffset];
                } else if (startPos[this.armSpeed] == 1) {
                    --nextPos[this.ballsRemaining];
                }
                break;
            case 2:
            case 5:
                if (startPos[this.armSpeed] == 0) {
                    ++nextPos[this.backdropOffset];
                } else if (startPos[this.armSpeed] == 1) {
                    --nextPos[this.backdropOffset];
                }
                break;
            case 3:
            case 10:
                if (startPos[this.armSpeed] == 0) {
                    ++nextPos[this.ballsRemaining];
                } else if (startPos[this.armSpeed] == 2) {
                    --nextPos[this.backdropOffset];
                }
                break;
            case 4:
            case 12:
                if (startPos[this.armSpeed] == 3) {
                    --nextPos[this.backdropOffset];
                } else if (startPos[this.armSpeed] == 0) {
                    --nextPos[this.ballsRemaining];
                }
                break;
            case 6:
            case 13:
                if (startPos[this.armSpeed] == 1) {
                    ++nextPos[this.ballsRemaining];
                } else if (startPos[this.armSpeed] == 2) {
                    ++nextPos[this.backdropOffset];
                }
                break;
            case 7:
                if (serial == 1) {
                    if (startPos[this.armSpeed] == 3) {
                        ++nextPos[this.ballsRemaining];
                    } else if (startPos[this.armSpeed] == 2) {
                        --nextPos[this.ballsRemaining];
                    }
                } else if (serial == 0) {
                    if (startPos[this.armSpeed] == 1) {
                        --nextPos[this.backdropOffset];
                    } else if (startPos[this.armSpeed] == 0) {
                        ++nextPos[this.backdropOffset];
                    }
                }
                break;
            case 9:
                if (serial == 0) {
                    if (startPos[this.armSpeed] == 3) {
                        ++nextPos[this.ballsRemaining];
                    } else if (startPos[this.armSpeed] == 2) {
                        --nextPos[this.ballsRemaining];
                    }
                } else if (serial == 1) {
                    if (startPos[this.armSpeed] == 1) {
                        --nextPos[this.backdropOffset];
                    } else if (startPos[this.armSpeed] == 0) {
                        ++nextPos[this.backdropOffset];
                    }
                }
                break;
            default:
                break;
        }

        startPos[this.ballsRemaining] += nextPos[this.ballsRemaining];
        startPos[this.backdropOffset] += nextPos[this.backdropOffset];
        // Reset on every step, so after a trace only the result of its final step remains.
        this.baseY[serial] = 0;
        this.debrisSlots[serial][0] = -1;
        if (nextPos[this.ballsRemaining] == 1) {
            startPos[this.armSpeed] = 3;
        } else if (nextPos[this.ballsRemaining] == -1) {
            startPos[this.armSpeed] = 2;
        } else if (nextPos[this.backdropOffset] == 1) {
            startPos[this.armSpeed] = 0;
        } else if (nextPos[this.backdropOffset] == -1) {
            startPos[this.armSpeed] = 1;
        } else {
            return false;
        }

        // Leaving the board ends the trace. It counts as connected only at an endpoint of the same
        // circuit, which sets baseY and increments anchorHeight.
        if (startPos[this.ballsRemaining] == -1 || startPos[this.backdropOffset] == -1 || startPos[this.ballsRemaining] == this.grid.length || startPos[this.backdropOffset] == this.grid[0].length) {
            if (this.isEndpoint(startPos[this.ballsRemaining], startPos[this.backdropOffset], serial)) {
                this.baseY[serial] = 1;
                ++this.anchorHeight;
            }

            nextMove = false;
        } else if (this.grid[startPos[this.ballsRemaining]][startPos[this.backdropOffset]] == -1 || pipeKind(this.grid[startPos[this.ballsRemaining]][startPos[this.backdropOffset]], serial) != serial) {
            // flow runs into an empty cell: show a spark there
            if (this.grid[startPos[this.ballsRemaining]][startPos[this.backdropOffset]] == -1) {
                this.debrisSlots[serial][0] = startPos[this.ballsRemaining];
                this.debrisSlots[serial][1] = startPos[this.backdropOffset];
                switch (startPos[this.armSpeed]) {
                    case 0:
                        this.debrisSlots[serial][2] = 0;
                        break;
                    case 1:
                        this.debrisSlots[serial][2] = 3;
                        break;
                    case 2:
                        this.debrisSlots[serial][2] = 7;
                        break;
                    case 3:
                        this.debrisSlots[serial][2] = 6;
                        break;
                    default:
                        break;
                }
            }

            // Running into a piece of the other circuit also ends the trace, but without a spark.
            nextMove = false;
        }

        return nextMove;
    }

    public boolean isEndpoint(int posX, int posY, int serial) {
        for (int i = 0; i < this.bulletPool.length; ++i) {
            if (this.bulletPool[i][0] == posX && this.bulletPool[i][1] == posY && this.bulletPool[i][4] == serial) {
                return true;
            }
        }

        return false;
    }

    public int[] getSource(int serial) {
        return this.findEndpoint(serial, 1);
    }

    public int[] getSink(int serial) {
        return this.findEndpoint(serial, 0);
    }

    // returns the board cell next to an endpoint and the direction pointing into the board
    public int[] findEndpoint(int serial, int startNum) {
        // Turns an off-board endpoint into the board cell beside it plus the inward direction.
        // E.g. (-1,2) gives cell (0,2) with direction 3. Returns null when no endpoint matches.
        for (int i = 0; i < this.bulletPool.length; ++i) {
            if (this.bulletPool[i][3] == startNum && this.bulletPool[i][4] == serial) {
                int[] startPos = new int[]{this.bulletPool[i][0], this.bulletPool[i][1], 0};
                if (startPos[this.ballsRemaining] == -1) {
                    ++startPos[this.ballsRemaining];
                    startPos[this.armSpeed] = 3;
                }

                if (startPos[this.ballsRemaining] == this.grid.length) {
                    --startPos[this.ballsRemaining];
                    startPos[this.armSpeed] = 2;
                }

                if (startPos[this.backdropOffset] == -1) {
                    ++startPos[this.backdropOffset];
                    startPos[this.armSpeed] = 0;
                }

                if (startPos[this.backdropOffset] == this.grid[0].length) {
                    --startPos[this.backdropOffset];
                    startPos[this.armSpeed] = 1;
                }

                return startPos;
            }
        }

        return null;
    }

    // which circuit a piece belongs to; crossing pieces 7 and 9 serve both
    public static int pipeKind(int n, int base2) {
        // Every other id, including -1 for an empty cell, counts as circuit 1, so callers test for
        // -1 separately. findEndpoints passes 2, so a crossing on the border would be numbered
        // circuit 2 and overrun beakerX.
        switch (n) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 13:
                return 0;
            case 7:
            case 9:
                return base2;
            default:
                return 1;
        }
    }

    public void clearVisited() {
        for (int y = 0; y < this.barrelOffsets.length; ++y) {
            for (int x = 0; x < this.barrelOffsets[0].length; ++x) {
                this.barrelOffsets[y][x] = 0;
            }
        }

    }

    public void loadGrid() {
        String[] temp = null;
        this.grid = new int[6][6];
        this.grid3 = new int[6][6];
        this.barrelOffsets = new int[6][6];
        // Picks one of seven layout files from the clock's millisecond count.
        Sprite2 file = Sprite2.openTextFile("/commonFiles/pipeconnect" + System.currentTimeMillis() % 7L + ".txt", this);

        int x;
        for (int i = 0; i < this.grid[0].length; ++i) {
            // Text row i becomes row y = i, so grid is indexed [x][y]. Each row may hold at most
            // six comma-separated integers.
            temp = Sprite2.splitLine(file.readRow(i), ',', false);

            for (x = 0; x < temp.length; ++x) {
                this.grid[x][i] = Integer.parseInt(temp[x]);
            }
        }

        // Mirrors only when that count is divisible by 3.
        switch ((int) (System.currentTimeMillis() % 3L)) {
            case 0:
                this.mirrorGrid();
                break;
            default:
                break;
        }

        // grid3 keeps the layout after mirroring but before shufflePieces runs.
        for (x = 0; x < this.grid.length; ++x) {
            for (int y = 0; y < this.grid.length; ++y) {
                this.grid3[x][y] = this.grid[x][y];
            }
        }

    }

    // flips the board and swaps each piece for its mirrored counterpart
    public void mirrorGrid() {
        int y;
        int[] temp;
        // The first index is x, so swapping whole columns flips the board left to right.
        for (y = 0; y < this.grid.length / 2; ++y) {
            temp = this.grid[y];
            this.grid[y] = this.grid[this.grid.length - y - 1];
            this.grid[this.grid.length - y - 1] = temp;
        }

        for (y = 0; y < this.grid.length; ++y) {
            for (int x = 0; x < this.grid.length; ++x) {
                // Each swap pairs ids of the same circuit (see pipeKind), so mirroring keeps the
                // colours. Straights and crossings read the same mirrored and stay unchanged.
                switch (this.grid[y][x]) {
                    case 1:
                        this.grid[y][x] = 13;
                        break;
                    case 3:
                        this.grid[y][x] = 4;
                        break;
                    case 4:
                        this.grid[y][x] = 3;
                        break;
                    case 6:
                        this.grid[y][x] = 8;
                        break;
                    case 8:
                        this.grid[y][x] = 6;
                        break;
                    case 10:
                        this.grid[y][x] = 12;
                        break;
                    case 12:
                        this.grid[y][x] = 10;
                        break;
                    case 13:
                        this.grid[y][x] = 1;
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
