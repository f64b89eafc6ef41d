package obnodor.gui;

import obnodor.models.Complement;
import obnodor.models.ComplementCategory;
import obnodor.models.Product;
import obnodor.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Read-only card for one complement category of a promotion's product or option: the category
 * title, then one line per complement with its quantity (when not 1), title and subtotal, as the
 * printer lists them. Prices are left out for fixed-price promotions.
 */
public class JPanelComplementCategory extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ComplementCategory complementCategory;

	private final OrderPartRows rows;

	public JPanelComplementCategory(ComplementCategory complementCategory) {
		this.complementCategory = Objects.requireNonNull(complementCategory);
		rows = new OrderPartRows(this, Color.WHITE);
		initializeData();
	}

	private void initializeData() {
		// The title row gets an empty price field so it has as many columns as the complement
		// rows.
		rows.add(OrderPartFields.categoryTitleArea(complementCategory.getTitle(), Color.WHITE), newPriceField());

		boolean fixedPrice = isFixedPricePromotion();
		if (complementCategory.getComplements() != null) {
			for (Complement complement : complementCategory.getComplements()) {
				// String.valueOf turns a null quantity into "null", hence the null check below.
				// Quantities 1 and null get no prefix, and 2 puts "2 " before the title.
				String qtd = String.valueOf(complement.getQuantity());
				JTextArea lblComplement = OrderPartFields.titleArea(("1".equals(qtd) || complement.getQuantity() == null ? "" : qtd + " ") + complement.getTitle(),
						new Font("Ubuntu", 0, 14), Color.WHITE, 300);
				// The 15-pixel left inset indents the complements under the category title.
				lblComplement.setBorder(BorderFactory.createEmptyBorder(1, 15, 1, 1));
				JTextField lblPrice = newPriceField();
				// Fixed-price promotions leave every complement's price empty.
				if (!fixedPrice && complement.getSubtotal() != null) {
					lblPrice.setText("R$ " + Util.formatDoubleToRealValue(complement.getSubtotal()));
				}
				rows.add(lblComplement, lblPrice);
			}
		}
	}

	/**
	 * The category reaches its promotion only once Promotion.setProductsPromotion has bound it;
	 * unbound, it is shown with prices.
	 */
	private boolean isFixedPricePromotion() {
		Product product = complementCategory.isBoundToOption() ? complementCategory.getOption().getProduct()
				: complementCategory.getProduct();
		return product != null && product.getPromotion() != null && product.getPromotion().isFixedPrice();
	}

	private JTextField newPriceField() {
		return OrderPartFields.amountField(new Font("Ubuntu", 0, 14), Color.WHITE);
	}
}
