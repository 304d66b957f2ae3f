package com.lemonquest.dots;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DotsCanvas;

/**
 * The start: the host calls startApp, which shows the canvas and runs its loop on a thread of its
 * own. The loop ends once the exit is confirmed, and the MIDlet then destroys itself.
 */
public final class GameMIDlet extends MIDlet implements Runnable
{
	public boolean running;

	private DotsCanvas canvas;

	protected void startApp()
	{
		// The host calls startApp again after a pause, so only the first call builds the canvas
		// and starts the loop thread.
		if (canvas == null)
		{
			canvas = new DotsCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			running = true;
			new Thread(this).start();
		}
	}

	public void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		running = false;
	}

	public void run()
	{
		// Blocks until the loop ends; the MIDlet then ends itself.
		canvas.gameLoop();
		destroyApp(true);
		notifyDestroyed();
	}
}
