package obnodor.gui;

import obnodor.models.ComplementCategory;
import obnodor.models.Option;
import obnodor.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Read-only card for one option of a promotion's product: its share of the product ("1/2",
 * "1"...) and title with the subtotal, then one sub-panel per complement category, as the printer
 * lists them. The subtotal is left out for fixed-price promotions.
 */
public class JPanelOption extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Option option;

	private JPanel jPanelComplementCategory;
	private JTextArea lblTitle;
	private JTextField lblPrice;

	public JPanelOption(Option option) {
		// A null option fails here, before any component is built.
		this.option = Objects.requireNonNull(option);
		// initComponents must run first: initializeData fills the components it creates.
		initComponents();
		initializeData();
	}

	private void initializeData() {
		// The share needs the option bound to its product (Promotion.setProductsPromotion);
		// unbound, the plain quantity is shown.
		String fraction = null;
		if (option.hasQuantity()) {
			// With a bound product the share comes from the product's option quantities. Unbound,
			// the raw quantity is shown instead, for example "2 Calabresa" rather than "1/2
			// Calabresa".
			fraction = option.getProduct() != null ? option.getFractionFromOptionQuantitiesAsString()
					: option.getQuantity().toString();
		}
		lblTitle.setText(fraction != null ? fraction + " " + option.getTitle() : option.getTitle());

		// An option counts as fixed-price only when both a product and its promotion are set.
		// Otherwise the subtotal shows if the option has one.
		boolean fixedPrice = option.getProduct() != null && option.getProduct().getPromotion() != null
				&& option.getProduct().getPromotion().isFixedPrice();
		if (!fixedPrice && option.hasSubtotal()) {
			lblPrice.setText("R$ " + Util.formatDoubleToRealValue(option.getSubtotal()));
		}

		if (option.getComplementCategories() != null) {
			for (ComplementCategory complementCategory : option.getComplementCategories()) {
				// Each category becomes its own sub-panel, stacked top to bottom by the BoxLayout.
				jPanelComplementCategory.add(new JPanelComplementCategory(complementCategory));
			}
		}
	}

	private void initComponents() {
		jPanelComplementCategory = new JPanel();
		lblTitle = new JTextArea();
		lblPrice = new JTextField();

		setBackground(Color.WHITE);
		setMinimumSize(new Dimension(10, 0));

		jPanelComplementCategory.setBackground(Color.WHITE);
		jPanelComplementCategory.setLayout(new BoxLayout(jPanelComplementCategory, BoxLayout.Y_AXIS));

		lblTitle.setEditable(false);
		lblTitle.setBackground(Color.WHITE);
		// Style 0 is plain. Option rows are lighter than the bold item rows of an order.
		lblTitle.setFont(new Font("Ubuntu", 0, 14));
		lblTitle.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		lblTitle.setLineWrap(true);
		lblTitle.setWrapStyleWord(true);
		// Sized to its column before the first layout, so a long text already wraps there.
		lblTitle.setSize(300, Short.MAX_VALUE);

		lblPrice.setEditable(false);
		lblPrice.setBackground(Color.WHITE);
		lblPrice.setFont(new Font("Ubuntu", 0, 14));
		lblPrice.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPrice.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		// Same columns as JPanelProduct: title 300 px, price 75 px.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
						.addGap(5, 5, 5)
						.addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE))
				.addComponent(jPanelComplementCategory, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		// The complement panel is held at its preferred height, so it grows by one row per
		// category.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(0, 0, 0)
				.addComponent(jPanelComplementCategory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
	}
}
