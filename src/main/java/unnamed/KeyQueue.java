package unnamed;

/**
 * Keys from the host's event thread, queued for the game loop as chars: left soft key '\u0000'
 * (select), right soft key '\u0001' (back), fire '\u0002', left '\u0003', right '\u0004', up
 * '\u0005', down '\u0006', digits '0'..'9'. Presses and releases are queued apart, so a press
 * released within one frame is still seen.
 */
public final class KeyQueue
{
	public volatile boolean pending;

	/**
	 * 0 for a press, 1 for a release: the kind of the key that next() returned last.
	 */
	public int keyKind;

	/**
	 * The code of the last key pressed, as the host gave it.
	 */
	public int keyCode;

	private final char[] keys = new char[32];
	private final int[] kinds = new int[32];
	private int head;
	private int count;

	public synchronized void press(int code)
	{
		keyCode = code;
		add(code, 0);
	}

	public synchronized void release(int code)
	{
		add(code, 1);
	}

	/**
	 * Keys without a char are dropped, and so is a key that finds the queue full.
	 */
	private void add(int code, int kind)
	{
		char key = toChar(code);
		if (key == '\uFFFF' || count == keys.length)
		{
			return;
		}
		int tail = (head + count) % keys.length;
		keys[tail] = key;
		kinds[tail] = kind;
		count++;
		pending = true;
	}

	private static char toChar(int code)
	{
		if (code >= '0' && code <= '9')
		{
			return (char)code;
		}
		switch (code)
		{
			case -6:
				return '\u0000';
			case -7:
				return '\u0001';
			case -5:
				return '\u0002';
			case -3:
				return '\u0003';
			case -4:
				return '\u0004';
			case -1:
				return '\u0005';
			case -2:
				return '\u0006';
		}
		return '\uFFFF';
	}

	/**
	 * Takes the oldest key and sets keyKind to its kind. Call it only while pending is true.
	 */
	public synchronized char next()
	{
		char key = keys[head];
		keyKind = kinds[head];
		head = (head + 1) % keys.length;
		count--;
		pending = count > 0;
		return key;
	}

	/**
	 * Drops every key still queued.
	 */
	public synchronized void pop()
	{
		head = 0;
		count = 0;
		pending = false;
	}
}
