import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SubmarineLevel extends Sprite2
{
	public Sprite2[] beakers;
	public int barPadding;
	public Image ballImage;
	public Image arrowImage2;
	public Image bottomWallImage;
	public Image buttressImage2;
	Image hintImage;
	public Image[] beakerImages;
	Image glowImage;
	public Image[] barParts;
	public Image arrowImage1;
	public Image backgroundImage2;
	public Image arrowImage4;
	public Image animSheet;
	public Image skyImage;
	public Image topImage;
	public Image ceilingTile;
	Image arrowImage3;
	Image arrowImage5;
	public int cursorX;
	public int animSpeed;
	public int mappingDelay;
	public int blinkPhase;
	public int countdown;
	public int animationCount;
	public int animDelay2;
	public int barY;
	public int numSides;
	public int frameCounter;
	public int rightStart;
	public int render;
	public int cellWidth2;
	public int barX;
	public int posScale;
	public int theta2;
	public int menuWidgetState;
	public int ballx;
	public int tickCounter;
	public int texSize;
	public int boardOriginY;
	public int gaugeOffset;
	public int maxEnergy;
	public int[][] catcherSlots;
	public int goalY;
	public int frameIndex;
	public int barOffsetY;
	public int carPixelX;
	public int refillDelay2;
	public int energy;
	public int key;
	public int cloudVelocity;
	public int[] beakerX;
	public int angle;
	public int exitX;
	public boolean hasInstructions;
	public long cloudTime;
	public int bonusCount;
	public int forceMultiplier;
	public int ballsRemaining;
	public int carPixelY;
	public int spacing;
	public int selectionLift;
	public int changeX;
	public int exitY;
	public boolean atBottom;
	public int boardX;
	public int maxDrift;
	public int goalX;
	public int idleState;
	public int mode;
	public byte codeStartX;
	public byte dirY;
	public byte cellPixels;
	public byte correctIndex;
	public byte animTick;
	public byte animDelay;
	public byte carScreenY;
	public byte carScreenX;
	public byte[] codeEntered;
	public byte lastDirection;
	public byte animating;
	public byte[] cooldownTimers;
	public byte[][] tileGrid;
	public byte[][] feedback;
	public byte gridRows;
	public byte blankX;
	public byte codeDelay;
	public byte cellPad;
	public int[][] cellCoords;
	public Image[] frameImages;
	public Sprite playerSprite;
	public Image[] arrowFrames;
	public int[][] debrisSlots;
	public int[][] bulletPool;
	public int[][] accTable;
	public int[][] grid;
	public boolean naVigate;
	public Image[] images;
	public int[][] barrelOffsets;
	public boolean coolDown;
	public boolean flickerEnabled;
	public static int STATE_PAUSE;

protected final void applyDrivingKey(int action) {
if (action == Canvas.DOWN) {
    blankX--;
    // Undo the step when it would leave the three newest rows (below gridRows - 2) or go below
    // zero. This keeps blankX between max(0, gridRows - 2) and gridRows.
    if(blankX < gridRows - 2 || blankX == -1)blankX++;
    animDelay = (byte)(((MainCanvas)canvas).unit/3);
    return;
}
if (action == Canvas.UP) {
    blankX++;
    // blankX may not pass gridRows, the newest row; a step one past it is undone.
    if((blankX-1) == gridRows)
        blankX--;
    animDelay = (byte)(((MainCanvas)canvas).unit/3);
    return;
}
if (action == Canvas.LEFT) {
    lastDirection--;
    // Moving left from the first symbol wraps to the last one.
    if(lastDirection == -1)
    	lastDirection = (byte) (beakerImages.length - 1);
    animDelay = (byte)(((MainCanvas)canvas).unit/3);
    return;
}
if (action == Canvas.RIGHT) {
    lastDirection++;
    lastDirection %= beakerImages.length;
}else {
    // Keys other than the four directions and FIRE return without touching animDelay. So does FIRE
    // once five digits are in.
    if(action != Canvas.FIRE || animating >= 5)
        return;
    //store the selected symbol as the next digit of the code
    codeEntered[animating] = lastDirection;
    animating++;
    // The fifth digit completes the code, and only then is codeDelay set to a third of unit.
    if(animating == 5)
        recalcHudMetrics();
}
// Each accepted key restarts animDelay at a third of unit.
animDelay = (byte)(((MainCanvas)canvas).unit/3);
}

public void dispatchKey4(int keyEvent){
    
    // Only mode 2 uses the code-entry keys; every other mode goes to handleKey3.
    if(mode != 2){
        handleKey3(keyEvent);
        return;
    }
    
    applyDrivingKey(keyEvent);
}

public void recalcHudMetrics()
{
	codeDelay = (byte)(((MainCanvas)canvas).unit/3);
}

public final void paintRoadBackground(Graphics graphics){
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, ((Displayable)canvas).getWidth(), ((Displayable)canvas).getHeight());	//clear background first
		//tile the background
		for( int y1 = 0; y1 < ((Displayable)canvas).getHeight(); y1+= topImage.getHeight())
		{
			// Tiles step by the image size, so on a screen that is not a multiple of it the last
			// tiles at the right and bottom are cut off.
			for( int x1 = 0; x1 < ((Displayable)canvas).getWidth(); x1+= topImage.getWidth())
			{
				graphics.drawImage(topImage, x1, y1, Graphics.TOP|Graphics.LEFT);
			}
		}
		
		//left edge and its mirror on the right, at a quarter and three quarters of the screen height
		graphics.drawImage(skyImage, 0, ((Displayable)canvas).getHeight()/4*1, Graphics.VCENTER|Graphics.LEFT);
		// The mirrored copy is anchored by its right edge at the screen width, so both sides line
		// up whatever the image width.
		graphics.drawRegion(skyImage, 0, 0, skyImage.getWidth(), skyImage.getHeight(), Sprite.TRANS_MIRROR, ((Displayable)canvas).getWidth(), 
				((Displayable)canvas).getHeight()/4*1, Graphics.VCENTER|Graphics.RIGHT);
		
		graphics.drawImage(bottomWallImage, 0, ((Displayable)canvas).getHeight()/4*3, Graphics.VCENTER|Graphics.LEFT);
		graphics.drawRegion(bottomWallImage, 0, 0, bottomWallImage.getWidth(), bottomWallImage.getHeight(), Sprite.TRANS_MIRROR, ((Displayable)canvas).getWidth(), 
				((Displayable)canvas).getHeight()/4*3, Graphics.VCENTER|Graphics.RIGHT);

		graphics.setClip(0, 0, ((Displayable)canvas).getWidth(), ((Displayable)canvas).getHeight());

		// Centres animSheet over a span of five thirds of cellPixels starting at boardX. With
		// cellPixels 30 the span is 50 px and the top sits at boardOriginY + 25.
		graphics.drawImage(animSheet, 
				boardX - (animSheet.getWidth() - cellPixels/3*5)/2, 
				boardOriginY + cellPixels - cellPixels/6, 
				Graphics.TOP|Graphics.LEFT);
		
		graphics.setClip(0, 0, ((Displayable)canvas).getWidth(), ((Displayable)canvas).getHeight());

		super.paintOverlay(graphics);
	}

    public void paintBackground2(Graphics graphics){

        
        if(mode != 2){
            paintDispatch(graphics);
            return;
        }
        paintRoadBackground(graphics);
    }

