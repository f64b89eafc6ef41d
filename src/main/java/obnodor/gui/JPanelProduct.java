/*
 * Builds a read-only white Swing panel for one order product: a header row with quantity, a
 * wrapping name and a price field, then a vertical stack of one JPanelOption per option and one
 * JPanelComplementCategory per complement category. The constructor first creates and lays out
 * every child in initComponents, then initializeData copies the Product's values into them. That
 * order matters because the data step writes into fields the layout step creates. Null or empty
 * values leave the matching field blank or the stack empty.
 */
package obnodor.gui;

import obnodor.models.ComplementCategory;
import obnodor.models.Option;
import obnodor.models.Product;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class JPanelProduct extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Required and non-null, and read only while the panel is built. Nothing listens to it
	 * afterwards, so later changes to the product are not shown.
	 */
	private final Product product;

	/**
	 * Vertical BoxLayout containers that keep list order: each child appears below the one added
	 * before it.
	 */
	private JPanel jPanelOption;
	private JPanel jPanelComplementCategory;
	private JTextField lblQtd;
	/**
	 * A word-wrapping JTextArea rather than a text field, so a long name grows in height inside
	 * its fixed 300 px column instead of being cut off.
	 */
	private JTextArea lblTitle;
	private JTextField lblPrice;

	public JPanelProduct(Product product) {
		this.product = Objects.requireNonNull(product);
		initComponents();
		initializeData();
	}

	/**
	 * Each value is optional: a null quantity or name leaves its field empty, and a null or empty
	 * list adds no child panels. The quantity is shown through toString, so a quantity of 2
	 * displays as "2".
	 */
	private void initializeData() {
		if (product.getQuantity() != null) {
			lblQtd.setText(product.getQuantity().toString());
		}
		if (product.getName() != null) {
			lblTitle.setText(product.getName());
		}
		if ((product.getOptions() != null) && (product.getOptions().size() > 0)) {
			// List order is kept, so the first option is drawn at the top of the option stack.
			for (Option option : product.getOptions()) {
				jPanelOption.add(new JPanelOption(option));
			}
		}
		if ((product.getComplementCategories() != null) && (product.getComplementCategories().size() > 0)) {
			for (ComplementCategory complementCategory : product.getComplementCategories()) {
				jPanelComplementCategory.add(new JPanelComplementCategory(complementCategory));
			}
		}
	}

	private void initComponents() {
		jPanelOption = new JPanel();
		jPanelComplementCategory = new JPanel();
		lblQtd = new JTextField();
		lblTitle = new JTextArea();
		lblPrice = new JTextField();

		setBackground(Color.WHITE);

		jPanelOption.setBackground(Color.WHITE);
		jPanelOption.setLayout(new BoxLayout(jPanelOption, BoxLayout.Y_AXIS));

		jPanelComplementCategory.setBackground(Color.WHITE);
		jPanelComplementCategory.setLayout(new BoxLayout(jPanelComplementCategory, BoxLayout.Y_AXIS));

		// The header fields are non-editable text fields with a white background and a 1 px empty
		// border, which makes them look like plain labels. Font style 0 is Font.PLAIN.
		lblQtd.setEditable(false);
		lblQtd.setBackground(Color.WHITE);
		lblQtd.setFont(new Font("Ubuntu", 0, 14));
		lblQtd.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQtd.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblTitle.setEditable(false);
		lblTitle.setBackground(Color.WHITE);
		lblTitle.setFont(new Font("Ubuntu", 0, 14));
		lblTitle.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		lblTitle.setLineWrap(true);
		lblTitle.setWrapStyleWord(true);

		lblPrice.setEditable(false);
		lblPrice.setBackground(Color.WHITE);
		lblPrice.setFont(new Font("Ubuntu", 0, 14));
		lblPrice.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPrice.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		// Quantity (38 px), title (300 px) and price (75 px) sit side by side; the trailing elastic
		// gap takes the extra width so no field stretches.
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jPanelOption, GroupLayout.Alignment.TRAILING,
						GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
				.addComponent(jPanelComplementCategory,
						GroupLayout.Alignment.TRAILING,
						GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
				.addGroup(
						layout.createSequentialGroup()
								.addComponent(lblQtd,
										GroupLayout.PREFERRED_SIZE, 38,
										GroupLayout.PREFERRED_SIZE)
								.addGap(5, 5, 5)
								.addComponent(lblTitle,
										GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblPrice,
										GroupLayout.PREFERRED_SIZE, 75,
										GroupLayout.PREFERRED_SIZE)
								.addGap(0, 0, Short.MAX_VALUE)));

		// The header fields share one baseline row at their preferred heights. The option stack
		// and then the complement stack follow directly below with zero gaps, each at its
		// preferred height, so the panel is only as tall as its content.
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(
														lblQtd,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														lblTitle,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														lblPrice,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addGap(0, 0, 0).addComponent(jPanelOption, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jPanelComplementCategory,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE).addGap(0, 0, 0)));
	}
}
