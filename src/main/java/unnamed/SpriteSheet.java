/*
 * Loads a sprite sheet from one binary stream and draws its regions, frames or timeline frames.
 * The stream holds region rectangles, frames made of positioned regions, timelines of timed
 * frames, optionally palettes, and finally the encoded image. Each constructor reads in a fixed
 * order: readTables, optionally readPalette, then readImage, which consumes and closes the rest of
 * the stream, then computeSizes. Drawing goes from timeline to frame to regions, and each region
 * is drawn under a clip of its own size.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet
{
	private int regionCount;
	private int frameCount;

	private int timelineCount;
	private int paletteCount;

	private Image image;

	public int minX;
	public int minY;

	public int maxX;
	public int maxY;

	/**
	 * |xywh byte0(0-255)
	 * |xywh byte1
	 */
	private byte[] regionData;

	/**
	 * |regionId value0(0-255)
	 * |x     value1(-32768-32767)
	 * |y     value2(-32768-32767)
	 *
	 * |regionId value3
	 * |x       value4
	 * |y       value5
	 *
	 */
	private short[][] frameParts;

	/**
	 * |totalTime                                 value0
	 * |frameID0 frameTime0
	 * |frameID1 frameTime1
	 */
	private short[][] timelines;


	private short[] frameWidths;
	private short[] frameHeights;

	public SpriteSheet(DataInputStream stream, int paletteID)
	{
		try
		{
			readTables(stream);

			int[] paletteColors = readPalette(stream, paletteID);

			// The palette section is read even when paletteID is 0, so the stream moves past it;
			// ID 0 then keeps the image's own colours.
			if (paletteID == 0)
			{
				readImage(stream, null);
			}
			else
			{
				readImage(stream, paletteColors);
			}

			computeSizes();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	public SpriteSheet(DataInputStream stream)
	{
		try
		{
			readTables(stream);
			readImage(stream, null);
			computeSizes();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	private void readTables(DataInputStream stream)
	throws Exception
	{
		//READ REGIONS
		regionCount = stream.readUnsignedByte();

		// Four bytes per region: region r starts at r << 2, so region 3 is bytes 12 to 15. Values
		// are read back with & 0xFF as 0 to 255.
		regionData = new byte[( regionCount << 2)];

		for (int region = 0; region < regionCount; region++) {
			byte x = (byte)stream.readUnsignedByte();
			byte y = (byte)stream.readUnsignedByte();
			byte width = (byte)stream.readUnsignedByte();
			byte height = (byte)stream.readUnsignedByte();

			regionData[((region << 2) + 0)] = x; // OFFSET REGION
			regionData[((region << 2) + 1)] = y;
			regionData[((region << 2) + 2)] = width;
			regionData[((region << 2) + 3)] = height;
		}

		//READ FRAMES
		frameCount = stream.readUnsignedByte();
		frameParts = new short[frameCount][];
		for (int frame = 0; frame < frameCount; frame++) {
			int partCount = stream.readUnsignedByte();

			frameParts[frame] = new short[partCount * 3];

			for (int part = 0; part < partCount; part++) {
				short regionId = (short)stream.readUnsignedByte();
				short x = stream.readShort();
				short y = stream.readShort();

				frameParts[frame][((part * 3) + 0)] = regionId;
				frameParts[frame][((part * 3) + 1)] = x;
				frameParts[frame][((part * 3) + 2)] = y;
			}
		}

		//READ TIMELINES
		timelineCount = stream.readUnsignedByte();
		timelines = new short[timelineCount][];
		for (int timeline = 0; timeline < timelineCount; timeline++) {
			short totalTime = 0;

			int keyCount = stream.readUnsignedByte();

			// Slot 0 holds the summed duration, followed by pairs of frame ID and time. Key k sits
			// at 1 + 2k, so key 2 is at indices 5 and 6.
			timelines[timeline] = new short[(1 + (keyCount << 1))];

			for (int key = 0; key < keyCount; key++) {
				short frameId = (short)stream.readUnsignedByte();
				short frameTime = stream.readShort();

				int keyIdx = 1 + (key << 1);

				timelines[timeline][keyIdx + 0] = frameId;
				timelines[timeline][keyIdx + 1] = frameTime;

				totalTime += frameTime;
			}

			timelines[timeline][0] = totalTime;
		}
	}

	private int[] readPalette(DataInputStream stream, int paletteID)
	throws Exception
	{
		paletteCount = stream.readUnsignedByte();

		int colorCount = stream.readInt();
		int[] paletteColors = new int[colorCount];

		for (int palette = 0; palette < paletteCount; palette++) {
			for (int colorID = 0; colorID < colorCount; colorID++)
			{
				if (palette == paletteID)
				{
					// The colour index goes in the top byte and RGB in the low 24 bits, so index 2
					// with 0x112233 becomes 0x02112233. Other palettes are read and dropped so the
					// stream reaches the image.
					paletteColors[colorID] = (colorID << 24) | (stream.readInt() & 0x00FFFFFF);
				}
				else
				{
					stream.readInt();
				}
			}
		}

		return paletteColors;
	}

	private void readImage(DataInputStream stream, int[] paletteColors)
	throws Exception
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		byte[] data = new byte[128];
		// Everything left in the stream is taken as the image, so the image must come last.
		for (int bytesRead = stream.read(data); bytesRead != -1; bytesRead = stream.read(data)) {
			byteStream.write(data, 0, bytesRead);
		}

		data = byteStream.toByteArray();

		if (paletteColors != null)
		{
			Storage.applyPalette(data, paletteColors);
		}

		image = Image.createImage(data, 0, data.length);
		byteStream.close();
		stream.close();
	}

	private void computeSizes()
	{
		frameWidths = new short[frameCount];
		frameHeights = new short[frameCount];

		// computeWidth and computeHeight overwrite minX, maxX, minY and maxY, so after
		// construction those fields hold the last frame's bounds.
		for (int frame = 0; frame < frameCount; frame++)
		{
			frameWidths[frame]  = (short)computeWidth(frame,  0);
			frameHeights[frame] = (short)computeHeight(frame);
		}
	}

	public final void drawAnimated(Graphics g, int timelineIdx, long time, int x, int y, boolean loop, int transform)
	{
		// Any exception while picking or drawing the frame, such as a bad index, is caught, only
		// the time is printed, and nothing is drawn.
		try{
			drawFrame(g, frameAtTime(timelineIdx, Math.abs(time), loop), x, y, transform);
		}
		catch (final Exception e)
		{
			System.out.println("Time = " + time);
		}
	}

	public final void drawFrame(Graphics g, int frame, int x, int y, int transform)
	{
		short[] parts = frameParts[frame];
    
		for (int part = 0; part < parts.length / 3; part++) {
			short regionID = parts[((part * 3) + 0)];
			short partX = parts[((part * 3) + 1)];
			short partY = parts[((part * 3) + 2)];

			// Mirrored parts have their x offset negated about the anchor, and drawRegionClipped
			// then also moves them left by the region width.
			if (transform == Sprite.TRANS_MIRROR)
				drawRegionClipped(g, regionID, x - partX, y + partY, transform);
			else {
				drawRegionClipped(g, regionID, x + partX, y + partY, transform);
			}
		}
	}

	public final void drawRegion(Graphics g, int regionID, int x, int y, int transform)
	{
		int ox = regionData[((regionID << 2) + 0)] & 0xFF;
		int oy = regionData[((regionID << 2) + 1)] & 0xFF;
		int w  = regionData[((regionID << 2) + 2)] & 0xFF;
		int h  = regionData[((regionID << 2) + 3)] & 0xFF;

		if (transform == Sprite.TRANS_MIRROR)
			x -= w;
		// clipRect intersects with the caller's clip, whereas setClip in drawRegionClipped
		// replaces it and leaves it on the region rectangle.
		g.clipRect(x, y, w, h);
		g.drawRegion(image, ox, oy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawRegionClipped(Graphics g, int regionID, int x, int y, int transform)
	{
		int ox = regionData[((regionID << 2) + 0)] & 0xFF;
		int oy = regionData[((regionID << 2) + 1)] & 0xFF;
		int w  = regionData[((regionID << 2) + 2)] & 0xFF;
		int h  = regionData[((regionID << 2) + 3)] & 0xFF;

		if (transform == Sprite.TRANS_MIRROR)
			x -= w;
		g.setClip(x, y, w, h);
		g.drawRegion(image, ox, oy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	private int frameAtTime(int timelineIdx, long time, boolean loop)
	{
		long currentTime = 0L;

		if (loop)
		{
			// With loop, time wraps at the total duration; without it, times past the end hold the
			// last key's frame.
			time %= timelines[timelineIdx][0];
		}

		int key = 0;
		
		// Stops after the first key whose end passes time, so key - 1 is the key covering it.
		// Durations [100, 200] with time 150 end at key 2 and return the second frame ID. An empty
		// timeline gives index -1, which throws to drawAnimated.
		for (int keyCount = (timelines[timelineIdx].length - 1) >> 1; (currentTime <= time) && (key < keyCount); key++)
		{
			currentTime += timelines[timelineIdx][1 + (key << 1) + 1];
		}

		return timelines[timelineIdx][1 + (key - 1 << 1)];
	}

	private int computeWidth(int frame, int transform)
	{
		short[] parts = frameParts[frame];

		// Bounds use the shared minX and maxX fields; parts at x = -3 with width 10 and x = 5 with
		// width 4 give -3 to 9, a width of 12. Mirroring spans -partX - width to -partX.
		minX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;

		for (int part = 0; part < parts.length / 3; part++) {
			short regionID = parts[((part * 3) + 0)];
			short partX = parts[((part * 3) + 1)];

			int width = regionData[((regionID << 2) + 2)] & 0xFF;
			if (transform == Sprite.TRANS_MIRROR)
			{
				minX = Math.min(minX, -partX - width);
				maxX = Math.max(maxX, -partX);
			}
			else
			{
				minX = Math.min(minX, partX);
				maxX = Math.max(maxX, partX + width);
			}
		}

		return Math.abs(maxX - minX);
	}

	public final int getFrameHeight(int frame)
	{
		return frameHeights[frame];
	}

	private int computeHeight(int frame)
	{
		short[] parts = frameParts[frame];

		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;

		for (int part = 0; part < parts.length / 3; part++) {
			short regionID = parts[((part * 3) + 0)];
			short partY = parts[((part * 3) + 2)];

			int height = regionData[((regionID << 2) + 3)] & 0xFF;

			minY = Math.min(minY, partY);
			maxY = Math.max(maxY, partY + height);
		}

		return Math.abs(maxY - minY);
	}

	public final int getRegionWidth(int regionID)
	{
		return regionData[((regionID << 2) + 2)] & 0xFF;
	}

	public final int getRegionHeight(int regionID)
	{
		return regionData[((regionID << 2) + 3)] & 0xFF;
	}
}
