/*
 * Tests the static Storage helpers with host Java data. One test writes a real indexed PNG,
 * patches its palette in place and checks both the bytes and the chunk CRC. Another checks that
 * opening a missing record store throws and that a second save under one name replaces the first.
 * The last decodes writeUTF strings and replaces tokens.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest
{
	@BeforeClass
	public static void host() throws Exception
	{
		Phone.start();
	}

	/**
	 * Big-endian, as PNG chunk lengths and CRCs are stored.
	 */
	private static int readInt(byte[] data, int at)
	{
		return (data[at] & 0xFF) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | (data[at + 3] & 0xFF);
	}

	@Test
	public void paletteEntryAndCrcAreWrittenInPlace() throws Exception
	{
		// Palette entries: 0 black, 1 (10, 11, 12), 2 (20, 21, 22); pixel (0, 0) is set to index
		// 2.
		IndexColorModel colors = new IndexColorModel(8, 3, new byte[] {0, 10, 20}, new byte[] {0, 11, 21}, new byte[] {0, 12, 22});
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_INDEXED, colors);
		image.getRaster().setSample(0, 0, 0, 2);
		ImageIO.write(image, "png", bytes);
		byte[] png = bytes.toByteArray();
		// ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset; stepping back 4
		// bytes reaches the chunk's length field, which comes before its type.
		int plte = new String(png, "ISO-8859-1").indexOf("PLTE") - 4;
		int length = readInt(png, plte);

		// Each entry packs a palette index in the top byte and RGB in the low 24 bits. Index 9
		// lies outside the 3-entry palette, and the expected bytes show entries 0 and 1 unchanged.
		Storage.applyPalette(png, new int[] {2 << 24 | 0xABCDEF, 9 << 24 | 0x123456});

		// The data starts 8 bytes in, after length and type: 9 bytes for 3 RGB entries.
		assertArrayEquals(new byte[] {0, 0, 0, 10, 11, 12, (byte)0xAB, (byte)0xCD, (byte)0xEF},
			java.util.Arrays.copyOfRange(png, plte + 8, plte + 8 + 9));
		CRC32 crc = new CRC32();
		// The CRC covers the type and the data (length + 4 bytes) and is stored right after the
		// data.
		crc.update(png, plte + 4, length + 4);
		assertEquals((int)crc.getValue(), readInt(png, plte + 8 + length));
		// Decoding again proves the patched PNG stays valid and that pixel index 2 now shows the
		// new colour.
		assertEquals(0xABCDEF, ImageIO.read(new ByteArrayInputStream(png)).getRGB(0, 0) & 0xFFFFFF);
	}

	@Test
	public void recordsAreSavedAndReplaced() throws Exception
	{
		try
		{
			// The empty catch is the pass: only a RecordStoreNotFoundException lets the test
			// continue.
			Storage.openRecord("missing");
			throw new AssertionError("a missing store must throw");
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		new DataOutputStream(first).writeUTF("1#0#2#6#");
		Storage.saveRecord("test", first);
		ByteArrayOutputStream second = new ByteArrayOutputStream();
		new DataOutputStream(second).writeUTF("2#3#4#7#");
		Storage.saveRecord("test", second);
		// Reading back gives the second value, so saving replaces the record instead of appending
		// to it.
		assertEquals("2#3#4#7#", new DataInputStream(Storage.openRecord("test")).readUTF());
	}

	@Test
	public void textsAndTokens() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeUTF("a $V$ and $V$");
		data.writeUTF("b");
		// Reads exactly the given count of writeUTF strings, in order.
		String[] texts = Storage.decodeTexts(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 2);
		assertEquals("b", texts[1]);
		// Every occurrence is replaced, and a string without the token comes back equal.
		assertEquals("a 1.0 and 1.0", Storage.replaceToken(texts[0], "$V$", "1.0"));
		assertEquals("b", Storage.replaceToken(texts[1], "$V$", "1.0"));
	}
}
