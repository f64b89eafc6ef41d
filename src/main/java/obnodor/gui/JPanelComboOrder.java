/*
 * Read-only panel for one combo line of an order, built once in the constructor. It shows a bold
 * row with quantity, title and subtotal, then a plain row for each combo item with its quantity
 * cell left empty. Rows go to OrderPartRows in the order they are added.
 */
package obnodor.gui;

import obnodor.models.ComboItem;
import obnodor.models.ComboOrder;
import obnodor.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Read-only row for one combo of an order: quantity, combo title and subtotal, then one line per
 * combo item with its price, as the printer lists them.
 */
public class JPanelComboOrder extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Color BACKGROUND = new Color(254, 254, 254);

	private final ComboOrder comboOrder;

	private final OrderPartRows rows;

	public JPanelComboOrder(ComboOrder comboOrder) {
		// Fails at construction on a null combo instead of later while the fields are filled.
		this.comboOrder = Objects.requireNonNull(comboOrder);
		rows = new OrderPartRows(this, BACKGROUND);
		initializeData();
	}

	private void initializeData() {
		Font bold = new Font("Ubuntu", 1, 14);
		JTextField lblTotal = OrderPartFields.amountField(bold, BACKGROUND);
		Double subtotal = comboOrder.getSubtotal();
		// A null subtotal or price leaves the amount blank rather than showing zero.
		if (subtotal != null) {
			lblTotal.setText("R$ " + Util.formatDoubleToRealValue(subtotal));
		}
		rows.add(newQtdField(comboOrder.getQuantity() != null ? comboOrder.getQuantity().toString() : ""),
				OrderPartFields.titleArea(comboOrder.getComboTitle(), bold, BACKGROUND, 300), lblTotal);

		// With no item list, only the header row is shown.
		if (comboOrder.getComboItens() != null) {
			Font plain = new Font("Ubuntu", 0, 14);
			for (ComboItem comboItem : comboOrder.getComboItens()) {
				JTextField lblPrice = OrderPartFields.amountField(plain, BACKGROUND);
				if (comboItem.getPrice() != null) {
					lblPrice.setText("R$ " + Util.formatDoubleToRealValue(comboItem.getPrice()));
				}
				rows.add(newQtdField(""), OrderPartFields.titleArea(comboItem.getComboItemTitle(), plain, BACKGROUND, 300), lblPrice);
			}
		}
	}

	private JTextField newQtdField(String text) {
		return OrderPartFields.quantityField(text, new Font("Ubuntu", 1, 14), BACKGROUND);
	}
}
