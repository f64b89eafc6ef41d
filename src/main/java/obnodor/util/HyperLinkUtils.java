/*
 * Gives any AWT component a link-like look: a fixed bold 14-point font and the shared blue link
 * colour.
 */
package obnodor.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

public class HyperLinkUtils {

	public static final Color HYPERLINK_COLOR = new Color(0, 46, 255);

	public static void setupHyperLink(Component component) {
		component.setFont(new Font("Ubuntu", Font.BOLD, 14));
		component.setForeground(HYPERLINK_COLOR);
	}
	
}
