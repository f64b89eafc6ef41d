/*
 * Renders one promotion in an order as a read-only white panel: a bold header row with quantity,
 * name and total, a nested JPanelProduct for each product, a bonus line and an "Obs:" notes row.
 * The constructor builds the components in initComponents and only then fills them in
 * initializeData, because the data step writes into fields the layout step creates. The quantity
 * sits alone in a 38 px left column, and every other row is indented into a second column 5 px to
 * its right. The bonus line and the notes row are shown or hidden depending on the promotion's
 * data.
 */
package obnodor.gui;

import obnodor.models.Product;
import obnodor.models.Promotion;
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JPanelPromotion extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Required and non-null, and read only during construction, so later changes to the promotion
	 * are not reflected.
	 */
	private final Promotion promotion;

	/**
	 * Vertical BoxLayout stack with one JPanelProduct per product, in list order.
	 */
	private JPanel jPanelProducts;
	private JTextField lblQtd;
	private JTextField lblTitle;
	private JTextField lblTotal;
	private JLabel lblObsTitle;
	private JTextField txtObs;
	private JTextField txtBrinde;

	public JPanelPromotion(Promotion promotion) {
		this.promotion = Objects.requireNonNull(promotion);
		initComponents();
		initializeData();
	}

	/**
	 * A null quantity, name or total leaves its field blank, and a null or empty product list adds
	 * nothing. Notes and bonus are handled differently: their visibility is always set, and
	 * getBonus() must return a non-null value or this method throws.
	 */
	private void initializeData() {
		if (promotion.getQuantity() != null) {
			lblQtd.setText(promotion.getQuantity().toString());
		}
		if (promotion.getName() != null) {
			lblTitle.setText(promotion.getName());
		}
		if ((promotion.getProducts() != null) && (promotion.getProducts().size() > 0)) {
			for (Product product : promotion.getProducts()) {
				jPanelProducts.add(new JPanelProduct(product));
			}
		}
		if (promotion.getTotal() != null) {
			// The text is "R$ " followed by whatever Util.formatDoubleToRealValue returns for the
			// total converted to a double.
			lblTotal.setText(new StringBuilder("R$ ").append(Util.formatDoubleToRealValue(promotion.getTotal().doubleValue())).toString());
		}
		// The caption and the field are toggled together, so an absent note leaves no stray "Obs:"
		// label; the hidden field's text is also reset to "".
		boolean hasNotesAkaObservacao = !StringUtils.isNullOrEmpty(promotion.getNotes());
		lblObsTitle.setVisible(hasNotesAkaObservacao);
		txtObs.setVisible(hasNotesAkaObservacao);
		txtObs.setText(hasNotesAkaObservacao ? promotion.getNotes() : "");
		// Only bonus types greater than 1 show the line, so types 0 and 1 hide it. The description
		// is written into the field even when it stays hidden.
		boolean hasBonusAkaBrinde = promotion.getBonus().getType() > 1;
		txtBrinde.setVisible(hasBonusAkaBrinde);
		txtBrinde.setText(promotion.getBonus().getBonusDescription());
	}

	private void initComponents() {
		lblQtd = new JTextField();
		lblTitle = new JTextField();
		lblTotal = new JTextField();
		jPanelProducts = new JPanel();
		lblObsTitle = new JLabel();
		txtObs = new JTextField();
		txtBrinde = new JTextField();

		setBackground(Color.WHITE);
		setMinimumSize(new Dimension(10, 0));

		lblQtd.setEditable(false);
		lblQtd.setBackground(Color.WHITE);
		// Font style 1 is Font.BOLD, so this header is bold where JPanelProduct's header is plain.
		lblQtd.setFont(new Font("Ubuntu", 1, 14));
		lblQtd.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblTitle.setEditable(false);
		lblTitle.setBackground(Color.WHITE);
		lblTitle.setFont(new Font("Ubuntu", 1, 14));
		lblTitle.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblTotal.setEditable(false);
		lblTotal.setBackground(Color.WHITE);
		lblTotal.setFont(new Font("Ubuntu", 1, 14));
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotal.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		jPanelProducts.setBackground(Color.WHITE);
		jPanelProducts.setLayout(new BoxLayout(jPanelProducts, BoxLayout.Y_AXIS));

		txtBrinde.setBackground(new Color(248, 248, 248));
		txtBrinde.setFont(new Font("Ubuntu", 2, 13));

		// Style 3 is bold plus italic for the caption; the note text below uses bold only.
		lblObsTitle.setFont(new Font("Dialog", 3, 14));
		lblObsTitle.setText("Obs:");

		txtObs.setEditable(false);
		txtObs.setBackground(Color.WHITE);
		txtObs.setFont(new Font("Dialog", 1, 14));
		txtObs.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		txtBrinde.setEditable(false);
		txtBrinde.setBackground(Color.WHITE);
		txtBrinde.setFont(new Font("Dialog", 1, 14));
		txtBrinde.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		// After the 38 px quantity and a 5 px gap comes a parallel column. It holds the products
		// stack, which may stretch to any width, and a group whose rows are the bonus, the Obs
		// row, and the title (300 px) beside the total (75 px, 5 px apart). A trailing elastic gap
		// absorbs spare width, and a container gap pads the right edge.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
						.addComponent(lblQtd, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
						.addGap(5, 5, 5)
						.addGroup(
								layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jPanelProducts,
										GroupLayout.Alignment.TRAILING,
										GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
										.addGroup(
												layout.createSequentialGroup()
												.addGroup(
														layout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(txtBrinde)
														.addGroup(
																layout.createSequentialGroup()
																.addComponent(lblObsTitle)
																.addGap(0, 0, 0)
																.addComponent(txtObs,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE))
																		.addGroup(
																				layout.createSequentialGroup()
																				.addComponent(lblTitle,
																						GroupLayout.PREFERRED_SIZE, 300,
																						GroupLayout.PREFERRED_SIZE)
																						.addGap(5, 5, 5)
																						.addComponent(lblTotal,
																								GroupLayout.PREFERRED_SIZE, 75,
																								GroupLayout.PREFERRED_SIZE))).addGap(0,
																								0, Short.MAX_VALUE))).addContainerGap()));

		// Top to bottom: the header row on a shared baseline, the products stack, the bonus, then
		// the Obs caption and text on a shared baseline. Zero gaps surround the products and the
		// bottom edge.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
						.addGroup(
								layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblQtd, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(lblTotal, GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
														.addGap(0, 0, 0)
														.addComponent(jPanelProducts, GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.addComponent(txtBrinde)
																.addGroup(
																		layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
																		.addComponent(lblObsTitle)
																		.addComponent(txtObs, GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)).addGap(0, 0, 0)));
	}
}
