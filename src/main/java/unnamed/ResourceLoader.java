package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
	/**
	 * Names resolve from the jar root. Returns null if the image cannot be loaded.
	 */
	public static Image loadImage(String name)
	{
		try {
			return Image.createImage("/" + name);	
		} catch (IOException e) {
			return null;
		}
	}
	
	public final DataInputStream openStream(String name)
	{
		try {
			DataInputStream dataStream = new DataInputStream(getClass().getResourceAsStream("/" + name));
			return dataStream;
		} catch (Exception e) {
			return null;
		}
	}
}
