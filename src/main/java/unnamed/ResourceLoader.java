/*
 * Loads jar resources by absolute path: loadImage builds an Image and openStream wraps a stream
 * for binary reads. Both put a slash before the name and return null instead of throwing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
	public static Image loadImage(String name)
	{
		try {
			return Image.createImage("/" + name);	
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Returns null if the resource is not in the jar.
	 */
	public final DataInputStream openStream(String name)
	{
		try {
			InputStream in = getClass().getResourceAsStream("/" + name);
			return in == null ? null : new DataInputStream(in);
		} catch (Exception e) {
			return null;
		}
	}
}
