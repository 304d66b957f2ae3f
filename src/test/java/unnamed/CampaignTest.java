/*
 * Plays a campaign match from an empty record store, restarts the MIDlet to see the saved progress
 * offered and loaded, then forces the last level and wins again. Records use the file-backed store
 * so they outlive each Phone.start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.choose;
import static unnamed.Phone.press;
import static unnamed.Phone.waitFor;

import java.io.DataInputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The campaign: progress saved in the record store "dotsgame" and found after a restart.
 */
public class CampaignTest
{
	private DotsCanvas canvas;

	@BeforeClass
	public static void keepRecords() throws Exception
	{
		// A new temporary user.home means each run starts with no "dotsgame" store.
		System.setProperty("user.home", Files.createTempDirectory("dots").toString());
		Phone.rms = "file";
	}

	private String record() throws Exception
	{
		// The saved progress is a single writeUTF string of '#'-separated fields.
		return new DataInputStream(Storage.openRecord("dotsgame")).readUTF();
	}

	@Test
	public void progressIsSavedAndResumed() throws Exception
	{
		canvas = Phone.start();
		choose();
		waitFor(() -> canvas.menuItems[0].equals(canvas.texts[47]));
		choose();
		waitFor(() -> canvas.screenState == 14);
		// RIGHT moves the pick one along before FIRE confirms it; the restart later finds
		// playerType 1 for both sides.
		press(Phone.RIGHT, FIRE);
		waitFor(() -> canvas.screenState == 15);
		press(FIRE);
		waitFor(() -> canvas.screenState == 19);
		press(FIRE);
		Phone.winMatch();
		press(FIRE);
		waitFor(() -> canvas.screenState == 15);
		assertTrue(canvas.levelUp);
		assertEquals("1#1#2#6#", record());
		// levelUp is only briefly true, so the test waits for it to clear before reading the
		// cursor.
		waitFor(() -> !canvas.levelUp);
		assertEquals(1, canvas.views.cursor);

		// After a restart, Campaign offers Continue, at level 1 with Sara.
		canvas = Phone.start();
		choose();
		waitFor(() -> canvas.menuItems[0].equals(canvas.texts[47]));
		choose();
		waitFor(() -> canvas.menuItems[0].equals(canvas.texts[12]));
		choose();
		waitFor(() -> canvas.screenState == 19);
		assertEquals(1, canvas.level);
		assertEquals(1, canvas.playerType[0]);
		assertEquals(1, canvas.playerType[1]);

		// Winning the last level unlocks the next character and bigger boards.
		canvas.level = 5;
		press(FIRE);
		Phone.winMatch();
		press(FIRE);
		waitFor(() -> canvas.screenState == 22);
		assertTrue(canvas.unlockedNew);
		assertEquals("0#1#3#7#", record());
		press(FIRE);
		waitFor(() -> canvas.screenState == 12);
	}
}
