/*
 * Sends keys to a running DotsCanvas and checks its public fields, and paints it off-screen to
 * read pixels before and after the overlay is switched on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.press;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The cheat code on a menu, the match's digit keys, and the debug overlay.
 */
public class CheatsTest
{
	/**
	 * Paints a full 128x160 frame each call and masks off alpha, so 0 means a black pixel.
	 */
	private static int pixel(DotsCanvas canvas, int x, int y)
	{
		Image image = Image.createImage(128, 160);
		canvas.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void cheatCodeUnlocksEveryCharacter() throws Exception
	{
		DotsCanvas canvas = Phone.start();
		// Five of the six digits leave unlockedLevels and cheatEnabled unchanged; the sixth
		// completes the code.
		press('1', '3', '0', '6', '0');
		assertEquals(2, canvas.unlockedLevels);
		assertFalse(canvas.cheatEnabled);
		press('5');
		assertEquals(6, canvas.unlockedLevels);
		assertTrue(canvas.cheatEnabled);
		assertEquals(16, canvas.boardSize);
	}

	@Test
	public void digitsInAMatchAndTheOverlay() throws Exception
	{
		DotsCanvas canvas = Phone.versus(0, 0, 0);
		press('1');
		// Digit 1 acts on player 0's gain and digit 3 on player 1's.
		assertEquals(100, canvas.gain[0]);
		press('3');
		assertEquals(100, canvas.gain[1]);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Key '7' prints to System.out, so output is captured and restored around it to find the
		// pending move count after ": ".
		System.setOut(new PrintStream(printed, true));
		press('7');
		System.setOut(out);
		assertTrue(printed.toString().indexOf(": " + canvas.views.board.pendingMoves) != -1);

		// Left face and bottom tiles, then the overlay's black bars over both.
		assertTrue(pixel(canvas, 1, 1) != 0);
		assertTrue(pixel(canvas, 64, 158) != 0);
		canvas.overlayShown = true;
		assertEquals(0, pixel(canvas, 1, 1));
		assertEquals(0, pixel(canvas, 64, 158));
	}
}
