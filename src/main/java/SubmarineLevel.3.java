import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SubmarineLevel extends Sprite2 {
  public Sprite2[] sprites;
  public Image cauldronL;
  public Image table;
  public Image cauldronLife;
  public Image potionButtress;
  Image sceneImage;
  Image markerImage;
  public Image[] beaker;
  Image iconImage;
  public Image panelImage;
  public Image frameImage;
  public Image potionForeground;
  public Image arrowImage;
  public Image cauldronNumbers;
  public Image diagram;
  public Image cauldronR;
  public Image potionTile;
  Image overlayImage;
  Image effectImage;
  public int counter;
  public int symbolsY;
  public int offsetX;
  public int offsetY;
  public int extraDelay;
  public int printDirX;
  public int symbolColumns;
  public int shakeMax;
  public int sequenceLength;
  public int diagramWidth;
  public int stepCount;
  public int[][] grid;
  public int holdTimer;
  public int frameDelay;
  public int[] beakerY;
  public int[] beakerX;
  public int animationIndexMax;
  public int animationIndex;
  public boolean dirY;
  public int cauldronBackingWidth;
  public int delay;
  public int mode;
  public byte potionButtress2;
  public byte printDirY;
  public byte tileSize;
  public byte active;
  public byte indexX;
  public byte animDelay;
  public byte amplitude;
  public byte cauldronIndex;
  public Sprite2 crystalSprite;
  public byte[] cauldron;
  public byte[] lengths;
  public byte cursor;
  public byte[] code;
  public byte[][] guessHistory;
  public byte[][] touchMapX;
  public byte touchMapY;
  public byte barX;
  public byte checkDelay;
  public byte correctCount;
  public byte wrongCount;
  public static int bestTime;
  public static int bestScore;

  // Cauldron sequence level.
  public SubmarineLevel(GameMidlet game, short level, int unit, int upgrades) {
    super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    this.mode = 1;
    animationIndexMax = 20;
    shakeMax = 1;
    int[] skipSequence = {5, 2, 4, 6, 8};
    sequenceLength = 0;
    this.lengths = new byte[]{2, 6, 10};
    symbolColumns = 12;
    this.dirY = false;
    Sprite2.game = game;
    super.level = level;
    // The level timer is 120 × unit, so unit 20 gives 2400.
    startTime = 120 * ((GameCanvas) Sprite2.game).unit;
    y = startTime;
    enabled = 1;
  }

  public final void startCauldronLevel() {
    super.startLevel();
    ((GameCanvas) Sprite2.game).score += 10;
    messages = new String[3];
    messages[0] = "Watch the sequence of bubbling cauldrons carefully, you will have to repeat them using the 2,4,5, 6 and 8 keys";
    messages[1] = "Now you must repeat the sequence in the same order.";
    messages[2] = "Ooops you just guessed incorrectly! Each time you make a mistake you will loose a coin. Once all three coins have been lost you will be locked in!";
    showMessage(0);
    ((GameCanvas) Sprite2.game).score += 10;

    // Difficulty comes from counter 2. Above 3 the last round loses two symbols ({2,6,8}), below 3
    // the first two rounds gain one ({3,7,10}), and exactly 3 keeps the defaults.
    if (Sprite2.game.getCounter((byte) 2) > 3) {
      lengths[2] -= 2;
    } else if (Sprite2.game.getCounter((byte) 2) < 3) {
      lengths[0]++;
      lengths[1]++;
    }
    ((GameCanvas) Sprite2.game).score += 10;

    cauldronL = loadImage("/medievil2/CauldronL.png");
    cauldronR = loadImage("/medievil2/CauldronR.png");
    cauldronNumbers = loadImage("/medievil2/CauldronNumbers.png");
    table = loadImage("/medievil2/Table.png");
    potionForeground = loadImage("/medievil2/potionForeground.png");
    // Keeps only the top three quarters of the image, so a 42-pixel image becomes 30 pixels.
    potionForeground = Image.createImage(potionForeground, 0, 0, potionForeground.getWidth(),
        potionForeground.getHeight() / 4 * 3, 0);
    ((GameCanvas) Sprite2.game).score += 10;
    potionButtress = loadImage("/medievil2/potionButtress.png");
    potionTile = loadImage("/medievil2/potionTile.png");
    beaker = new Image[2];
    beaker[0] = loadImage("/medievil2/Beaker1.png");
    beaker[1] = loadImage("/medievil2/Beaker2.png");
    diagram = loadImage("/medievil2/Diagram.png");
    cauldronLife = loadImage("/medievil2/Cauldronlife.png");
    ((GameCanvas) Sprite2.game).score += 10;

    // The numbers strip holds five cells, one per cauldron.
    cauldronBackingWidth = cauldronNumbers.getWidth() / 5;
    diagramWidth = diagram.getWidth() / 4;
    beakerX = new int[2];
    beakerY = new int[2];
    ((Displayable) Sprite2.game).getWidth();

    sprites = new Sprite2[5];

    try {
      ((GameCanvas) Sprite2.game).score += 10;
      ((GameCanvas) Sprite2.game).loadPercent = 200;

      Image img = loadImage("/medievil2/symbolSequence.png");
      // symbolSequence is cut into 12 equal columns, so a 360-pixel strip gives 30.
      int cols = img.getWidth() / symbolColumns;

      for (int i = 0; i < sprites.length; i++) {
        sprites[i] = new Sprite2(img, cols, img.getHeight());
        sprites[i].setSpeed(3);
      }
      ((GameCanvas) Sprite2.game).score += 10;

      ((GameCanvas) Sprite2.game).loadPercent = 300;

      img = loadImage("/medievil2/stopgo.png");
      cols = img.getWidth() / 4;
      crystalSprite = new Sprite2(img, cols, img.getHeight());

      layoutSymbols();
      ((GameCanvas) Sprite2.game).loadPercent = 320;
      ((GameCanvas) Sprite2.game).score += 10;

      ((GameCanvas) Sprite2.game).loadPercent = 360;
      // Start with the "Get Ready" countdown.
      active = 2;
      printDirX = ((GameCanvas) Sprite2.game).unit * 3;

      System.gc();
    } catch (Exception e) {
    }
  }

  public void startLevel2() {
    if (mode != 1) {
      startPool();
      return;
    }
    startCauldronLevel();
  }

  /**
   * Fire (8) closes the overlay, and the key still goes on to handleKeyInput3.
   */
  protected final void handleOverlayKey(int keyCode) {
    if (keyCode == 8) { // fire
      overlay = null;
    }
    super.handleKeyInput3(keyCode);
  }

  public void dispatchOverlayKey(int keyCode) {
    if (mode != 1) {
      handlePoolOverlayKey(keyCode);
      return;
    }
    handleOverlayKey(keyCode);
  }

  public void layoutSymbols() {
    crystalSprite.setPosition(0, ((Displayable) Sprite2.game).getHeight() - bottomMargin - crystalSprite.getHeight());

    symbolsY = ((GameCanvas) Sprite2.game).screenHeight / 2 - sprites[0].getHeight() / 2;

    sprites[0].setPosition(((Displayable) Sprite2.game).getWidth() / 2 - sprites[0].width / 2, symbolsY);
    sprites[1].setPosition(((Displayable) Sprite2.game).getWidth() / 2 - sprites[0].width / 2, symbolsY - sprites[0].height / 2);
    sprites[2].setPosition(((Displayable) Sprite2.game).getWidth() / 2 - sprites[0].width / 2 - sprites[0].width, symbolsY);
    sprites[3].setPosition(((Displayable) Sprite2.game).getWidth() / 2 + sprites[0].width / 2, symbolsY);
    sprites[4].setPosition(((Displayable) Sprite2.game).getWidth() / 2 - sprites[0].width / 2, symbolsY + sprites[0].height / 2);

    // Painting treats x and y as the slot centre: 0 is the centre, 1 up (y 120), 2 left, 3 right
    // and 4 down (y 180), matching the key layout.
    sprites[0].x = ((GameCanvas) Sprite2.game).screenWidth / 2;
    sprites[0].y = 150;
    sprites[1].x = ((GameCanvas) Sprite2.game).screenWidth / 2;
    sprites[1].y = 120;
    sprites[2].x = ((GameCanvas) Sprite2.game).screenWidth / 4;
    sprites[2].y = 150;
    sprites[3].x = ((GameCanvas) Sprite2.game).screenWidth / 4 * 3;
    sprites[3].y = 150;
    sprites[4].x = ((GameCanvas) Sprite2.game).screenWidth / 2;
    sprites[4].y = 180;

    beakerX = new int[]{35, 270};
    beakerY = new int[]{170, 200};
  }

  public final void updateCauldron() {
    super.tick2();
    // Diagram shake after a wrong guess: rise, hold, then fall back.
    if (delay != 0) {
      if (holdTimer != 0) {
        holdTimer--;
        delay = -1;
      } else {
        animationIndex += delay;
        if (animationIndex == shakeMax) {
          holdTimer = animationIndexMax;
        } else if (animationIndex == 0) {
          delay = 0;
        }
      }
    }

    // Odd crystal frames last one tick only. A nextFrame call from an even frame lands on an odd
    // one, which is stepped on to the next even frame here.
    if (crystalSprite != null && crystalSprite.frame % 2 != 0) {
      crystalSprite.nextFrame();
    }
    if (phase == 1 && finished) {
      return;
    }

    if (startTime == 0) {
      state = 2;
    }

    if (active == 2) {
      printDirX--;
      if (printDirX == 0) {
        active = 1;
        return;
      }
    } else if (active == 1) {
      // Show the sequence.
      if (cauldron == null) {
        // The remainder of nextInt can be negative, so abs keeps dir at 0 or 1. The symbols below
        // use the same trick to stay in 0..4.
        int dir = Math.abs(((GameCanvas) Sprite2.game).random.nextInt() % 2);
        extraDelay += dir;

        if (cauldronIndex != 2) {
          cauldron = new byte[lengths[cauldronIndex] + dir];
        } else {
          // The third round is shortened by every random extra drawn so far, this round's
          // included, and extraDelay keeps that sum. With lengths {2,6,10} and draws 1, 1, 0 the
          // rounds are 3, 7 and 8 symbols long.
          cauldron = new byte[lengths[cauldronIndex] - extraDelay];
        }

        sequenceLength = cauldron.length;

        for (int i = 0; i < cauldron.length; i++) {
          cauldron[i] = (byte) Math.abs(((GameCanvas) Sprite2.game).random.nextInt() % 5);
        }
      }
      // Each symbol takes unit + unit/4 ticks: lit for ticks 1 to unit-1, idle at unit, then a
      // short dark gap. With unit 20 that is 19 lit ticks and 5 dark ones before indexX moves on.
      printDirX++;
      if (printDirX < ((GameCanvas) Sprite2.game).unit) {
        sprites[cauldron[indexX]].frame++;
        sprites[cauldron[indexX]].frame %= sprites[cauldron[indexX]].frameCount;
        // Frame 0 is the idle look, so the wrap skips it to keep the cauldron lit while it
        // animates.
        if (sprites[cauldron[indexX]].frame == 0) {
          sprites[cauldron[indexX]].frame++;
        }
      } else if (printDirX == ((GameCanvas) Sprite2.game).unit) {
        sprites[cauldron[indexX]].setFrame(0);
      } else if (printDirX == ((GameCanvas) Sprite2.game).unit + ((GameCanvas) Sprite2.game).unit / 4) {
        indexX++;
        printDirX = 0;
      }
      // The player's turn starts after the last symbol. The repeat instructions appear only after
      // the first round.
      if (indexX == cauldron.length) {
        if (cauldronIndex == 0) {
          showMessage(1);
        }
        active = 0;
        crystalSprite.nextFrame();

        indexX = 0;
        printDirX = 0;
      }
    } else {
      // Player repeats the sequence.
      if (printDirX > 0) {
        printDirX--;
        if (printDirX == 0) {
          for (int i = 0; i < sprites.length; i++) {
            sprites[i].setFrame(0);
          }
          indexX++;
          return;
        }

        sprites[cauldron[indexX]].frame++;
        sprites[cauldron[indexX]].frame %= sprites[cauldron[indexX]].frameCount;
        if (sprites[cauldron[indexX]].frame == 0) {
          sprites[cauldron[indexX]].frame++;
        }

        return;
      }
      // Once the round is done the countdown restarts, the sequence is dropped so a new one is
      // drawn, and after the third round (cauldronIndex 3) state becomes 1.
      if (indexX == cauldron.length) {
        indexX = 0;
        crystalSprite.nextFrame();
        printDirX = ((GameCanvas) Sprite2.game).unit * 3;
        active = 2;
        cauldron = null;
        cauldronIndex++;
        if (cauldronIndex == 1) {
          nextRound();
        }
        for (int i = 0; i < sprites.length; i++) {
          sprites[i].setFrame(0);
        }
        if (cauldronIndex == 3) {
          state = 1;
        }

        // Zero hides the "Cauldron n/m" counter in paint during the countdown.
        sequenceLength = 0;
      }
    }
  }

  public void updateActive() {
    if (mode != 1) {
      updatePool();
      return;
    }
    updateCauldron();
  }

  // Keys are game actions: up, left, right, down and fire pick the matching cauldron.
  protected final void handleCauldronKey(int key) {
    if (delay != 0) {
      return;
    }

    // Input is taken only on the player's turn, and only after the flash from the last correct
    // guess has ended (printDirX back to 0).
    if (active == 0 && printDirX <= 0) {
      // Key codes are the MIDP game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8. Each picks
      // the slot laid out in that direction, and fire picks the centre one.
      switch (key) {
        case 1:
          checkGuess(1);
          break;
        case 2:
          checkGuess(2);
          break;
        case 5:
          checkGuess(3);
          break;
        case 6:
          checkGuess(4);
          break;
        case 8:
          checkGuess(0);
          break;
        default:
          break;
      }
    }
  }

  public void handleKey3(int keyCode) {
    if (mode != 1) {
      handlePoolKey(keyCode);
      return;
    }
    handleCauldronKey(keyCode);
  }

  public byte checkGuess(int index) {
    // A wrong guess does not advance indexX, so the player retries the same position while
    // printDirY counts the mistake.
    if (cauldron[indexX] == index) {
      sprites[index].setFrame(1);
      // Locks input for unit ticks while the guessed cauldron flashes. updateCauldron counts this
      // down and then advances indexX.
      printDirX += ((GameCanvas) Sprite2.game).unit;
    } else {
      delay = 1;
      printDirY++;
      if (!dirY) {
        // dirY limits the mistake message to the first mistake of the level.
        showMessage(2);
        dirY = true;
      }
      // Three mistakes end the level with state 2, the same state a timeout sets.
      if (printDirY == 3) {
        state = 2;
      }
    }
    return 1;
  }

  public final void paintBase2(Graphics g) {
    super.drawGame(g);
  }

  public void paintDispatch(Graphics g) {
    if (mode != 1) {
      paintPoolBase(g);
      return;
    }
    paintBase2(g);
  }

  public void paintSymbolSlot(Graphics g, int index) {
    // cauldronNumbers is a strip of five cells. Clipping to one cell and shifting the image left
    // by index cells shows cell number index.
    g.setClip(sprites[index].x - cauldronBackingWidth / 2, sprites[index].y, cauldronBackingWidth, cauldronNumbers.getHeight());

    if (sprites[index].frame == 0) {
      g.setColor(0x000000);
    } else {
      g.setColor(0xa7a6ab);
    }

    // The backing is black while the slot is idle (frame 0) and grey while lit, and it stops 2
    // pixels short of the cell height.
    g.fillRect(sprites[index].x - cauldronBackingWidth / 2, sprites[index].y, cauldronBackingWidth, cauldronNumbers.getHeight() - 2);

    g.drawImage(cauldronNumbers, sprites[index].x - cauldronBackingWidth / 2 - cauldronBackingWidth * index, sprites[index].y,
        Graphics.LEFT | Graphics.TOP);

    g.setClip(0, 0, ((GameCanvas) Sprite2.game).screenWidth, ((GameCanvas) Sprite2.game).screenHeight);

    g.drawImage(cauldronL, sprites[index].x - cauldronBackingWidth / 2, sprites[index].y, Graphics.RIGHT | Graphics.TOP);

    g.drawImage(cauldronR, sprites[index].x + cauldronBackingWidth / 2, sprites[index].y, Graphics.LEFT | Graphics.TOP);

    if (sprites[index].frame != 0) {
      g.setClip(sprites[index].x - sprites[index].width / 2, sprites[index].y - sprites[index].height / 2,
          sprites[index].width, sprites[index].height);

      g.drawImage(sprites[index].image, sprites[index].x - sprites[index].width / 2 - sprites[index].width * (sprites[index].frame / sprites[index].columns),
          sprites[index].y - sprites[index].height / 2, Graphics.LEFT | Graphics.TOP);

      g.setClip(0, 0, ((GameCanvas) Sprite2.game).screenWidth, ((GameCanvas) Sprite2.game).screenHeight);
    }
  }

  public final void paintCauldronScene(Graphics graphics) {
    for (int x = 0; x < ((GameCanvas) Sprite2.game).screenWidth; x += potionTile.getWidth()) {
      for (int y = 0; y < ((GameCanvas) Sprite2.game).screenHeight / 2; y += potionTile.getHeight()) {
        graphics.drawImage(potionTile, x, y, 0);
      }
    }

    for (int x = 0; x < ((GameCanvas) Sprite2.game).screenWidth; x += potionForeground.getWidth()) {
      graphics.drawImage(potionForeground, x, ((GameCanvas) Sprite2.game).screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }
    // The buttresses sit at one and three quarters of the width, with their bottoms 4 pixels into
    // the top of the table.
    graphics.drawImage(potionButtress, ((GameCanvas) Sprite2.game).screenWidth / 4, ((GameCanvas) Sprite2.game).screenHeight - potionForeground.getHeight() - table.getHeight() + 4, Graphics.BOTTOM | Graphics.HCENTER);
    graphics.drawImage(potionButtress, ((GameCanvas) Sprite2.game).screenWidth / 4 * 3, ((GameCanvas) Sprite2.game).screenHeight - potionForeground.getHeight() - table.getHeight() + 4, Graphics.BOTTOM | Graphics.HCENTER);

    graphics.drawImage(table, 0, ((GameCanvas) Sprite2.game).screenHeight - potionForeground.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    // Transform 0x02 is Sprite.TRANS_MIRROR, so a mirrored table is anchored to the right edge.
    graphics.drawRegion(table, 0, 0, table.getWidth(), table.getHeight(), 0x02, ((GameCanvas) Sprite2.game).screenWidth, ((GameCanvas) Sprite2.game).screenHeight - potionForeground.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);

    graphics.setClip(((GameCanvas) Sprite2.game).screenWidth / 2 - diagramWidth / 2, barY, diagramWidth, diagram.getHeight());
    graphics.drawImage(diagram, ((GameCanvas) Sprite2.game).screenWidth / 2 - diagramWidth / 2 - diagramWidth * (animationIndex / 3), barY, Graphics.LEFT | Graphics.TOP);

    graphics.setClip(0, 0, ((GameCanvas) Sprite2.game).screenWidth, ((GameCanvas) Sprite2.game).screenHeight);

    for (int i = 0; i < beaker.length; i++) {
      graphics.drawImage(beaker[i], beakerX[i], beakerY[i], Graphics.BOTTOM | Graphics.HCENTER);
    }

    for (int i = sprites.length - 1; i >= 0; i--) {
      paintSymbolSlot(graphics, i);
    }
    paintSymbolSlot(graphics, sprites.length - 1);

    if (overlay == null) {
      crystalSprite.draw(graphics);

      if (printDirX > 0 && active == 2) {
        // Shows whole units left. With unit 20, printDirX 60..41 shows 3, 40..21 shows 2 and 20..1
        // shows 1.
        int dx = (printDirX - 1) / ((GameCanvas) Sprite2.game).unit + 1;
        // str is measured with one leading space for centring, but the box width uses two. So the
        // box overhangs the text on both sides.
        int str = ((GameCanvas) Sprite2.game).font.stringWidth((Object) (new StringBuffer().append(" Get Ready: ").append(dx).toString()));
        graphics.setColor(0x6b5227);
        graphics.fillRect(((Displayable) Sprite2.game).getWidth() / 2 - str / 2,
            -((GameCanvas) Sprite2.game).font.fontHeight() + ((Displayable) Sprite2.game).getHeight() - bottomMargin - 4,
            ((GameCanvas) Sprite2.game).font.stringWidth((Object) (new StringBuffer().append("  Get Ready: ").append(dx).toString())),
            ((GameCanvas) Sprite2.game).font.fontHeight() + 5);
        graphics.setColor(0x000000);
        graphics.drawRect(((Displayable) Sprite2.game).getWidth() / 2 - str / 2,
            -((GameCanvas) Sprite2.game).font.fontHeight() + ((Displayable) Sprite2.game).getHeight() - bottomMargin - 4,
            ((GameCanvas) Sprite2.game).font.stringWidth((Object) (new StringBuffer().append("  Get Ready: ").append(dx).toString())),
            ((GameCanvas) Sprite2.game).font.fontHeight() + 5);
        graphics.setColor(0xffffff);

        ((GameCanvas) Sprite2.game).font.drawString(new StringBuffer().append("Get Ready: ").append(dx).toString(),
            graphics,
            ((Displayable) Sprite2.game).getWidth() / 2 - ((GameCanvas) Sprite2.game).font.stringWidth((Object) (new StringBuffer().append("Get Ready: ").append(dx).toString())) / 2,
            ((Displayable) Sprite2.game).getHeight() - bottomMargin - 4);

      } else if (sequenceLength != 0 && indexX < sequenceLength) {
        int dx = indexX + 1;
        String tmp = new StringBuffer().append("Cauldron ").append(dx).append("/").append(sequenceLength).toString();
        String tmp1 = new StringBuffer().append(" Cauldron ").append(dx).append("/").append(sequenceLength).toString();
        String tmp2 = new StringBuffer().append("  Cauldron ").append(dx).append("/").append(sequenceLength).toString();
        int str = ((GameCanvas) Sprite2.game).font.stringWidth((Object) (tmp1));
        graphics.setColor(0x6b5227);
        graphics.fillRect(((Displayable) Sprite2.game).getWidth() / 2 - str / 2,
            -((GameCanvas) Sprite2.game).font.fontHeight() + ((Displayable) Sprite2.game).getHeight() - bottomMargin - 4,
            ((GameCanvas) Sprite2.game).font.stringWidth((Object) (tmp2)),
            ((GameCanvas) Sprite2.game).font.fontHeight() + 5);

        graphics.setColor(0x000000);
        graphics.drawRect(((Displayable) Sprite2.game).getWidth() / 2 - str / 2,
            -((GameCanvas) Sprite2.game).font.fontHeight() + ((Displayable) Sprite2.game).getHeight() - bottomMargin - 4,
            ((GameCanvas) Sprite2.game).font.stringWidth((Object) (tmp2)),
            ((GameCanvas) Sprite2.game).font.fontHeight() + 5);
        graphics.setColor(0xffffff);

        ((GameCanvas) Sprite2.game).font.drawString(tmp,
            graphics,
            ((Displayable) Sprite2.game).getWidth() / 2 - ((GameCanvas) Sprite2.game).font.stringWidth((Object) (tmp)) / 2,
            ((Displayable) Sprite2.game).getHeight() - bottomMargin - 4);
      }

      // The lives shown are 3 minus the mistakes made.
      paintFeedback(graphics, 3 - printDirY, cauldronLife);
    }

    super.paint(graphics);
  }

  public void paintMode(Graphics g) {
    if (mode != 1) {
      paintPool(g);
      return;
    }
    paintCauldronScene(g);
  }

  // Codebreaker level.
  public SubmarineLevel(GameMidlet game, short level, int unit, int upgrades, int variant) {
    super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    this.mode = 2;
    this.animationIndex = 5;
    Sprite2.game = game;
    super.level = level;
    startTime = 90 * ((GameCanvas) Sprite2.game).unit;
    y = startTime;
    enabled = 1;
    animDelay = (byte) ((GameCanvas) game).unit;
  }

  public final void initCodebreaker() {
    super.startLevel();
    ((GameCanvas) Sprite2.game).score += 10;
    cauldron = new byte[5];
    beaker = new Image[4];
    code = new byte[5];

    cauldronR = loadImage("/aztec2/aztec2Background.png");
    ((GameCanvas) Sprite2.game).score += 10;

    table = loadImage("/aztec2/codebreakerSmallImage0.png");
    potionForeground = loadImage("/aztec2/codebreakerSmallImage1.png");
    potionButtress = loadImage("/aztec2/codebreakerSmallImage2.png");
    potionTile = loadImage("/aztec2/codebreakerSmallImage3.png");
    ((GameCanvas) Sprite2.game).score += 10;

    diagram = loadImage("/aztec2/fernleft1.png");
    cauldronLife = loadImage("/aztec2/fernleft2.png");
    arrowImage = loadImage("/aztec2/codebreakerArrow.png");
    cauldronL = loadImage("/aztec2/codebreakerBlankTile.png");
    ((GameCanvas) Sprite2.game).score += 10;
    indexX = 0;
    while (indexX < beaker.length) {
      beaker[indexX] = loadImage(new StringBuffer().append("/aztec2/codebreakerBigImage").append(indexX).append(".png")
          .toString());
      indexX++;
    }
    cauldronNumbers = loadImage("/aztec2/pairsRockHead.png");
    ((GameCanvas) Sprite2.game).score += 10;

    ((GameCanvas) Sprite2.game).loadPercent = 260;

    // These pixel values are stored in bytes, so results past 127 wrap. With width 240 and a
    // 30-pixel tile: cauldronIndex 60, potionButtress2 45, amplitude 40.
    tileSize = (byte) beaker[0].getWidth();
    cauldronIndex = (byte) (((Displayable) Sprite2.game).getWidth() / 2 - beaker[0].getWidth() * 2);
    potionButtress2 = (byte) (((Displayable) Sprite2.game).getWidth() / 2 - beaker[0].getWidth() * 2 - beaker[0].getWidth() / 2);
    amplitude = (byte) (((Displayable) Sprite2.game).getWidth() / 6);

    ((GameCanvas) Sprite2.game).score += 10;

    // With width 240 and tileSize 30: 120 - 30/3*5/2 = 95. With height 320: diagramWidth = 160 +
    // 15 - 15 = 160.
    cauldronBackingWidth = ((Displayable) Sprite2.game).getWidth() / 2 - tileSize / 3 * 5 / 2;
    diagramWidth = ((Displayable) Sprite2.game).getHeight() / 2 + tileSize / 2 - 15;

    // Pick a random code; on the easier setting every symbol has to appear in it.
    int tries = 0;
    int ok;
    do {
      // flags is rebuilt for each attempt, so marks from a rejected code do not count.
      byte[] flags = new byte[4];
      indexX = 0;
      while (indexX < code.length) {
        // The code is five symbols from 0..3. Unless counter 2 is above 3, draws repeat until all
        // four symbols appear, so exactly one symbol is doubled.
        code[indexX] = (byte) Math.abs(((GameCanvas) Sprite2.game).random.nextInt() % 4);
        flags[code[indexX]] = 1;
        indexX++;
      }

      if (Sprite2.game.getCounter((byte) 2) > 3) {
        break;
      }
      ok = 1;
      indexX = 0;
      while (indexX < flags.length) {
        if (flags[indexX] == 0) {
          ok = 0;
          break;
        }
        indexX++;
      }
    } while (ok != 1);

    ((GameCanvas) Sprite2.game).score += 10;

    ((GameCanvas) Sprite2.game).loadPercent = 300;

    correctCount = 50;
    wrongCount = 50;

    beakerX = new int[]{15343140, 3189579, 93879, 16046095};

    ((GameCanvas) Sprite2.game).score += 10;

    // Holds up to 100 guesses. touchMapY -1 means none yet, and each scored guess goes into the
    // next row by pre-increment.
    guessHistory = new byte[100][5];
    touchMapX = new byte[100][2];
    touchMapY = -1;

    ((GameCanvas) Sprite2.game).loadPercent = 360;
    messages = new String[3];
    ((GameCanvas) Sprite2.game).score += 10;

    messages[0] = "Use 4 and 6 to select symbol, 5 to place symbol.";
    messages[1] = "Use 2 and 8 to scroll through previous guesses.";
    messages[2] = "Guess the combination to release the crystal.";
    showMessage(0);
  }

  /**
   * Mode 2 runs the codebreaker, mode 1 the cauldron level, and any other mode the pool.
   */
  public void startActive() {
    if (mode != 2) {
      startLevel2();
      return;
    }
    initCodebreaker();
  }

  public final void updateCodebreaker() {
    super.tick2();
    if (phase == 1 && finished) {
      return;
    }

    // animDelay runs down by two per tick, and nothing else in this method runs meanwhile. A
    // negative value, as a byte cast of a large unit gives, is cleared to 0 on the next tick.
    if (animDelay != 0) {
      animDelay -= 2;
      if (animDelay < 0) {
        animDelay = 0;
      }
      if (animDelay == 0 && finished) {
        state = 1;
      }
      return;
    }

    // After a guess checkDelay counts down, and scoring happens on the tick it reaches 0.
    if (checkDelay != 0) {
      if (--checkDelay != 0) {
        return;
      }

      // Score the submitted guess.
      correctCount = 0;
      wrongCount = 0;
      indexX = 0;
      // Matching is position by position, so correctCount + wrongCount is always 5.
      while (indexX < cauldron.length) {
        if (cauldron[indexX] == code[indexX]) {
          correctCount++;
        } else {
          wrongCount++;
        }
        indexX++;
      }

      touchMapY++;
      touchMapX[touchMapY][0] = correctCount;
      touchMapX[touchMapY][1] = wrongCount;
      // The guess array itself is stored, and cauldron is replaced with a fresh array right after,
      // so later input cannot change a recorded guess.
      guessHistory[touchMapY] = cauldron;
      cauldron = new byte[guessHistory[0].length];

      cursor = 0;
      barX = touchMapY;

      // Four correct positions trigger nextRound. Five finish the level: animDelay then runs for
      // unit*2 ticks, stepped 2 per tick, and state 1 is set when it reaches 0 at the top of this
      // method.
      if (correctCount == 4) {
        nextRound();
      }

      if (correctCount == 5) {
        finished = true;
        animDelay = (byte) (((GameCanvas) Sprite2.game).unit * 2);
        return;
      }
      animDelay = (byte) (((GameCanvas) Sprite2.game).unit / 3);
    }
  }

  public void updateDispatch() {
    if (mode != 2) {
      updateActive();
      return;
    }
    updateCodebreaker();
  }
}
