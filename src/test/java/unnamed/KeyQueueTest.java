package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyQueueTest
{
	@Test
	public void pressAndReleaseWithinOneFrameAreBothSeen()
	{
		KeyQueue keys = new KeyQueue();
		keys.press(Phone.FIRE);
		keys.release(Phone.FIRE);
		keys.press('7');
		assertTrue(keys.pending);
		assertEquals('\u0002', keys.next());
		assertEquals(0, keys.keyKind);
		assertEquals('\u0002', keys.next());
		assertEquals(1, keys.keyKind);
		assertEquals('7', keys.next());
		assertEquals(0, keys.keyKind);
		assertFalse(keys.pending);
		assertEquals('7', keys.keyCode);
	}

	@Test
	public void keysBecomeCharsAndOthersAreDropped()
	{
		KeyQueue keys = new KeyQueue();
		int[] codes = {Phone.LEFT_SOFT, Phone.RIGHT_SOFT, Phone.FIRE, Phone.LEFT, Phone.RIGHT, Phone.UP, Phone.DOWN, '0', '9', '*', -8};
		for (int code : codes)
		{
			keys.press(code);
		}
		String chars = "";
		while (keys.pending)
		{
			chars += keys.next();
		}
		assertEquals("\u0000\u0001\u0002\u0003\u0004\u0005\u000609", chars);
	}

	@Test
	public void popDropsWhatIsLeft()
	{
		KeyQueue keys = new KeyQueue();
		keys.press(Phone.UP);
		keys.press(Phone.DOWN);
		keys.next();
		keys.pop();
		assertFalse(keys.pending);
		keys.press(Phone.LEFT);
		assertEquals('\u0003', keys.next());
	}
}
