package obnodor.gui;

import obnodor.models.ComboItem;
import obnodor.models.ComboOrder;
import obnodor.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Read-only row for one combo of an order: quantity, combo title and subtotal, then one line per
 * combo item with its price, as the printer lists them.
 */
public class JPanelComboOrder extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Color BACKGROUND = new Color(254, 254, 254);

	private final ComboOrder comboOrder;

	private GroupLayout layout;
	private GroupLayout.ParallelGroup horizontalGroup;
	private GroupLayout.SequentialGroup verticalGroup;

	public JPanelComboOrder(ComboOrder comboOrder) {
		this.comboOrder = Objects.requireNonNull(comboOrder);
		initComponents();
		initializeData();
	}

	private void initializeData() {
		Font bold = new Font("Ubuntu", 1, 14);
		JTextField lblTotal = OrderPartFields.amountField(bold, BACKGROUND);
		Double subtotal = comboOrder.getSubtotal();
		if (subtotal != null) {
			lblTotal.setText("R$ " + Util.formatDoubleToRealValue(subtotal));
		}
		addRow(newQtdField(comboOrder.getQuantity() != null ? comboOrder.getQuantity().toString() : ""),
				OrderPartFields.titleArea(comboOrder.getComboTitle(), bold, BACKGROUND, 300), lblTotal);

		if (comboOrder.getComboItens() != null) {
			Font plain = new Font("Ubuntu", 0, 14);
			for (ComboItem comboItem : comboOrder.getComboItens()) {
				JTextField lblPrice = OrderPartFields.amountField(plain, BACKGROUND);
				if (comboItem.getPrice() != null) {
					lblPrice.setText("R$ " + Util.formatDoubleToRealValue(comboItem.getPrice()));
				}
				addRow(newQtdField(""), OrderPartFields.titleArea(comboItem.getComboItemTitle(), plain, BACKGROUND, 300), lblPrice);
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
	 * Columns of jPanelOrderAdditional: quantity 38 px, title 300 px, total 75 px.
	 */
	private void addRow(JTextField lblQtd, JTextArea lblTitle, JTextField lblTotal) {
		horizontalGroup.addGroup(layout.createSequentialGroup()
				.addComponent(lblQtd, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
				.addGap(5, 5, 5)
				.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
				.addGap(5, 5, 5)
				.addComponent(lblTotal, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
				.addGap(0, 0, Short.MAX_VALUE));
		verticalGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(lblQtd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(lblTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
	}

	private JTextField newQtdField(String text) {
		return OrderPartFields.quantityField(text, new Font("Ubuntu", 1, 14), BACKGROUND);
	}
}
