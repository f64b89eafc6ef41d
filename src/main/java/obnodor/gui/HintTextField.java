package obnodor.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Text field that shows a hint while it is empty and has no focus. The hint is only painted, never
 * put in the document, so getText returns the typed text alone.
 */
public class HintTextField extends JTextField {

	private static final long serialVersionUID = 1L;
	private static final Color HINT_COLOR = Color.GRAY;

	private final String hint;

	public HintTextField(String hint) {
		this.hint = hint;
		// The hint appears and disappears with the focus, so both changes repaint the field.
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				repaint();
			}

			@Override
			public void focusLost(FocusEvent e) {
				repaint();
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Painted only when the field is empty and not focused. A null hint is never drawn.
		if (hint != null && getText().isEmpty() && !isFocusOwner()) {
			Insets insets = getInsets();
			g.setColor(HINT_COLOR);
			// The field's own font keeps the hint the same size as typed text.
			g.setFont(getFont());
			// Baseline at the top inset plus the ascent, so the hint starts where typed text
			// would.
			g.drawString(hint, insets.left, insets.top + g.getFontMetrics().getAscent());
		}
	}
}
