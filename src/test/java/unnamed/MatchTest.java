/*
 * Plays versus matches on the 3x3 level through Phone's key helpers. The game loop runs on its own
 * thread, so every check waits on the canvas's public fields. The CPU test goes from cursor limits
 * through drawing, a scoring chain and a refilled board to two round wins. The two-player test
 * checks that the second side waits for keys, and the last test walks the pause menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.LEFT;
import static unnamed.Phone.RIGHT;
import static unnamed.Phone.choose;
import static unnamed.Phone.press;
import static unnamed.Phone.waitFor;

import org.junit.Test;

/**
 * The versus match played with the keys.
 */
public class MatchTest
{
	private DotsCanvas canvas;

	/**
	 * Draws every free line but the last one directly, then the last one with the keys.
	 */
	private void fillBoard(DotsBoard board) throws Exception
	{
		// Each free vertical segment found replaces the one held in lastX/lastY, which is then
		// drawn directly, so only the last one is left for the keys. Horizontal segments are drawn
		// at y + 1 on every row, plus y 0 on the first row.
		int lastX = -1;
		int lastY = -1;
		for (int x = 0; x <= board.columns; x++)
		{
			for (int y = 0; y < board.rows; y++)
			{
				if (board.hasVertLine(x, y) && !board.hasVertEdge(x, y) && !board.hasVertMark(x, y))
				{
					if (lastX != -1)
					{
						board.setVertLine(lastX, lastY, 0);
					}
					lastX = x;
					lastY = y;
				}
				if (x < board.columns && board.hasHorizLine(x, y + 1) && !board.hasHorizEdge(x, y + 1) && !board.hasHorizMark(x, y + 1))
				{
					board.setHorizLine(x, y + 1, 0);
				}
				if (x < board.columns && y == 0 && board.hasHorizLine(x, 0) && !board.hasHorizEdge(x, 0) && !board.hasHorizMark(x, 0))
				{
					board.setHorizLine(x, 0, 0);
				}
			}
		}
		// Exactly one line is free, so drawing it with the keys fills the board.
		assertEquals(1, board.pendingMoves);
		Phone.draw(lastX, lastY, DOWN);
	}

	@Test
	public void versusAgainstTheCpu() throws Exception
	{
		canvas = Phone.versus(0, 0, 0);
		DotsBoard board = canvas.views.board;
		// The free-segment count of a fresh board, compared again once the full board is replaced.
		int lines = board.pendingMoves;

		// The cursor stays on the level's dots.
		press(LEFT, Phone.UP);
		assertEquals(0, canvas.cellX[0]);
		assertEquals(0, canvas.cellY[0]);
		// One RIGHT more than the distance to the last dot shows the cursor stops at columns.
		for (int i = 0; i <= board.columns; i++)
		{
			press(RIGHT);
		}
		assertEquals(board.columns, canvas.cellX[0]);

		// Fire offers the free segments, arrows choose one, fire draws it; the CPU answers.
		for (int i = 0; i < board.columns; i++)
		{
			press(LEFT);
		}
		// FIRE enters phase 1 with moveKind 2, DOWN turns it to 3, and FIRE then draws the
		// vertical segment below (0, 0).
		press(FIRE);
		assertEquals(1, canvas.phase);
		assertEquals(2, canvas.moveKind);
		press(DOWN);
		assertEquals(3, canvas.moveKind);
		press(FIRE);
		assertTrue(board.hasVertMark(0, 0));
		// The CPU has answered once the turn is back at player 0 with at least two segments fewer.
		waitFor(() -> canvas.turn == 0 && canvas.phase == 0 && board.pendingMoves <= lines - 2);

		// A closed box scores and keeps the turn; the chain then takes health.
		int health = canvas.health[1];
		int[] box = Phone.closeBoxThenMiss(board);
		waitFor(() -> canvas.turn == 1);
		assertEquals(1, canvas.score[0]);
		// A chain of one box costs the rival 2 health.
		assertEquals(health - 2, canvas.health[1]);
		waitFor(() -> board.isOwned(box[0], box[1]) && board.ownerAt(box[0], box[1]) == 0);

		// A full board is replaced by a new one.
		waitFor(() -> canvas.turn == 0 && canvas.phase == 0);
		fillBoard(board);
		waitFor(() -> canvas.screenState == 16);
		// A filled board shows texts[84]; a round ended by health shows texts[38].
		assertEquals(canvas.texts[84], canvas.views.caption);
		press(FIRE);
		waitFor(() -> canvas.screenState == 4 && canvas.phase == 0);
		assertEquals(lines, board.pendingMoves);

		// Health at 0 ends the round, two won rounds the match.
		for (int round = 1; round <= 2; round++)
		{
			waitFor(() -> canvas.turn == 0 && canvas.phase == 0);
			// With 2 health left, the 2-point chain ends the round.
			canvas.health[1] = 2;
			Phone.closeBoxThenMiss(board);
			waitFor(() -> canvas.screenState == 16);
			assertEquals(round, canvas.wins[0]);
			assertEquals(canvas.texts[38], canvas.views.caption);
			press(FIRE);
		}
		waitFor(() -> canvas.screenState == 21);
		assertEquals(0, canvas.winner);
		assertEquals(1, canvas.bestChain[0]);
		assertEquals(1, canvas.score[0]);
		press(FIRE);
		waitFor(() -> canvas.screenState == 12 && canvas.menuItems[0].equals(canvas.texts[47]));
	}

	@Test
	public void versusTwoPlayersTakeTurns() throws Exception
	{
		canvas = Phone.versus(1, 0, 0);
		DotsBoard board = canvas.views.board;
		Phone.draw(0, 0, RIGHT);
		waitFor(() -> canvas.turn == 1 && canvas.phase == 0);
		int lines = board.pendingMoves;
		// A second without keys leaves the count unchanged, so in mode 1 the second player's move
		// comes only from the keys.
		Thread.sleep(1000);
		assertEquals(lines, board.pendingMoves);
		Phone.draw(0, 0, DOWN);
		waitFor(() -> canvas.turn == 0 && canvas.phase == 0);
		assertEquals(lines - 1, board.pendingMoves);
	}

	@Test
	public void pauseMenu() throws Exception
	{
		canvas = Phone.versus(0, 0, 0);
		press(Phone.RIGHT_SOFT);
		waitFor(() -> canvas.screenState == 17);
		press(FIRE);
		waitFor(() -> canvas.screenState == 4);

		press(Phone.RIGHT_SOFT);
		waitFor(() -> canvas.screenState == 17);
		press(DOWN, FIRE);
		waitFor(() -> canvas.screenState == 18);
		press(DOWN, DOWN);
		// Each DOWN on screen 18 scrolls the text by one.
		assertEquals(2, canvas.textScroll);
		press(Phone.RIGHT_SOFT);
		waitFor(() -> canvas.screenState == 17);
		// Back returns to the pause menu with the second item still selected.
		assertEquals(1, canvas.selected);

		press(DOWN, FIRE);
		waitFor(() -> canvas.screenState == 10);
		press(Phone.RIGHT_SOFT);
		waitFor(() -> canvas.screenState == 17);
		// Both routes reach screen 10. Back there returns to the pause menu, while FIRE leaves for
		// the menu whose first item is texts[1].
		press(DOWN, DOWN, FIRE);
		waitFor(() -> canvas.screenState == 10);
		press(FIRE);
		waitFor(() -> canvas.screenState == 3 && canvas.menuItems[0].equals(canvas.texts[1]));
	}
}
