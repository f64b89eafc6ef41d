package obnodor.gui;

import obnodor.models.ItemOrder;
import obnodor.models.ItemOrderComplementCategory;
import obnodor.util.StringUtils;
import obnodor.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Read-only row for one item of an order: quantity, title with its variation and subtotal, then
 * its complement categories and an optional notes line, as the printer lists them.
 */
public class JPanelItemOrder extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ItemOrder itemOrder;

	private JPanel jPanelComplementCategories;
	private JTextField lblQtd;
	private JTextArea lblTitle;
	private JTextField lblTotal;
	private JLabel lblObsTitle;
	private JTextArea txtObs;

	public JPanelItemOrder(ItemOrder itemOrder) {
		// A null item fails here, before any component is built.
		this.itemOrder = Objects.requireNonNull(itemOrder);
		// initComponents must run first: initializeData writes into the fields it creates.
		initComponents();
		initializeData();
	}

	/**
	 * The fidelity-program item carries only a title and price 0.0, so quantity, notes and
	 * complements may all be null.
	 */
	private void initializeData() {
		if (itemOrder.getQuantity() != null) {
			lblQtd.setText(itemOrder.getQuantity().toString());
		}
		String title = itemOrder.getTitle();
		// The variation name follows the title, for example "Refrigerante (Lata)".
		if (!StringUtils.isNullOrEmpty(itemOrder.getName())) {
			title = title + " (" + itemOrder.getName() + ")";
		}
		lblTitle.setText(title);
		// Without a quantity (the fidelity-program item) no total is shown, as on the printed order.
		if (itemOrder.getQuantity() != null && itemOrder.getSubtotal() != null) {
			lblTotal.setText("R$ " + Util.formatDoubleToRealValue(itemOrder.getSubtotal()));
		}
		if (itemOrder.getComplementCategories() != null) {
			for (ItemOrderComplementCategory iocc : itemOrder.getComplementCategories()) {
				// Null entries in the array are skipped and add no row.
				if (iocc != null) {
					// Complement quantities and totals are scaled by the item quantity. An item
					// without a quantity counts as 1. For example, 2 items with a complement of
					// quantity 3 list it as 6.
					jPanelComplementCategories.add(new JPanelItemOrderComplementCategory(iocc, itemOrder.getQuantity() != null ? itemOrder.getQuantity() : 1));
				}
			}
		}
		// Null and empty notes both hide the "Obs:" row.
		boolean hasNotesAkaObservacao = !StringUtils.isNullOrEmpty(itemOrder.getNotes());
		lblObsTitle.setVisible(hasNotesAkaObservacao);
		txtObs.setVisible(hasNotesAkaObservacao);
		// The area is cleared rather than left holding old text. GroupLayout honours visibility by
		// default, so hidden components take no height.
		txtObs.setText(hasNotesAkaObservacao ? itemOrder.getNotes() : "");
	}

	private void initComponents() {
		jPanelComplementCategories = new JPanel();
		lblQtd = new JTextField();
		lblTitle = new JTextArea();
		lblTotal = new JTextField();
		lblObsTitle = new JLabel();
		txtObs = new JTextArea();

		setBackground(new Color(254, 254, 254));
		// A minimum height of 0 lets the row shrink to exactly its filled parts. The width floor
		// of 10 keeps it from collapsing.
		setMinimumSize(new Dimension(10, 0));

		jPanelComplementCategories.setBackground(new Color(254, 254, 254));
		jPanelComplementCategories.setLayout(new BoxLayout(jPanelComplementCategories, BoxLayout.Y_AXIS));

		lblQtd.setEditable(false);
		lblQtd.setBackground(new Color(254, 254, 254));
		// Style 1 is Font.BOLD, so the quantity, title and total rows are bold. Style 3 below is
		// bold italic.
		lblQtd.setFont(new Font("Ubuntu", 1, 14));
		lblQtd.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblTitle.setEditable(false);
		lblTitle.setBackground(new Color(254, 254, 254));
		lblTitle.setFont(new Font("Ubuntu", 1, 14));
		lblTitle.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		lblTitle.setLineWrap(true);
		lblTitle.setWrapStyleWord(true);
		// Sized to its column before the first layout, so a long text already wraps there.
		lblTitle.setSize(300, Short.MAX_VALUE);

		lblTotal.setEditable(false);
		lblTotal.setBackground(new Color(254, 254, 254));
		lblTotal.setFont(new Font("Ubuntu", 1, 14));
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotal.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblObsTitle.setFont(new Font("Dialog", 3, 14));
		lblObsTitle.setText("Obs:");

		txtObs.setEditable(false);
		txtObs.setBackground(new Color(254, 254, 254));
		txtObs.setFont(new Font("Dialog", 1, 14));
		txtObs.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		txtObs.setLineWrap(true);
		txtObs.setWrapStyleWord(true);
		// Sized to its column before the first layout, so a long text already wraps there.
		txtObs.setSize(270, Short.MAX_VALUE);

		// The panel has a single layout. Components are only added to it here, not through add().
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		// Columns of jPanelOrderAdditional: quantity 38 px, title 300 px, total 75 px; the
		// complement categories span the whole row and the notes sit under the title.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(lblQtd, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
						.addGap(5, 5, 5)
						.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
						.addGap(5, 5, 5)
						.addComponent(lblTotal, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE))
				.addComponent(jPanelComplementCategories, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(layout.createSequentialGroup()
						.addGap(43, 43, 43)
						.addComponent(lblObsTitle)
						.addGap(3, 3, 3)
						.addComponent(txtObs, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE)));

		// Quantity, title and total share a baseline. The zero gaps stack the parts with no space
		// between them.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblQtd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(0, 0, 0)
				.addComponent(jPanelComplementCategories, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblObsTitle)
						.addComponent(txtObs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(0, 0, 0));
	}
}
