/*
 * Holds a dots-and-boxes board read from a stream and renders it into an off-screen image 128
 * pixels wide. Lines, fixed edges, played marks, the player of each mark and box ownership are all
 * bitmasks in short arrays. Horizontal masks are indexed by column with bit y, and vertical masks
 * by row with bit x. setHorizLine and setVertLine lower pendingMoves the first time a non-edge
 * segment is marked, isBoxClosed tests a box and setOwner records its owner. refresh redraws the
 * buffer from that state, and paint only copies it to the screen.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final  class DotsBoard
{
	public int columns;
	public int rows;

	private int pixelWidth;
	public int pixelHeight;

	private short[] vertLines;
	private short[] horizLines;
	private short[] vertEdges;
	private short[] horizEdges;
	private short[] vertMarks;
	private short[] horizMarks;
	private short[] vertPlayers;
	private short[] horizPlayers;
	private short[] boxOwners;
	private short[] boxMarks;
	private byte[] cellData;

	public SpriteSheet lineSprites;
	public SpriteSheet playerSprites;

	private Image backBuffer;
	private Graphics bufferGraphics;

	/**
	 * Left margin that centres the board in the 128-pixel buffer; for example, 5 columns are 95 px
	 * wide, giving (128 - 95) / 2 = 16.
	 */
	public int offsetX;

	/**
	 * Count of non-edge segments not yet marked. initPendingMoves sets it and the mark methods
	 * lower it, so it stays 0, and isComplete stays true, until initPendingMoves runs.
	 */
	public int pendingMoves;

	/**
	 * Layout: columns and rows as unsigned bytes, then two shorts per row, two shorts per column,
	 * then (columns+2)*(rows+2) cell bytes. Errors are printed and the board stays partly loaded.
	 */
	public DotsBoard(DataInputStream stream)
	{

		// allocateArrays must run before the reads that fill the arrays, and computePixelSize
		// before createBuffer, which sizes the image from pixelHeight and pixelWidth.
		try 
		{
			columns = stream.readUnsignedByte();
			rows = stream.readUnsignedByte();

			allocateArrays();

			computePixelSize();
			createBuffer();


			for (int i = 0; i < rows; i++)
			{
				vertLines[i] = stream.readShort(); 
				vertEdges[i] = stream.readShort(); 
			}


			for (int i = 0; i < columns; i++)
			{
				horizLines[i] = stream.readShort(); 
				horizEdges[i] = stream.readShort(); 
			}


			for (int i = 0; i < cellData.length; i++)
			{
				cellData[i] = stream.readByte(); 
			}
		} 		  
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	private void decrementPending()
	{
		pendingMoves--;
	}


	/**
	 * Resets play state only: lines, edges and cells stay. pendingMoves is not recomputed here, so
	 * initPendingMoves has to follow.
	 */
	public final void clearLines()
	{
		for (int i = 0; i < rows; i++)
		{
			vertMarks[i] = 0;
			boxOwners[i] = 0;
			boxMarks[i] = 0;
			vertPlayers[i] = 0;
		}
		for (int i = 0; i < columns; i++)
		{
			horizMarks[i] = 0;
			horizPlayers[i] = 0;
		}
	}


	public final void initPendingMoves()
	{
		pendingMoves = 0;
		// Counts every existing, non-edge segment: rows × (columns + 1) vertical slots, then
		// columns × (rows + 1) horizontal ones. A 1×1 board with all four lines and no edges gives
		// 4.
		for (int y = 0; y < rows; y++)
			for (int x = 0; x <= columns; x++)
				if (hasVertLine(x,y) && !hasVertEdge(x,y)){
					pendingMoves++;
				}

		// Prints only the vertical count, before the horizontal segments are added.
		System.out.println("lineas vertical: " + pendingMoves);

		for (int x = 0; x < columns; x++)
			for (int y = 0; y <= rows; y++)
				if (hasHorizLine(x,y) && !hasHorizEdge(x,y)){
					pendingMoves++;
				}
	}


	/**
	 * Same count as initPendingMoves, but marks made since are not subtracted and pendingMoves
	 * is left alone.
	 */
	public final int countLinesLeft()
	{
		int pending = 0;
		for (int y = 0; y < rows; y++)
			for (int x = 0; x <= columns; x++)
				if (hasVertLine(x,y) && !hasVertEdge(x,y)){
					pending++;
				}

		for (int x = 0; x < columns; x++)
			for (int y = 0; y <= rows; y++)
				if (hasHorizLine(x,y) && !hasHorizEdge(x,y)){
					pending++;
				}

		return pending;
	}


	private void createBuffer()
	{
		backBuffer = Image.createImage(128, pixelHeight);
		offsetX = (backBuffer.getWidth() - pixelWidth) / 2;
		bufferGraphics = backBuffer.getGraphics();
	}


	private void computePixelSize()
	{
		// each cell is 19 pixels wide and high
		pixelWidth = 19 * columns;
		pixelHeight = 19 * rows;
	}



	private void allocateArrays()
	{
		vertLines = new short[rows];
		horizLines = new short[columns];
		vertEdges = new short[rows];
		horizEdges = new short[columns];
		vertMarks = new short[rows];
		horizMarks = new short[columns];
		vertPlayers = new short[rows];
		horizPlayers = new short[columns];

		boxOwners = new short[rows];
		boxMarks = new short[rows];

		// Adds one extra cell on each side. Every byte starts at -1, meaning no sprite, until the
		// stream overwrites it.
		cellData = new byte[(columns + 2) * (rows + 2)];

		for (int i = 0; i < rows; i++)
		{
			vertLines[i] = 0;
			vertEdges[i] = 0;
			vertMarks[i] = 0;

			boxOwners[i] = 0;
			boxMarks[i] = 0;
		}

		for (int i = 0; i < columns; i++)
		{
			horizLines[i] = 0;
			horizEdges[i] = 0;

			horizMarks[i] = 0;
		}

		int cellCount = cellData.length;
		for (int i = 0; i < cellCount; i++)
			cellData[i] = -1;
	}


	public final boolean isComplete()
	{
		return (pendingMoves == 0);
	}


	private int getCell(int cellX, int cellY)
	{
		// Row-major with stride columns + 2; with 3 columns, cell (1,1) is at index 1 * 5 + 1 = 6.
		return cellData[(cellY * (columns + 2)) + cellX];
	}


	/**
	 * Each segment is one bit of a short, so only bit positions 0 to 15 can hold a segment.
	 */
	public final boolean hasHorizEdge(int x, int y)
	{
		return (horizEdges[x] >> y & 1) == 1;
	}


	public final boolean hasVertEdge(int x, int y)
	{
		return (vertEdges[y] >> x & 1) == 1;
	}


	public final boolean hasHorizMark(int x, int y)
	{
		return (horizMarks[x] >> y & 1) == 1;
	}


	public final boolean hasHorizLine(int x, int y)
	{
		return (horizLines[x] >> y & 1) == 1;
	}


	public final boolean hasVertLine(int x, int y)
	{
		return (vertLines[y] >> x & 1) == 1;
	}


	public final boolean hasVertMark(int x, int y)
	{
		return (vertMarks[y] >> x & 1) == 1;
	}


	private int getHorizPlayer(int x, int y)
	{
		return (horizPlayers[x] >> y & 1);
	}


	private int getVertPlayer(int x, int y)
	{
		return (vertPlayers[y] >> x & 1);
	}


	private void markHorizontal(int x, int y)
	{
		// Edges and already marked segments are skipped, so marking a segment twice or marking an
		// edge never lowers pendingMoves.
		if (!hasHorizEdge(x, y) && !hasHorizMark(x, y))
		{
			decrementPending();
			horizMarks[x] |= 1 << y;
		}
	}


	private void markVertical(int x, int y)
	{
		if (!hasVertEdge(x, y) && !hasVertMark(x, y))
		{
			decrementPending();
			vertMarks[y] |= 1 << x;
		}
	}


	public final void setHorizLine(int x, int y, int player)
	{
		markHorizontal(x, y);
		// player is OR'd in as a single bit, so it must be 0 or 1, and a bit set to 1 is never
		// cleared. For example, player 1 at (2,3) sets bit 3 of horizPlayers[2].
		horizPlayers[x] |= player << y;
	}


	public final void setVertLine(int x, int y, int player)
	{
		markVertical(x, y);
		vertPlayers[y] |= player << x;
	}


	public final boolean isBoxClosed(int x, int y)
	{
		// Out-of-range boxes read as open, so neighbours can be probed without bounds checks.
		// Inside the board, each side counts if it is marked or an edge: top (x,y), left (x,y),
		// bottom (x,y+1) and right (x+1,y).
		if ((x < 0) || (y < 0) || (x >= columns) || (y >= rows))
		{
			return false;
		}
		return ((hasHorizMark(x, y) || hasHorizEdge(x, y)) && 
				(hasVertMark(x, y) || hasVertEdge(x, y)) && 
				(hasHorizMark(x, y + 1) || hasHorizEdge(x, y + 1)) && 
				(hasVertMark(x + 1, y) || hasVertEdge(x + 1, y)));
	}


	public final boolean hasBox(int x, int y)
	{
		if ((x < 0) || (y < 0) || (x >= columns) || (y >= rows))
		{
			return false;
		}
		return (hasHorizLine(x, y) && 
				hasVertLine(x, y) && 
				hasHorizLine(x, y + 1) && 
				hasVertLine(x + 1, y));
	}


	private void markBox(int x, int y)
	{
		boxMarks[y] |= 1 << x;
	}


	public final boolean isOwned(int x, int y)
	{
		return (boxMarks[y] >> x & 1) == 1;
	}


	public final int ownerAt(int x, int y)
	{
		return (boxOwners[y] >> x & 1);
	}


	public final void setOwner(int x, int y, int value)
	{
		// Leaves the owner bit equal to value when value is 0 or 1. An unset bit takes value by
		// OR, and a set bit is cleared by XOR only when value is 0.
		markBox(x, y);

		if (ownerAt(x,y) == 0)
		{
			boxOwners[y] |= value << x;
		}
		else 
		{
			if (value == 0){
				boxOwners[y] ^= 1 << x;
			}
		}
	}


	private void drawCellSprite(Graphics g, int cellX, int cellY, int offsetX)
	{
		int regionID = getCell(cellX, cellY);

		int x = 0;
		int y = 0;
		// The border ring shifts cell coordinates by one: cells 0 and 1 both land at pixel 0, and
		// cell 3 lands at 2 * 19 = 38.
		if (cellX > 0)
			x += (cellX - 1) * 19;
		if (cellY > 0)
			y += (cellY - 1) * 19;

		lineSprites.drawRegionClipped(g, regionID, x + offsetX, y, Sprite.TRANS_NONE);
	}


	private void drawVerticalLine(Graphics g, int posX, int posY, int gameX, int gameY)
	{
		boolean drawn = hasVertMark(gameX, gameY);
		int lineX = posX + 19 * gameX;
		// x sits on the dot column and y at mid-cell (+9). A marked line shows timeline 5 for
		// player 0 or timeline 9 for player 1, at time 0. An unmarked line shows region 16 if it
		// is an edge or region 10 otherwise, centred by subtracting half its size.
		int lineY = posY + 9 + 19 * gameY;

		if (drawn)
		{
			int animID = getVertPlayer(gameX, gameY) == 0 ? 2 : 6;
			lineSprites.drawAnimated(g, animID + 3, 0L, lineX, lineY, false, Sprite.TRANS_NONE);
		}
		else
		{
			int regionID = hasVertEdge(gameX, gameY) ? 16 : 10;
			lineSprites.drawRegionClipped(g, regionID, lineX - (lineSprites.getRegionWidth(regionID) >> 1), lineY - (lineSprites.getRegionHeight(regionID) >> 1), Sprite.TRANS_NONE);
		}
	}


	private void drawHorizontalLine(Graphics g, int posX, int posY, int gameX, int gameY)
	{
		boolean drawn = hasHorizMark(gameX, gameY);
		// Mirrors drawVerticalLine with x at mid-cell and y on the dot row, using timelines 3 or 7
		// and regions 15 or 9.
		int lineX = posX + 9 + 19 * gameX;
		int lineY = posY + 19 * gameY;

		if (drawn)
		{
			int animID = getHorizPlayer(gameX, gameY) == 0 ? 2 : 6;
			lineSprites.drawAnimated(g, animID + 1, 0L, lineX, lineY, false, Sprite.TRANS_NONE);
		}
		else
		{
			int regionID = hasHorizEdge(gameX, gameY) ? 15 : 9;
			lineSprites.drawRegionClipped(g, regionID, lineX - (lineSprites.getRegionWidth(regionID) >> 1), lineY - (lineSprites.getRegionHeight(regionID) >> 1), Sprite.TRANS_NONE);
		}
	}


	private void drawEdges(Graphics g, int offsetX)
	{
		// Horizontal segments are drawn first, so vertical ones are drawn over them where they
		// meet.
		for (int gameY = 0; gameY < rows + 1; gameY++)
		{
			for (int gameX = 0; gameX < columns; gameX++)
			{
				if (hasHorizLine(gameX, gameY))
					drawHorizontalLine(g, offsetX, 0, gameX, gameY);
			}
		}

		for (int gameY = 0; gameY < rows; gameY++)
		{
			for (int gameX = 0; gameX < columns + 1; gameX++)
			{
				if (hasVertLine(gameX, gameY))
					drawVerticalLine(g, offsetX, 0, gameX, gameY);
			}
		}
	}


	private void drawCells(int posX)
	{
		for (int gameY = 0; gameY < rows + 2; gameY++)
		{
			for (int gameX = 0; gameX < columns + 2; gameX++)
			{
				if (getCell(gameX, gameY) != -1)
				{
					drawCellSprite(bufferGraphics, gameX, gameY, posX);
				}
			}
		}
	}


	private void drawMarker(Graphics g, int offsetX, int offsetY)
	{
		lineSprites.drawRegionClipped(g, 4, offsetX, offsetY, Sprite.TRANS_NONE);
	}

	private void drawOwnedBox(Graphics g, int gameX, int gameY, int boxX, int boxY)
	{
		int boxId = ownerAt(gameX, gameY);
		playerSprites.drawAnimated(g, boxId, 2000L, boxX, boxY, false, Sprite.TRANS_NONE);
	}


	private void drawBoxes(Graphics g, int posX, int posY)
	{
		for (int gameY = 0; gameY < rows; gameY++)
		{
			for (int gameX = 0; gameX < columns; gameX++)
			{
				// A box with all four lines shows its owner's timeline at time 2000 if owned, or
				// region 4 if not. A box with only some lines gets region 2, and one with none is
				// left to the grid background.
				if ((hasHorizLine(gameX, gameY)) && (hasHorizLine(gameX, gameY + 1)) && (hasVertLine(gameX, gameY)) && (hasVertLine(gameX + 1, gameY)))
				{
					if (isOwned(gameX, gameY)){
						drawOwnedBox(g, gameX, gameY, posX + gameX * 19, posY + gameY * 19);
					}
					else {
						drawMarker(g, posX + gameX * 19, posY + gameY * 19);
					}
				}
				else if ((hasHorizLine(gameX, gameY)) || (hasHorizLine(gameX, gameY + 1)) || (hasVertLine(gameX,  gameY)) || (hasVertLine(gameX  + 1,  gameY))){
					lineSprites.drawRegionClipped(g, 2, posX + gameX * 19, posY + gameY * 19, Sprite.TRANS_NONE);
				}
			}
		}
	}


	private void drawDots(Graphics g, int realX, int realY)
	{
		for (int i = 0; i < rows + 1; i++)
		{
			for (int j = 0; j < columns + 1; j++)
			{
				if (isPlayable(j, i))
				{
					drawGridPoint(g, realX + j * 19, realY + i * 19);
				}
			}
		}
	}

	private void drawGridPoint(Graphics g, int realX, int realY)
	{
		lineSprites.drawRegionClipped(g, 28, realX, realY, Sprite.TRANS_NONE);
	}


	private void drawGrid(Graphics g, int posX, int posY)
	{
		// Tiles region 2 over the full buffer width from pixel 0 as the bottom layer, ignoring
		// offsetX.
		for (int y = 0; y < pixelHeight; y += 19)
			for (int x = 0; x < 128; x += 19)
				lineSprites.drawRegionClipped(g, 2, posX + x, posY + y, Sprite.TRANS_NONE);

	}


	public final boolean isPlayable(int dotX, int dotY)
	{
		boolean edgesPresent = false;
		// Each side check is guarded so that array indices stay in range; the corner dot (0,0)
		// tests only the vertical line below it and the horizontal line to its right.
		if (dotY < rows)
			edgesPresent |= hasVertLine(dotX, dotY);
		if (dotX < columns)
			edgesPresent |= hasHorizLine(dotX, dotY);
		if (dotY > 0)
			edgesPresent |= hasVertLine(dotX, dotY - 1);
		if (dotX > 0)
			edgesPresent |= hasHorizLine(dotX - 1, dotY);

		return edgesPresent;
	}


	public final void paint(Graphics g, int realX, int realY)
	{
		// drawRegionClipped and DebugOverlay leave a narrowed clip on the Graphics they draw to,
		// so the clip is widened to 128x160 before drawing the buffer. backBuffer stays null if
		// loading failed before createBuffer.
		g.setClip(0, 0, 128, 160);
		if (backBuffer != null){
			g.drawImage(backBuffer, realX, realY, Graphics.TOP | Graphics.LEFT);
		}
	}


	public final void refresh()
	{
		// Draws layers in painter's order: background grid, boxes, border cells, dots shifted up
		// and left by 2 pixels, then lines on top.
		drawGrid(bufferGraphics, 0, 0);
		drawBoxes(bufferGraphics, this.offsetX, 0);
		drawCells(this.offsetX);
		drawDots(bufferGraphics, this.offsetX - 2, -2);
		drawEdges(bufferGraphics, this.offsetX);

	}
}
