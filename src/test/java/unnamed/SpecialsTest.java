package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.press;
import static unnamed.Phone.waitFor;

import org.junit.Test;

/**
 * Specials: the player's from the left soft key, and the CPU's own when its gauge is full.
 */
public class SpecialsTest
{
	private DotsCanvas canvas;

	/**
	 * Waits through the curtains (phase 6) and both characters' animation (phase 7).
	 */
	private void waitForSpecial() throws Exception
	{
		// Either phase is accepted first, so the wait still passes once the curtains are already
		// over.
		waitFor(() -> canvas.phase == 6 || canvas.phase == 7);
		waitFor(() -> canvas.phase == 7);
		Thread.sleep(4000);
		waitFor(() -> canvas.phase != 7);
	}

	@Test
	public void playerSpecialTakesHealthByType() throws Exception
	{
		canvas = Phone.versus(0, 0, 0);
		press(Phone.LEFT_SOFT);
		// Without a full gauge the left soft key leaves the phase at 0.
		assertEquals(0, canvas.phase);
		press('1');
		press(Phone.LEFT_SOFT);
		waitForSpecial();
		// T-Boy's special takes 28 health, leaving the rival 72.
		assertEquals(100 - 28, canvas.health[1]);
		assertTrue(canvas.waiting[0]);

		// T-Boy's own: fire draws every free line around the cursor.
		press('0', Phone.FIRE);
		assertTrue(canvas.views.board.hasHorizMark(0, 0));
		assertTrue(canvas.views.board.hasVertMark(0, 0));
	}

	@Test
	public void cpuDrawsRandomLines() throws Exception
	{
		canvas = Phone.versus(0, 0, 2);
		DotsBoard board = canvas.views.board;
		press('3');
		Phone.draw(0, 0, DOWN);
		waitFor(() -> canvas.turn == 1);
		int lines = board.pendingMoves;
		waitForSpecial();
		// The CPU's type 2 special takes 46 from the player, leaving 54.
		assertEquals(100 - 46, canvas.health[0]);
		waitFor(() -> canvas.turn == 0);
		// Ten counts, one a line, two once a random line has closed a box.
		assertTrue(board.pendingMoves <= lines - 5);
	}

	/**
	 * Every closed box of level 1 becomes the player's.
	 */
	private static void playerOwnsClosedBoxes(DotsBoard board)
	{
		for (int x = 0; x < 3; x++)
		{
			for (int y = 0; y < 3; y++)
			{
				if (board.isBoxClosed(x, y))
				{
					board.setOwner(x, y, 0);
				}
			}
		}
	}

	/**
	 * On level 1 every line is drawn but the top of boxes (0, 0) and (1, 0) and the sides of box
	 * (0, 0), and the player owns every closed box. The player then draws the left side, and
	 * leaves the CPU no move that is safe or closes a box: with a full gauge it uses its special.
	 */
	private DotsBoard cpuSpecialWithNoSafeMove(int type) throws Exception
	{
		canvas = Phone.versus(0, 0, type);
		DotsBoard board = canvas.views.board;
		// Columns 2 and 3 are drawn on every row and columns 0 and 1 below row 0. Horizontals are
		// drawn everywhere but the tops of boxes (0, 0) and (1, 0), so v00, v10, h00 and h10 stay
		// free.
		for (int x = 0; x <= 3; x++)
		{
			for (int y = 0; y <= 3; y++)
			{
				if (y < 3 && x > 1 && !board.hasVertMark(x, y))
				{
					board.setVertLine(x, y, 0);
				}
				if (y < 3 && x < 2 && y > 0)
				{
					board.setVertLine(x, y, 0);
				}
				if (x < 3 && (y > 0 || x == 2) && !board.hasHorizMark(x, y))
				{
					board.setHorizLine(x, y, 0);
				}
			}
		}
		playerOwnsClosedBoxes(board);
		assertEquals(4, board.pendingMoves);
		press('3');
		// This leaves h00, v10 and h10. Each gives some box its third side, and none closes one.
		Phone.draw(0, 0, DOWN);
		waitForSpecial();
		waitFor(() -> canvas.turn == 0);
		return board;
	}

	@Test
	public void cpuTakesOverBoxes() throws Exception
	{
		DotsBoard board = cpuSpecialWithNoSafeMove(4);
		assertEquals(100 - 46, canvas.health[0]);
		int taken = 0;
		for (int x = 0; x < 3; x++)
		{
			for (int y = 1; y < 3; y++)
			{
				// Every box in rows 1 and 2 starts as player 0's, so the sum counts boxes that
				// changed hands. Row 0 stays open.
				taken += board.ownerAt(x, y);
			}
		}
		assertTrue(taken >= 2);
	}

	@Test
	public void cpuSwapsARowOrColumn() throws Exception
	{
		DotsBoard board = cpuSpecialWithNoSafeMove(5);
		int taken = 0;
		for (int x = 0; x < 3; x++)
		{
			for (int y = 1; y < 3; y++)
			{
				taken += board.ownerAt(x, y);
			}
		}
		assertTrue(taken >= 2);
	}

	/**
	 * Versus against the CPU's T-Boy on level 1, with every line drawn but the free ones named as
	 * "v" or "h" and their x and y, and the bottom of box (0, 2); every closed box is the
	 * player's. The player draws that bottom, after which every box has two free sides or none,
	 * and the CPU, with a full gauge and no safe move, uses its special.
	 */
	private DotsBoard cpuCurtain(String free) throws Exception
	{
		canvas = Phone.versus(0, 0, 0);
		DotsBoard board = canvas.views.board;
		// Names are matched by indexOf, so coordinates must stay single digits. The added h03 is
		// the player's own move below.
		free += " h03";
		for (int x = 0; x <= 3; x++)
		{
			for (int y = 0; y <= 3; y++)
			{
				if (y < 3 && free.indexOf("v" + x + y) == -1)
				{
					board.setVertLine(x, y, 0);
				}
				if (x < 3 && free.indexOf("h" + x + y) == -1)
				{
					board.setHorizLine(x, y, 0);
				}
			}
		}
		playerOwnsClosedBoxes(board);
		press('3');
		Phone.draw(0, 3, Phone.RIGHT);
		waitForSpecial();
		// Waits until the special has scored for the CPU.
		waitFor(() -> canvas.chain[1] > 0);
		return board;
	}

	/**
	 * The free sides of boxes (2, 0) and (2, 1) all meet at the right edge's dot (3, 1); the
	 * others pair across boxes (0, 2) to (2, 2). The special draws the lines up, down and left
	 * of that dot and closes both boxes at once.
	 */
	@Test
	public void cpuCurtainClosesTheBoxesAtOneDot() throws Exception
	{
		DotsBoard board = cpuCurtain("v30 h21 v31 v02 v12 v22 v32");
		assertEquals(2, canvas.chain[1]);
		assertTrue(board.isBoxClosed(2, 0) && board.isBoxClosed(2, 1));
	}

	/**
	 * Box (0, 0) closes with the lines up and left of dot (1, 1), beside the player's box (1, 1):
	 * the special scores the one box it closes.
	 */
	@Test
	public void cpuCurtainScoresOnlyTheBoxesItCloses() throws Exception
	{
		DotsBoard board = cpuCurtain("v10 h01 v20 v30 h02 v02");
		assertEquals(1, canvas.chain[1]);
		assertTrue(board.isBoxClosed(0, 0));
	}
}
