/*
 * Checks BitmapFont's line wrapping and scroll clamping with the font_small.ssf resource.
 * Phone.start brings up the emulated host first so that Image creation works there, and the font
 * is built with no extra palettes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest
{
	private static BitmapFont font;

	@BeforeClass
	public static void font() throws Exception
	{
		Phone.start();
		font = new BitmapFont(new ResourceLoader().openStream("font_small.ssf"), null);
	}

	@Test
	public void wrapBreaksAtSpacesNewlinesAndLongWords()
	{
		char[] text = "one two three\nfour abcdefghijklmnopqrstuvwxyz".toCharArray();
		// The width is exactly that of "one two", so the first line fits it whole, "three" is
		// pushed down by the last space, and the '\n' ends the line before "four". The alphabet
		// may then be split anywhere it overflows, so only each piece's width and their joined
		// text are checked.
		int width = font.textWidth("one two".toCharArray());
		char[][] lines = font.wrap(text, width);
		assertEquals("one two", new String(lines[0]));
		assertEquals("three", new String(lines[1]));
		assertEquals("four", new String(lines[2]));
		String rest = "";
		for (int i = 3; i < lines.length; i++)
		{
			assertTrue(font.textWidth(lines[i]) <= width);
			rest += new String(lines[i]);
		}
		assertEquals("abcdefghijklmnopqrstuvwxyz", rest);
		// Empty text still gives one empty line, because wrap loops while lineCount is 0.
		assertEquals(1, font.wrap(new char[0], width).length);
	}

	@Test
	public void scrollOffsetStaysInRange()
	{
		Image image = Image.createImage(128, 160);
		char[] text = "1\n2\n3\n4\n5\n6\n7\n8\n9\n10".toCharArray();
		int pitch = font.height + font.gap;
		int height = 4 * pitch;
		int step = 8;
		// Mirrors drawScrollText's maxOffset: ten lines minus a four-line box, in whole steps
		// rounded up. With a pitch of 10 that is (100 - 40 + 7) / 8 = 8.
		int last = (10 * pitch - height + step - 1) / step;
		// Anchor 17 is TOP | HCENTER. -3 is clamped up to 0, 2 comes back unchanged, and 99 is
		// clamped to last. One short line is lower than the box, so its max offset is 0 and 5
		// becomes 0.
		assertEquals(0, font.drawScrollText(image.getGraphics(), text, 0, 0, 128, height, 17, -3, step, 0));
		assertEquals(2, font.drawScrollText(image.getGraphics(), text, 0, 0, 128, height, 17, 2, step, 0));
		assertEquals(last, font.drawScrollText(image.getGraphics(), text, 0, 0, 128, height, 17, 99, step, 0));
		assertEquals(0, font.drawScrollText(image.getGraphics(), "short".toCharArray(), 0, 0, 128, height, 17, 5, step, 0));
	}
}
