package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Storage
{
	private static int[] crcTable;

	/**
	 * Texts are stored one after another as DataOutputStream.writeUTF writes them.
	 */
	public static String[] decodeTexts(DataInputStream stream, int count)
	{
		String[] texts = new String[count];
		try
		{
			for (int i = 0; i < count; i++)
			{
				texts[i] = stream.readUTF();
			}
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return texts;
	}

	/**
	 * Replaces every occurrence of token in text by value.
	 */
	public static String replaceToken(String text, String token, String value)
	{
		StringBuffer out = new StringBuffer();
		int from = 0;
		// The search resumes after each match, so matches never overlap.
		for (int at = text.indexOf(token); at != -1; at = text.indexOf(token, from))
		{
			out.append(text.substring(from, at)).append(value);
			from = at + token.length();
		}
		return out.append(text.substring(from)).toString();
	}

	/**
	 * The first record of the named store. A store that does not exist throws.
	 */
	public static InputStream openRecord(String name)
	throws RecordStoreException
	{
		RecordStore store = RecordStore.openRecordStore(name, false);
		try
		{
			// Record IDs start at 1, so this is the first record added. The bytes are read before
			// the finally closes the store.
			return new ByteArrayInputStream(store.getRecord(1));
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	/**
	 * Writes the bytes as the first record of the named store, which is created if needed.
	 */
	public static void saveRecord(String name, ByteArrayOutputStream bytes)
	throws RecordStoreException
	{
		RecordStore store = RecordStore.openRecordStore(name, true);
		try
		{
			byte[] data = bytes.toByteArray();
			// In an empty store addRecord gets ID 1; every later save overwrites record 1.
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	/**
	 * Each color is index << 24 | 0xRRGGBB. The entry at that index of the PNG's PLTE chunk is set
	 * to the color, in place, and the chunk's CRC is written anew. Indexes past the palette are
	 * skipped.
	 */
	public static void applyPalette(byte[] png, int[] colors)
	{
		// The signature takes 8 bytes; each chunk is length, type, data and CRC.
		for (int chunk = 8; chunk + 12 <= png.length; chunk += 12 + readInt(png, chunk))
		{
			// Chunks are walked from the 8-byte signature, each 12 bytes plus its data, until
			// fewer than 12 bytes remain; only the first PLTE is changed.
			int length = readInt(png, chunk);
			if (png[chunk + 4] == 'P' && png[chunk + 5] == 'L' && png[chunk + 6] == 'T' && png[chunk + 7] == 'E')
			{
				for (int i = 0; i < colors.length; i++)
				{
					int entry = colors[i] >>> 24;
					// Each entry is three bytes: a 16-entry palette is 48 long, so entry 15 (15 *
					// 3 + 3 = 48) is set and entry 16 skipped.
					if (entry * 3 + 3 <= length)
					{
						int at = chunk + 8 + entry * 3;
						png[at] = (byte)(colors[i] >> 16);
						png[at + 1] = (byte)(colors[i] >> 8);
						png[at + 2] = (byte)colors[i];
					}
				}
				// The CRC covers type and data, length + 4 bytes from the type, and sits right
				// after the data.
				writeInt(png, chunk + 8 + length, crc(png, chunk + 4, length + 4));
				return;
			}
		}
	}

	private static int readInt(byte[] data, int at)
	{
		return (data[at] & 0xFF) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | (data[at + 3] & 0xFF);
	}

	private static void writeInt(byte[] data, int at, int value)
	{
		data[at] = (byte)(value >> 24);
		data[at + 1] = (byte)(value >> 16);
		data[at + 2] = (byte)(value >> 8);
		data[at + 3] = (byte)value;
	}

	/**
	 * The CRC-32 that PNG chunks carry, over length bytes from offset.
	 */
	private static int crc(byte[] data, int offset, int length)
	{
		// The table is built on first use and kept for later calls.
		if (crcTable == null)
		{
			crcTable = new int[256];
			for (int n = 0; n < 256; n++)
			{
				int c = n;
				for (int k = 0; k < 8; k++)
				{
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		int c = 0xFFFFFFFF;
		for (int i = offset; i < offset + length; i++)
		{
			// The byte is sign-extended, but the & 0xFF after the xor keeps the table index within
			// 0..255.
			c = crcTable[(c ^ data[i]) & 0xFF] ^ (c >>> 8);
		}
		return c ^ 0xFFFFFFFF;
	}
}
