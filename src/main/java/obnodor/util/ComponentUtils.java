/*
 * Makes a text field show bold black text, deriving the bold font from its current font so the
 * family and size are kept.
 */
package obnodor.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextField;

public class ComponentUtils {

	public static void setBlackAndBold(JTextField textField) {
		textField.setFont(
				textField.getFont().deriveFont(Font.BOLD));
		textField.setForeground(Color.BLACK);
	}
	
}
