package obnodor.gui;

import obnodor.models.ItemOrderComplement;
import obnodor.models.ItemOrderComplementCategory;
import obnodor.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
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

	private final OrderPartRows rows;

	public JPanelItemOrderComplementCategory(ItemOrderComplementCategory itemOrderComplementCategory, int itemQuantity) {
		this.itemOrderComplementCategory = Objects.requireNonNull(itemOrderComplementCategory);
		this.itemQuantity = itemQuantity;
		rows = new OrderPartRows(this, BACKGROUND);
		initializeData();
	}

	private void initializeData() {
		// The title row gets an empty price field and no quantity cell, so its title lines up with
		// the complement rows below.
		rows.add(null, OrderPartFields.categoryTitleArea(itemOrderComplementCategory.getTitle(), BACKGROUND), newPriceField());

		if (itemOrderComplementCategory.getComplements() != null) {
			for (ItemOrderComplement ioc : itemOrderComplementCategory.getComplements()) {
				if (ioc == null) {
					continue;
				}
				// The shown count is the item quantity times the complement quantity. For example,
				// 2 × 3 gives "6 Bacon". Without a complement quantity only the title shows.
				JTextArea lblComplement = OrderPartFields.titleArea(ioc.getQuantity() != null ? (itemQuantity * ioc.getQuantity()) + " " + ioc.getTitle() : ioc.getTitle(),
						new Font("Ubuntu", 0, 14), BACKGROUND, 300);
				// A left inset of 15 indents each complement under its category title.
				lblComplement.setBorder(BorderFactory.createEmptyBorder(1, 15, 1, 1));
				JTextField lblPrice = newPriceField();
				// A null total leaves the price cell blank, but the row is still added.
				Double total = ioc.getTotalByItem(itemQuantity);
				if (total != null) {
					lblPrice.setText("R$ " + Util.formatDoubleToRealValue(total));
				}
				rows.add(null, lblComplement, lblPrice);
			}
		}
	}

	private JTextField newPriceField() {
		return OrderPartFields.amountField(new Font("Ubuntu", 0, 14), BACKGROUND);
	}
}
