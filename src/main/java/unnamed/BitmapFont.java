package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font of glyphs cut from one image. The .ssf layout: height and gap as unsigned bytes, the
 * glyph count as an unsigned byte, then for each glyph its char as a short, its x in the image as
 * a short and its width as an unsigned byte; the rest of the stream is an indexed PNG holding the
 * glyphs side by side in one row. A char without a glyph is skipped.
 */
public final class BitmapFont
{
	public int height;

	/**
	 * Pixels between two lines.
	 */
	public int gap;

	private char[] glyphChars;
	private int[] glyphX;
	private int[] glyphWidths;

	/**
	 * Entry 0 is the stored image, entry n the image recoloured with the n-th given palette.
	 */
	private Image[] images;
	private Image image;

	public BitmapFont(DataInputStream stream, int[][] palettes)
	{
		try
		{
			height = stream.readUnsignedByte();
			gap = stream.readUnsignedByte();
			int count = stream.readUnsignedByte();
			glyphChars = new char[count];
			glyphX = new int[count];
			glyphWidths = new int[count];
			for (int i = 0; i < count; i++)
			{
				glyphChars[i] = stream.readChar();
				// Read unsigned, so a glyph's x runs from 0 to 65535.
				glyphX[i] = stream.readUnsignedShort();
				glyphWidths[i] = stream.readUnsignedByte();
			}

			// Image.createImage needs the whole PNG as one array, and each palette needs its own
			// copy of it, so the rest of the stream is buffered first.
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			byte[] data = new byte[128];
			for (int bytesRead = stream.read(data); bytesRead != -1; bytesRead = stream.read(data))
			{
				byteStream.write(data, 0, bytesRead);
			}
			stream.close();
			data = byteStream.toByteArray();

			images = new Image[1 + (palettes == null ? 0 : palettes.length)];
			images[0] = Image.createImage(data, 0, data.length);
			for (int i = 1; i < images.length; i++)
			{
				// applyPalette changes the bytes in place, so each palette starts from a fresh
				// copy of the stored PNG and never from another palette's colours.
				byte[] copy = new byte[data.length];
				System.arraycopy(data, 0, copy, 0, data.length);
				Storage.applyPalette(copy, palettes[i - 1]);
				images[i] = Image.createImage(copy, 0, copy.length);
			}
			image = images[0];
		}
		catch (Exception e)
		{
			// A read or decode error is only printed; arrays not yet built stay null.
			e.printStackTrace();
		}
	}

	/**
	 * 0 draws in the stored colours, n in the n-th palette given to the constructor.
	 */
	public final void setPalette(int palette)
	{
		image = images[palette];
	}

	/**
	 * Linear search; with duplicate chars the first glyph wins. -1 means no glyph, drawn as
	 * nothing and zero wide.
	 */
	private int glyphIndex(char c)
	{
		for (int i = 0; i < glyphChars.length; i++)
		{
			if (glyphChars[i] == c)
			{
				return i;
			}
		}
		return -1;
	}

	private int charWidth(char c)
	{
		int glyph = glyphIndex(c);
		return glyph == -1 ? 0 : glyphWidths[glyph];
	}

	public final int textWidth(char[] text)
	{
		return textWidth(text, 0, text.length);
	}

	private int textWidth(char[] text, int from, int to)
	{
		int width = 0;
		for (int i = from; i < to; i++)
		{
			width += charWidth(text[i]);
		}
		return width;
	}

	/**
	 * Splits the text into lines no wider than width, breaking after spaces and at '\n'. A word
	 * wider than the line is broken where it overflows.
	 */
	public final char[][] wrap(char[] text, int width)
	{
		// Every line moves start on by at least one char, except the single line for empty text,
		// so text.length + 1 slots always suffice.
		char[][] lines = new char[text.length + 1][];
		int lineCount = 0;
		int start = 0;
		// The lineCount == 0 test makes empty text give one empty line.
		while (start < text.length || lineCount == 0)
		{
			int end = start;
			int lastBreak = -1;
			int lineWidth = 0;
			while (end < text.length && text[end] != '\n')
			{
				if (text[end] == ' ')
				{
					lastBreak = end;
				}
				lineWidth += charWidth(text[end]);
				// The end > start test keeps at least one char on a line, so a glyph wider than
				// width still moves on.
				if (lineWidth > width && end > start)
				{
					break;
				}
				end++;
			}
			int next = end;
			// Stopped by overflow after a space: the line ends before the last space, which is
			// dropped, and the next line starts after it.
			if (end < text.length && text[end] != '\n' && lastBreak != -1)
			{
				end = lastBreak;
				next = lastBreak + 1;
			}
			else if (end < text.length && text[end] == '\n')
			{
				next = end + 1;
			}
			lines[lineCount] = new char[end - start];
			System.arraycopy(text, start, lines[lineCount], 0, end - start);
			lineCount++;
			start = next;
		}
		char[][] result = new char[lineCount][];
		System.arraycopy(lines, 0, result, 0, lineCount);
		return result;
	}

