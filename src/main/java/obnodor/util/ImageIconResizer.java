/*
 * Produces scaled copies of icons, either from a classpath resource resolved relative to this
 * class or from an existing icon. Both paths end in the icon overload, which smooth-scales to
 * exactly the given width and height without keeping the aspect ratio.
 */
package obnodor.util;

import java.awt.Image;
import java.util.Objects;

import javax.swing.ImageIcon;

public class ImageIconResizer {

	public static ImageIcon resize(String resource, int targetWidth, int targetHeight) {
		ImageIcon icon = new ImageIcon(ImageIconResizer.class.getResource(
				Objects.requireNonNull(resource)));
		return resize(icon, targetWidth, targetHeight);
	}
	
    public static ImageIcon resize(ImageIcon icon, int targetWidth, int targetHeight) {
		Image img = icon.getImage();  
        Image newimg = img.getScaledInstance(targetWidth, targetHeight,  java.awt.Image.SCALE_SMOOTH);  
        return new ImageIcon(newimg);
	}

}
