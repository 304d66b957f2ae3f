/*
 * Stand-in, compile time only: javac writes string concatenation with java.lang.StringBuilder,
 * which the CLDC 1.1 API jar lacks. The phone code never names it; at run time the host's own
 * class is used and this one is never packaged.
 */
package java.lang;

public final class StringBuilder
{
	private final StringBuffer buffer;

	public StringBuilder()
	{
		buffer = new StringBuffer();
	}

	/**
	 * Fewer appends than the real class: boolean, double or Object operands won't compile.
	 */
	public StringBuilder append(String text) { buffer.append(text); return this; }
	public StringBuilder append(char value) { buffer.append(value); return this; }
	public StringBuilder append(int value) { buffer.append(value); return this; }
	public StringBuilder append(long value) { buffer.append(value); return this; }

	public String toString()
	{
		return buffer.toString();
	}
}
