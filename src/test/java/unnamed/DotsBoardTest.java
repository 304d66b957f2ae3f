package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class DotsBoardTest
{
	@BeforeClass
	public static void host() throws Exception
	{
		Phone.start();
	}

	/**
	 * A 2x2 grid whose top left box has a preset top side, and whose bottom right box has no
	 * right side on the layout.
	 */
	private static DotsBoard board() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		// Columns, then rows.
		data.writeByte(2);
		data.writeByte(2);
		// vertLines[y] and vertEdges[y]: bit x, a vertical segment at x between rows y and y + 1
		data.writeShort(0x7);
		data.writeShort(0);
		data.writeShort(0x3);
		data.writeShort(0);
		// horizLines[x] and horizEdges[x]: bit y, a horizontal segment at y from column x
		data.writeShort(0x7);
		// Bit 0 of horizEdges[0]: the preset top side of the top left box.
		data.writeShort(0x1);
		data.writeShort(0x7);
		data.writeShort(0);
		// One byte per cell of a (columns + 2) x (rows + 2) grid: 4 x 4 = 16 here.
		for (int i = 0; i < 16; i++)
		{
			data.writeByte(-1);
		}
		DotsBoard board = new DotsBoard(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		board.initPendingMoves();
		return board;
	}

	@Test
	public void pendingCountsFreeSegmentsOnce() throws Exception
	{
		DotsBoard board = board();
		// 3 + 2 vertical and 3 + 3 horizontal segments, less the preset one: 5 + 6 - 1 = 10.
		assertEquals(10, board.pendingMoves);
		// A preset side is not free, so drawing it takes nothing off.
		board.setHorizLine(0, 0, 1);
		assertEquals(10, board.pendingMoves);
		// The same line drawn twice lowers the count once.
		board.setHorizLine(1, 0, 1);
		board.setHorizLine(1, 0, 1);
		assertEquals(9, board.pendingMoves);
		// countLinesLeft is not lowered by the drawn line, unlike pendingMoves.
		assertEquals(10, board.countLinesLeft());
		assertFalse(board.isComplete());
		board.clearLines();
		board.initPendingMoves();
		assertEquals(10, board.pendingMoves);
	}

	@Test
	public void boxesCloseWithPresetSidesAndNeedTheirLayout() throws Exception
	{
		DotsBoard board = board();
		// Box (1, 1) lacks its right side on the layout, and (2, 0) is off the board.
		assertTrue(board.hasBox(0, 0));
		assertFalse(board.hasBox(1, 1));
		assertFalse(board.hasBox(2, 0));
		board.setVertLine(0, 0, 0);
		board.setVertLine(1, 0, 0);
		assertFalse(board.isBoxClosed(0, 0));
		board.setHorizLine(0, 1, 0);
		assertTrue(board.isBoxClosed(0, 0));
		// A box off the board is never closed.
		assertFalse(board.isBoxClosed(-1, 0));
		// isPlayable takes dots, so the far corner (2, 2) is in range.
		assertTrue(board.isPlayable(2, 2));
		assertTrue(board.isPlayable(2, 1));
	}

	@Test
	public void ownersAreSetAndTakenOver() throws Exception
	{
		DotsBoard board = board();
		assertFalse(board.isOwned(1, 0));
		board.setOwner(1, 0, 0);
		assertTrue(board.isOwned(1, 0));
		assertEquals(0, board.ownerAt(1, 0));
		// Either player can take a box over from the other.
		board.setOwner(1, 0, 1);
		assertEquals(1, board.ownerAt(1, 0));
		board.setOwner(1, 0, 1);
		assertEquals(1, board.ownerAt(1, 0));
		board.setOwner(1, 0, 0);
		assertEquals(0, board.ownerAt(1, 0));
		// An unowned box also reports owner 0, so isOwned has to be checked first.
		assertEquals(0, board.ownerAt(0, 0));
	}

	/**
	 * A full grid two boxes wide and three high, loaded, played, cleared and drawn with the
	 * game's tiles. A level that is not in the jar has no stream.
	 */
	@Test
	public void boardsNeedNotBeSquare() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeByte(2);
		data.writeByte(3);
		// Two columns give three vertical positions per row; three rows give four horizontal
		// positions per column.
		for (int y = 0; y < 3; y++)
		{
			data.writeShort(0x7);
			data.writeShort(0);
		}
		for (int x = 0; x < 2; x++)
		{
			data.writeShort(0xF);
			data.writeShort(0);
		}
		// (2 + 2) x (3 + 2) = 20 cells.
		for (int i = 0; i < 4 * 5; i++)
		{
			data.writeByte(2);
		}
		DotsBoard board = new DotsBoard(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		board.initPendingMoves();
		// 3 x 3 vertical plus 2 x 4 horizontal segments.
		assertEquals(17, board.pendingMoves);
		assertTrue(board.isPlayable(2, 3));
		board.setHorizLine(1, 2, 1);
		board.setHorizLine(1, 3, 1);
		board.setVertLine(1, 2, 1);
		board.setVertLine(2, 2, 1);
		assertTrue(board.isBoxClosed(1, 2));
		// Closing the box drew its four sides: 17 - 4 = 13.
		assertEquals(13, board.pendingMoves);
		board.clearLines();
		board.initPendingMoves();
		assertEquals(17, board.countLinesLeft());
		assertFalse(board.isBoxClosed(1, 2));

		ResourceLoader resources = new ResourceLoader();
		board.lineSprites = new SpriteSheet(resources.openStream("tiles.lqa"));
		board.refresh();
		// A missing resource gives null, not an exception.
		assertNull(resources.openStream("0.dts"));
	}
}
