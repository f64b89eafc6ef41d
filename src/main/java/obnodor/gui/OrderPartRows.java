package obnodor.gui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The layout the parts of an order are drawn with (JPanelPizzaOrder, JPanelComboOrder and the
 * complement categories): rows one under another, in the columns of jPanelOrderAdditional,
 * quantity 38 px, title 300 px and amount 75 px, 5 px apart.
 */
final class OrderPartRows {

	private final GroupLayout layout;
	private final GroupLayout.ParallelGroup horizontalGroup;
	private final GroupLayout.SequentialGroup verticalGroup;

	OrderPartRows(JPanel panel, Color background) {
		panel.setBackground(background);
		panel.setMinimumSize(new Dimension(10, 0));
		layout = new GroupLayout(panel);
		panel.setLayout(layout);
		// One parallel group starts every row at the left edge; the sequential group stacks the
		// rows downward.
		horizontalGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		verticalGroup = layout.createSequentialGroup();
		layout.setHorizontalGroup(horizontalGroup);
		layout.setVerticalGroup(verticalGroup);
	}

	/**
	 * A null quantity leaves its column empty.
	 */
	void add(JComponent quantity, JComponent title, JComponent amount) {
		GroupLayout.SequentialGroup row = layout.createSequentialGroup();
		if (quantity == null) {
			// 43 = 38 px quantity + 5 px gap, so the title still starts in its column.
			row.addGap(43, 43, 43);
		} else {
			row.addComponent(quantity, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE).addGap(5, 5, 5);
		}
		addRow(row, title, amount, quantity);
	}

	/**
	 * Title and amount from the panel's left edge, in the columns of JPanelProduct.
	 */
	void add(JComponent title, JComponent amount) {
		// No leading gap: the title starts at x = 0, not 43.
		addRow(layout.createSequentialGroup(), title, amount, null);
	}

	/**
	 * "Obs:" under the title column, followed by the notes (270 px).
	 */
	void addNotes(JComponent label, JComponent notes) {
		horizontalGroup.addGroup(layout.createSequentialGroup()
				.addGap(43, 43, 43)
				.addComponent(label)
				.addGap(3, 3, 3)
				.addComponent(notes, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
				.addGap(0, 0, Short.MAX_VALUE));
		verticalGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(label)
				.addComponent(notes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
	}

	private void addRow(GroupLayout.SequentialGroup row, JComponent title, JComponent amount, JComponent quantity) {
		// The flexible trailing gap takes any extra width, so title and amount keep 300 and 75 px;
		// a full row is 38 + 5 + 300 + 5 + 75 = 423 px.
		horizontalGroup.addGroup(row
				.addComponent(title, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
				.addGap(5, 5, 5)
				.addComponent(amount, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
				.addGap(0, 0, Short.MAX_VALUE));
		GroupLayout.ParallelGroup cells = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		// Without a quantity there is no vertical cell; its column exists only as the horizontal
		// gap.
		if (quantity != null) {
			cells.addComponent(quantity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		// Heights are pinned to the preferred size, so a wrapped title makes the row taller
		// instead of being squeezed.
		verticalGroup.addGroup(cells
				.addComponent(title, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(amount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
	}
}
