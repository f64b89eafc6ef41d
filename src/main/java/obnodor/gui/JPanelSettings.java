/*
 * The settings card builds its controls once in initComponents as a scrolled column of titled
 * sections, then fills the account and printer lists from AccountDb and PrinterDb. The
 * order-interval choice is held in a volatile field and passed to registered listeners. The
 * "Entregue" choice and the font zoom are written to AppProperties, and the legend box hands off
 * to MainGUI. Account and printer rows are rebuilt in full by refreshAccounts and refreshPrinters,
 * and the dialogs they open receive this panel. Each component placed in those rows is registered
 * with MainGUI's ResizableComponents when added and unregistered when cleared.
 */
package obnodor.gui;

import obnodor.ResizableComponents;
import obnodor.db.AccountDb;
import obnodor.db.AppProperties;
import obnodor.db.PrinterDb;
import obnodor.models.Account;
import obnodor.models.BoldLimiters;
import obnodor.models.Order;
import obnodor.models.Printer;
import obnodor.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.print.PrintService;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.google.gson.Gson;

/**
 * The settings card (gear button): how far back orders are fetched, the "Entregue" step, the
 * status legend, the font size, the stored store accounts and the printers. Each part is one section added in
 * initComponents through addSection.
 */
public class JPanelSettings extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * The value is written as "true" or "false" through String.valueOf.
	 */
	private static final String APP_PROPERTY_KEEP_DELIVERED_STATUS = "keep_delivered_status";
	/**
	 * The default is one of the listed intervals, so the combo box starts on it and agrees with
	 * the field below.
	 */
	private static final int DEFAULT_ORDER_RETRIEVAL_INTERVAL_IN_HOURS = 16;
	private static final Integer[] ORDER_RETRIEVAL_INTERVALS_IN_HOURS = {16, 24, 48, 72};
	private static final Color BACKGROUND_COLOR = new Color(254, 254, 254);
	private static final Color BORDER_COLOR = new Color(220, 220, 220);

	/**
	 * Listeners are told the new hours only when the choice actually changes.
	 */
	public interface HoursSelectionChangeListener {
		void onSelectedHoursChanged(int hours);
	}

	private final MainGUI mainGui;
	/**
	 * Listeners run in registration order, on the thread that handles the combo box action.
	 */
	private final List<HoursSelectionChangeListener> orderRetrievalIntervalListeners = new ArrayList<>();
	/**
	 * The order reload worker reads this off the event thread, so it is kept here rather than read
	 * from the combo box.
	 */
	private volatile int orderRetrievalIntervalInHours = DEFAULT_ORDER_RETRIEVAL_INTERVAL_IN_HOURS;

	private JPanel jPanelSections;
	private JComboBox<Integer> comboBoxOrderRetrievalInterval;
	private JCheckBox checkBoxKeepDeliveredStatus;
	private JCheckBox checkBoxShowLegend;
	private JButton jButtonDecreaseFont;
	private JButton jButtonIncreaseFont;
	private JLabel lblFontZoom;
	private JPanel jPanelAccountRows;
	private JPanel jPanelPrinterRows;

	/**
	 * initComponents must run before the two refreshes, which fill panels it creates, and mainGui
	 * must be set first because initComponents reads from it.
	 */
	public JPanelSettings(MainGUI mainGui) {
		this.mainGui = Objects.requireNonNull(mainGui);
		initComponents();
		refreshAccounts();
		refreshPrinters();
	}

	public void addOrderRetrievalIntervalListener(HoursSelectionChangeListener listener) {
		// Null listeners are rejected here, so the notify loop never meets one.
		orderRetrievalIntervalListeners.add(Objects.requireNonNull(listener));
	}

	public int getOrderRetrievalIntervalInHours() {
		return orderRetrievalIntervalInHours;
	}

	/**
	 * Called back by MainGUI.toggleLegenda. setSelected fires no action event, so this never
	 * toggles the legend again.
	 */
	public void setCheckBoxShowLegend(boolean show) {
		checkBoxShowLegend.setSelected(show);
	}

	/**
	 * Only the exact value "true" keeps the "Entregue" step; a missing key or a read failure hides
	 * it.
	 */
	public boolean readAppPropertyKeepDeliveredStatus() {
		try {
			// The property is read on each call, not cached.
			return "true".equals(AppProperties.getInstance().read(APP_PROPERTY_KEEP_DELIVERED_STATUS));
		} catch (final UncheckedIOException e) {
			// Only an UncheckedIOException from the read is turned into false; other exceptions
			// pass on.
			Util.logger(getClass(), e);
			return false;
		}
	}

	/**
	 * Rebuilds the account list from the local database, where each row has the local id that
	 * editing and removing need.
	 */
	public void refreshAccounts() {
		// Old rows are unregistered from zoom handling before removal, so rebuilt lists leave no
		// stale entries.
		clearRows(jPanelAccountRows);

		final List<Account> accounts = new AccountDb().getAccounts();
		// A null or empty list gives a single placeholder label in row 0.
		if (accounts == null || accounts.isEmpty()) {
			addToRows(jPanelAccountRows, new JLabel("Nenhum estabelecimento cadastrado."), 0, 0);
		} else {
			// The list index becomes the grid row, so each account has its own row of name, type,
			// Editar and Remover.
			for (int i = 0; i < accounts.size(); i++) {
				final Account account = accounts.get(i);
				final JLabel lblAppName = new JLabel(account.getAppName());
				lblAppName.setFont(new Font("Ubuntu", Font.BOLD, 14));
				addToRows(jPanelAccountRows, lblAppName, 0, i);
				addToRows(jPanelAccountRows, new JLabel(account.getAccountType() == Account.TYPE_ABRAFOOD ? "Abrafood" : "Delivery App"), 1, i);
				final JButton jButtonEdit = new JButton("Editar");
				// Each button's lambda holds the account of its own row; the dialog opens modal.
				jButtonEdit.addActionListener(evt -> new JDAccount(mainGui, true, account, mainGui, this).setVisible(true));
				addToRows(jPanelAccountRows, jButtonEdit, 2, i);
				final JButton jButtonRemove = new JButton("Remover");
				jButtonRemove.addActionListener(evt -> removeAccount(account));
				addToRows(jPanelAccountRows, jButtonRemove, 3, i);
			}
		}
		// The panel may already be on screen, so it is laid out and painted again after its
		// children change.
		jPanelAccountRows.revalidate();
		jPanelAccountRows.repaint();
	}

	private void clearRows(final JPanel rows) {
		for (final Component component : rows.getComponents()) {
			// Every child was added through addToRows as a JComponent, so this cast holds.
			mainGui.getResizableComponents().removeAllFromResizableComponents((JComponent) component);
		}
		rows.removeAll();
	}

	/**
	 * The last column takes the spare width, so the others stay packed on the left.
	 */
	private void addToRows(final JPanel rows, final JComponent component, final int gridx, final int gridy) {
		final GridBagConstraints gbc_component = new GridBagConstraints();
		gbc_component.anchor = GridBagConstraints.WEST;
		// The 15 px right inset separates the columns.
		gbc_component.insets = new Insets(2, 0, 2, 15);
		gbc_component.weightx = gridx == 3 ? 1.0 : 0.0;
		gbc_component.gridx = gridx;
		gbc_component.gridy = gridy;
		rows.add(component, gbc_component);
		// Rows are built after the card was registered, so each one registers itself.
		mainGui.getResizableComponents().addAllToResizableComponents(component);
	}

	/**
	 * Rebuilds the printer list from the local database, enabled or not.
	 */
	public void refreshPrinters() {
		clearRows(jPanelPrinterRows);

		final List<Printer> printers = new PrinterDb().getPrinters();
		// The list from PrinterDb is used without a null check. When it is empty the loop below
		// runs zero times, leaving only the placeholder.
		if (printers.isEmpty()) {
			addToRows(jPanelPrinterRows, new JLabel("Nenhuma impressora cadastrada."), 0, 0);
		}
		for (int i = 0; i < printers.size(); i++) {
			final Printer printer = printers.get(i);
			// For example "Cozinha (desabilitada) - automática" for a disabled automatic printer.
			final JLabel lblName = new JLabel(printer.getName() + (printer.isEnable() ? "" : " (desabilitada)")
					+ (printer.isAutoPrinter() ? " - automática" : ""));
			lblName.setFont(new Font("Ubuntu", Font.BOLD, 14));
			addToRows(jPanelPrinterRows, lblName, 0, i);
			final JButton jButtonEdit = new JButton("Editar");
			jButtonEdit.addActionListener(evt -> new JDPrinter(mainGui, true, printer, mainGui, this).setVisible(true));
			addToRows(jPanelPrinterRows, jButtonEdit, 1, i);
			final JButton jButtonTest = new JButton("Imprimir teste");
			jButtonTest.addActionListener(evt -> printTestPage(printer));
			addToRows(jPanelPrinterRows, jButtonTest, 2, i);
			final JButton jButtonRemove = new JButton("Remover");
			jButtonRemove.addActionListener(evt -> removePrinter(printer));
			addToRows(jPanelPrinterRows, jButtonRemove, 3, i);
		}
		jPanelPrinterRows.revalidate();
		jPanelPrinterRows.repaint();
	}

	/**
	 * Printer.print reads the delivery type of the order it prints; the test page holds no order,
	 * so a counter order stands in for it.
	 */
	private void printTestPage(final Printer printer) {
		final PrintService printService = Printer.findPrintServiceByName(printer.getName());
		// A null lookup means no installed print service has this name, and nothing is sent.
		if (printService == null) {
			JOptionPane.showMessageDialog(this, "Impressora " + printer.getName() + " não encontrada.");
			return;
		}
		// A runtime failure while printing is logged and reported in a dialog, so the card stays
		// usable.
		try {
			printer.print(printService, printer.getTestPageToPrint(null), new Gson().fromJson("{\"forma_entrega\":2}", Order.class),
					BoldLimiters.newInstance());
		} catch (final RuntimeException e) {
			Util.logger(getClass(), e);
			JOptionPane.showMessageDialog(this, "Falha na impressão de teste: " + e.getMessage());
		}
	}

	private void removePrinter(final Printer printer) {
		if (!confirmRemoval("a impressora " + printer.getName(), "Remover impressora")) {
			return;
		}
		// When deletion fails the list is not rebuilt, so the row stays as it was.
		if (!new PrinterDb().delete(printer.getId())) {
			JOptionPane.showMessageDialog(this, "Não foi possível remover esta impressora.");
			return;
		}
		refreshPrinters();
	}

	private void removeAccount(final Account account) {
		if (!confirmRemoval("o estabelecimento " + account.getAppName(), "Remover estabelecimento")) {
			return;
		}
		if (!new AccountDb().deleteAccount(account.getId())) {
			JOptionPane.showMessageDialog(this, "Não foi possível remover este estabelecimento.");
			return;
		}
		// After a deletion both MainGUI's accounts and this card's list are rebuilt from the
		// database.
		mainGui.refreshAccounts();
		refreshAccounts();
	}

	private boolean confirmRemoval(final String what, final String title) {
		// Only a Yes answer returns true; No or closing the dialog cancels.
		return JOptionPane.showConfirmDialog(this, "Deseja realmente remover " + what + "?", title,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		setBackground(BACKGROUND_COLOR);

		jPanelSections = new JPanel();
		jPanelSections.setLayout(new BoxLayout(jPanelSections, BoxLayout.Y_AXIS));
		jPanelSections.setBackground(BACKGROUND_COLOR);
		jPanelSections.setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));

		// The sections sit at the top of the scrolled area instead of being stretched over it.
		final JPanel jPanelSectionsHolder = new JPanel(new BorderLayout());
		jPanelSectionsHolder.setBackground(BACKGROUND_COLOR);
		jPanelSectionsHolder.add(jPanelSections, BorderLayout.NORTH);
		final JScrollPane jScrollPaneSections = new JScrollPane(jPanelSectionsHolder);
		jScrollPaneSections.setBorder(BorderFactory.createEmptyBorder());
		// 16 px per arrow or wheel step, so the card scrolls at a usable pace.
		jScrollPaneSections.getVerticalScrollBar().setUnitIncrement(16);
		add(jScrollPaneSections, BorderLayout.CENTER);

		// Pedidos
		comboBoxOrderRetrievalInterval = new JComboBox<>(ORDER_RETRIEVAL_INTERVALS_IN_HOURS);
		// The initial selection is made before the listener is added, so it fires no handler and
		// notifies no listener.
		comboBoxOrderRetrievalInterval.setSelectedItem(DEFAULT_ORDER_RETRIEVAL_INTERVAL_IN_HOURS);
		comboBoxOrderRetrievalInterval.addActionListener(evt -> comboBoxOrderRetrievalIntervalActionPerformed());
		checkBoxKeepDeliveredStatus = new JCheckBox("Permitir marcar pedidos como \"Entregue\"");
		// Set before its listener is added, so loading the stored value writes nothing back.
		checkBoxKeepDeliveredStatus.setSelected(readAppPropertyKeepDeliveredStatus());
		checkBoxKeepDeliveredStatus.addActionListener(evt -> checkBoxKeepDeliveredStatusActionPerformed());
		addSection("Pedidos",
				createRow(new JLabel("Exibir pedidos das últimas"), comboBoxOrderRetrievalInterval, new JLabel("horas")),
				createRow(checkBoxKeepDeliveredStatus));

		// Exibição
		checkBoxShowLegend = new JCheckBox("Exibir legenda dos status");
		// The stored legend setting is applied before the listener, so it does not toggle the
		// legend at startup.
		checkBoxShowLegend.setSelected(mainGui.readShowLegendFromConfigSettings(AppProperties.getInstance()));
		// An ActionListener, not an ItemListener: toggleLegenda calls setCheckBoxShowLegend back.
		checkBoxShowLegend.addActionListener(evt -> mainGui.toggleLegenda());
		jButtonDecreaseFont = new JButton("A-");
		jButtonDecreaseFont.addActionListener(evt -> changeFontZoom(false));
		jButtonIncreaseFont = new JButton("A+");
		jButtonIncreaseFont.addActionListener(evt -> changeFontZoom(true));
		lblFontZoom = new JLabel();
		// MainGUI applies the stored zoom only after this card exists, so the stored value is shown.
		updateFontZoomControls(mainGui.readFontZoomAndMakeItFitInterval());
		addSection("Exibição",
				createRow(checkBoxShowLegend),
				createRow(new JLabel("Tamanho da fonte:"), jButtonDecreaseFont, lblFontZoom, jButtonIncreaseFont));

		// Estabelecimentos
		final JButton jButtonAddAccount = new JButton("Adicionar estabelecimento");
		// Adding an account goes through MainGUI's login dialog, not JDAccount.
		jButtonAddAccount.addActionListener(evt -> mainGui.showJDialogLoginModal());
		jPanelAccountRows = new JPanel(new GridBagLayout());
		jPanelAccountRows.setBackground(BACKGROUND_COLOR);
		jPanelAccountRows.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		addSection("Estabelecimentos", jPanelAccountRows, createRow(jButtonAddAccount));

		// Impressoras
		final JButton jButtonAddPrinter = new JButton("Adicionar impressora");
		// A null printer opens the dialog for a new printer.
		jButtonAddPrinter.addActionListener(evt -> new JDPrinter(mainGui, true, null, mainGui, this).setVisible(true));
		jPanelPrinterRows = new JPanel(new GridBagLayout());
		jPanelPrinterRows.setBackground(BACKGROUND_COLOR);
		jPanelPrinterRows.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		addSection("Impressoras", jPanelPrinterRows, createRow(jButtonAddPrinter));
	}

	/**
	 * Adds a titled section below the ones already added; its rows stack top to bottom.
	 */
	private void addSection(final String title, final JComponent... rows) {
		final JLabel lblTitle = new JLabel(title);
		lblTitle.setFont(new Font("Ubuntu", Font.BOLD, 16));
		// A 1 px bottom line under each section title, with 15 px of space above the title and 4
		// px below.
		lblTitle.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, BORDER_COLOR),
				BorderFactory.createEmptyBorder(15, 0, 4, 0)));

		final JPanel jPanelRows = new JPanel();
		jPanelRows.setLayout(new BoxLayout(jPanelRows, BoxLayout.Y_AXIS));
		jPanelRows.setBackground(BACKGROUND_COLOR);
		for (final JComponent row : rows) {
			// BoxLayout aligns children by alignmentX, so every row is set to the left to keep
			// them flush.
			row.setAlignmentX(LEFT_ALIGNMENT);
			jPanelRows.add(row);
		}

		final JPanel jPanelSection = new JPanel(new BorderLayout());
		jPanelSection.setBackground(BACKGROUND_COLOR);
		// The section also aligns left in the outer BoxLayout column, like the other sections.
		jPanelSection.setAlignmentX(LEFT_ALIGNMENT);
		jPanelSection.add(lblTitle, BorderLayout.NORTH);
		jPanelSection.add(jPanelRows, BorderLayout.CENTER);
		jPanelSections.add(jPanelSection);
	}

	private JPanel createRow(final JComponent... components) {
		final JPanel jPanelRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 3));
		jPanelRow.setBackground(BACKGROUND_COLOR);
		for (final JComponent component : components) {
			// Each component placed in a row gets Tahoma 13 here, bold for buttons, replacing any
			// font set before.
			component.setFont(new Font("Tahoma", component instanceof JButton ? Font.BOLD : Font.PLAIN, 13));
			if (component instanceof JCheckBox) {
				// Check boxes paint their own background, so it is set to match the card.
				component.setBackground(BACKGROUND_COLOR);
			}
			jPanelRow.add(component);
		}
		return jPanelRow;
	}

	private void comboBoxOrderRetrievalIntervalActionPerformed() {
		// The model holds only the Integer intervals, so this cast holds.
		final int hours = (Integer) comboBoxOrderRetrievalInterval.getSelectedItem();
		// Selecting the current value again changes nothing and reloads nothing.
		if (hours == orderRetrievalIntervalInHours) {
			return;
		}
		// The field is written before listeners run, so a listener reading
		// getOrderRetrievalIntervalInHours already sees the new value.
		orderRetrievalIntervalInHours = hours;
		for (final HoursSelectionChangeListener listener : orderRetrievalIntervalListeners) {
			listener.onSelectedHoursChanged(hours);
		}
	}

	/**
	 * Saves the choice and shows the open order again, so its status button follows it at once.
	 */
	private void checkBoxKeepDeliveredStatusActionPerformed() {
		try {
			AppProperties.getInstance().write(APP_PROPERTY_KEEP_DELIVERED_STATUS, String.valueOf(checkBoxKeepDeliveredStatus.isSelected()));
		} catch (final UncheckedIOException e) {
			Util.logger(getClass(), e);
		}
		mainGui.showSelectedOrder();
	}

	private void changeFontZoom(final boolean increase) {
		final ResizableComponents resizableComponents = mainGui.getResizableComponents();
		if (increase) {
			// The buttons are disabled at the zoom limits by updateFontZoomControls, so this is
			// only reached while a step remains.
			resizableComponents.incrementCurrentZoom();
		} else {
			resizableComponents.decrementCurrentZoom();
		}
		try {
			// A failed write is only logged; the new zoom still applies for this session.
			AppProperties.getInstance().write(MainGUI.APP_PROPERTY_FONT_ZOOM, String.valueOf(resizableComponents.getCurrentZoom()));
		} catch (final UncheckedIOException e) {
			Util.logger(getClass(), e);
		}
		updateFontZoomControls(resizableComponents.getCurrentZoom());
		// The whole main window is laid out again, not just this card.
		mainGui.revalidate();
		mainGui.repaint();
	}

	private void updateFontZoomControls(final int zoom) {
		lblFontZoom.setText(String.valueOf(zoom));
		// At the minimum only A+ stays enabled, and at the maximum only A-.
		jButtonDecreaseFont.setEnabled(zoom > ResizableComponents.MIN_AVAILABLE_ZOOM);
		jButtonIncreaseFont.setEnabled(zoom < ResizableComponents.MAX_AVAILABLE_ZOOM);
	}
}
