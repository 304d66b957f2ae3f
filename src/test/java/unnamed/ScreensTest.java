/*
 * JUnit tests that drive the MIDlet only through key presses and menu choices sent with the Phone
 * helpers, then read DotsCanvas fields to learn which screen state was reached. The @Before method
 * calls Phone.start before every test, so each key sequence counts menu positions from the same
 * first item. State changes are checked with waitFor on a condition over screenState or another
 * field, and plain assertions read the fields once that wait has passed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.RIGHT_SOFT;
import static unnamed.Phone.UP;
import static unnamed.Phone.choose;
import static unnamed.Phone.press;
import static unnamed.Phone.waitFor;

import org.junit.Before;
import org.junit.Test;

import com.lemonquest.dots.GameMIDlet;

/**
 * Each screen, opened with the keys from a fresh start of the MIDlet.
 */
public class ScreensTest
{
	/**
	 * Replaced before every test by start(); the versus test swaps it for the canvas that
	 * Phone.versus returns.
	 */
	private DotsCanvas canvas;

	@Before
	public void start() throws Exception
	{
		canvas = Phone.start();
	}

	@Test
	public void splashLoadingThenMainMenu()
	{
		// Together these show the main menu is up: state 0 was recorded, the splash image field is
		// null, item 0 is text 1, there are four items, and the menu font and logo are loaded.
		assertTrue(Phone.seen.contains(0));
		assertEquals(null, canvas.views.splashImage);
		assertEquals(canvas.texts[1], canvas.menuItems[0]);
		assertEquals(4, canvas.itemCount);
		assertNotNull(canvas.views.menuFont);
		assertNotNull(canvas.views.logoImage);
	}

	@Test
	public void instructionsScrollWithinTheText() throws Exception
	{
		press(DOWN);
		choose();
		// The second main menu item leads to state 13, and the first item of that menu leads to
		// state 5.
		waitFor(() -> canvas.screenState == 13);
		choose();
		waitFor(() -> canvas.screenState == 5);
		press(DOWN, DOWN);
		// Two DOWN presses give a textScroll of 2, so scrolling starts at 0 and moves one line per
		// key.
		assertEquals(2, canvas.textScroll);
		// Thirty more presses are far past the end of the text: textScroll must stop somewhere
		// between 3 and 29 instead of reaching 32.
		for (int i = 0; i < 30; i++)
		{
			press(DOWN);
		}
		int bottom = canvas.textScroll;
		assertTrue(bottom > 2 && bottom < 30);
		// From the bottom, one UP moves back exactly one line.
		press(UP);
		assertEquals(bottom - 1, canvas.textScroll);
		press(RIGHT_SOFT);
		waitFor(() -> canvas.screenState == 13);
	}

	@Test
	public void aboutShowsVersionAndSerial() throws Exception
	{
		press(DOWN, DOWN);
		choose();
		waitFor(() -> canvas.screenState == 6);
		// Text 10 carries the $VERSION$ and $SRL$ tokens from the resource file; with no '$' left,
		// each token has been substituted.
		assertTrue(canvas.texts[10].indexOf("1.0.0") != -1);
		assertTrue(canvas.texts[10].indexOf("LQSAX6001") != -1);
		assertEquals(-1, canvas.texts[10].indexOf('$'));
	}

	@Test
	public void exitAsksFirst() throws Exception
	{
		// UP from the first of the four items reaches the item that leads to state 8.
		press(UP);
		choose();
		waitFor(() -> canvas.screenState == 8);
		// The right soft key leaves state 8 for state 3, and choosing again returns to state 8, so
		// the same item stays selected; FIRE then confirms and the running flag drops.
		press(RIGHT_SOFT);
		waitFor(() -> canvas.screenState == 3);
		choose();
		waitFor(() -> canvas.screenState == 8);
		press(FIRE);
		waitFor(() -> !((GameMIDlet)Phone.midlet).running);
	}

	@Test
	public void versusOnePlayerReachesTheMatch() throws Exception
	{
		// After versus(0, 1, 0), slot 0 has player type 1, slot 1 has type 0, mode is 0, and the
		// board has pending moves with faces, animation and number fonts loaded.
		canvas = Phone.versus(0, 1, 0);
		assertTrue(Phone.seen.contains(19));
		assertEquals(1, canvas.playerType[0]);
		assertEquals(0, canvas.playerType[1]);
		assertEquals(0, canvas.mode);
		assertTrue(canvas.views.board.pendingMoves > 0);
		assertNotNull(canvas.views.leftFace);
		assertNotNull(canvas.views.rightAnim);
		assertNotNull(canvas.views.numberFonts[1]);
	}

	@Test
	public void campaignLeadsThroughTheStageMap() throws Exception
	{
		choose();
		// The first choice swaps in a menu whose first item is text 47.
		waitFor(() -> canvas.menuItems[0].equals(canvas.texts[47]));
		choose();
		waitFor(() -> canvas.screenState == 14);
		assertTrue(canvas.campaign);
		// Each FIRE steps one state further along: 14, 15, 19, then 4.
		press(FIRE);
		waitFor(() -> canvas.screenState == 15);
		press(FIRE);
		waitFor(() -> canvas.screenState == 19);
		press(FIRE);
		waitFor(() -> canvas.screenState == 4);
		// In the campaign the rival's type equals the level number, and the first board is 3
		// columns wide.
		assertEquals(canvas.level, canvas.playerType[1]);
		assertEquals(3, canvas.views.board.columns);
	}
}
