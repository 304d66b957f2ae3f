/*
 * Builds a minimal sheet in memory, in the byte layout that GenerateResources.Sheet.bytes writes,
 * and loads it once for every test. frameAt draws timeline 0 into a 2-pixel image and reports
 * which pixel turned white, which gives the frame shown at a given time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteSheetTest
{
	private static SpriteSheet sheet;

	/**
	 * One white 1x1 region and one 200x130 that no frame uses; frame n places the white one at
	 * x = n; timeline 0 shows frame 0 for 100 ms, then frame 1 for 200 ms.
	 */
	@BeforeClass
	public static void sheet() throws Exception
	{
		Phone.start();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		// Region count 2, then x, y, w, h as one byte each: a 1x1 region at (0, 0) and a 200x130
		// region at (0, 0).
		data.write(new byte[] {2, 0, 0, 1, 1, 0, 0, (byte)200, (byte)130});
		data.writeByte(2);
		for (int frame = 0; frame < 2; frame++)
		{
			// Each frame has one part: region 0 at x = frame number, y = 0, both as shorts.
			data.writeByte(1);
			data.writeByte(0);
			data.writeShort(frame);
			data.writeShort(0);
		}
		// One timeline with 2 keys: frame 0 for the short 100, then frame 1 for the short 200
		// (bytes 0 and 200).
		data.write(new byte[] {1, 2, 0, 0, 100, 1, 0, (byte)200});
		BufferedImage white = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		white.setRGB(0, 0, 0xFFFFFF);
		// The PNG follows the timelines directly, with no palette block between them.
		ImageIO.write(white, "png", data);
		sheet = new SpriteSheet(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	/**
	 * Fills both pixels black before drawing so that only the frame's white pixel shows; pixel 0
	 * is checked first, and -1 means nothing was drawn.
	 */
	private static int frameAt(long time, boolean loop)
	{
		Image image = Image.createImage(2, 1);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 2, 1);
		sheet.drawAnimated(g, 0, time, 0, 0, loop, 0);
		int[] rgb = new int[2];
		image.getRGB(rgb, 0, 2, 0, 0, 2, 1);
		return (rgb[0] & 0xFFFFFF) != 0 ? 0 : (rgb[1] & 0xFFFFFF) != 0 ? 1 : -1;
	}

	@Test
	public void frameAtATime()
	{
		// Without looping, 0–99 ms shows frame 0, 100–299 ms shows frame 1, and 5000 stays on the
		// last frame. With looping over the 300 ms total, 350 wraps to 50 (frame 0) and 400 wraps
		// to 100 (frame 1).
		assertEquals(0, frameAt(0, false));
		assertEquals(0, frameAt(99, false));
		assertEquals(1, frameAt(100, false));
		assertEquals(1, frameAt(299, false));
		assertEquals(1, frameAt(5000, false));
		assertEquals(0, frameAt(-50, false));
		assertEquals(0, frameAt(350, true));
		assertEquals(1, frameAt(400, true));
	}

	@Test
	public void regionSizesAboveAByte()
	{
		// 200 and 130 are above 127, so these pass only if region bytes are read as unsigned.
		assertEquals(200, sheet.getRegionWidth(1));
		assertEquals(130, sheet.getRegionHeight(1));
	}
}