	/**
	 * One line, placed by the anchor's horizontal (LEFT, HCENTER, RIGHT) and vertical (TOP,
	 * VCENTER, BOTTOM) parts.
	 */
	public final void drawText(Graphics g, char[] text, int x, int y, int anchor)
	{
		int width = textWidth(text);
		if ((anchor & Graphics.HCENTER) != 0)
		{
			// The half rounds toward zero: a 15-pixel line starts 7 pixels left of x.
			x -= width / 2;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= height / 2;
		}
		else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
		{
			y -= height;
		}
		for (int i = 0; i < text.length; i++)
		{
			int glyph = glyphIndex(text[i]);
			if (glyph != -1)
			{
				// As SpriteSheet.drawRegionClipped does, each glyph replaces the clip.
				g.setClip(x, y, glyphWidths[glyph], height);
				g.drawRegion(image, glyphX[glyph], 0, glyphWidths[glyph], height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
				x += glyphWidths[glyph];
			}
		}
	}

	/**
	 * The text wrapped to the box: the anchor places the lines in the box, and each line in its
	 * width.
	 */
	public final void drawText(Graphics g, char[] text, int x, int y, int width, int height, int anchor)
	{
		drawText(g, text, x, y, width, height, anchor, 0, Integer.MAX_VALUE);
	}

	/**
	 * As above, but only lineCount lines from firstLine on.
	 */
	public final void drawText(Graphics g, char[] text, int x, int y, int width, int height, int anchor, int firstLine, int lineCount)
	{
		char[][] lines = wrap(text, width);
		int last = Math.min(lines.length, firstLine + Math.min(lineCount, lines.length));
		// The vertical anchor places only the drawn lines in the box.
		drawLines(g, lines, firstLine, last, x, blockTop(y, height, last - firstLine, anchor), width, anchor);
	}

	/**
	 * The text wrapped to the box and moved up by offset steps of step pixels, drawn from
	 * firstLine on. Only the lines wholly inside the box are drawn. Returns the offset kept
	 * between 0 and the last step that still fills the box.
	 */
	public final int drawScrollText(Graphics g, char[] text, int x, int y, int width, int height, int anchor, int offset, int step, int firstLine)
	{
		char[][] lines = wrap(text, width);
		// this.height is the glyph height and height the box's; one line takes glyph height plus
		// gap.
		int textHeight = (lines.length - firstLine) * (this.height + gap);
		// Rounded up so the last line can come fully into view: 10 lines at 10 pixels in a
		// 40-pixel box with step 8 give (100 - 40 + 7) / 8 = 8. Text shorter than the box gives 0.
		int maxOffset = Math.max(0, (textHeight - height + step - 1) / step);
		offset = Math.max(0, Math.min(offset, maxOffset));

		int top = y - offset * step;
		int from = firstLine;
		// Lines whose top lies above the box are skipped.
		while (from < lines.length && top + (from - firstLine) * (this.height + gap) < y)
		{
			from++;
		}
		int to = from;
		// A line is inside while its bottom, without the trailing gap, is at most y + height.
		while (to < lines.length && top + (to - firstLine + 1) * (this.height + gap) - gap <= y + height)
		{
			to++;
		}
		drawLines(g, lines, from, to, x, top + (from - firstLine) * (this.height + gap), width, anchor);
		return offset;
	}

	private int blockTop(int y, int boxHeight, int lineCount, int anchor)
	{
		// No gap follows the last line.
		int blockHeight = lineCount * (height + gap) - gap;
		// VCENTER is checked before BOTTOM, so with both set the block is centred.
		if ((anchor & Graphics.VCENTER) != 0)
		{
			return y + (boxHeight - blockHeight) / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0)
		{
			return y + boxHeight - blockHeight;
		}
		return y;
	}

	private void drawLines(Graphics g, char[][] lines, int from, int to, int x, int top, int width, int anchor)
	{
		// The box's left, centre or right becomes the reference point, and each line is anchored
		// to it at its top.
		int lineX = x;
		int lineAnchor = Graphics.TOP | Graphics.LEFT;
		if ((anchor & Graphics.HCENTER) != 0)
		{
			lineX = x + width / 2;
			lineAnchor = Graphics.TOP | Graphics.HCENTER;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			lineX = x + width;
			lineAnchor = Graphics.TOP | Graphics.RIGHT;
		}
		for (int i = from; i < to; i++)
		{
			drawText(g, lines[i], lineX, top + (i - from) * (height + gap), lineAnchor);
		}
	}
}
