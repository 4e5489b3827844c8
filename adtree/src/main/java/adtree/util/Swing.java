package adtree.util;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * Utility functions for Swing components.
 */
public class Swing {
	public static final Hashtable<String, Image> cache = new Hashtable<String, Image>();

	private Swing() {
	}
	
	/**
	 * Lookup the image at the given icon name.
	 * @param name		Name of the icon to look for.
	 * @return			Looked image or null.
	 */
	public static Image getImage(String name) {
		Image image = cache.get(name);
		if(image != null)
			return image;
		try {
			InputStream in = Swing.class.getResourceAsStream("/icons/" + name + ".png");
			if(in == null)
				in = Swing.class.getResourceAsStream("../../../icons/" + name + ".png");
			if(in == null)
				image = null;
			else
				image = ImageIO.read(in);
		} catch (IOException e) {
			return null;
		}
		if(image == null)
			return null;
		cache.put(name, image);
		return image;		
	}
	
}
