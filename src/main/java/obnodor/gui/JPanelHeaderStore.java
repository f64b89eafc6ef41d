package obnodor.gui;

import obnodor.models.Account;
import obnodor.models.DeliveryAndCounterTimes;
import obnodor.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One store's card in the top bar: name, open or closed, delivery and pickup times and the
 * finance message. A click opens the store's configuration dialog. MainGUI rebuilds the cards on
 * every refresh, so the constructor only builds labels.
 */
public class JPanelHeaderStore extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Color COLOR_ABERTO = new Color(47, 160, 47);
	private static final Color COLOR_FECHADO = new Color(210, 33, 28);
	private static final Color COLOR_FINANCEIRO = new Color(178, 34, 34);

	private final Account account;
	private final String finMsg;
	private final DeliveryAndCounterTimes deliveryAndCounterTimes;
	private final MainGUI mainGui;
	/** Null until the first refresh has read the store's state from the server. */
	private Boolean opened;

	private JLabel lblName;
	private JLabel lblStatus;
	private JLabel lblTimes;
	private JLabel lblFinMsg;

	public JPanelHeaderStore(Boolean opened, Account account, String finMsg, DeliveryAndCounterTimes deliveryAndCounterTimes, MainGUI mainGui) {
		this.opened = opened;
		this.account = Objects.requireNonNull(account);
		this.finMsg = finMsg;
		this.deliveryAndCounterTimes = deliveryAndCounterTimes;
		this.mainGui = Objects.requireNonNull(mainGui);
		initComponents();
		initializeData();
		// MainGUI unregisters the old cards but does not register the new ones.
		mainGui.getResizableComponents().addAllToResizableComponents(this);
	}

	private void initializeData() {
		if (account.getAppName() != null) {
			// Util.truncate is given 28 and "..." to keep the card narrow. The tooltip does not
			// carry the name, so a shortened name stays shortened.
			lblName.setText(Util.truncate(account.getAppName(), 28, "..."));
		}
		setOpenedClosedStatus(opened);
		// Without times the label stays empty, and a click still opens the dialog, with empty
		// fields.
		if (deliveryAndCounterTimes != null) {
			lblTimes.setText("Entrega: " + formatTimes(deliveryAndCounterTimes.getMinDeliveryTimeInMinutes(), deliveryAndCounterTimes.getMaxDeliveryTimeInMinutes())
					+ "  |  Retirada: " + formatTimes(deliveryAndCounterTimes.getMinCounterTimeInMinutes(), deliveryAndCounterTimes.getMaxCounterTimeInMinutes()));
		}
		// GridBagLayout gives a hidden label no room, so the card drops its fourth line when there
		// is no message.
		lblFinMsg.setVisible(finMsg != null && !finMsg.isEmpty());
		lblFinMsg.setText(finMsg);
		// The tooltip keeps the whole message, which the label may cut at the card's edge.
		setToolTipText(finMsg != null && !finMsg.isEmpty() ? finMsg : "Configurar estabelecimento");
	}

	/**
	 * For example 30 and 50 give "30 a 50 min"; a missing end shows the other alone, both missing
	 * give "-".
	 */
	private String formatTimes(Integer min, Integer max) {
		if (min == null && max == null) {
			return "-";
		} else if (min == null || max == null) {
			return (min != null ? min : max) + " min";
		}
		return min + " a " + max + " min";
	}

	/**
	 * Takes the state the store was set to; null (not read yet) shows as loading.
	 */
	public void setOpenedClosedStatus(Boolean opened) {
		// Stored so that a later click opens the dialog with the current state.
		this.opened = opened;
		if (opened == null) {
			lblStatus.setText("Carregando...");
			lblStatus.setForeground(Color.GRAY);
		} else {
			lblStatus.setText(opened ? "Aberto" : "Fechado");
			lblStatus.setForeground(opened ? COLOR_ABERTO : COLOR_FECHADO);
		}
	}

	private void initComponents() {
		setBackground(new Color(254, 254, 254));
		// The 1-pixel line on the right separates cards placed side by side.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(220, 220, 220)),
				BorderFactory.createEmptyBorder(2, 8, 2, 8)));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The labels carry no listeners or tooltips, so clicks on them reach this panel.
		addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				formMouseClicked(evt);
			}
		});

		GridBagLayout layout = new GridBagLayout();
		// The four label rows have weight 0 and stay packed at the top. The trailing row with
		// Double.MIN_VALUE takes any extra height.
		layout.columnWidths = new int[] {0, 0};
		layout.rowHeights = new int[] {0, 0, 0, 0, 0};
		layout.columnWeights = new double[] {1.0, Double.MIN_VALUE};
		layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(layout);

		lblName = new JLabel();
		lblName.setFont(new Font("Ubuntu", Font.BOLD, 14));
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.WEST;
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 0;
		add(lblName, gbc_lblName);

		lblStatus = new JLabel();
		lblStatus.setFont(new Font("Ubuntu", Font.BOLD, 13));
		GridBagConstraints gbc_lblStatus = new GridBagConstraints();
		gbc_lblStatus.anchor = GridBagConstraints.WEST;
		gbc_lblStatus.gridx = 0;
		gbc_lblStatus.gridy = 1;
		add(lblStatus, gbc_lblStatus);

		lblTimes = new JLabel();
		lblTimes.setFont(new Font("Ubuntu", Font.PLAIN, 12));
		GridBagConstraints gbc_lblTimes = new GridBagConstraints();
		gbc_lblTimes.anchor = GridBagConstraints.WEST;
		gbc_lblTimes.gridx = 0;
		gbc_lblTimes.gridy = 2;
		add(lblTimes, gbc_lblTimes);

		lblFinMsg = new JLabel();
		lblFinMsg.setFont(new Font("Ubuntu", Font.BOLD, 12));
		lblFinMsg.setForeground(COLOR_FINANCEIRO);
		GridBagConstraints gbc_lblFinMsg = new GridBagConstraints();
		gbc_lblFinMsg.anchor = GridBagConstraints.WEST;
		gbc_lblFinMsg.gridx = 0;
		gbc_lblFinMsg.gridy = 3;
		add(lblFinMsg, gbc_lblFinMsg);
	}

	/**
	 * Opens the store's configuration; nothing happens while the state is not known, because the
	 * dialog would offer the wrong change.
	 */
	private void formMouseClicked(java.awt.event.MouseEvent evt) {
		if (opened == null) {
			return;
		}
		// The dialog requires times; a store whose times have not been read yet starts with empty
		// fields.
		DeliveryAndCounterTimes times = deliveryAndCounterTimes != null ? deliveryAndCounterTimes
				: new DeliveryAndCounterTimes(null, null, null, null);
		// The dialog is modal, so setVisible returns only after it is closed.
		new JDStoreConfigSettings(mainGui, true, mainGui, times, opened, account, this).setVisible(true);
	}
}
