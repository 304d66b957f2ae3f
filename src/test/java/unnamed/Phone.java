package unnamed;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless host, as the README's start does, with records in
 * memory, and presses keys through the host's display.
 */
final class Phone
{
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FIRE = -5;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int UP = -1;
	static final int DOWN = -2;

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
		Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "com.lemonquest.dots.GameMIDlet"});
		waitFor(new Condition()
		{
			public boolean holds()
			{
				return MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() instanceof DotsCanvas;
			}
		});
		midlet = MIDletBridge.getCurrentMIDlet();
		canvas = (DotsCanvas)display().getCurrent();
		seen.clear();
		waitFor(new Condition()
		{
			public boolean holds()
			{
				seen.add(canvas.screenState);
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
	 * A press and its release within one frame, then two frames to act on them.
	 */
	static void press(int... codes) throws InterruptedException
	{
		for (int code : codes)
		{
			display().keyPressed(code);
			display().keyReleased(code);
			Thread.sleep(120);
		}
	}

	/**
	 * Fire on a menu item, after the menu's own pause between two choices.
	 */
	static void choose() throws InterruptedException
	{
		Thread.sleep(450);
		press(FIRE);
	}

	static void waitFor(Condition condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000L;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
