package obnodor.gui;

import obnodor.util.StringUtils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The read-only pieces the parts of an order are drawn with (JPanelPizzaOrder, JPanelComboOrder
 * and the complement categories): a quantity, a title that wraps in its column and a
 * right-aligned amount.
 */
final class OrderPartFields {

	private OrderPartFields() {
	}

	static JTextField quantityField(String text, Font font, Color background) {
		JTextField textField = new JTextField(text);
		textField.setEditable(false);
		textField.setBackground(background);
		textField.setFont(font);
		// The 1 px empty border matches the title area's, so text in all three columns starts at
		// the same inset.
		textField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		return textField;
	}

	static JTextField amountField(Font font, Color background) {
		// A null text leaves the field empty until the amount is set.
		JTextField textField = quantityField(null, font, background);
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
		return textField;
	}

	/**
	 * Sized to its column before the first layout, so a long text already wraps there.
	 */
	static JTextArea titleArea(String text, Font font, Color background, int width) {
		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		textArea.setBackground(background);
		textArea.setFont(font);
		textArea.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// Short.MAX_VALUE only leaves room in height; the wrapped lines, and so the preferred
		// height, follow from the width.
		textArea.setSize(width, Short.MAX_VALUE);
		return textArea;
	}

	/**
	 * A complement category's title, in italics. "Retirar" categories list what the customer wants
	 * left out, so they stand out in bold red.
	 */
	static JTextArea categoryTitleArea(String title, Color background) {
		// Style 2 is Font.ITALIC; 300 is the title column width.
		JTextArea textArea = titleArea(title, new Font("Ubuntu", 2, 14), background, 300);
		if (StringUtils.contains(title, "Retirar", "remov")) {
			// Style 1 is Font.BOLD.
			textArea.setFont(new Font("Ubuntu", 1, 14));
			textArea.setForeground(new Color(178, 34, 34));
		}
		return textArea;
	}
}