public final void paintHud(Graphics graphics){	//frontend of HUD
		
		
		// Reset the clip to the whole screen so clipping left by earlier drawing does not cut the
		// HUD.
		graphics.setClip(0, 0, ((Displayable)canvas).getWidth(), ((Displayable)canvas).getHeight());
		
		//draw the selectable symbols horizontally, the selected one raised with an arrow under it
		for(animTick = 0; animTick < beakerImages.length; animTick++){
			if(animTick == lastDirection){
				// Symbols are spaced by the width of beakerImages[0], so every symbol takes that
				// width.
				graphics.drawImage(beakerImages[animTick],
						carScreenX + beakerImages[0].getWidth()*animTick,
						carScreenY - selectionLift
						, 0);
				graphics.drawImage(arrowImage4,
						carScreenX + beakerImages[0].getWidth()*animTick + beakerImages[0].getWidth()/2,
						carScreenY + beakerImages[0].getHeight(),
						Graphics.HCENTER|Graphics.VCENTER);
			}
			else{
				graphics.drawImage(beakerImages[animTick],
						carScreenX + beakerImages[0].getWidth()*animTick,
						carScreenY, 0);
			}
		}
		
		
		graphics.setColor(0x000000);
		// This loop runs one slot past the last symbol index, giving seven slots for six images.
		// Slots from animating onward show ballImage as an empty placeholder.
		for(animTick = 0; animTick <= beakerImages.length; animTick++){

			if(animTick < animating){
				//show the symbol entered at this position
				graphics.drawImage(beakerImages[codeEntered[animTick]],
						codeStartX + animTick*cellPixels,
						((Displayable)canvas).getHeight()/2 - cellPixels/2, 0);
			}
			else{
				graphics.drawImage(ballImage,
						codeStartX + animTick*cellPixels,
						((Displayable)canvas).getHeight()/2 - cellPixels/2, 
						0);
			}

		}
	
		if(gridRows != -1)
		{
		    //draw at most three rows of earlier attempts, newest first
		    dirY = 0;
		    // Rows are walked from gridRows down to 0, so the newest attempt is drawn at the top.
		    correctIndex = gridRows;
		    while(correctIndex != -1)
		    {
		    	for(animTick = 0; animTick < cooldownTimers.length; animTick++)
		    	{
			    	switch(tileGrid[correctIndex][animTick])
			    	{
			    		case 0:
			    			graphics.setColor(beakerX[tileGrid[correctIndex][animTick]]);
			    			// Each cell is cellPixels/3 wide and rows are 2 + cellPixels/3 apart.
			    			// With cellPixels 30 a cell is 10 px and rows are 12 px apart. The +1
			    			// puts the image inside the outline drawn for the selected row.
			    			graphics.drawImage(arrowImage2, boardX + (cellPixels/3*animTick) +1, 
			    					boardOriginY + cellPixels + (2+cellPixels/3)*dirY +1, 0);
			    			break;
			    			
			    		case 1:
			    			graphics.setColor(beakerX[tileGrid[correctIndex][animTick]]);
	                        graphics.drawImage(backgroundImage2, boardX + (cellPixels/3*animTick) +1, 
	                                boardOriginY + cellPixels + (2+cellPixels/3)*dirY +1, 0);
			    			break;
			    			
			    		case 2:
			    			graphics.setColor(beakerX[tileGrid[correctIndex][animTick]]);
	                        graphics.drawImage(buttressImage2, boardX + (cellPixels/3*animTick) +1, 
	                        		boardOriginY + cellPixels + (2+cellPixels/3)*dirY +1, 0);
			    			break;
			    		case 3:
			    			graphics.setColor(beakerX[tileGrid[correctIndex][animTick]]);
	                        graphics.drawImage(ceilingTile, boardX + (cellPixels/3*animTick) +1, 
			    					boardOriginY + cellPixels + (2+cellPixels/3)*dirY +1, 0);
			    			break;
			    		// Values other than 0 to 3 leave the cell empty.
			    		default:
			    			break;
			    	}
			    	
			    	// Only the row picked with up and down gets a white outline on each cell.
			    	if(blankX == correctIndex){
	                    graphics.setColor(0xFFFFFF);
	                    graphics.drawRect(boardX + (cellPixels/3*animTick), 
	    						boardOriginY + cellPixels + (2+cellPixels/3)*dirY, cellPixels/3, cellPixels/3);
			    	}
		    	}
		    	dirY++;
		        // At most three rows are shown; older ones are reached by moving blankX.
		        if(dirY == 3)
		            break;
		        correctIndex--;
		    }

		    // The up arrow shows while a newer row exists above the selected one.
		    if(blankX != gridRows) 
		    	graphics.drawImage(((MainCanvas)canvas).upArrow, ((Displayable)canvas).getWidth()/2, -3 + boardOriginY + cellPixels, Graphics.BOTTOM|Graphics.HCENTER);
		    if(gridRows == 1 && blankX == gridRows || gridRows >= 2 && blankX != gridRows-2)
		    	graphics.drawImage(((MainCanvas)canvas).downArrow, ((Displayable)canvas).getWidth()/2, 6 + boardOriginY + cellPixels*2, Graphics.TOP|Graphics.HCENTER);
		}
		
	    // setColor keeps only the low 24 bits, so -1 is white.
	    graphics.setColor(-1);
	    
	    // Counts come from feedback[blankX]: index 0 goes under "Correct" and index 1 under
	    // "Wrong". Each number is centred as if it were one digit wide.
	    if(cellPad != 50){
	        ((MainCanvas)canvas).font.drawText("" + feedback[blankX][0], graphics,
	                ((Displayable)canvas).getWidth()/5 - ((MainCanvas)canvas).font.stringWidth((Object)"5")/2,
	                2 + boardOriginY + cellPixels*2);
	        ((MainCanvas)canvas).font.drawText("Correct", graphics,
	                ((Displayable)canvas).getWidth()/5 - ((MainCanvas)canvas).font.stringWidth((Object)"Correct")/2,
	                2 + boardOriginY + cellPixels*2 + ((MainCanvas)canvas).font.lineHeight());

	        ((MainCanvas)canvas).font.drawText(feedback[blankX][1] + "", graphics,
	                ((Displayable)canvas).getWidth()/5*4 - ((MainCanvas)canvas).font.stringWidth((Object)"5")/2,
	                2 + boardOriginY + cellPixels*2);
	        ((MainCanvas)canvas).font.drawText("Wrong", graphics,
	                ((Displayable)canvas).getWidth()/5*4 - ((MainCanvas)canvas).font.stringWidth((Object)"Wrong")/2,
	                2 + boardOriginY + cellPixels*2 + ((MainCanvas)canvas).font.lineHeight());
	    }
	    super.paint(graphics);
	    
	    if(super.promptVisible)
		paintPrompt(graphics, true);
	}

    public void paintFrame3(Graphics graphics){

        
        if(mode != 2){
            paintMode(graphics);
            return;
        }
        paintHud(graphics);
    }
    public final void onSelectKey(int event){           
        if(event == Canvas.FIRE)
        {
            // Item 0 opens dialogue 1, item 1 opens dialogue 2, and any other item closes the
            // menu. The key is still passed to handleMenuKey afterwards.
            switch(menuIndex)
            {
            case 0:showDialogue(1); break;
            case 1:showDialogue(2); break;
            default: super.activeMenu = null; break;
            }    
        }
        super.handleMenuKey(event);
    }
    public void handleKeyEvent2(int keyCode)
    {
        if(mode != 2){
            onKeyAction(keyCode);
            return;
        }
        
        onSelectKey(keyCode);
    }

	public SubmarineLevel(GameMidlet midlet, short levelType, int dispX, int dispY, int labx, int debx) {
		super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	
		// Mode 3 makes initScreen load resources and processKey go to handleGameKey.
		mode = 3;
		boardX = 0;
		boardOriginY = 0;
		carPixelX = 0;
		carPixelY = 0;
		numSides = 3;
		theta2 = 0;
		countdown = 50;
		atBottom = false;
		hasInstructions = false;
		energy = 0;
		maxEnergy = 750;
		cloudVelocity = 0;
		cellWidth2 = 30;
		barX = 0;
		barY = 0;
		barPadding = 0;
		barOffsetY = 0;
		ballsRemaining = 0;
		gaugeOffset = 0;
		changeX = 0;
		maxDrift = 110;
		angle = 90;
		posScale = 24;
		rightStart = 0;
		mappingDelay = 0;
		spacing = 6; 
		texSize = 30; 
		frameIndex = 0;
		ballx = 0;
		naVigate = false;
		forceMultiplier = 0;
		refillDelay2 = 3;
		render = 0;
		animDelay2 = 0;
		animationCount = 0;
		key = 0;
		blinkPhase = 0;
		coolDown = false;
		flickerEnabled = false;
		cloudTime = 0L;

		// The static canvas must be set before any cast of canvas below, including the one for the
		// time limit.
		Sprite2.canvas = midlet;
		((MainCanvas)canvas).levelActive = true;
		super.levelType = levelType;
		// Level type 0 gets 90 times unit and the others 60 times unit; the countdown starts full.
		if(levelType == 0)
			timeLimit = 90*((MainCanvas)canvas).unit;
		else
			timeLimit = 60*((MainCanvas)canvas).unit;
		timeRemaining = timeLimit;
		stage = 1;
		horizontalSpeed = (byte)(((MainCanvas)canvas).unit/2);

	}

    public final void loadResources(){
        super.loadCommon();
        
        beakerImages = new Image[6];
        ((MainCanvas)canvas).loadProgress += 10;
        for(int i = 0; i < beakerImages.length; i++){
            beakerImages[i] = Sprite2.loadImage("/future2/fcar" + i + ".png");
        }
        ballImage = Sprite2.loadImage("/future2/crystalOn.png");

        ((MainCanvas)canvas).loadProgress += 10;
        
        if(super.levelType != 0){
            
            
            if(super.levelType == 2){
                
                // There is one overlay per car frame, since paintCar indexes barParts with the
                // same frameIndex as beakerImages.
                barParts = new Image[beakerImages.length];
                for(int i = 0; i < barParts.length; i++){
                    barParts[i] = Sprite2.loadImage("/ocean2/hovercraft"+i+".png");
                }
                ((MainCanvas)canvas).loadProgress += 10;
                topImage = Sprite2.loadImage("/ocean2/drivingMine.png");
                
                backgroundImage2 = Sprite2.loadImage("/ocean2/seadebris0.png");
                
                animSpeed = topImage.getWidth()/1;
                // Integer division turns 110 into 36.
                maxDrift /= 3;
                
                // These pools have zero length, so loops over them do nothing on this level.
                bulletPool = new int[0][5];
                accTable = new int[0][5];
                
                ((MainCanvas)canvas).loadProgress += 10;
                debrisSlots = new int[20][3];
                
                bonusCount = backgroundImage2.getHeight();
                Image.createImage(topImage, 0, 0, animSpeed, topImage.getHeight(), 0);
                
            }
        }

        ((MainCanvas)canvas).loadProgress += 10;
        
        //load ending arrow display
        arrowFrames = new Image[2];
        for(int i = 0; i < arrowFrames.length; i++){
            arrowFrames[i] = Sprite2.loadImage("/future2/endArrow"+i+".png");
        }

        beakerImages[0].getWidth();
        playerSprite = new Sprite(beakerImages[0]);

        ((MainCanvas)canvas).loadProgress += 10;
        
        oceanLifeImage = Sprite2.loadImage("/ocean2/oceanLife.png");
        
        Sprite2 currMap;
        Image background;
        if(super.levelType == 0){
            currMap = Sprite2.loadMap("/commonFiles/driving0.txt", this);
            background = Sprite2.loadImage("/future2/fdrivingwall.png");
        }
        else{
            currMap = Sprite2.loadMap("/commonFiles/oceanDriving0.txt", this);
            background = Sprite2.loadImage("/ocean2/oceanDriving.png");
        }
        //slice the tile strip into square tiles
        frameImages = new Image[background.getWidth()/texSize];
        for(int i = 0; i < frameImages.length; i++){
            frameImages[i] = Image.createImage(background, texSize*i, 0, texSize, texSize, 0);
        }
        
        ((MainCanvas)canvas).loadProgress += 10;
        
        //the first line of the map holds its size
        int levelWidth = Integer.parseInt(currMap.getLine(0));
        currMap.removeLine(0);
        // The grid is square; columns are the first index and map lines the second.
        grid = new int[levelWidth][levelWidth];
        // Any parse error or overlong line ends map loading at that point. The rest of the grid
        // stays 0 and loading carries on.
        try{
            for(int i = 0; i < currMap.length(); i++){
                String[] s = Sprite2.split(currMap.getLine(i), ',', false);//extract individual numbers
                for(int j = 0; j < grid.length; j++){
                    grid[j][i] = Integer.parseInt(s[j]);

                    if(grid[j][i] == 19)
                    {
                        //start position of the car
                        carPixelX = (j*texSize + texSize/2)*posScale;
                        // Positions are kept scaled by posScale. Column 2 gives (2*30 + 15)*24 =
                        // 1800, which is the centre of that tile at 75 px on screen.
                        carPixelY = (i*texSize + texSize/2)*posScale;
                        // saveState runs after the start position is set, so the saved state holds
                        // it.
                        saveState();
                        grid[j][i] = 0;
                    }else if(grid[j][i] == 50)
                    {
                        goalX = j;
                        goalY = i;
                        grid[j][i] = 50;
                    }else if((grid[j][i] == 7 || grid[j][i] == 6) && super.levelType == 2){
                        spawnObstacle(j, i, 0, grid[j][i]);
                        grid[j][i] = 0;
                    }else if(grid[j][i] == 20){
                        exitX = j;
                        exitY = i;
                        grid[j][i] = 20;
                    }
                    else if(super.levelType == 2 && grid[j][i] == 5){
                        for(int num = 0; num < debrisSlots.length; num++){
                            // A debris slot counts as free while its x is 0. If all 20 are taken,
                            // further debris tiles are not recorded. Tile 5 stays in the grid.
                            if(debrisSlots[num][0] == 0){
                                debrisSlots[num][0] = j;
                                debrisSlots[num][1] = i;
                                // Math.abs of a remainder by 30 gives 0 to 29.
                                debrisSlots[num][2] = Math.abs(((MainCanvas)canvas).random.nextInt()%30);
                                break;
                            }
                        }
                    }
                    else if(grid[j][i] < 0)
                        grid[j][i] = 0;

                    //generate random objects
                    if(super.levelType == 0 && grid[j][i] < 3){
                        grid[j][i] = 0;
                        int factor1 = 10;
                        int factor2 = 20;
                        if((((MainCanvas)canvas).random.nextInt()%factor1) == 0){
                            grid[j][i] += 1;
                            
                        }else if(((MainCanvas)canvas).random.nextInt()%factor2 == 0){
                            grid[j][i] += 2;
                        }
                    }
                }
            }
            
        }catch(Exception e){
            
        }
        

        ((MainCanvas)canvas).loadProgress += 10;
        
        if(super.levelType == 0){
            int temp = 0;
            int temp2 = 0;

            hasInstructions = true;
            ((MainCanvas)canvas).loadProgress += 10;
            instructions = new String[4];
            
            instructions[0] = "Use 4 and 6 to turn your car. Press 2 to speed up and 8 to brake/reverse. Navigate through the lunar suface towards the launch pad.";
            instructions[1] = "You will need to take great care because you only have a limited amount of oxygen which will gradually deplete over time. Hitting walls will also lower your oxygen";
            instructions[2] = "You can refill your oxygen tanks by driving onto refueling stations which are marked with the O2 symbol";
            instructions[3] = "You ran out of Oxygen! ++Your moon buggy has been taken back to your previous oxygen station";
            showDialogue(0);

            barrelOffsets = new int[40][4];
            images = new Image[6];
            for(int i = 0; i < images.length; i++){
                images[i] = Sprite2.loadImage("/future2/tred"+i+".png");
            }
            arrowImage2 = Sprite2.loadImage("/future2/oxygenTank.png");
            
            
            barX = ((MainCanvas)canvas).hudBarX;
            barY = hudBarY;
            
            ((MainCanvas)canvas).loadProgress += 10;

            barPadding += 7;
            barOffsetY += 3;
            
            ballsRemaining = 145;
            gaugeOffset = 32;
            // Oxygen starts full at maxEnergy, 750.
            energy = maxEnergy;
        }
        else if(super.levelType == 2){

            atBottom = true;
            cellCoords = new int[3][3];
            // Three slots animSpeed apart, centred on the view: viewWidth 240 and animSpeed 20
            // give x = 90, 110, 130.
            int i = ((MainCanvas)canvas).viewWidth/2 - animSpeed*3/2;
            for(int j = 0; j < cellCoords.length; j++){
                cellCoords[j][0] = i;
                i += animSpeed;
                cellCoords[j][1] = baseRowY;
                
                numSides = 3;
            }
        
            instructions = new String[3];
            instructions[0] = "Use 4 and 6 to turn your car. Press 2 to speed up and 8 to brake/reverse";
            instructions[1] = "There are mines in the water, if you hit three mines you will be automatically locked in!";
            instructions[2] = "Now get to the exit marked on your screen with the arrow";

            showDialogue(0);


        }
        frameCounter = 0;
        tickCounter = 0;

    }
    
    public void initScreen()
    {
        if(mode != 3){
            startActive();
            return;
        }
        
        loadResources();
    }
    
    public final void handleGameKey(int event){
        if(event == Canvas.FIRE)
        {
            if(super.levelType == 0){
                switch(menuIndex)
                {
                case 0:showDialogue(1); break;
                case 1:showDialogue(2); break;
                default: super.activeMenu = null; break;
                }    
            }else if(super.levelType == 2){
                switch(menuIndex)
                {
                case 0:showDialogue(1); break;
                case 1:showDialogue(2); break;
                default: super.activeMenu = null; break;
                }    
                
            }
        }
        super.handleMenuKey(event);
        
    }
    public void processKey(int k2)
    {
        if(mode != 3){
            handleKeyEvent2(k2);
            return;
        }
        handleGameKey(k2);
    }
    public void spawnObstacle(int tileX, int tileY, int type, int kind)
    {
        // Created on first use, with 100 slots of 10 ints.
        if(catcherSlots == null)
            catcherSlots = new int[100][10];
        for(int i = 0; i < catcherSlots.length; i++){
            
            // A slot is free while its x is 0. When none is free the obstacle is not added.
            if(catcherSlots[i][0] == 0)
            {
                // Stored in the same scaled units as the car position.
                catcherSlots[i][0] = tileX*texSize*posScale;//top left coordinates
                catcherSlots[i][1] = tileY*texSize*posScale;
                catcherSlots[i][3] = type;
                if(kind == 7)
                {
                    catcherSlots[i][4] = 0;
                    catcherSlots[i][6] = 1;
                }
                else if(kind == 6){
                    catcherSlots[i][5] = 0;
                    catcherSlots[i][7] = 1;
                }
                return;
            }
        }
    }

    public void paintCar(Graphics graphics)
    {

        // angle%90 / 15 gives 0 to 5 within a quadrant, and this is reversed against the six
        // frames: angle 100 gives frame 5, angle 135 gives frame 2.
        frameIndex = (angle%90)/15;//15=90/amount of sprites in our turn sets
        frameIndex = (beakerImages.length - frameIndex - 1);

// On level type 2 the flicker hides the car every other 200 ms.
if(super.levelType == 2 && flickerEnabled && (System.currentTimeMillis()/200)%2 == 0)
		return;

        if(frameIndex >= 0 && frameIndex < beakerImages.length)
        {
            // Screen position is the scaled position divided by posScale.
            int i = carPixelX/posScale;
            int j = carPixelY/posScale;

            int transform = 0;
            // The quadrant picks the rotation; angles of 360 or more keep TRANS_NONE.
            if(angle < 90)
            {
                transform = Sprite.TRANS_ROT270;
            }
            else if(angle < 180)
            {
                transform = Sprite.TRANS_ROT180;
            }
            else if(angle < 270)
            {
                transform = Sprite.TRANS_ROT90;
            }
            else if(angle < 360)
            {
                transform = Sprite.TRANS_NONE;
            }

            //while blinking the car is drawn only every other 250 ms
            if(blinkPhase == 0 || (System.currentTimeMillis()/250)%2 == 0){
                graphics.drawRegion(beakerImages[frameIndex],
                        0, 0,
                        beakerImages[0].getWidth(),
                        beakerImages[0].getHeight(), 
                        transform, //draw the direction player is facing
                        i,
                        j,
                        Graphics.VCENTER|Graphics.HCENTER);

                // The overlay is cut to the size of beakerImages[0], so barParts are drawn at that
                // size.
                if(super.levelType == 2)
                    graphics.drawRegion(barParts[frameIndex],
                        0, 0,
                        beakerImages[0].getWidth(),
                        beakerImages[0].getHeight(),
                        transform,
                        i,
                        j,
                        Graphics.VCENTER|Graphics.HCENTER);
            }
        }
    }

}
