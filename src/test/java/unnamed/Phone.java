package unnamed;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless host on a 128x160 screen, the size the game is made
 * for, with records in memory, and presses keys through the host's display.
 */
final class Phone
{
	/**
	 * Host key codes, as KeyQueue maps them to chars.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FIRE = -5;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int UP = -1;
	static final int DOWN = -2;

	/**
	 * "memory", or "file" to keep records from one start to the next (under user.home).
	 */
	static String rms = "memory";

	static MIDlet midlet;
	static DotsCanvas canvas;

	/**
	 * The screen states the canvas showed since the start.
	 */
	static java.util.Set<Integer> seen = new java.util.HashSet<Integer>();

	interface Condition
	{
		boolean holds();
	}

	/**
	 * Starts the MIDlet and waits for the main menu.
	 */
	static DotsCanvas start() throws Exception
	{
		// With the system class loader the MIDlet's classes are the test's own, so the canvas the
		// host shows can be cast to DotsCanvas.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "--resizableDevice", "128", "160", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "com.lemonquest.dots.GameMIDlet"});
		waitFor(new Condition()
		{
			public boolean holds()
			{
				return MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() instanceof DotsCanvas;
			}
		});
		midlet = MIDletBridge.getCurrentMIDlet();
		canvas = (DotsCanvas)display().getCurrent();
		// seen holds the states since this start only.
		seen.clear();
		waitFor(new Condition()
		{
			public boolean holds()
			{
				// The main menu, with its items built.
				return canvas.screenState == 3 && canvas.menuItems != null;
			}
		});
		return canvas;
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * A press and its release within one frame; returns once the game has taken both, and a
	 * frame more.
	 */
	static void press(int... codes) throws InterruptedException
	{
		for (int code : codes)
		{
			display().keyPressed(code);
			display().keyReleased(code);
			// Each press and release is waited out before the next, so the 32-key queue never
			// fills; the 80 ms let the frame that took them finish.
			waitFor(() -> !canvas.keys.pending);
			Thread.sleep(80);
		}
	}

	/**
	 * Fire on a menu item, after the menu's own pause between two choices.
	 */
	static void choose() throws InterruptedException
	{
		// Longer than the menu's pause between two choices.
		Thread.sleep(450);
		press(FIRE);
	}

	static void waitFor(Condition condition) throws InterruptedException
	{
		// Ten seconds, then the test fails.
		long end = System.currentTimeMillis() + 10000L;
		for (;;)
		{
			// Sampled every 20 ms, so a state shown for less time may go unrecorded.
			if (canvas != null)
			{
				seen.add(canvas.screenState);
			}
			if (condition.holds())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * From a fresh start: Play > Versus > One player (mode 0) or Two players (mode 1), the two
	 * characters picked with the arrows, up to the first turn of the first round on level 1. The
	 * cheat code typed first opens all six characters.
	 */
	static DotsCanvas versus(int mode, int left, int right) throws Exception
	{
		final DotsCanvas canvas = start();
		// The cheat code, so all six characters can be picked.
		press('1', '3', '0', '6', '0', '5');
		waitFor(() -> canvas.menuItems[0].equals(canvas.texts[47]));
		// Versus then always loads level 1, a full 3x3 grid.
		canvas.boardSize = 2;
		press(DOWN);
		choose();
		waitFor(() -> canvas.menuItems[0].equals(canvas.texts[17]));
		if (mode == 1)
		{
			press(DOWN);
		}
		choose();
		waitFor(() -> canvas.screenState == 14);
		for (int i = 0; i < left; i++)
		{
			press(RIGHT);
		}
		press(FIRE);
		// The left character is taken; the right one is picked next.
		waitFor(() -> canvas.turn == 1);
		for (int i = 0; i < right; i++)
		{
			press(RIGHT);
		}
		press(FIRE);
		waitFor(() -> canvas.screenState == 19);
		press(FIRE);
		waitFor(() -> canvas.screenState == 4 && canvas.phase == 0);
		return canvas;
	}

	/**
	 * Moves the current player's cursor to the dot (x, y) with the arrows, then draws the line
	 * the arrow points to. The key '0' does nothing but read the free segments anew.
	 */
	static void draw(int x, int y, int arrow) throws Exception
	{
		int player = canvas.turn;
		while (canvas.cellX[player] != x || canvas.cellY[player] != y)
		{
			// x first, then y, one step per press.
			press(canvas.cellX[player] < x ? RIGHT : canvas.cellX[player] > x ? LEFT : canvas.cellY[player] < y ? DOWN : UP);
		}
		// The '0' makes the game read the free segments again after lines drawn outside the keys.
		press('0', FIRE);
		waitFor(() -> canvas.phase == 1);
		press(arrow, FIRE);
	}

	/**
	 * Gives a box with no side drawn three sides, lets the current player close it with the keys
	 * and end the chain with a line that closes nothing. Returns the box as {x, y}.
	 */
	static int[] closeBoxThenMiss(DotsBoard board) throws Exception
	{
		int x = 0;
		int y = 0;
		// Scans row by row, x wrapping to 0 as y moves on, for a box with no side drawn.
		while (board.hasHorizMark(x, y) || board.hasHorizMark(x, y + 1) || board.hasVertMark(x, y) || board.hasVertMark(x + 1, y))
		{
			x = (x + 1) % board.columns;
			y += x == 0 ? 1 : 0;
		}
		int player = canvas.turn;
		// Three sides are drawn directly for the player; the right side, from dot (x + 1, y) down,
		// is left for the keys.
		board.setHorizLine(x, y, 1);
		board.setHorizLine(x, y + 1, 1);
		board.setVertLine(x, y, 1);
		draw(x + 1, y, DOWN);
		// Closing the box made a chain of one and kept the turn.
		waitFor(() -> canvas.chain[player] == 1 && canvas.phase == 0);
		org.junit.Assert.assertEquals(player, canvas.turn);
		missLine(board);
		return new int[] {x, y};
	}

	/**
	 * Sides of box (x, y) drawn or preset; 4 for a box off the board.
	 */
	private static int sides(DotsBoard board, int x, int y)
	{
		if (x < 0 || y < 0 || x >= board.columns || y >= board.rows)
		{
			// A box off the board counts as closed, so it never reads as 3 sides.
			return 4;
		}
		return (board.hasHorizMark(x, y) || board.hasHorizEdge(x, y) ? 1 : 0) + (board.hasHorizMark(x, y + 1) || board.hasHorizEdge(x, y + 1) ? 1 : 0)
			+ (board.hasVertMark(x, y) || board.hasVertEdge(x, y) ? 1 : 0) + (board.hasVertMark(x + 1, y) || board.hasVertEdge(x + 1, y) ? 1 : 0);
	}

	/**
	 * Draws a free line that closes no box.
	 */
	static void missLine(DotsBoard board) throws Exception
	{
		for (int x = 0; x <= board.columns; x++)
		{
			for (int y = 0; y <= board.rows; y++)
			{
				// A horizontal line is skipped if it would be the fourth side of the box above or
				// below it.
				if (x < board.columns && board.hasHorizLine(x, y) && !board.hasHorizEdge(x, y) && !board.hasHorizMark(x, y)
						&& sides(board, x, y - 1) != 3 && sides(board, x, y) != 3)
				{
					draw(x, y, RIGHT);
					return;
				}
				// Likewise for a vertical line and the boxes to its left and right.
				if (y < board.rows && board.hasVertLine(x, y) && !board.hasVertEdge(x, y) && !board.hasVertMark(x, y)
						&& sides(board, x - 1, y) != 3 && sides(board, x, y) != 3)
				{
					draw(x, y, DOWN);
					return;
				}
			}
		}
	}

	/**
	 * Player 1 wins two rounds, each by a chain against a rival left with 2 health, and the
	 * match ends on the results screen.
	 */
	static void winMatch() throws Exception
	{
		for (int round = 1; round <= 2; round++)
		{
			// Each round is played from player 1's turn.
			waitFor(() -> canvas.screenState == 4 && canvas.turn == 0 && canvas.phase == 0);
			canvas.health[1] = 2;
			closeBoxThenMiss(canvas.views.board);
			waitFor(() -> canvas.screenState == 16);
			press(FIRE);
		}
		waitFor(() -> canvas.screenState == 21);
	}
}
