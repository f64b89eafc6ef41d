package obnodor.gui;

import obnodor.models.ItemOrderComplement;
import obnodor.models.ItemOrderComplementCategory;
import obnodor.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Read-only rows for one complement category of an order item: the category title, then one line
 * per complement with its quantity and total for the whole item quantity, as the printer lists
 * them. With no complements (the header of the order's additionals) only the title shows.
 */
public class JPanelItemOrderComplementCategory extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Color BACKGROUND = new Color(254, 254, 254);

	private final ItemOrderComplementCategory itemOrderComplementCategory;
	/**
	 * Quantity of the item the complements belong to; 1 for the order's additionals.
	 */
	private final int itemQuantity;

	private GroupLayout layout;
	private GroupLayout.ParallelGroup horizontalGroup;
	private GroupLayout.SequentialGroup verticalGroup;

	public JPanelItemOrderComplementCategory(ItemOrderComplementCategory itemOrderComplementCategory, int itemQuantity) {
		this.itemOrderComplementCategory = Objects.requireNonNull(itemOrderComplementCategory);
		this.itemQuantity = itemQuantity;
		initComponents();
		initializeData();
	}

	private void initializeData() {
		addRow(OrderPartFields.categoryTitleArea(itemOrderComplementCategory.getTitle(), BACKGROUND), newPriceField());

		if (itemOrderComplementCategory.getComplements() != null) {
			for (ItemOrderComplement ioc : itemOrderComplementCategory.getComplements()) {
				if (ioc == null) {
					continue;
				}
				JTextArea lblComplement = OrderPartFields.titleArea(ioc.getQuantity() != null ? (itemQuantity * ioc.getQuantity()) + " " + ioc.getTitle() : ioc.getTitle(),
						new Font("Ubuntu", 0, 14), BACKGROUND, 300);
				lblComplement.setBorder(BorderFactory.createEmptyBorder(1, 15, 1, 1));
				JTextField lblPrice = newPriceField();
				Double total = ioc.getTotalByItem(itemQuantity);
				if (total != null) {
					lblPrice.setText("R$ " + Util.formatDoubleToRealValue(total));
				}
				addRow(lblComplement, lblPrice);
			}
		}
	}

	private void initComponents() {
		setBackground(BACKGROUND);
		setMinimumSize(new Dimension(10, 0));

		layout = new GroupLayout(this);
		setLayout(layout);
		horizontalGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		verticalGroup = layout.createSequentialGroup();
		layout.setHorizontalGroup(horizontalGroup);
		layout.setVerticalGroup(verticalGroup);
	}

	/**
	 * Columns of jPanelOrderAdditional, with the quantity column left empty: 38 px, title 300 px,
	 * total 75 px.
	 */
	private void addRow(JTextArea lblTitle, JTextField lblPrice) {
		horizontalGroup.addGroup(layout.createSequentialGroup()
				.addGap(43, 43, 43)
				.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
				.addGap(5, 5, 5)
				.addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
				.addGap(0, 0, Short.MAX_VALUE));
		verticalGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
	}

	private JTextField newPriceField() {
		return OrderPartFields.amountField(new Font("Ubuntu", 0, 14), BACKGROUND);
	}
}
