/*
 * Builds the read-only view of one pizza by appending rows through an OrderPartRows helper bound
 * to this panel; each row is a quantity field, a wrapping title area and a right-aligned amount
 * field made by OrderPartFields. The constructor runs initializeData once, and it walks the
 * PizzaOrder top down, so the order rows are added in is the order they show. The pizza quantity,
 * taken as 1 when missing, scales every crust, complement and flavour quantity and total. The two
 * addRow overloads share the font choice: the title font on the header row also makes its amount
 * bold.
 */
package obnodor.gui;

import obnodor.models.PizzaMassaOrder;
import obnodor.models.PizzaOrder;
import obnodor.models.PizzaSaborOrder;
import obnodor.models.PizzaSaborOrderComplement;
import obnodor.models.PizzaSaborOrderComplementCategory;
import obnodor.models.PizzaTamanhoOrder;
import obnodor.models.PizzaTamanhoOrderComplement;
import obnodor.models.PizzaTamanhoOrderComplementCategory;
import obnodor.util.StringUtils;
import obnodor.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Read-only rows for one pizza of an order, in the printer's order: quantity, pizza title and
 * subtotal; the crusts; the general complements of the size; each flavour with its share
 * ("1/2"...) and its complements; then an optional notes line.
 */
public class JPanelPizzaOrder extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Color BACKGROUND = new Color(254, 254, 254);
	/**
	 * Style 1 is bold, 0 plain and 2 italic; only the header row uses the bold title font.
	 */
	private static final Font FONT_TITLE = new Font("Ubuntu", 1, 14);
	private static final Font FONT_DETAIL = new Font("Ubuntu", 0, 14);
	private static final Font FONT_CATEGORY = new Font("Ubuntu", 2, 14);

	private final PizzaOrder pizzaOrder;

	private final OrderPartRows rows;

	public JPanelPizzaOrder(PizzaOrder pizzaOrder) {
		this.pizzaOrder = Objects.requireNonNull(pizzaOrder);
		rows = new OrderPartRows(this, BACKGROUND);
		initializeData();
	}

	private void initializeData() {
		// A missing quantity counts as 1 for the arithmetic below, while the header row still
		// shows an empty quantity field.
		int pizzaQuantity = pizzaOrder.getQuantity() != null ? pizzaOrder.getQuantity() : 1;
		Double subtotal = pizzaOrder.getSubtotal();
		addRow(pizzaOrder.getQuantity() != null ? pizzaOrder.getQuantity().toString() : "", pizzaOrder.getPizzaTitle(),
				subtotal, FONT_TITLE, 0);

		if (pizzaOrder.getPizzaMassas() != null) {
			for (PizzaMassaOrder massaOrder : pizzaOrder.getPizzaMassas()) {
				// The crust count shown is the pizza count, so 2 pizzas give "2 Massa fina", while
				// 1 pizza gives the title alone through withQuantity.
				addRow("", withQuantity(pizzaQuantity, massaOrder.getTitle()), massaOrder.getTotalByPizza(pizzaQuantity),
						FONT_DETAIL, 0);
			}
		}

		// The size's complements count for the whole pizza and come before the flavours.
		if (pizzaOrder.getPizzaTamanhoOrders() != null) {
			for (PizzaTamanhoOrder pizzaTamanhoOrder : pizzaOrder.getPizzaTamanhoOrders()) {
				PizzaTamanhoOrderComplementCategory[] categories = pizzaTamanhoOrder.getPizzaTamanhoOrderComplementCategories();
				// Sizes without categories are skipped so no "complemento geral da pizza" header
				// appears with nothing under it; the header is added once per size that has
				// categories.
				if (categories == null || categories.length == 0) {
					continue;
				}
				addRow("", "complemento geral da pizza", null, FONT_CATEGORY, 0);
				for (PizzaTamanhoOrderComplementCategory category : categories) {
					addCategoryTitleRow(category.getTitle());
					if (category.getPizzaTamanhoOrderComplements() != null) {
						for (PizzaTamanhoOrderComplement complement : category.getPizzaTamanhoOrderComplements()) {
							// The complement count is multiplied by the pizza count: 2 of a
							// complement on 3 pizzas shows "6 ..."; with no count only the title
							// shows. Complements are indented 30 px, under the 16 px category
							// titles.
							addRow("", withQuantity(complement.getQuantity() != null ? complement.getQuantity() * pizzaQuantity : null, complement.getTitle()),
									complement.getTotalByPizza(pizzaQuantity), FONT_DETAIL, 30);
						}
					}
				}
			}
		}

		if (pizzaOrder.getPizzaSaborOrders() != null) {
			// A missing size or flavour count counts as a single flavour.
			Integer qtdSabor = pizzaOrder.hasAtLeastOneTamanho() ? pizzaOrder.getPizzaTamanhoOrders()[0].getQtdSabor() : null;
			// Only the first size's flavour count is read, and it is the same for every flavour
			// below.
			int flavours = qtdSabor != null ? qtdSabor : 1;
			String subtotalText = subtotal != null ? Util.formatDoubleToRealValue(subtotal) : null;
			for (PizzaSaborOrder pizzaSaborOrder : pizzaOrder.getPizzaSaborOrders()) {
				String fraction = pizzaSaborOrder.getSaborQuantity(flavours);
				Double total = pizzaSaborOrder.getTotalByPizza(flavours, pizzaQuantity);
				// Only the exact share text "1" takes the whole-flavour branch; any other share is
				// written before the title.
				if ("1".equals(fraction)) {
					// A whole flavour priced as the pizza itself would only repeat the subtotal.
					if (total != null && Util.formatDoubleToRealValue(total).equals(subtotalText)) {
						total = null;
					}
					addRow("", pizzaSaborOrder.getTitle(), total, FONT_DETAIL, 0);
				} else {
					// For example "1/2 Calabresa" with that flavour's own total.
					addRow("", fraction + " " + pizzaSaborOrder.getTitle(), total, FONT_DETAIL, 0);
				}
				if (pizzaSaborOrder.getPizzaSaborOrderComplementCategories() != null) {
					for (PizzaSaborOrderComplementCategory category : pizzaSaborOrder.getPizzaSaborOrderComplementCategories()) {
						addCategoryTitleRow(category.getTitle());
						if (category.getPizzaSaborOrderComplements() != null) {
							for (PizzaSaborOrderComplement complement : category.getPizzaSaborOrderComplements()) {
								addRow("", withQuantity(complement.getQuantity() != null ? complement.getQuantity() * pizzaQuantity : null, complement.getTitle()),
										complement.getTotalByPizza(pizzaQuantity), FONT_DETAIL, 30);
							}
						}
					}
				}
			}
		}

		// The notes row is added last, and only for non-empty notes.
		if (!StringUtils.isNullOrEmpty(pizzaOrder.getNotes())) {
			addNotesRow(pizzaOrder.getNotes());
		}
	}

	/**
	 * The quantity is written before the title only when it is known and not 1, for example "2
	 * Borda de catupiry".
	 */
	private static String withQuantity(Integer quantity, String title) {
		return quantity == null || quantity == 1 ? title : quantity + " " + title;
	}

	private void addCategoryTitleRow(String title) {
		JTextArea lblTitle = OrderPartFields.categoryTitleArea(title, BACKGROUND);
		// The 16 px left border places category titles between the unindented flavour rows and the
		// 30 px complement rows.
		lblTitle.setBorder(BorderFactory.createEmptyBorder(1, 16, 1, 1));
		addRow("", lblTitle, null, FONT_CATEGORY);
	}

	private void addRow(String qtd, String title, Double price, Font font, int indent) {
		JTextArea lblTitle = OrderPartFields.titleArea(title, font, BACKGROUND, 300);
		// The indent widens the left border on top of its 1 px base.
		lblTitle.setBorder(BorderFactory.createEmptyBorder(1, 1 + indent, 1, 1));
		addRow(qtd, lblTitle, price, font);
	}

	private void addRow(String qtd, JTextArea lblTitle, Double price, Font font) {
		// The font is compared by identity with the constant, so only the header row gets a bold
		// amount and every other row, italic category titles included, gets the plain detail font.
		JTextField lblTotal = OrderPartFields.amountField(font == FONT_TITLE ? FONT_TITLE : FONT_DETAIL, BACKGROUND);
		lblTotal.setText(price != null ? "R$ " + Util.formatDoubleToRealValue(price) : "");
		// Every row gets a quantity field, even when its text is empty, so the title and amount
		// columns stay lined up.
		rows.add(OrderPartFields.quantityField(qtd, font, BACKGROUND), lblTitle, lblTotal);
	}

	private void addNotesRow(String notes) {
		JLabel lblObsTitle = new JLabel("Obs:");
		lblObsTitle.setFont(new Font("Dialog", 3, 14));

		// The notes area is 270 px wide, narrower than the 300 px title column.
		JTextArea txtObs = OrderPartFields.titleArea(notes, new Font("Dialog", 1, 14), BACKGROUND, 270);

		rows.addNotes(lblObsTitle, txtObs);
	}
}
