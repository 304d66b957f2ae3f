/*
 * Draws a debug overlay in two black strips. The top strip shows peak, used and total heap in KB
 * and an average frame rate, and the bottom strip shows the last nonzero key code and the canvas
 * size. drawOverlay adds one frame and the time since its previous call to static counters, so the
 * rate is averaged over every call since the class was loaded. On return, the clip is left on the
 * bottom strip.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DebugOverlay
{
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static int lineHeight = font.getHeight();

	private static long totalMemory = 0L;
	private static long freeMemory = 0L;
	private static long peakUsed = 0L;
	private static long lastUsed = 0L;

	private static long fpsTimesTen = 0L;
	private static long fpsWhole = 0L;
	private static long fpsTenths = 0L;

	private static long lastTimeMillis = System.currentTimeMillis();
	private static long elapsedMillis = 0L;
	private static long frameCount = 0L;

	private static void drawStats(Graphics g, int keyCode, int w, int h, long frames, long ms)
	{
		totalMemory = Runtime.getRuntime().totalMemory();
		freeMemory = Runtime.getRuntime().freeMemory();

		// peakUsed only grows on a frame where usage is below the previous frame's value and also
		// above the old peak.
		if ((totalMemory - freeMemory < lastUsed) && (totalMemory - freeMemory > peakUsed))
		{
			peakUsed = (totalMemory - freeMemory);
		}

		lastUsed = (totalMemory - freeMemory);

		g.setFont(font);
		g.setColor(0x000000);
		g.setClip(0, 0, w, lineHeight);
		g.fillRect(0, 0, w, lineHeight);

		g.setColor(0xFFFFFF);
		// Subtraction binds tighter than >>, so the middle value is (total - free) in KB.
		g.drawString((peakUsed >> 10) + "/" + (totalMemory - freeMemory >> 10) + "/" + (totalMemory >> 10) + "KB.", 0, 0, Graphics.TOP | Graphics.LEFT);
		if (ms > 1024L)
		{
			// ms >> 10 divides by 1024 as a cheap second count, and ms > 1024 keeps that count at
			// least 1. For example, 300 frames over 10240 ms give 10 * 300 / 10 = 300, shown as
			// 30.0fps.
			fpsTimesTen = 10L * frames / (ms >> 10);
			fpsWhole = fpsTimesTen / 10L;
			fpsTenths = fpsTimesTen % 10L;

			g.drawString(fpsWhole + "." + fpsTenths + "fps", w, 0, Graphics.TOP | Graphics.RIGHT);
		}

		g.setColor(0x000000);
		g.setClip(0, h - lineHeight, w, lineHeight);
		g.fillRect(0, h - lineHeight, w, lineHeight);

		g.setColor(0xFFFFFF);
		if (keyCode != 0)
		{
			g.drawString("keyCode: " + keyCode, 0, h, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawString(w + "x" + h + "px", w, h, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public static void drawOverlay(Graphics g, int keyCode, DotsCanvas canvas)
	{
		elapsedMillis += System.currentTimeMillis() - lastTimeMillis;
		lastTimeMillis = System.currentTimeMillis();

		frameCount += 1L;

		drawStats(g, keyCode, canvas.getWidth(), canvas.getHeight(), frameCount, elapsedMillis);
	}
}
