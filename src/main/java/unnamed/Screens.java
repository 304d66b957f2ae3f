/*
 * Draws every screen of a two-player board game on a 128x160 canvas and owns the images, fonts and
 * sprite sheets those screens use. Assets are loaded lazily by numeric group id in loadAssets and
 * dropped in unloadAssets. Each load calls repaintCanvas, which bumps frameCounter, and
 * drawProgressBar turns that count into a bar width against progressMax from setProgressMax.
 * Drawing methods read game state straight from the DotsCanvas (phase, turn, cell coordinates,
 * timers) and layer the board, HUD, sprite overlays and sliding tiled curtains. boardOffsetY comes
 * from updateBoardOffset and is shared by every cell-to-pixel conversion, so it must be set after
 * loadLevel and before play is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Screens {

    /**
     * Source of all game state read while drawing (phase, turn, timers, texts) and the target of
     * repaint requests.
     */
    private DotsCanvas canvas;
    /**
     * Loaded by asset group 1 and used for nearly all titles, menus and labels, so most draw
     * methods need it loaded.
     */
    public BitmapFont menuFont = null;
    public BitmapFont fontMedium = null;
    /**
     * Group 2 loads two entries indexed by player number: drawHud uses 0 for the left score and 1
     * for the right, and the chain counter picks the entry with canvas.turn.
     */
    public BitmapFont[] numberFonts;
    /**
     * Loaded by group 14; used for the character descriptions, result statistics and scrolling
     * help text.
     */
    public BitmapFont smallFont = null;
    /**
     * Set only when asset group 14 is loaded, and drawCharacterSelect spaces its lines by it.
     */
    private int lineHeight;
    /**
     * Loaded by group 17 and drawn only by drawCover.
     */
    private Image coverImage = null;
    public Image logoImage = null;
    public Image selectionImage = null;
    /**
     * unloadAssets group 13 nulls its first DotsCanvas.maxLevel entries before dropping the array,
     * so when set it must hold at least that many entries.
     */
    public Image[] frameImages = null;
    /**
     * Loaded by group 4. Backgrounds, curtains, cursor frames, HUD marks and the top bar all draw
     * from it, and loadLevel hands it to the board.
     */
    public SpriteSheet tileSprites = null;
    public SpriteSheet diamondSprites = null;
    /**
     * Both animation sheets are rebuilt by group 9 from each player's canvas.playerType, so they
     * must be reloaded after the characters change.
     */
    public SpriteSheet leftAnim = null;
    public SpriteSheet rightAnim = null;
    /**
     * Face images, rebuilt by group 8 from canvas.playerType; used by the HUD, versus and result
     * screens.
     */
    public Image leftFace = null;
    public Image rightFace = null;
    public Image splashImage = null;
    /**
     * Counts repaintCanvas calls since the last setProgressMax and sets how much of the loading
     * bar is filled.
     */
    private int frameCounter = 0;
    /**
     * Divisor of the loading bar width, so it must be non-zero before drawProgressBar runs.
     */
    private int progressMax = 0;
    public DotsBoard board;
    /**
     * Set by every fillTiles call; drawBoard repaints the tiled background only once this is true.
     */
    public boolean backgroundDrawn;
    /**
     * Top y of the board in pixels. Each board cell maps to y = boardOffsetY + cell * 19.
     */
    private int boardOffsetY;
    public ResourceLoader resources;
    public String caption = null;
    /**
     * Added to boardOffsetY to get the bottom baseline of the chain counter text.
     */
    private int labelOffset = 12;
    /**
     * Extra pixels between character-select slots. At 0 the 20-pixel slots start at x 1, 21, 41
     * and so on.
     */
    private static int slotGap = 0;
    /**
     * Added to y 80 for the left face on the versus screen, so -20 centres it at y 60.
     */
    public static int shakeOffsetY = -20;
    /**
     * Added to y 80 for the right face on the versus screen, so 20 centres it at y 100.
     */
    public static int wobbleRange = 20;
    /**
     * Added to the y of every statistics row in drawMatchResult; at 0 the header row sits at y 64.
     */
    public static int textOffsetX = 0;
    /**
     * Counts up to 44 and wraps to 0 on each drawStageMap frame while canvas.levelUp is set.
     */
    public static int scrollOffset = 0;
    /**
     * Pixel shift added to every stage entry's y. It climbs 0 to 47 during a level-up scroll and
     * then resets as cursor steps up.
     */
    public int scrollStep = 0;
    /**
     * Stage index drawn in the middle slot (step 4) of the stage map.
     */
    public int cursor = 0;
    /**
     * Extra downward shift of each stage entry's label below its icon.
     */
    private int labelY = 10;
    /**
     * Soft-key labels sit with their bottom at y 160 - slideOffset.
     */
    private int slideOffset = 0;
    private static int topMargin = 5;
    private static int sideMargin = 3;

    /**
     * Stores the canvas and creates this object's own ResourceLoader, which every stream-based
     * asset and loadLevel read through.
     */
    public Screens(DotsCanvas c) {
        canvas = c;
        resources = new ResourceLoader();
    }
    /**
     * Also resets frameCounter so the bar starts empty. For example, with value 10, five later
     * loadAssets calls fill 5 * 126 / 10 = 63 pixels.
     */
    public final void setProgressMax(int value) {
        progressMax = value;
        frameCounter = 0;
    }
    /**
     * Opens "<i>.dts", for example "2.dts" for i 2. The board receives the tile and diamond
     * sheets, so groups 4 and 7 should be loaded first. boardOffsetY is not touched here;
     * updateBoardOffset must follow because it reads the new board's pixelHeight.
     */
    public final void loadLevel(int i) {
    	board = new DotsBoard(resources.openStream(i + ".dts"));
    	board.lineSprites = tileSprites;
    	board.playerSprites = diamondSprites;
    	board.refresh();
    	repaintCanvas();
    }
    /**
     * Most groups load their asset only while the field is null, so repeated calls are cheap.
     * Groups 8 and 9 reload every time because they depend on the current character choice.
     * Unknown ids load nothing, but every call still ends in repaintCanvas and so still advances
     * the loading bar.
     */
    public final void loadAssets(int id) {
        switch (id) {
        case 0:
            if (splashImage == null) {
                splashImage = ResourceLoader.loadImage("splash.png");
            }
            break;
        case 1:
            if (menuFont == null) {
                menuFont = new BitmapFont(resources.openStream("fontMenu.ssf"), new int[][] {
                    {29600382}, {33535232}
                });
            }
            break;
        case 2:
            if (numberFonts == null) {
            	// Both number fonts are created together and only when the array is null, so the
            	// pair is always loaded or missing as one.
            	numberFonts = new BitmapFont[2];
            	numberFonts[0] = new BitmapFont(resources.openStream("ngreen.ssf"), null);
            	numberFonts[1] = new BitmapFont(resources.openStream("npink.ssf"), null);
            }
            break;
        case 4:
            if (tileSprites == null) {
                tileSprites = new SpriteSheet(resources.openStream("tiles.lqa"));
            }
            break;
        case 7:
            if (diamondSprites == null) {
            	diamondSprites = new SpriteSheet(resources.openStream("diamonds.lqa"));
            }
            break;
        case 8:
        	// Character types 0 to 5 each map to a face image. Any other value leaves leftFace as
        	// it was, which may be null.
        	switch(canvas.playerType[0]) {
        		case 0:
        			leftFace = ResourceLoader.loadImage("tboy_cara.png");
        		break;
        		case 1:
        			leftFace = ResourceLoader.loadImage("sara_cara.png");
        		break;
        		case 2:
        			leftFace = ResourceLoader.loadImage("pochi_cara.png");
        		break;
        		case 3:
        			leftFace = ResourceLoader.loadImage("ninja_cara.png");
        		break;
        		case 4:
        			leftFace = ResourceLoader.loadImage("tank_cara.png");
        		break;
        		case 5:
        			leftFace = ResourceLoader.loadImage("mala_cara.png");
        		break;
        	}
        	// Same mapping as the left face, chosen by the second player's type.
        	switch(canvas.playerType[1]) {
    		case 0:
    			rightFace = ResourceLoader.loadImage("tboy_cara.png");
    		break;
    		case 1:
    			rightFace = ResourceLoader.loadImage("sara_cara.png");
    		break;
    		case 2:
    			rightFace = ResourceLoader.loadImage("pochi_cara.png");
    		break;
    		case 3:
    			rightFace = ResourceLoader.loadImage("ninja_cara.png");
    		break;
    		case 4:
    			rightFace = ResourceLoader.loadImage("tank_cara.png");
    		break;
    		case 5:
    			rightFace = ResourceLoader.loadImage("mala_cara.png");
    		break;
    	}
            break;
        case 9:
        	// Each player's animation sheet is built with that player's own canvas.sharedTypes
        	// entry: index 0 for the left, 1 for the right.
        	switch(canvas.playerType[0]) {
        		case 0:
        			leftAnim = new SpriteSheet(resources.openStream("tboy_anim.lqa"), canvas.sharedTypes[0]);
        		break;
        		case 1:
        			leftAnim = new SpriteSheet(resources.openStream("sara_anim.lqa"), canvas.sharedTypes[0]);
        		break;
        		case 2:
        			leftAnim = new SpriteSheet(resources.openStream("pochi_anim.lqa"), canvas.sharedTypes[0]);
        		break;
        		case 3:
        			leftAnim = new SpriteSheet(resources.openStream("ninja_anim.lqa"), canvas.sharedTypes[0]);
        		break;
        		case 4:
        			leftAnim = new SpriteSheet(resources.openStream("tank_anim.lqa"), canvas.sharedTypes[0]);
        		break;
        		case 5:
        			leftAnim = new SpriteSheet(resources.openStream("mala_anim.lqa"), canvas.sharedTypes[0]);
        		break;
        	}
        	switch(canvas.playerType[1]) {
        		case 0:
        			rightAnim = new SpriteSheet(resources.openStream("tboy_anim.lqa"), canvas.sharedTypes[1]);
        		break;
        		case 1:
        			rightAnim = new SpriteSheet(resources.openStream("sara_anim.lqa"), canvas.sharedTypes[1]);
        		break;
        		case 2:
        			rightAnim = new SpriteSheet(resources.openStream("pochi_anim.lqa"), canvas.sharedTypes[1]);
        		break;
        		case 3:
        			rightAnim = new SpriteSheet(resources.openStream("ninja_anim.lqa"), canvas.sharedTypes[1]);
        		break;
        		case 4:
        			rightAnim = new SpriteSheet(resources.openStream("tank_anim.lqa"), canvas.sharedTypes[1]);
        		break;
        		case 5:
        			rightAnim = new SpriteSheet(resources.openStream("mala_anim.lqa"), canvas.sharedTypes[1]);
        		break;
        	}
        	break;
        case 11:
            if (logoImage == null) {
                logoImage = ResourceLoader.loadImage("logo.png");
            }
            break;
        case 12:
            if (selectionImage == null) {
            	selectionImage = ResourceLoader.loadImage("caras_seleccion.png");
            }
            break;
        case 14:
            if (smallFont == null) {
                smallFont = new BitmapFont(resources.openStream("font_small.ssf"), null);
            }
            // Recomputed on every group 14 request, even when the font was already loaded. For
            // example, a font height of 7 gives a line step of 9.
            lineHeight = smallFont.height + 2;
            break;
        case 17:
            if (coverImage == null) {
                coverImage = ResourceLoader.loadImage("portada.png");
            }
            break;
        }
        repaintCanvas();
    }
    
    /**
     * serviceRepaints makes the pending paint run before this returns, so a chain of loadAssets
     * calls shows each loading-bar step in turn.
     */
    private void repaintCanvas() {
        frameCounter++;
        canvas.repaint();
        canvas.serviceRepaints();
    }
    /**
     * Drops references so the memory can be reclaimed. Group 2 expects numberFonts to be non-null,
     * while group 13 checks first. Unknown ids clear nothing but still trigger the collection and
     * repaint.
     */
    public final void unloadAssets(int id) {
        switch (id) {
        case 0:
            splashImage = null;
            break;
        case 1:
            menuFont = null;
            break;
        case 2:
        	numberFonts[0] = null;
        	numberFonts[1] = null;
        	numberFonts = null;
            break;
        case 4:
            tileSprites = null;
            break;
        case 7:
            diamondSprites = null;
            break;
        case 8:
            leftFace = null;
            rightFace = null;
            break;
        case 9:
        	leftAnim = null;
        	rightAnim = null;
        break;
        case 11:
            logoImage = null;
            break;
        case 12:
            selectionImage = null;
            break;
        case 13:
            if (frameImages != null) {
                for (int i = 0; i < DotsCanvas.maxLevel; i++) {
                    frameImages[i] = null;
                }
                frameImages = null;
            }
            break;
        case 14:
            smallFont = null;
            break;
        case 17:
            coverImage = null;
            break;
        }
        // Requests a collection right away so the freed assets can be reclaimed before the next
        // group loads.
        System.gc();
        canvas.repaint();
        canvas.serviceRepaints();
    }
    
    /**
     * 64,80 is the centre of the 128x160 screen, so the cover is centred.
     */
    public final void drawCover(Graphics g) {
        clipScreen(g);
        g.drawImage(coverImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * Opens the clip to the whole screen. Several helpers narrow the clip (curtains, icon slots,
     * stage entries), so callers reset it before drawing freely.
     */
    private static void clipScreen(Graphics g) {
        g.setClip(0, 0, 128, 160);
    }
    
    public final void drawSplash(Graphics g) {
        if (splashImage != null) {
            // The background colour depends on the screen state: state 0 gets its own colour and
            // every other state gets black.
            g.setColor(canvas.screenState == 0 ? 0x700A31 : 0);
            g.fillRect(0, 0, 128, 160);
            g.drawImage(splashImage, 64, 80, Graphics.VCENTER | Graphics.HCENTER);
        }
    }
    
    /**
     * Picks the banner text by phase: phase 12 uses texts[48] and phase 11 the round label. Any
     * other phase draws nothing. Anchor 3 is HCENTER | VCENTER, so the text is centred on the
     * screen.
     */
    private void drawMessage(Graphics g) {
    	String msg = null;
    	if(canvas.phase == 12) {
    		msg = canvas.texts[48];
    	} else if(canvas.phase == 11) {
        	// Round 3 shows the caption field instead of the round label, for which texts[43] is
        	// followed by a space and the round number.
        	if(canvas.roundCount == 3) {
        		msg = caption;
        	} else {
        		msg = canvas.texts[43] + " " + canvas.roundCount;
        	}
        } else {
        	msg = null;
        }
    	long elapsed;
        // The banner shows only from 200 to 1200 ms after lastActionTime. At 150 ms nothing
        // appears, at 700 ms it is drawn, and after 1200 ms it is gone again.
        if (msg != null && (elapsed = System.currentTimeMillis() - canvas.lastActionTime) >= 200L && elapsed <= 1200L) {
            menuFont.drawText(g, msg.toCharArray(), 64, 80, 3);
        }
    }
    
    /**
     * Draws a random band from y 54 to 107 and then both curtains with time equal to duration. The
     * curtain offset of 53 is split as 26 on each side of y 80, so the curtains frame the band.
     */
    private void drawBattleIntro(Graphics g) {
    	drawWaveBand(g, 0, 54, 128, 53, 0, false, 0, 0);
        drawAnimatedBar(g, 0, 0, 128, 160, 80, 53, 1L, 1L);
        SpriteSheet mine, yours;
        // The player whose turn it is uses frame 0 on the left of centre, and the opponent uses
        // frame 1 on the right. The opponent is drawn first, so the current player ends up on top.
        if(canvas.turn == 0) {
        	mine = leftAnim;
        	yours = rightAnim;
        } else {
        	mine = rightAnim;
        	yours = leftAnim;
        }
        // The opponent moves right by fadeLevel + fadeCount while the current player moves left by
        // fadeLevel only, so the pair drifts apart as the counters grow.
        yours.drawAnimated(g, 1, System.currentTimeMillis() - canvas.lastActionTime, 64 + canvas.fadeLevel + canvas.fadeCount, 106, false, 0);
        mine.drawAnimated(g, 0, System.currentTimeMillis() - canvas.lastActionTime, 64 - canvas.fadeLevel, 106, false, 0);
        // While fadeCount is 1, 2 or 3, a full-screen white fill covers the whole scene as a
        // flash.
        if (canvas.fadeCount > 0 && canvas.fadeCount <= 3) {
            clipScreen(g);
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 128, 160);
        }
    }
    
    /**
     * caption must be non-null when this is called, since it is converted to characters directly.
     */
    public final void drawCenteredMessage(Graphics g) {
        menuFont.drawText(g, caption.toCharArray(), 64, 80, Graphics.VCENTER | Graphics.HCENTER);
    }
    
    /**
     * Chooses the layer set by canvas.phase. Phases 3 and 4 draw nothing, 7 draws the battle
     * intro, and 6 draws the board under curtains timed from lastActionTime to deadline. Every
     * other phase draws the full play screen in back-to-front order.
     */
    public final void drawPlayfield(Graphics g) {
        switch (canvas.phase) {
        	case 3:
            case 4:
                return;
        	case 7:
        		drawBattleIntro(g);
        	return;
            case 6:
                drawBoard(g);
                drawAnimatedBar(g, 0, 0, 128, 160, 80, 53, System.currentTimeMillis() - canvas.lastActionTime, canvas.deadline - canvas.lastActionTime);
                return;
            default:
                drawBoard(g);
                drawHud(g, 0);
                
                // Once the current player's gain reaches 100, an animated frame 31 is drawn at the
                // top centre. It is timed on the absolute clock, so it keeps animating across
                // turns.
                if(canvas.gain[canvas.turn] >= 100) {
                	tileSprites.drawAnimated(g, 31, System.currentTimeMillis(), 64, 0, true, 0);
                }
                
                // Diamonds first, then placed items, then the current piece, so the piece always
                // sits on top.
                drawDiamonds(g);
                drawItems(g);
                drawPiece(g, canvas.cellX[canvas.turn], canvas.cellY[canvas.turn], canvas.turn);
                
                // Phase messages
                if(canvas.phase == 2 || canvas.phase == 12  || canvas.phase == 11) {
                    drawMessage(g);
                }
                
                // Draw turn-related bolts
                if(canvas.isUnderAttack()) {
                	// Under attack, the bolts appear only once time is up. While placing, they are
                	// always drawn.
                	if(canvas.isTimeUp()) {
                		drawHealthBars(g);
                	}
                	if(canvas.soundOn) {
                	}
                } else if(canvas.isPlacing()) {
                	drawHealthBars(g);
                }
                // Draw chain info
                if(canvas.chain[canvas.turn] >= 3) {
                	// Both x values are left edges. The number ends flush at x 128, and the label ends 21
                	// pixels before the number starts.
                	menuFont.drawText(g, (canvas.texts[37] + " X").toCharArray(), 128 - menuFont.textWidth((canvas.texts[37] + " X").toCharArray()) - 21 - numberFonts[canvas.turn].textWidth(String.valueOf(canvas.chain[canvas.turn]).toCharArray()),
                			boardOffsetY + labelOffset, Graphics.LEFT | Graphics.BOTTOM);
                	// For example, with a label 40 pixels wide and a number 10 pixels wide, the
                	// label starts at 128 - 40 - 21 - 10 = 57 and the number at 118.
                	numberFonts[canvas.turn].drawText(g, String.valueOf(canvas.chain[canvas.turn]).toCharArray(), 128 - numberFonts[canvas.turn].textWidth(String.valueOf(canvas.chain[canvas.turn]).toCharArray()),
                			boardOffsetY + labelOffset, Graphics.LEFT | Graphics.BOTTOM);
                }
                // Phase 8 closes the curtains over the span from lastActionTime to deadline. Phase
                // 9 passes the negated elapsed time against 500 ms. The offset of -20 pushes each
                // curtain 10 pixels past the centre line.
                if(canvas.phase == 8) {
                	drawAnimatedBar(g, 0, 0, 128, 160, 80, -20, System.currentTimeMillis() - canvas.lastActionTime, canvas.deadline - canvas.lastActionTime);
                } else if(canvas.phase == 9) {
                	drawAnimatedBar(g, 0, 0, 128, 160, 80, -20, canvas.lastActionTime - System.currentTimeMillis(), 500L);
                } 
                // Covers the strip from y 150 down with frame 1, on top of the board. As with any
                // fillTiles call, it also sets backgroundDrawn.
                fillTiles(g, 150, 1);
                
                // The debug overlay is drawn last so nothing else covers it.
                if(canvas.overlayShown) {
                	DebugOverlay.drawOverlay(g, canvas.keys.keyCode, canvas);
                }
                return;
        }
    }
    
    /*
     *  Draws two bolts from the cursor tile: one to the tip
     *  of the opponent's HP bar, one to the tip of the
     *  current player's gauge.
     */
    private void drawHealthBars(Graphics g) {
    	// The -2 and +2 cancel, so a cell maps to offset + cell * 19. For example, cell 3 with
    	// board.offsetX 5 gives x 62.
    	int cursorX, cursorY;
    	int hpBarX, maBarX;
    	int maBarColor;
    	cursorX = -2 + board.offsetX + canvas.cellX[canvas.turn] * 19 + 2;
    	cursorY = -2 + boardOffsetY + canvas.cellY[canvas.turn] * 19 + 2;
    	// The HP bolt aims at the tip of the opponent's bar, matching drawBars. With player 1 at
    	// health 40, 35 - 14 = 21 pixels are lost, so the target is x 106 - 21 = 85. At full
    	// health it is 106.
    	if(canvas.turn == 0) {
    		hpBarX = 106 - (35 - canvas.health[1] * 35 / 100);
    	} else {
    		hpBarX = 22 + (35 - canvas.health[0] * 35 / 100);
    	}
    	drawJaggedLine(g, cursorX, cursorY, hpBarX, 18, 6, 8, 1, 51455);
    	// The gauge bolt targets the current player's own gauge row at y 3. For player 0 with
    	// totalScore 50, x is 36 + 8 = 44. Unlike drawBars, no % 100 is applied here.
    	if(canvas.turn == 1) {
    		maBarX = 91 - canvas.totalScore(1) * 17 / 100;
    		maBarColor = 16711776;
		} else {
			maBarX = 36 + canvas.totalScore(0) * 17 / 100;
			maBarColor = 13106944;
		}
		drawJaggedLine(g, cursorX, cursorY, maBarX, 3, 6, 8, 1, maBarColor);
    }
    /*
     *  Draws the indicators of the active flags
     *  over the cursor tile
     */
    private void drawStatusEffects(Graphics g, int cell, int x, int y) {
    	// Flags 1 to 4 map to frames cell + 1 to cell + 4. Each flag is checked on its own, so
    	// several indicators can stack on the same tile.
    	if(canvas.hasFlag(1)) {
    		tileSprites.drawAnimated(g, cell + 1, System.currentTimeMillis() - canvas.lastActionTime, x, y, false, 0);
    	}
    	if(canvas.hasFlag(2)) {
    		tileSprites.drawAnimated(g, cell + 2, System.currentTimeMillis() - canvas.lastActionTime, x, y, false, 0);
    	}
    	if(canvas.hasFlag(3)) {
    		tileSprites.drawAnimated(g, cell + 3, System.currentTimeMillis() - canvas.lastActionTime, x, y, false, 0);
    	}
    	if(canvas.hasFlag(4)) {
    		tileSprites.drawAnimated(g, cell + 4, System.currentTimeMillis() - canvas.lastActionTime, x, y, false, 0);
    	}
    }
    /*
     *  Draws the blinking pointer according to a direction
     */
    private void drawCursorTile(Graphics g, int owner, int x, int y) {
    	// The base frame is 2 for owner 0 and 6 for owner 1. Move kinds 1 and 3 shift the pointer
    	// 9 pixels up or down and add 3. Kinds 2 and 4 shift it 9 pixels right or left and add 1.
    	// For example, owner 1 with kind 2 draws frame 7 at x + 9. Other kinds keep the base frame
    	// in place.
    	int cell = (owner == 0) ? 2 : 6;
    	if(canvas.moveKind == 1) {
    		y -= 9;
    		cell += 3;
    	} else if(canvas.moveKind == 2) {
    		x += 9;
    		cell += 1;
    	} else if(canvas.moveKind == 3) {
    		y += 9;
    		cell += 3;
    	} else if(canvas.moveKind == 4) {
    		x -= 9;
    		cell += 1;
    	}
    	// The pointer is visible only in the first 100 ms of every 200 ms, which makes it blink at
    	// 5 Hz.
    	if(System.currentTimeMillis() % 200 < 100) {
    		tileSprites.drawAnimated(g, cell, System.currentTimeMillis() - canvas.lastActionTime, x, y, true, 0);
    	}
    }
    /**
     * Scans all 280 mark slots. A slot is empty when either coordinate is -1.
     */
    private void drawItems(Graphics g) {
    	int cell, itemX, itemY;
    	for(int i = 0; i < 280; i++) {
    		if(canvas.markX[i] == -1 || canvas.markY[i] == -1) {
    			continue;
    		}
    		// Frame set by owner bit, offset by orientation
    		cell = ((canvas.markFlags[i] >> 6) & 1) == 0 ? 2 : 6;
    		itemX = -2 + board.offsetX + canvas.markX[i] * 19 + 2;
        	itemY = -2 + boardOffsetY + canvas.markY[i] * 19 + 2;
    		if((canvas.markFlags[i] & 0x3) == 3) {
    			cell += 2;
    			itemY += 9;
    		} else {
    			itemX += 9;
    		}
    		// Each mark animates from its own markTime, so newly placed marks start their
    		// animation from the first frame.
    		tileSprites.drawAnimated(g, cell, System.currentTimeMillis() - canvas.markTime[i], itemX, itemY, false, 0);
    	}
    }
    /**
     * Scans all 200 effect slots, skipping any with a -1 coordinate. The sprite frame is the
     * slot's owner and its clock starts at effectTime.
     */
    private void drawDiamonds(Graphics g) {
    	int x, y;
    	for(int i = 0; i < 200; i++) {
    		if(canvas.effectX[i] == -1 || canvas.effectY[i] == -1) {
    			continue;
    		}
    		x = -2 + board.offsetX + canvas.effectX[i] * 19 + 2;
        	y = -2 + boardOffsetY + canvas.effectY[i] * 19 + 2;
    		diamondSprites.drawAnimated(g, canvas.effectOwner[i], System.currentTimeMillis() - canvas.effectTime[i], x, y, false, 0);
    	}
    	
    }
    
    /**
     * stateCell is 19 for owner 0 and 25 for owner 1. Phase 0 adds the status indicators and phase
     * 1 adds the blinking direction pointer. When canvas.flags is 0, frame stateCell + 5 is drawn
     * before the base frame.
     */
    private void drawPiece(Graphics g, int boardX, int boardY, int owner) {
    	int stateCell;
    	int cursorX, cursorY;
    	cursorX = -2 + board.offsetX + boardX * 19 + 2;
    	cursorY = -2 + boardOffsetY + boardY * 19 + 2;
    	// Select the tile's frame
    	stateCell = owner == 0 ? 19 : 25;
    	if(canvas.phase == 0) {
    		drawStatusEffects(g, stateCell, cursorX, cursorY);
    	} else if(canvas.phase == 1) {
    		drawCursorTile(g, canvas.turn, cursorX, cursorY);
    	}
    	if(canvas.flags == 0) {
    		tileSprites.drawAnimated(g, stateCell + 5, System.currentTimeMillis(), cursorX, cursorY, true, 0);
    	}
    	tileSprites.drawAnimated(g, stateCell , System.currentTimeMillis(), cursorX, cursorY, true, 0);
    }
    
    /**
     * The tiled background is repainted only after some fillTiles call has run. The board is then
     * painted at boardOffsetY, and the top bar is drawn last at y 0 over both.
     */
    private void drawBoard(Graphics g) {
        if (backgroundDrawn) {
            fillTiles(g, 0, 2);
        }
        board.paint(g, 0, boardOffsetY);
        drawTopBar(g, 0);
    }

    /**
     * Centres the board in the space below the bar, whose height is taken from tile region 5. For
     * example, a bar 20 pixels high and a board 114 pixels high give 20 + (160 - 20 - 114) / 2 =
     * 33. tileSprites and board must both be loaded first.
     */
    public final void updateBoardOffset() {
        int barHeight = tileSprites.getRegionHeight(5);
        boardOffsetY = barHeight + (160 - barHeight - board.pixelHeight) / 2;
    }

    /**
     * Tiles a 19-pixel grid from topY to the bottom edge. x runs 0, 19 and so on up to 114, so 7
     * columns, the last one cut at the screen edge. It always sets backgroundDrawn, whatever topY
     * is.
     */
    private void fillTiles(Graphics g, int topY, int frame) {
        for (int y = topY; y < 160; y += 19) {
            for (int x = 0; x < 128; x += 19) {
                tileSprites.drawRegionClipped(g, frame, x, y, 0);
            }
        }
        backgroundDrawn = true;
    }

    /**
     * Same 19-pixel tiling inside a rectangle. A zero width or height draws nothing.
     */
    private void fillTileRect(Graphics g, int originX, int originY, int width, int height, int frame) {
        for (int y = originY; y < originY + height; y += 19) {
            for (int x = originX; x < originX + width; x += 19) {
                tileSprites.drawRegionClipped(g, frame, x, y, 0);
            }
        }
    }
    
    /**
     * The faces are anchored to the top-left and top-right corners, so their size decides how far
     * they reach inward.
     */
    private void drawFaces(Graphics g, int height) {
    	if (canvas.phase == 5 && canvas.chain[canvas.turn] < 3 && System.currentTimeMillis() - canvas.lastActionTime < 100L) {
            clipScreen(g);
            g.setColor(0xFFFFFF);
            g.fillRect(0, height, 128, 0);
        }
    	// Draw the character faces
        clipScreen(g);
        g.drawImage(rightFace, 128, 0, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(leftFace, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * During phase 5 only the faces are drawn; scores and win marks are skipped. Scores use anchor
     * 6 (VCENTER | LEFT) at x 21 and anchor 10 (VCENTER | RIGHT) at x 107.
     */
    private void drawHud(Graphics g, int height) {
        fillTileRect(g, 0, 0, 128, 0, 1);
        drawFaces(g, height);
        if (canvas.phase == 5) {
            return;
        }
        numberFonts[0].drawText(g, String.valueOf(canvas.score[0]).toCharArray(), 21, 8, 6);
        numberFonts[1].drawText(g, String.valueOf(canvas.score[1]).toCharArray(), 107, 8, 10);
        // Two win marks per player: frame 12 for an unearned win, 13 for the left player's and 14
        // for the right player's. They light from the outside in. For example, wins[1] of 1 shows
        // frame 14 at x 84 and frame 12 at x 75.
        tileSprites.drawAnimated(g, canvas.wins[0] <= 0 ? 12 : 13, System.currentTimeMillis(), 36, 6, false, 0);
        tileSprites.drawAnimated(g, canvas.wins[0] <= 1 ? 12 : 13, System.currentTimeMillis(), 45, 6, false, 0);
        tileSprites.drawAnimated(g, canvas.wins[1] <= 0 ? 12 : 14, System.currentTimeMillis(), 84, 6, false, 0);
        tileSprites.drawAnimated(g, canvas.wins[1] <= 1 ? 12 : 14, System.currentTimeMillis(), 75, 6, false, 0);
    }

    /**
     * Black rectangles cover the lost part of each 35-pixel HP bar and 17-pixel gauge. Player 0 at
     * health 60 loses 35 - 21 = 14 pixels, covered from x 22 rightward. The gauge uses totalScore
     * % 100, so a score of 130 counts as 30, covering 17 - 5 = 12 pixels from x 41 to 53. Player
     * 1's covers end at x 106 and start at x 74.
     */
    private void drawBars(Graphics g, int height) {
    	int barX, barY, bar1, bar2;
        bar1 = 35 - canvas.health[0] * 35 / 100;
        bar2 = 17 - canvas.totalScore(0) % 100 * 17 / 100;
        barY = 17 + height;
        clipScreen(g);
        g.setColor(0);
        g.fillRect(22, barY, bar1, 3);
        barX = 53 - bar2;
        barY = height + 2;
        g.fillRect(barX, barY, bar2, 3);
        bar1 = 35 - canvas.health[1] * 35 / 100;
        bar2 = 17 - canvas.totalScore(1) % 100 * 17 / 100;
        barX = 106 - bar1;
        barY = 17 + height;
        clipScreen(g);
        g.setColor(0);
        g.fillRect(barX, barY, bar1, 3);
        g.fillRect(74, height + 2, bar2, 3);
    }
    
    private void drawTopBar(Graphics g, int height) {
        tileSprites.drawFrame(g, 21, 64, height, 0);
        drawBars(g, height);
    }

    /**
     * Types 0 and 2 are drawn left-aligned at x. Types 1, 3, 4 and 5 ignore x and end 2 pixels
     * from the right edge, so a label 30 pixels wide starts at x 96. Any other type draws nothing.
     */
    private void drawSoftKeyLabel(Graphics g, int x, int y, int labelType) {
        if (labelType == 0) {
            menuFont.drawText(g, canvas.texts[32].toCharArray(), x, y, Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        if (labelType == 1) {
            menuFont.drawText(g, canvas.texts[31].toCharArray(), 128 - menuFont.textWidth(canvas.texts[31].toCharArray()) - 2, y, Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        if (labelType == 2) {
            menuFont.drawText(g, canvas.texts[30].toCharArray(), x, y, Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        if (labelType == 3) {
            menuFont.drawText(g, canvas.texts[29].toCharArray(), 128 - menuFont.textWidth(canvas.texts[29].toCharArray()) - 2, y, Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        if (labelType == 4) {
            menuFont.drawText(g, canvas.texts[34].toCharArray(), 128 - menuFont.textWidth(canvas.texts[34].toCharArray()) - 2, y, Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        if (labelType == 5) {
            menuFont.drawText(g, canvas.texts[92].toCharArray(), 128 - menuFont.textWidth(canvas.texts[92].toCharArray()) - 2, y, Graphics.LEFT | Graphics.BOTTOM);
        }
    }
    /*
     *  Fills a tiled curtain; the top curtain gets its
     *  edge at the bottom, the bottom one at the top
     */
    private void drawPatternRect(Graphics g, int x, int y, int width, int height, boolean direction) {
        // The clip is set to the rectangle before each tile, so tiles that overhang the rectangle
        // are cut off. Only tile region 2 is used for the fill.
        for (int ty = y; ty < y + height; ty += 19) {
            for (int tx = x; tx < x + width; tx += 19) {
                g.setClip(x, y, width, height);
                tileSprites.drawRegion(g, 2, tx, ty, 0);
            }
        }
        // When direction is true, an edge row of region 5 runs along the bottom. Otherwise regions
        // 3 and then 0 run along the top, with region 0 drawn over region 3.
        if (direction) {
            int edgeWidth = tileSprites.getRegionWidth(5);
            int edgeHeight = tileSprites.getRegionHeight(5);
            for (int tx = x; tx < x + width; tx += edgeWidth) {
                g.setClip(x, y, width, height);
                tileSprites.drawRegion(g, 5, tx, y + height - edgeHeight, 0);
            }
            return;
        }
        int edgeWidth = tileSprites.getRegionWidth(3);
        for (int tx = x; tx < x + width; tx += edgeWidth) {
            g.setClip(x, y, width, height);
            tileSprites.drawRegion(g, 3, tx, y, 0);
        }
        int lineWidth = tileSprites.getRegionWidth(0);
        for (int tx = x; tx < x + width; tx += lineWidth) {
            g.setClip(x, y, width, height);
            tileSprites.drawRegion(g, 0, tx, y, 0);
        }
    }
    /**
     * Splits the bolt into segments + 1 pieces using steps of 1/1024. With 6 segments each step is
     * 1024 / 7 = 146, so point 3 sits at 438/1024 of the way, then moves up to jitter pixels each
     * way.
     */
    private void drawJaggedLine(Graphics g, int originX, int originY, int targetX, int targetY, int segments, int jitter, int repeats, int color) {
        clipScreen(g);
        int dx = targetX - originX;
        int dy = targetY - originY;
        int previousX, previousY, progress, px, py;
        for (int pass = 0; pass < repeats; pass++) {
            previousX = originX;
            previousY = originY;
            for (int index = 1; index < segments + 1; index++) {
                progress = (1024 / (segments + 1)) * index;
                px = originX + ((progress * dx) >> 10) + canvas.randomBetween(-jitter, jitter);
                py = originY + ((progress * dy) >> 10) + canvas.randomBetween(-jitter, jitter);
                // Each piece is four pixels wide: white at x and x + 1, and the given colour at x
                // - 1 and x + 2.
                g.setColor(0xFFFFFF);
                g.drawLine(previousX, previousY, px, py);
                g.drawLine(previousX + 1, previousY, px + 1, py);
                g.setColor(color);
                g.drawLine(previousX - 1, previousY, px - 1, py);
                g.drawLine(previousX + 2, previousY, px + 2, py);
                previousX = px;
                previousY = py;
            }
            // The last piece goes to the exact target with no jitter, so every pass ends on the
            // target. Extra passes layer further randomly bent bolts.
            g.setColor(0xFFFFFF);
            g.drawLine(previousX, previousY, targetX, targetY);
            g.drawLine(previousX + 1, previousY, targetX + 1, targetY);
            g.setColor(color);
            g.drawLine(previousX - 1, previousY, targetX - 1, targetY);
            g.drawLine(previousX + 2, previousY, targetX + 2, targetY);
        }
    }

    /**
     * Curtains that slide over the whole given height: the top curtain starts from originY, the
     * bottom one from the bottom edge, and there is no hold time.
     */
    private void drawAnimatedBar(Graphics g, int originX, int originY, int width, int height, int centerY, int offset, long time, long duration) {
        drawSlidingBar(g, originX, originY, width, height, centerY, offset, originY, originY + height, 0, time, duration);
    }

    /**
     * Past duration - totalDuration / 2, time is mirrored around duration. With no hold, duration
     * 1000 and time 1200, it becomes 800, so the curtains reverse. offset >> 1 rounds down, so an
     * offset of 53 leaves 26 on each side of centreY.
     */
    private void drawSlidingBar(Graphics g, int originX, int originY, int width, int height, int centerY, int offset, int fromY, int toY, long totalDuration, long time, long duration) {
        if (time > duration - (totalDuration / 2)) {
            time = duration - (time - duration);
        }
        drawPatternRect(g, originX, originY, width, DotsCanvas.interpolate(fromY, centerY - (offset >> 1), time, duration - (totalDuration / 2)) - originY, true);
        drawPatternRect(g, originX, DotsCanvas.interpolate(toY, centerY + (offset >> 1), time, duration - (totalDuration / 2)), width, originY + height - centerY, false);
    }
    
    /**
     * Centres the menu block between y 32 and 160 minus four heights of frame 20. The row pitch is
     * height * 2 + gap + 4. For example, height 8, gap 1, frame height 10 and 4 items give
     * contentHeight 16 * 3 + 3 = 51 and a top of 32 + (120 - 32 - 51) / 2 = 50, so row 2 sits at
     * 50 + 42 = 92. Rows drawn come from itemCount, the centring from menuItems.length.
     */
    public final void drawMenu(Graphics g) {
    	drawHeader(g);
        clipScreen(g);
        menuFont.setPalette(0);
        short entryIndex = 0;
        short listTop = 32;
        short listHeight = (short)(160 - 4 * tileSprites.getFrameHeight(20));
        short listBottom = listHeight;
        short listGap = (short)menuFont.gap;
        short itemHeight = (short)(menuFont.height * 2);
        short contentHeight = (short)(itemHeight * (canvas.menuItems.length - 1) + listGap * (canvas.menuItems.length - 1));
        short selectionTop = (short)(listTop + ((listHeight - listTop - contentHeight) / 2));
        long now = System.currentTimeMillis();
        for (short i = 0; i < canvas.itemCount; i++) {
            if (canvas.selected == i) {
                menuFont.setPalette(2);
                // Highlight band behind the selected entry
                if(System.currentTimeMillis() >= canvas.deadline + 125L) {
                	for(short j = 0; j < 144; j += 17) {
                        tileSprites.drawAnimated(g, 17, now - canvas.keyPressTime, j, (selectionTop - 1) + i * (menuFont.height * 2 + menuFont.gap - -4) + (menuFont.height + menuFont.gap) / 2, false, 0);
                	}
                }
                // Draw menu text
                menuFont.drawText(g, canvas.menuItems[i].toCharArray(), 0, selectionTop + i * (menuFont.height * 2 + menuFont.gap - -4), 128, 160, 17);
                menuFont.setPalette(0);
            } else {
                menuFont.drawText(g, canvas.menuItems[i].toCharArray(), 0, selectionTop + i * (menuFont.height * 2 + menuFont.gap - -4), 128, 160, 17);
            }
        }

    }
    
    /**
     * Rows here have no highlight band; the selected row only switches the font to palette 2 and
     * back.
     */
    public final void drawPauseMenu(Graphics g) {
    	drawHeader(g);
        menuFont.setPalette(0);
        short entryIndex = 0;
        short menuTop = 85;
        short menuHeight = (short) (160 - 4 * tileSprites.getFrameHeight(20));
        short menuGap = (short) menuFont.gap;
        short rowHeight = (short) (menuFont.height * 2);
        short menuContentHeight = (short) (rowHeight * (canvas.menuItems.length - 1) + menuGap * (canvas.menuItems.length - 1));
        // Same centering as drawMenu but starting at y 85, with a pitch of height * 2 + gap
        // and no extra 4.
        short menuBase = (short) (menuTop + ((menuHeight - menuTop - menuContentHeight) / 2));
        for (int i = entryIndex; i < canvas.itemCount; i++) {
            if (canvas.selected == i) {
                menuFont.setPalette(2);
                menuFont.drawText(g, canvas.menuItems[i].toCharArray(), 0, menuBase + i * (menuFont.height * 2 + menuFont.gap), 128, 160, 17);
                menuFont.setPalette(0);
            } else {
                menuFont.drawText(g, canvas.menuItems[i].toCharArray(), 0, menuBase + i * (menuFont.height * 2 + menuFont.gap), 128, 160, 17);
            }
        }
    }

    /**
     * Fills the screen with a flat colour and resets the menu font to palette 0, so text drawn
     * next uses the default palette.
     */
    public final void clearScreen(Graphics g) {
        clipScreen(g);
        g.setColor(4074002);
        g.fillRect(0, 0, 128, 160);
        clipScreen(g);
        menuFont.setPalette(0);
    }

    /**
     * Lines down from y 32: the character name, then four smallFont lines starting two lineHeight
     * steps lower, each picked by canvas.selected from its own run of texts. The title's top sits
     * at 10 - menuFont.height.
     */
    public final void drawCharacterSelect(Graphics g) {
    	int selected = 0;
    	clipScreen(g);
        fillTiles(g, 0, 1);
        clipScreen(g);
        menuFont.drawText(g, canvas.texts[27 + canvas.turn].toCharArray(), 64, 10 - menuFont.height, 17);
        menuFont.drawText(g, canvas.texts[20 + canvas.selected].toCharArray(), 64, 32, 17);
        int y = 32 + lineHeight * 2;
        smallFont.drawText(g, canvas.texts[79].toCharArray(), 64, y, 17);
        y = y + lineHeight;
        smallFont.drawText(g, canvas.texts[49 + canvas.selected].toCharArray(), 64, y, 17);
        y = y + lineHeight;
        smallFont.drawText(g, (canvas.texts[80] + canvas.texts[55 + canvas.selected]).toCharArray(), 64, y, 17);
        y = y + lineHeight;
        smallFont.drawText(g, (canvas.texts[81] + canvas.texts[61 + canvas.selected]).toCharArray(), 64, y, 17);
        clipScreen(g);
        menuFont.setPalette(0);
        for (int i = 0; i < DotsCanvas.maxLevel; i++) {
        	// selectionImage is a grid of 20x20 icons. The clip opens a 20x20 window at the slot
        	// and the image is shifted so the wanted cell falls inside it.
        	g.setClip(1 +  i * (20 + slotGap), 122, 20, 20);
            // Using the clip described above, unlocked slots 0 to 2 show row 0 of the icon grid at
            // column i, and higher slots show row 1 at column i % 3. Locked slots show row 4,
            // column 1, the same icon drawStageEntry uses for locked stages.
            if (i < canvas.unlockedLevels) {
                if (i < 3) {
                    g.drawImage(selectionImage, 1 +  i * (20 + slotGap) - i * 20, 122, Graphics.TOP | Graphics.LEFT);
                } else {
                	g.drawImage(selectionImage, 1 +  i * (20 + slotGap) - (i % 3) * 20, 102, Graphics.TOP | Graphics.LEFT);
                }
            } else {
            	g.drawImage(selectionImage, 1 +  i * (20 + slotGap) - 20, 42, Graphics.TOP | Graphics.LEFT);
            }
            if (i == canvas.selected) {
                selected = i;
            }
        }
        clipScreen(g);
        if(canvas.turn == 0) {
        	g.setColor(13368576);
        } else {
        	g.setColor(16711778);
        }
        // Two nested outlines in the current player's colour around the chosen slot. With slotGap
        // 0 and slot 2, the slot starts at x 41 and the boxes at 40,121 (21x21) and 39,120
        // (23x23).
        g.drawRect(1 + selected * (20 + slotGap) - 1, 121, 21, 21);
        g.drawRect(1 + selected * (20 + slotGap) - 2, 120, 23, 23);
    }
    
    /**
     * Black screen with a random band from y 40 to 120. While fadeAlpha is between 1 and 63 the
     * whole screen flashes white. Otherwise two bolts run from the top-right to the bottom-left
     * corner, and the faces and names sit at the left and right edges around y 80.
     */
    public final void drawVsScreen(Graphics g) {
    	g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        drawWaveBand(g, 0, 40, 128, 80, 0, false, 0, 0);
        
        long time = System.currentTimeMillis();
        // White flash while fading in
        if(canvas.fadeAlpha > 0 && canvas.fadeAlpha < 64) {
        	g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 128, 160);
        } else {
            // Draw jagged bars between the faces
            g.setColor(0xFFFFFF);
            // The two bolts are 4 pixels apart, each drawn in two passes in its player's colour.
            drawJaggedLine(g, 126, 0, -2, 160, 6, 8, 2, 13106944);
            drawJaggedLine(g, 130, 0, 2, 160, 6, 8, 2, 16711776);
            // Draw both faces and names
            menuFont.setPalette(2);
            clipScreen(g);
            g.drawImage(rightFace, 126, 80 + wobbleRange, Graphics.RIGHT | Graphics.VCENTER);
            menuFont.drawText(g, canvas.texts[20 + canvas.playerType[1]].toCharArray(), 126, 80, Graphics.RIGHT | Graphics.VCENTER);
            clipScreen(g);
            g.drawImage(leftFace, 2, 80 + shakeOffsetY, Graphics.LEFT | Graphics.VCENTER);
            menuFont.drawText(g, canvas.texts[20 + canvas.playerType[0]].toCharArray(), 2, 80, Graphics.LEFT | Graphics.VCENTER);
            menuFont.setPalette(0);
        }
        // "VS" and the curtains are drawn in every case; the offset of 108 is split as 54 on each
        // side of y 80.
        menuFont.drawText(g, "VS".toCharArray(), 64, 80, Graphics.VCENTER | Graphics.HCENTER);
        // Draw the top and bottom curtains
        drawAnimatedBar(g, 0, 0, 128, 160, 80, 108, 1L, 1L);
        // Draw level information if in campaign
        if(canvas.campaign) {
        	// level is zero-based, so level 0 shows as 1.
        	menuFont.drawText(g, (canvas.texts[43] + " " + (canvas.level + 1)).toCharArray(), 64, 1, 17);
        }
    }
    
    /**
     * All four branches share one layout and differ in face, title text and column header. The
     * title goes in a 128x20 box at y 26 and the face is centred at x 64 with its top at y 40.
     * Statistics rows sit at 64 + textOffsetX + (height + gap) times 2, 4 and 6: with height 7 and
     * gap 1 that is 80, 96 and 112. Labels are left-aligned at x 2, player 0 values centred at 64
     * and player 1 values at 102.
     */
    public final void drawMatchResult(Graphics g, boolean twoPlayers, boolean playerOneWon) {
    	g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        if(twoPlayers) {
        	if(playerOneWon) {
        		g.drawImage(leftFace, 64, 40, Graphics.HCENTER | Graphics.TOP);
        		menuFont.drawText(g, canvas.texts[38].toCharArray(), 0, 26, 128, 20, 17, 0, 2);
        		smallFont.drawText(g, canvas.texts[86].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 20);
            	smallFont.drawText(g, canvas.texts[87].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 20);
            	smallFont.drawText(g, canvas.texts[88].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 20);
            	smallFont.drawText(g, String.valueOf(canvas.bestChain[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 17);
            	smallFont.drawText(g, String.valueOf(canvas.score[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 17);
            	smallFont.drawText(g, String.valueOf(canvas.wins[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 17);
            	smallFont.drawText(g, String.valueOf(canvas.bestChain[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 17);
            	smallFont.drawText(g, String.valueOf(canvas.score[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 17);
            	smallFont.drawText(g, String.valueOf(canvas.wins[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 17);
            	smallFont.drawText(g, canvas.texts[89].toCharArray(), 64, 64 + textOffsetX, 17);
            	smallFont.drawText(g, canvas.texts[90].toCharArray(), 102, 64 + textOffsetX, 17);
        	} else {
        		g.drawImage(rightFace, 64, 40, Graphics.HCENTER | Graphics.TOP);
        		menuFont.drawText(g, canvas.texts[39].toCharArray(), 0, 26, 128, 20, 17, 0, 2);
        		smallFont.drawText(g, canvas.texts[86].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 20);
            	smallFont.drawText(g, canvas.texts[87].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 20);
            	smallFont.drawText(g, canvas.texts[88].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 20);
            	smallFont.drawText(g, String.valueOf(canvas.bestChain[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 17);
            	smallFont.drawText(g, String.valueOf(canvas.score[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 17);
            	smallFont.drawText(g, String.valueOf(canvas.wins[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 17);
            	smallFont.drawText(g, String.valueOf(canvas.bestChain[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 17);
            	smallFont.drawText(g, String.valueOf(canvas.score[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 17);
            	smallFont.drawText(g, String.valueOf(canvas.wins[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 17);
            	smallFont.drawText(g, canvas.texts[89].toCharArray(), 64, 64 + textOffsetX, 17);
            	smallFont.drawText(g, canvas.texts[90].toCharArray(), 102, 64 + textOffsetX, 17);
        	}
        } else {
        	if(playerOneWon) {
        		g.drawImage(leftFace, 64, 40, Graphics.HCENTER | Graphics.TOP);
        		menuFont.drawText(g, canvas.texts[38].toCharArray(), 0, 26, 128, 20, 17, 0, 2);
        		smallFont.drawText(g, canvas.texts[86].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 20);
            	smallFont.drawText(g, canvas.texts[87].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 20);
            	smallFont.drawText(g, canvas.texts[88].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 20);
            	smallFont.drawText(g, String.valueOf(canvas.bestChain[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 17);
            	smallFont.drawText(g, String.valueOf(canvas.score[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 17);
            	smallFont.drawText(g, String.valueOf(canvas.wins[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 17);
            	smallFont.drawText(g, String.valueOf(canvas.bestChain[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 17);
            	smallFont.drawText(g, String.valueOf(canvas.score[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 17);
            	smallFont.drawText(g, String.valueOf(canvas.wins[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 17);
            	smallFont.drawText(g, canvas.texts[89].toCharArray(), 64, 64 + textOffsetX, 17);
            	smallFont.drawText(g, canvas.texts[91].toCharArray(), 102, 64 + textOffsetX, 17);
        	} else {
        		g.drawImage(leftFace, 64, 40, Graphics.HCENTER | Graphics.TOP);
        		menuFont.drawText(g, canvas.texts[41].toCharArray(), 0, 26, 128, 20, 17, 0, 2);
        		smallFont.drawText(g, canvas.texts[86].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 20);
            	smallFont.drawText(g, canvas.texts[87].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 20);
            	smallFont.drawText(g, canvas.texts[88].toCharArray(), 2, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 20);
            	smallFont.drawText(g, String.valueOf(canvas.bestChain[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 17);
            	smallFont.drawText(g, String.valueOf(canvas.score[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 17);
            	smallFont.drawText(g, String.valueOf(canvas.wins[0]).toCharArray(), 64, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 17);
            	smallFont.drawText(g, String.valueOf(canvas.bestChain[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 2, 17);
            	smallFont.drawText(g, String.valueOf(canvas.score[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 4, 17);
            	smallFont.drawText(g, String.valueOf(canvas.wins[1]).toCharArray(), 102, 64 + textOffsetX + (smallFont.height + smallFont.gap) * 6, 17);
            	smallFont.drawText(g, canvas.texts[89].toCharArray(), 64, 64 + textOffsetX, 17);
            	smallFont.drawText(g, canvas.texts[91].toCharArray(), 102, 64 + textOffsetX, 17);
        	}
        }
        // The offset of 120 leaves 60 pixels on each side of y 80 between the curtains.
        drawAnimatedBar(g, 0, 0, 128, 160, 80, 120, 1L, 1L);
    }
    /**
     * texts[96] is laid out in a 128x32 box at y 32. When canvas.unlockedNew is set, texts[93]
     * shows from 200 to 4800 ms after lastActionTime, nothing from 4800 to 6000 ms, and then
     * texts[94] (level below 3) or texts[95] until 10800 ms.
     */
    public final void drawCampaignComplete(Graphics g) {
    	g.setColor(3881284);
        g.fillRect(0, 0, 128, 160);
        drawAnimatedBar(g, 0, 0, 128, 160, 80, 120, 1L, 1L);
        menuFont.drawText(g, canvas.texts[96].toCharArray(), 0, 32, 128, 32, Graphics.TOP | Graphics.HCENTER, 0, 3);
        long elapsed = System.currentTimeMillis() - canvas.lastActionTime;
        if(canvas.unlockedNew && elapsed >= 200L && elapsed <= 4800L) {
        	String msg = canvas.texts[93];
        	menuFont.setPalette(2);
        	menuFont.drawText(g, msg.toCharArray(), 0, 120, 128, 120, 17, 0, 2);
        	menuFont.setPalette(0);
        } else if (canvas.unlockedNew && elapsed >= 6000L && elapsed <= 10800L) {
        	String msg;
        	if(canvas.level < 3) {
        		msg = canvas.texts[94];
        	} else {
        		msg = canvas.texts[95];
        	}
        	menuFont.setPalette(2);
        	menuFont.drawText(g, msg.toCharArray(), 0, 120, 128, 120, 17, 0, 2);
        	menuFont.setPalette(0);
        }
    }
    
    /**
     * Fills below y 10 and draws two columns of frame-1 tiles at x 45 and 64 every 19 pixels,
     * behind the stage icons.
     */
    public final void drawStageMap(Graphics g) {
    	clipScreen(g);
    	g.setColor(3881284);
        g.fillRect(0, 10, 128, 150);
        for (int i = 10; i < 160; i += 19) {
        	tileSprites.drawRegionClipped(g, 1, 45, i, 0);
        	tileSprites.drawRegionClipped(g, 1, 64, i, 0);
        }
        
        // Animate the map only when leveling up
        if (canvas.levelUp) {
        	if(scrollOffset < 44) {
        		scrollOffset++;
        	} else {
                scrollOffset = 0;
            }
        }
        
        // Draw the neighbouring stages around the cursor
        if (cursor < DotsCanvas.maxLevel - 2) {
        	drawStageEntry(g, -2, cursor + 2);
        }
        if (cursor < DotsCanvas.maxLevel - 1) {
        	drawStageEntry(g, 1, cursor + 1);
        }
        drawStageEntry(g, 4, cursor);
        if (cursor > 0) {
        	drawStageEntry(g, 7, cursor - 1);
        }
        
        // If leveling up, scroll
        if (canvas.levelUp) {
        	// scrollStep moves the entries down one pixel per frame, up to 47. Then cursor
        	// advances one stage. levelUp is cleared on the step taken from level - 1, so a scroll
        	// starting at cursor 1 with level 3 ends at cursor 3.
        	if (scrollStep < 47) {
        		scrollStep++;
            } else {
            	if(cursor >= canvas.level - 1) {
            		canvas.levelUp = false;
            	}
            	cursor++;
            	scrollStep = 0;
            } 
        }
        // Draw the borders
        fillTileRect(g, 0, 0, 128, 10, 2);
        fillTiles(g, 144, 2);
        tileSprites.drawFrame(g, 60, 0, 0, 0);
        // Draw title
        menuFont.drawText(g, canvas.texts[33].toCharArray(), 64, 10 - menuFont.height, 17);
        clipScreen(g);
        menuFont.setPalette(0);
    }
    
    /**
     * Clips to the 20x20 icon window at x 53. Entries below canvas.level use icon row 2 (offset
     * 40), the current level uses row 0, and later levels use row 4 at column 1. For example, with
     * level 2, entry 1 is unlocked, 2 is current and 3 is locked.
     */
    private void drawStageEntry(Graphics g, int step, int entryLevel) {
    	int iconIndex = 0, iconOffsetY = 0, lockedLevel = 0;
    	g.setClip(53, step * 160 / 9 + 9 + scrollStep, 20, 20);
        if (entryLevel < canvas.level) { // Unlocked
        	iconOffsetY = 40;
        	iconIndex = entryLevel;
        } else if (entryLevel > canvas.level) { // Locked
            iconOffsetY = 80;
            iconIndex = 1;
            lockedLevel = entryLevel;
        } else {
        	iconIndex = entryLevel;
        }
        // Draw the level icon
        if (iconIndex < 3) {
            g.drawImage(selectionImage, 53 - iconIndex * 20, step * 160 / 9 + 9 + scrollStep - iconOffsetY, Graphics.TOP | Graphics.LEFT);
        } else {
        	// Levels 3 and up are one icon row lower, so 20 more pixels are subtracted and the
        	// column is iconIndex % 3.
        	g.drawImage(selectionImage, 53 - (iconIndex % 3) * 20, step * 160 / 9 + 9 + scrollStep - 20 - iconOffsetY, Graphics.TOP | Graphics.LEFT);
        }
        clipScreen(g);
        // Locked entries still show their own one-based number, but the name line becomes "???".
        // Other entries take their name from texts[20 + iconIndex].
        if (iconOffsetY != 80) { // Indicate level
        	menuFont.setPalette(2);
        	// Level #:
            menuFont.drawText(g, (canvas.texts[43] + " " + (iconIndex + 1)).toCharArray(), 64, step * 160 / 9 + 20 + labelY + scrollStep, 17);
            menuFont.setPalette(0);
            menuFont.drawText(g, canvas.texts[20 + iconIndex].toCharArray(), 64, step * 160 / 9 + 20 + labelY + menuFont.height + menuFont.gap + scrollStep, 17);
        } else { // Hide level's name
        	menuFont.setPalette(2);
        	// Level #:
            menuFont.drawText(g, (canvas.texts[43] + " " + (lockedLevel + 1)).toCharArray(), 64, step * 160 / 9 + 20 + labelY + scrollStep, 17);
            menuFont.setPalette(0);
            menuFont.drawText(g, "???".toCharArray(), 64, step * 160 / 9 + 20 + labelY + menuFont.height + menuFont.gap + scrollStep, 17);
        }
    }
    
    /**
     * The left slot shows the row label at x 3. With no row label, it shows the texts[16] hint
     * when screenState is 4, phase is 0 and the current player's totalScore is at least 100.
     * Right-aligned label types ignore the 118 passed for the column label.
     */
    public final void drawFooter(Graphics g) {
        if (canvas.highlightRow != -1) {
            drawSoftKeyLabel(g, 3, 160 - slideOffset, canvas.highlightRow);
        } else if (canvas.screenState == 4 && canvas.phase == 0 && canvas.totalScore(canvas.turn) >= 100) {
            menuFont.drawText(g, canvas.texts[16].toCharArray(), 3, 160 - slideOffset, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (canvas.highlightCol != -1) {
            drawSoftKeyLabel(g, 118, 160 - slideOffset, canvas.highlightCol);
        }
    }
    
    /**
     * Works before menuFont or texts are loaded: the bar height falls to 0 and the caption is
     * skipped. The fill is frameCounter * 126 / progressMax, so 3 of 12 gives 31 pixels.
     */
    public final void drawProgressBar(Graphics g) {
        int height = 0;
        int top;
        if (menuFont != null) {
            height = menuFont.height;
        }
        top = 160 - height - 1;
        clipScreen(g);
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        if (menuFont != null && canvas.texts != null) {
            menuFont.drawText(g, canvas.texts[0].toCharArray(), 64, top - menuFont.height - 4, 17);
        }
        clipScreen(g);
        g.setColor(0);
        g.drawRect(0, top, 127, height - 1);
        g.setColor(13426158);
        g.fillRect(1, top + 1, (frameCounter * 126) / progressMax, height - 2);
    }
    
    /**
     * The scroll box starts at x 3 and is 122 wide. With font height 8 and gap 1 its top is 5 + 18
     * = 23 and its height 160 - (10 + 27) = 123. The returned scroll position is stored back in
     * canvas.textScroll so the next frame continues from it.
     */
    public final void drawAbout(Graphics g) {
        fillTiles(g, 0, 2);
        clipScreen(g);
        // Draw screen name
        menuFont.drawText(g, canvas.texts[3].toCharArray(), 64, topMargin, 17);
        // Draw the scrolling text
        canvas.textScroll = smallFont.drawScrollText(g,
        		canvas.texts[10].toCharArray(),
        		sideMargin,
        		topMargin + (menuFont.height + menuFont.gap) * 2,
        		128 - (sideMargin * 2),
        		160 - ((topMargin * 2) + (menuFont.height + menuFont.gap) * 3),
        		17, canvas.textScroll, 8, 0);
    }
    
    /**
     * Uses the same text box layout as drawAbout, with the title texts[2] and the body texts[9].
     */
    public final void drawInstructions(Graphics g) {
        fillTiles(g, 0, 2);
        // Draw screen name
        menuFont.drawText(g, canvas.texts[2].toCharArray(), 64, topMargin, 17);
        // Draw the scrolling text
        canvas.textScroll = smallFont.drawScrollText(g,
        		canvas.texts[9].toCharArray(),
        		sideMargin,
        		topMargin + (menuFont.height + menuFont.gap) * 2,
        		128 - (sideMargin * 2),
        		160 - ((topMargin * 2) + (menuFont.height + menuFont.gap) * 3),
        		17, canvas.textScroll, 8, 0);
    }

    /**
     * Draws exactly what drawInstructions draws, including the shared canvas.textScroll position.
     */
    public final void drawPauseInstructions(Graphics g) {
        fillTiles(g, 0, 2);
        // Draw screen name
        menuFont.drawText(g, canvas.texts[2].toCharArray(), 64, topMargin, 17);
        // Draw the scrolling text
        canvas.textScroll = smallFont.drawScrollText(g,
        		canvas.texts[9].toCharArray(),
        		sideMargin,
        		topMargin + (menuFont.height + menuFont.gap) * 2,
        		128 - (sideMargin * 2),
        		160 - ((topMargin * 2) + (menuFont.height + menuFont.gap) * 3),
        		17, canvas.textScroll, 8, 0);
    }

    /**
     * Tiles the background with frame 1 and centres the logo with its top at y 2; drawMenu and
     * drawPauseMenu start with it.
     */
    private void drawHeader(Graphics g) {
        fillTiles(g, 0, 1);
        clipScreen(g);
        g.drawImage(logoImage, 64, 2, Graphics.HCENTER | Graphics.TOP);
    }
    
    /**
     * Wraps the text to 98 pixels only to count its lines. The box adds one blank line of height
     * per gap, so 2 lines at height 8 give 16 + 24 = 40, centred on y 80 from top 60. x 15 plus
     * width 98 centres the box on x 64.
     */
    public final void drawQuestion(Graphics g, char[] text) {
        fillTiles(g, 0, 1);
        menuFont.setPalette(0);
        int boxWidth = 98;
        char[] parts[] = menuFont.wrap(text, boxWidth);
        int lineCount = parts.length;
        int boxHeight = menuFont.height * lineCount + (lineCount + 1) * menuFont.height;
        menuFont.drawText(g, text, 15, 80 - boxHeight / 2, boxWidth, boxHeight, Graphics.VCENTER | Graphics.HCENTER);
    }
    
    /*
     *  Random striped band; with tint the brightness
     *  follows the elapsed time
     */
    private void drawWaveBand(Graphics g, int x, int y, int w, int h, int jitter, boolean tint, long dur, long total) {
        int sat = canvas.randomBetween(0, 100);
        int val;
        if (tint) {
            val = DotsCanvas.interpolate(100, 0, total, dur);
        } else {
        	val = canvas.randomBetween(90, 100);
        }
        clipScreen(g);
        g.setColor(DotsCanvas.hsvToRgb(193, sat, val));
        g.fillRect(x, y, w, h);
        for (int i = 0; i < 7; i++) {
            sat = canvas.randomBetween(0, 100);
            if (tint) {
                val = DotsCanvas.interpolate(100, 0, total, dur);
            } else {
            	val = canvas.randomBetween(90, 100);
            }
            g.setColor(DotsCanvas.hsvToRgb(193, sat, val));
            g.fillRect(x, y + canvas.randomBetween(0, 40), w, canvas.randomBetween(1, 10));
        }
        for (int i = 0; i < 4; i++) {
            sat = canvas.randomBetween(0, 100);
            if (tint) {
                val = DotsCanvas.interpolate(100, 0, total, dur);
            } else {
            	val = canvas.randomBetween(90, 100);
            }
            g.setColor(DotsCanvas.hsvToRgb(193, sat, val));
            g.fillRect(x, y + canvas.randomBetween(h - 40, h), w, canvas.randomBetween(1, 5));
        }
    }
}
