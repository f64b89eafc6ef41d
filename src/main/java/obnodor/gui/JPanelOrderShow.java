/*
 * Swing panel that shows one order and lets the operator act on it. Building happens in two
 * passes: initComponents creates and lays out every widget, then initializeData fills them from
 * the Order and adds one row panel per promotion, item, pizza, combo, voucher gift, additional and
 * loyalty item. A countdown Timer runs toward the order's deadline and writes the remaining time
 * into a label each time it reports. Status changes, courier loading and webhook sends are handed
 * to mainGui.scheduleOnSingleThread as workers. The "lançado" toggles instead call HttpClient
 * directly, then update the shared Order, the local cache file and mainGui's order list.
 */
package obnodor.gui;

import obnodor.CallWebhookWorker;
import obnodor.HttpClient;
import obnodor.LoadEntregadoresWorker;
import obnodor.SendOrderToLoggiWorker;
import obnodor.Timer;
import obnodor.UpdateOrderStatusWorker;
import obnodor.db.PrintedOrderDb;
import obnodor.db.PrinterDb;
import obnodor.models.Account;
import obnodor.models.BoldLimiters;
import obnodor.models.ItemOrder;
import obnodor.models.ItemOrderComplementCategory;
import obnodor.models.Order;
import obnodor.models.OrderAdditional;
import obnodor.models.PrintedOrder;
import obnodor.models.Printer;
import obnodor.models.Webhook;
import obnodor.util.ImageIconResizer;
import obnodor.util.LocalCacheUtils;
import obnodor.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * One instance per displayed order. The Order it holds is shared with mainGui's lists, so flipping
 * its lançado flag here is seen by the list refresh calls made right after.
 */
public class JPanelOrderShow extends javax.swing.JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Size in pixels for the order-status and clock icons in the header; button icons for webhook
	 * sends use the smaller 20x20 pair below.
	 */
	private static final int ICON_WIDTH = 32;
	private static final int ICON_HEIGHT = 32;
	private static final int BUTTON_ICON_WIDTH = 20;
	private static final int BUTTON_ICON_HEIGHT = 20;
	
	/**
	 * Read by nearly every method to decide labels, visibility and next status, and mutated in
	 * place only by the two lançado handlers after the server accepts the change.
	 */
	private final Order order;
	private final Account account;
	private final MainGUI mainGui;
	/**
	 * When true, the header also shows the order's account name; otherwise lblAccountName stays
	 * empty.
	 */
	private final boolean multiStore;
	/**
	 * Stays null until startTimer finds a deadline; orders with no schedule and no min or max time
	 * never get one, so stopTimer checks for null.
	 */
	private Timer timer = null;
	private JCheckBox ckbLancado;
	private JButton jButtonCancelado;
	private JButton jButtonChangeStatus;
	private JButton jButtonLancado;
	private JButton jButtonImprimir;
	private javax.swing.JLabel lblSubTotalTitle;
	private javax.swing.JLabel lblTaxTitle;
	private javax.swing.JLabel lblTotalTitle;
	private javax.swing.JLabel lblFormaEntregaTitle;
	private javax.swing.JLabel lblCepTitle;
	private javax.swing.JLabel lblComplementTitle;
	private javax.swing.JLabel lblReferencePointTitle;
	private javax.swing.JLabel lblQtdTitle;
	private javax.swing.JLabel lblItemTitle;
	private javax.swing.JLabel lblItemTotalTitle;
	private javax.swing.JPanel jPanelInfo;
	private javax.swing.JPanel jPanelFormaEntrega;
	private javax.swing.JPanel jPanelFormaPagtoTrocoPara;
	private javax.swing.JPanel jPanelAbaixoDeScrollDetails;
	private javax.swing.JPanel jPanelEntregador;
	private javax.swing.JButton jButtonEnviarLoggi;
	private javax.swing.JPanel jPanelAlterarStatus;
	private javax.swing.JPanel jPanelPrincipal;
	private javax.swing.JPanel jPanelAddress;
	private javax.swing.JPanel jPanelItemOrders;
	private javax.swing.JPanel jPanelItems;
	private javax.swing.JPanel jPanelTotal;
	private javax.swing.JScrollPane jScrollDetails;
	private JLabel lblAccountName;
	private javax.swing.JTextField lblAddress;
	private javax.swing.JLabel lblAddressTitle;
	private javax.swing.JTextField lblCep;
	private javax.swing.JTextArea lblComplement;
	private javax.swing.JTextField lblCpfInNote;
	private javax.swing.JTextField lblDate;
	private javax.swing.JTextField lblFidelityProgramAward;
	private javax.swing.JTextField lblFidelityProgramDiscount;
	private javax.swing.JLabel lblFidelityProgramDiscountTitle;
	private javax.swing.JTextField lblCentralDeliveryDiscount;
	private javax.swing.JLabel lblCentralDeliveryDiscountTitle;
	private javax.swing.JTextField lblFormaEntrega;
	private javax.swing.JLabel lblFormaPgto;
	private javax.swing.JTextField lblName;
	private JTextArea txtEmail;
	private javax.swing.JTextArea textAreaNotes;
	private javax.swing.JLabel lblObservacao;
	private javax.swing.JTextField lblOrderNumber;
	private javax.swing.JTextField lblPaymentMethod;
	private javax.swing.JTextField lblPhone;
	private javax.swing.JTextArea textAreaReferencePoint;
	private javax.swing.JTextField lblSubTotal;
	private javax.swing.JTextField lblTax;
	private javax.swing.JLabel lblTaxaExtraTitle;
	private javax.swing.JTextField lblTotal;
	private javax.swing.JTextField lblTroco;
	private javax.swing.JLabel lblTrocoPara;
	private javax.swing.JTextField lblValorTroco;
	private javax.swing.JTextArea lblVoucherCode;
	private javax.swing.JTextField lblVoucherDiscount;
	private javax.swing.JLabel lblVoucherTitle;
	private javax.swing.JTextField txtTaxaExtraValue;
	private javax.swing.JLabel lblOrderStatus;
	private JLabel lblClock;
	private JLabel lblTimeRemaining;
	private JButton btnEntregador;


	/**
	 * All four references must be set before init runs, because initComponents already reads order
	 * and account (courier name, webhooks, scheduling) while building widgets.
	 */
	public JPanelOrderShow(Order order, Account account, MainGUI mainGui, boolean multiStore) {
		this.order = order;
		this.account = account;
		this.mainGui = mainGui;
		this.multiStore = multiStore;
		init();
	}

	/**
	 * The order matters: initializeData writes into fields that initComponents creates, several of
	 * them (lblAccountName, lblOrderNumber, lblName, lblDate, lblPhone, lblTimeRemaining) only
	 * late in that method, so swapping the calls would throw a NullPointerException.
	 */
	public void init() {
		initComponents();
		initializeData();
	}

	/**
	 * Each field is written only when the order has a value for it; otherwise the widget keeps the
	 * text set in initComponents or is hidden, so partial orders still render without exceptions
	 * from null strings.
	 */
	public void initializeData() {
		startTimer();
		if (multiStore) {
			lblAccountName.setText(order.getAccountName());
		}
		if (order.getOrderNumber() != null) {
			lblOrderNumber.setText("#"+order.getOrderNumber());
		}
		if (order.getDate() != null) {
			lblDate.setText(Util.formatDateToString(order.getDate(), "dd/MM/yy HH:mm"));
		}
		// Name and CPF share one field; for a name "Ana" and CPF "123" the text is "Ana - CPF:
		// 123", and with an empty CPF just "Ana".
		if (!isNullOrEmpty(order.getName())) {
			lblName.setText(order.getName() + (isNullOrEmpty(order.getCpf()) ? "" : " - CPF: " + order.getCpf()));
		}
		if (!isNullOrEmpty(order.getEmail())) {
			txtEmail.setText(order.getEmail());
		}
		lblPhone.setText(order.getPhone());

		if (order.getStatus() != null) {
			lblOrderStatus.setText(order.getStatusText());
		}
		// Only forma de entrega 1 (the mode whose ready action reads "Sair p/ entrega") gets the
		// address block filled; any other value hides the whole address panel.
		if (order.getFormaEntrega() != 1) {
			jPanelAddress.setVisible(false);
		} else {
			lblAddress.setText(order.getCompleteAddress());
			if (!isNullOrEmpty(order.getCep())) {
				lblCep.setText(order.getCep());
			}
			if (!isNullOrEmpty(order.getComplement())) {
				lblComplement.setText(order.getComplement());
			}
			if (!isNullOrEmpty(order.getReferencePoint())) {
				textAreaReferencePoint.setText(order.getReferencePoint());
			}
		}
		lblPaymentMethod.setText(order.getPaymentMethod());
		lblFormaEntrega.setText(order.getFormaEntregaText());
		// lblTroco is shown only when the formatted amount is non-empty. The change value line
		// below is hidden unless it is positive and formats to a non-empty string, so an
		// exact-cash order shows "Troco para" without a "Valor do troco" line.
		if (order.getTroco() != null) {
			String troco = Util.formatDoubleToRealValue(order.getTroco());
			if (!troco.isEmpty()) {
				lblTroco.setText("R$ " + troco);
			}
			Double trocoVl = order.getValorTroco();
			if (trocoVl > 0) {
				String valorTroco = Util.formatDoubleToRealValue(trocoVl);
				if (!valorTroco.isEmpty()) {
					lblValorTroco.setText("Valor do troco: R$ " + valorTroco);
				} else {
					lblValorTroco.setVisible(false);
				}
			} else {
				lblValorTroco.setVisible(false);
			}
		}
		if (order.getTax() != null) {
			lblTax.setText("R$ " + Util.formatDoubleToRealValue(order.getTax()));
		}
		// The extra fee row takes its caption from the order, prefixed with "+" and suffixed with
		// ":" to match the fixed "+ Taxa:" caption; a null or zero fee hides both caption and
		// value.
		if (order.getTaxaExtra() != null && order.getTaxaExtra() > 0) {
			lblTaxaExtraTitle.setText("+" + order.getTaxaExtraTitle() + ":");
			txtTaxaExtraValue.setText("R$ " + Util.formatDoubleToRealValue(order.getTaxaExtra()));
		} else {
			lblTaxaExtraTitle.setVisible(false);
			txtTaxaExtraValue.setVisible(false);
		}
		// The voucher discount and the list of codes appear together or not at all; when hidden,
		// only the empty title label lblVoucherTitle remains and takes no text.
		if (order.hasVouchers()) {
			lblVoucherTitle.setText("- Voucher:");
			lblVoucherDiscount.setText("R$ " + Util.formatDoubleToRealValue(order.getVoucherDiscountTotal()));
			lblVoucherCode.setText("Código(s) Voucher: " + order.getVoucherCodes());
		} else {
			lblVoucherDiscount.setVisible(false);
			lblVoucherCode.setVisible(false);
		}
		
		// Like the voucher row, a null or non-positive loyalty discount hides the value field, and
		// its title is left without text so the row collapses visually.
		if (order.getFidelityProgramDiscount() != null && order.getFidelityProgramDiscount() > 0) {
			lblFidelityProgramDiscountTitle.setText("- Prog. fide.:");
			lblFidelityProgramDiscount.setText("R$ " + Util.formatDoubleToRealValue(order.getFidelityProgramDiscount()));
		} else {
			lblFidelityProgramDiscount.setVisible(false);
		}
		if (order.hasCentralDeliveryDiscount()) {
			lblCentralDeliveryDiscountTitle.setText("- Desconto:");
			lblCentralDeliveryDiscount.setText("R$ " + Util.formatDoubleToRealValue(order.getCentralDeliveryDiscount()));
		} else {
			lblCentralDeliveryDiscount.setVisible(false);
		}
		if (!isNullOrEmpty(order.getNotes())) {
			textAreaNotes.setText(order.getNotes());
		}
		if (order.getSubTotal() != null) {
			lblSubTotal.setText("R$ " + Util.formatDoubleToRealValue(order.getSubTotal()));
		}
		if (order.getTotal() != null) {
			lblTotal.setText("R$ " + Util.formatDoubleToRealValue(order.getTotal()));
		}
		// Runs after the address block, so for any order with a non-null forma de entrega this
		// assignment is what finally stands in lblCep.
		if (order.getFormaEntrega() != null) {
			lblCep.setText(order.getCep());
		}
		// The invoice CPF/CNPJ line and the loyalty award line below are hidden when absent, so
		// GroupLayout leaves no blank row in the payment box.
		if (order.getCpfInNote() != null && !order.getCpfInNote().isEmpty()) {
			lblCpfInNote.setText("CPF/CNPJ na nota: " + order.getCpfInNote());
		} else {
			lblCpfInNote.setVisible(false);
		}
		if (order.getFidelityProgramAward() != null && !order.getFidelityProgramAward().isEmpty()) {
			lblFidelityProgramAward.setText("Programa de fidelidade (prêmio): " + order.getFidelityProgramAward());
		} else {
			lblFidelityProgramAward.setVisible(false);
		}
				

		/*********** Adiciona os itens do pedido no JPanel **********/
		mainGui.getResizableComponents().removeAllFromResizableComponents(jPanelItemOrders);
		// Together with the registry removal just above, this clears rows from any earlier fill so
		// a repeated initializeData does not duplicate items or leave stale rows registered with
		// mainGui's resizable-components registry.
		jPanelItemOrders.removeAll();
		// Rows are stacked by the Y-axis BoxLayout in this fixed order: promotions, plain items,
		// pizzas, combos, voucher gifts, additional categories, then the loyalty item.
		if (order.getPromotions() != null) {
			for (var promotion : order.getPromotions()) {
				jPanelItemOrders.add(new JPanelPromotion(promotion));
			}
		}
		if (order.getItemOrder() != null) {
			for (var itemOrder : order.getItemOrder()) {
				jPanelItemOrders.add(new JPanelItemOrder(itemOrder));
			}
		}
		if (order.getPizzaOrders() != null) {
			for (var po : order.getPizzaOrders()) {
				jPanelItemOrders.add(new JPanelPizzaOrder(po));
			}
		}
		if (order.getComboOrders() != null) {
			for (var comboOrder : order.getComboOrders()) {
				jPanelItemOrders.add(new JPanelComboOrder(comboOrder));
			}
		}
		// A voucher that is a gift has no order line of its own, so a throwaway OrderAdditional is
		// built with the gift title marked "(Brinde Voucher)" and null price and quantity, and
		// shown through the same additional-row panel.
		if (order.hasVouchers()) {
			for (var voucher : order.getVouchers()) {
				if (voucher.isBrinde()) {
					var orderAdditional = new OrderAdditional();
					orderAdditional.setTitle(voucher.getBrinde() + " (Brinde Voucher)");
					orderAdditional.setPriceUn(null);
					orderAdditional.setQuantity(null);
					jPanelItemOrders.add(new jPanelOrderAdditional(orderAdditional, false));
				}
			}
		}
		// A category is skipped when its additionals array is null or empty, so no header is shown
		// without rows. Otherwise a bare ItemOrderComplementCategory carrying only the title is
		// used as the header, followed by one row per additional with the category's
		// getTextInput() value.
		if (order.getOrderAdditionalCategories() != null && order.getOrderAdditionalCategories().length > 0) {
			for (var orderAdditionalCategory : order.getOrderAdditionalCategories()) {
				if (orderAdditionalCategory.getOrderAdditionals() != null && orderAdditionalCategory.getOrderAdditionals().length > 0) {
					ItemOrderComplementCategory iocc = new ItemOrderComplementCategory();
					iocc.setTitle(orderAdditionalCategory.getTitle());
					jPanelItemOrders.add(new JPanelItemOrderComplementCategory(iocc, 1));
					for (var orderAdditional : orderAdditionalCategory.getOrderAdditionals()) {
						jPanelItemOrders.add(new jPanelOrderAdditional(orderAdditional, orderAdditionalCategory.getTextInput()));
					}
				}
			}
		}
		// The loyalty reward becomes a synthetic ItemOrder priced 0.0 with "(programa de
		// fidelidade)" appended, so it lines up with ordinary items.
		if (order.getFidelityProgramItem() != null && !order.getFidelityProgramItem().isEmpty()) {
			var itemPrograma = new ItemOrder();
			itemPrograma.setTitle(order.getFidelityProgramItem() + " (programa de fidelidade)");
			itemPrograma.setPrice(0.0);
			jPanelItemOrders.add(new JPanelItemOrder(itemPrograma));
		}
		// A null lançado flag hides both the checkbox and the button; initComponents also leaves
		// the button out of the action bar in that case.
		if (order.isLancado() != null) {
			ckbLancado.setSelected(order.isLancado());
		} else {
			ckbLancado.setVisible(false);
			jButtonLancado.setVisible(false);
		}

		// The status icon depends on both status and forma de entrega, resized to ICON_WIDTH x
		// ICON_HEIGHT.
		lblOrderStatus.setIcon(ImageIconResizer.resize(Order.getIconPathForOrderStatus(order.getStatus(), order.getFormaEntrega()), ICON_WIDTH, ICON_HEIGHT));

		// Sets only the caption. Visibility, colour and the click listener are handled by
		// updateChangeStatusButtonToNextStatusOrInvisible, which initComponents already ran.
		jButtonChangeStatus.setText(getStatusActionFromStatus(nextStatus(), order.getFormaEntrega()));
		jButtonCancelado.setText("Cancelar");
		
		// Registers the freshly built tree, including the item rows just added, with mainGui's
		// resizable-components registry; removeAllComponents undoes this before any rebuild.
		mainGui.getResizableComponents().addAllToResizableComponents(this);
	}

	/**
	 * Returns early while a previous timer is still alive, so calling initializeData again does
	 * not start a second countdown on the same label.
	 */
	public void startTimer() {
		if (timer != null && timer.isAlive()) {
			return;
		}
		long deadlineInMillis;
		// A scheduled order counts down to its scheduled time; toEpochSecond gives seconds, hence
		// the multiplication by 1000 to match the millisecond deadline the Timer takes.
		if (order.isScheduled()) {
			deadlineInMillis = order.getScheduledAt().toEpochSecond() * 1000;
		} else if (order.getMinDeliveryOrCounterTimeInMinutes() == null && order.getMaxDeliveryOrCounterTimeInMinutes() == null) {
			return;
		} else {
			// The minimum time wins when both exist. For an order dated at T with min 30 and max
			// 50 minutes, the deadline is T + 30*60*1000 = T + 1,800,000 ms; with only max 50, it
			// is T + 3,000,000 ms.
			var timeInMinutes = order.getMinDeliveryOrCounterTimeInMinutes() != null ? order.getMinDeliveryOrCounterTimeInMinutes() : order.getMaxDeliveryOrCounterTimeInMinutes();
			deadlineInMillis = order.getDate().getTime() + (timeInMinutes * 60 * 1000);
		}
		// Passed to Timer as its second argument together with the deadline; the listener below
		// formats whatever Duration each report carries.
		int secondsToWait = 1;
		try {
			// An IllegalArgumentException from the Timer constructor or setup is swallowed,
			// leaving the label at its placeholder "00H 00M" and the timer field as assigned.
			timer = new Timer(deadlineInMillis, secondsToWait);
			timer.addObserver(new Timer.Listener() {
				@Override
				public void onElapsed(Duration duration) {
					// Days appear only from 86400 seconds up. Example: 93784 s gives days 1, hours
					// (93784 % 86400) / 3600 = 2, minutes (93784 % 3600) / 60 = 3, seconds 4,
					// shown as "01D 02H 03M 04S"; 3725 s gives "01H 02M 05S".
					long totalSecs = duration.getSeconds();
					long days = totalSecs / 86400;
					long minutes = (totalSecs % 3600) / 60;
					long seconds = totalSecs % 60;
					String timeString;
					if (days > 0) {
						long hours = ( totalSecs % 86400 ) / 3600;
						timeString = String.format("%02dD %02dH %02dM %02dS", days, hours, minutes, seconds);						
					} else {
						long hours = totalSecs / 3600;
						timeString = String.format("%02dH %02dM %02dS", hours, minutes, seconds);
					}
					lblTimeRemaining.setText(timeString);
				}
			});
			timer.start();
			System.out.println("Timer for order #" + order.getOrderNumber() + " (" + JPanelOrderShow.class.getSimpleName() + ") started.");
		} catch (IllegalArgumentException e) {}
	}

	/**
	 * Observers are removed before stopping, so the listener can no longer write to
	 * lblTimeRemaining. The field is not cleared, and startTimer only reuses it while isAlive() is
	 * true.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.removeAllObservers();
			timer.stop();
			System.out.println("Timer for order #" + order.getOrderNumber() + " (" + JPanelOrderShow.class.getSimpleName() + ") stopped.");
		}
	}

	private boolean isNullOrEmpty(String string) {
		if (string == null || string.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Guards run only when mainGui reports an integrated setup: a canceled order is refused with a
	 * message, and for status 2 or 4 the operator must confirm a warning. Outside that mode the
	 * worker is queued directly.
	 */
	private void updateOrderStatus(int novoStatus) {
		if (mainGui.isIntegrated()) {
			if (order.isCanceled()) {
				JOptionPane.showMessageDialog(null, "Pedido já está cancelado");
				return;
			} else if (order.getStatus() == 2 || order.getStatus() == 4) {
				int dialogResult = dialogConfirmationChangeStatus("Pedido enviado ou entregue não poderá ser cancelado pelo PocketCheff. \nContinuar mesmo assim?");
				if (dialogResult == JOptionPane.NO_OPTION) {
					return;
				}
			}
		}
		// The actual change happens in UpdateOrderStatusWorker on mainGui's single worker thread;
		// this panel is passed in, presumably so the worker can refresh its buttons afterwards
		// through the public methods here.
		var worker = new UpdateOrderStatusWorker(account.getAccessToken(), order, novoStatus, mainGui, this);
		mainGui.scheduleOnSingleThread(worker);
	}
	
	/**
	 * Hidden when the order is delivered (2), canceled, or when mainGui's keep-delivered setting
	 * is off and the next step would be 2. For example, an order in status 4 with that setting off
	 * shows no change button, while status 1 shows "Sair p/ entrega" or "Pronto" in purple.
	 */
	public void updateChangeStatusButtonToNextStatusOrInvisible() {
		if (order.getStatus() == 2 || order.isCanceled() || (!mainGui.readAppPropertyKeepDeliveredStatus() && nextStatus() == 2)) {
			jButtonChangeStatus.setVisible(false);
		} else {
			jButtonChangeStatus.setVisible(true);
			jButtonChangeStatus.setText(getStatusActionFromStatus(nextStatus(), order.getFormaEntrega()));
			jButtonChangeStatus.setBackground(getColorFromOrderStatus(nextStatus()));
			jButtonChangeStatus.setForeground(Color.WHITE);
			jButtonChangeStatus.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
			jButtonChangeStatus.setFocusPainted(false);
			// All existing listeners are stripped before one is added, because this method can run
			// many times on the same button; without it a single click would fire several
			// status-change requests.
			for (ActionListener listener : jButtonChangeStatus.getActionListeners()) //remove all listeners
				jButtonChangeStatus.removeActionListener(listener);
			jButtonChangeStatus.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					jButtonChangeStatusActionPerformed(evt);
				}
			});
		}
	}
	
	public void hideButtonCancelado() {
		jButtonCancelado.setVisible(false);
	}

	/**
	 * Returns JOptionPane's result code; callers compare against YES_OPTION or NO_OPTION, so
	 * closing the dialog counts as neither.
	 */
	private int dialogConfirmationChangeStatus(String message) {
		return JOptionPane.showConfirmDialog(null, message, "Alterar status", JOptionPane.YES_NO_OPTION);
	}

	/**
	 * Rebuilds the whole widget tree from scratch each call, starting with removeAllComponents,
	 * and reads order and account to decide which parts exist (courier panel, webhook controls,
	 * lançado button, scheduled-date row).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void initComponents() {
		
		// Clears previous children and their registry entries first, so init can be called again
		// on the same panel without stacking a second copy of the UI.
		removeAllComponents();
		
		jPanelPrincipal = new javax.swing.JPanel();
		jScrollDetails = new javax.swing.JScrollPane();
		jPanelAbaixoDeScrollDetails = new javax.swing.JPanel();
		jPanelEntregador = new JPanel();
		jPanelInfo = new javax.swing.JPanel();
		jPanelFormaEntrega = new javax.swing.JPanel();
		lblFormaEntregaTitle = new javax.swing.JLabel();
		lblFormaEntrega = new javax.swing.JTextField();
		jPanelAddress = new javax.swing.JPanel();
		lblAddressTitle = new javax.swing.JLabel();
		lblAddress = new javax.swing.JTextField();
		lblCepTitle = new javax.swing.JLabel();
		lblComplementTitle = new javax.swing.JLabel();
		lblReferencePointTitle = new javax.swing.JLabel();
		lblCep = new javax.swing.JTextField();
		lblComplement = new javax.swing.JTextArea();
		textAreaReferencePoint = new javax.swing.JTextArea();
		jPanelItems = new javax.swing.JPanel();
		lblQtdTitle = new javax.swing.JLabel();
		lblItemTitle = new javax.swing.JLabel();
		lblItemTotalTitle = new javax.swing.JLabel();
		jPanelItemOrders = new javax.swing.JPanel();
		jPanelTotal = new javax.swing.JPanel();
		lblSubTotalTitle = new javax.swing.JLabel();
		lblSubTotal = new javax.swing.JTextField();
		lblTaxTitle = new javax.swing.JLabel();
		lblTax = new javax.swing.JTextField();
		lblTaxaExtraTitle = new javax.swing.JLabel();
		txtTaxaExtraValue = new javax.swing.JTextField();
		lblVoucherTitle = new javax.swing.JLabel();
		lblVoucherDiscount = new javax.swing.JTextField();
		lblFidelityProgramDiscountTitle = new javax.swing.JLabel();
		lblFidelityProgramDiscount = new javax.swing.JTextField();
		lblCentralDeliveryDiscountTitle = new javax.swing.JLabel();
		lblCentralDeliveryDiscount = new javax.swing.JTextField();
		lblTotalTitle = new javax.swing.JLabel();
		lblTotal = new javax.swing.JTextField();
		jPanelFormaPagtoTrocoPara = new javax.swing.JPanel();
		lblVoucherCode = new javax.swing.JTextArea();
		lblFormaPgto = new javax.swing.JLabel();
		lblPaymentMethod = new javax.swing.JTextField();
		lblTrocoPara = new javax.swing.JLabel();
		lblTroco = new javax.swing.JTextField();
		lblValorTroco = new javax.swing.JTextField();
		lblCpfInNote = new javax.swing.JTextField();
		lblObservacao = new javax.swing.JLabel();
		textAreaNotes = new javax.swing.JTextArea();
		lblFidelityProgramAward = new javax.swing.JTextField();
		jPanelAlterarStatus = new javax.swing.JPanel();
		ckbLancado = new javax.swing.JCheckBox();
		jButtonChangeStatus = new javax.swing.JButton();
		jButtonCancelado = new javax.swing.JButton();
		jButtonLancado = new javax.swing.JButton();
		txtEmail = new JTextArea("Email");

		// Outer frame: scrollable details fill the centre, and the action bar sits fixed at the
		// bottom so the buttons stay reachable however long the item list is.
		setLayout(new BorderLayout(0, 0));
		add(jScrollDetails, BorderLayout.CENTER);
		add(jPanelAlterarStatus, BorderLayout.PAGE_END);
		setBackground(new Color(254, 254, 254));
		setBorder(new EmptyBorder(0, 10, 0, 0));

		jPanelPrincipal.setBackground(new java.awt.Color(254, 254, 254));
		
		jScrollDetails.setBackground(new java.awt.Color(254, 254, 254));
		jScrollDetails.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jScrollDetails.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		jPanelAbaixoDeScrollDetails.setBackground(new java.awt.Color(254, 254, 254));
		jPanelAbaixoDeScrollDetails.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		jPanelInfo.setBackground(new java.awt.Color(254, 254, 254));
		
		/*jPanelFormaEntrega */
		jPanelFormaEntrega.setBackground(new java.awt.Color(246, 246, 246));
		jPanelFormaEntrega.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		// The second Font argument is the style constant, 1 for bold titles and 0 for plain
		// values, which is the pattern used throughout this method.
		lblFormaEntregaTitle.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
		lblFormaEntregaTitle.setText("Forma de entrega: ");

		lblFormaEntrega.setEditable(false);
		lblFormaEntrega.setBackground(new java.awt.Color(246, 246, 246));
		lblFormaEntrega.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblFormaEntrega.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		//layouts
		javax.swing.GroupLayout gl_jPanelFormaEntrega = new javax.swing.GroupLayout(jPanelFormaEntrega);
		// Horizontal sequence is title, 5 px gap, value at preferred size, then an elastic gap
		// that pushes both to the left.
		jPanelFormaEntrega.setLayout(gl_jPanelFormaEntrega);
		gl_jPanelFormaEntrega.setHorizontalGroup(
			gl_jPanelFormaEntrega.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).
				addGroup(gl_jPanelFormaEntrega.createSequentialGroup()
						.addGap(0, 0, 0)
						.addComponent(lblFormaEntregaTitle)
						.addGap(5, 5, 5)
						.addComponent(lblFormaEntrega, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(0,0,Short.MAX_VALUE)));
		gl_jPanelFormaEntrega.setVerticalGroup(
			gl_jPanelFormaEntrega.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(gl_jPanelFormaEntrega.createSequentialGroup()
						.addGap(2, 2, 2)
						.addGroup(gl_jPanelFormaEntrega.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(lblFormaEntregaTitle)
								.addComponent(lblFormaEntrega, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGap(3,3,3)));

		/* jPanelAddress */
		jPanelAddress.setBackground(new java.awt.Color(254, 254, 254));
		lblAddressTitle.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
		lblAddressTitle.setText("Endereço");

		lblAddress.setEditable(false);
		lblAddress.setBackground(new java.awt.Color(254, 254, 254));
		lblAddress.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblAddress.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblCepTitle.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
		lblCepTitle.setText("CEP");

		lblComplementTitle.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
		lblComplementTitle.setText("Complemento");

		lblReferencePointTitle.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
		lblReferencePointTitle.setText("Referência");

		lblCep.setEditable(false);
		lblCep.setBackground(new java.awt.Color(254, 254, 254));
		lblCep.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblCep.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblComplement.setEditable(false);
		lblComplement.setLineWrap(true);
		lblComplement.setWrapStyleWord(true);
		lblComplement.setBackground(new java.awt.Color(254, 254, 254));
		lblComplement.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblComplement.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		textAreaReferencePoint.setEditable(false);
		textAreaReferencePoint.setBackground(new java.awt.Color(254, 254, 254));
		textAreaReferencePoint.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		textAreaReferencePoint.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		textAreaReferencePoint.setLineWrap(true);
		textAreaReferencePoint.setWrapStyleWord(true);

		//layouts
		javax.swing.GroupLayout jPanelAddressLayout = new javax.swing.GroupLayout(jPanelAddress);
		// Address text is fixed at 473 px and the complement at 180 px wide. CEP, complement and
		// reference sit side by side, separated by fixed gaps of 75 and 26 px.
		jPanelAddressLayout.setHorizontalGroup(
			jPanelAddressLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(lblAddressTitle, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGroup(jPanelAddressLayout.createSequentialGroup()
						.addGroup(jPanelAddressLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(lblCepTitle).addComponent(lblCep, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGap(75)
						.addGroup(jPanelAddressLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(lblComplementTitle).addComponent(lblComplement,  javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGap(26)
						.addGroup(jPanelAddressLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(lblReferencePointTitle).addComponent(textAreaReferencePoint,  javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addComponent(lblAddress, 473, 473, 473));
		jPanelAddressLayout.setVerticalGroup(
			jPanelAddressLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelAddressLayout.createSequentialGroup()
						.addComponent(lblAddressTitle)
						.addGap(0, 0, Short.MAX_VALUE)
						.addComponent(lblAddress, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelAddressLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(lblCepTitle).addComponent(lblComplementTitle).addComponent(lblReferencePointTitle))
						.addGap(0, 0, Short.MAX_VALUE)
						.addGroup(jPanelAddressLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(lblCep, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(lblComplement,  javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(textAreaReferencePoint,  javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addGap(0, 0, Short.MAX_VALUE)));
		jPanelAddress.setLayout(jPanelAddressLayout);

		//itens
		jPanelItems.setBackground(new java.awt.Color(254, 254, 254));
		jPanelItems.setBorder(null);


		lblQtdTitle.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
		lblQtdTitle.setText("Qtd");
		// Min and max sizes match the 38 and 320 px widths given in the items layout, so the
		// header columns keep those widths and stay in line with the row panels below.
		lblQtdTitle.setMaximumSize(new Dimension(38,16));
		lblQtdTitle.setMinimumSize(new Dimension(38,16));
		lblItemTitle.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
		lblItemTitle.setText("Item");
		lblItemTitle.setMaximumSize(new Dimension(320,16));
		lblItemTitle.setMinimumSize(new Dimension(320,16));
		lblItemTotalTitle.setFont(new java.awt.Font("Ubuntu", 1, 14));
		lblItemTotalTitle.setText("Total");
		jPanelItemOrders.setBackground(new java.awt.Color(254, 254, 254));
		jPanelItemOrders.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// Rows added by initializeData stack vertically in insertion order; this panel has no
		// header of its own, which comes from lblQtdTitle, lblItemTitle and lblItemTotalTitle
		// above it.
		jPanelItemOrders.setLayout(new BoxLayout(jPanelItemOrders, BoxLayout.Y_AXIS));

		//layouts
		javax.swing.GroupLayout jPanelItemsLayout = new javax.swing.GroupLayout(jPanelItems);
		jPanelItems.setLayout(jPanelItemsLayout);
		// The header row (Qtd, Item, Total) and the rows panel share one parallel group, so both
		// start at the same left edge.
		jPanelItemsLayout.setHorizontalGroup(
			jPanelItemsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelItemsLayout.createSequentialGroup()
						.addGap(0, 0, 0)
						.addGroup(jPanelItemsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(jPanelItemsLayout.createSequentialGroup()
										.addComponent(lblQtdTitle, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblItemTitle, javax.swing.GroupLayout.PREFERRED_SIZE, 320, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblItemTotalTitle, javax.swing.GroupLayout.PREFERRED_SIZE, 63, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGap(0, 240, Short.MAX_VALUE))
								.addComponent(jPanelItemOrders))
						.addContainerGap()));
		jPanelItemsLayout.setVerticalGroup(
			jPanelItemsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelItemsLayout.createSequentialGroup()
						.addGap(5, 5, 5)
						.addGroup(jPanelItemsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(lblQtdTitle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(lblItemTitle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(lblItemTotalTitle))
						.addGap(0, 0, 0)
						.addComponent(jPanelItemOrders, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, 0)));

		//jPanelTotal
		jPanelTotal.setBackground(new java.awt.Color(254, 254, 254));
		// The totals box lists captions in one column and values in a second; values that
		// initializeData hides leave their captions empty, keeping the column alignment.
		jPanelTotal.setBorder(new LineBorder(new java.awt.Color(220, 220, 220), 1, true));
		lblSubTotalTitle.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblSubTotalTitle.setText("Subtotal:");

		lblSubTotal.setEditable(false);
		lblSubTotal.setBackground(new java.awt.Color(254, 254, 254));
		lblSubTotal.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblSubTotal.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblTaxTitle.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblTaxTitle.setText("+ Taxa:");

		lblTax.setEditable(false);
		lblTax.setBackground(new java.awt.Color(254, 254, 254));
		lblTax.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblTax.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblTaxaExtraTitle.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N

		txtTaxaExtraValue.setEditable(false);
		txtTaxaExtraValue.setBackground(new java.awt.Color(254, 254, 254));
		txtTaxaExtraValue.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		txtTaxaExtraValue.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		
		lblVoucherTitle.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N

		lblVoucherDiscount.setEditable(false);
		lblVoucherDiscount.setBackground(new java.awt.Color(254, 254, 254));
		lblVoucherDiscount.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblVoucherDiscount.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblFidelityProgramDiscountTitle.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N

		lblFidelityProgramDiscount.setEditable(false);
		lblFidelityProgramDiscount.setBackground(new java.awt.Color(254, 254, 254));
		lblFidelityProgramDiscount.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblFidelityProgramDiscount.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblCentralDeliveryDiscountTitle.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N

		lblCentralDeliveryDiscount.setEditable(false);
		lblCentralDeliveryDiscount.setBackground(new java.awt.Color(254, 254, 254));
		lblCentralDeliveryDiscount.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblCentralDeliveryDiscount.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblTotalTitle.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
		lblTotalTitle.setText("Total:");

		lblTotal.setEditable(false);
		lblTotal.setBackground(new java.awt.Color(254, 254, 254));
		lblTotal.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
		lblTotal.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		
		//layouts
		javax.swing.GroupLayout jPanelTotalLayout = new javax.swing.GroupLayout(jPanelTotal);
		jPanelTotal.setLayout(jPanelTotalLayout);
		// Values are trailing-aligned in a non-resizable group, so the money amounts line up on
		// their right edge. A trailing 34 px gap keeps them off the border.
		jPanelTotalLayout.setHorizontalGroup(
			jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelTotalLayout.createSequentialGroup()
					.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addGroup(jPanelTotalLayout.createSequentialGroup()
									.addGroup(jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
											.addComponent(lblSubTotalTitle)
											.addComponent(lblTotalTitle)
											.addComponent(lblVoucherTitle)
											.addComponent(lblFidelityProgramDiscountTitle)
											.addComponent(lblCentralDeliveryDiscountTitle)
											.addComponent(lblTaxaExtraTitle))
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
									.addGroup(jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
											.addComponent(lblFidelityProgramDiscount, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
											.addComponent(lblVoucherDiscount, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
											.addComponent(lblCentralDeliveryDiscount, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
											.addComponent(lblTotal)
											.addComponent(txtTaxaExtraValue, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
											.addComponent(lblSubTotal,  javax.swing.GroupLayout.Alignment.TRAILING)
											.addComponent(lblTax, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
							.addComponent(lblTaxTitle))
					.addGap(34, 34, 34)));
		// Rows are stacked with zero gaps in the order subtotal, fee, extra fee, voucher, loyalty
		// discount, central discount, then total after a related gap.
		jPanelTotalLayout.setVerticalGroup(
				jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(jPanelTotalLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(lblSubTotalTitle).addComponent(lblSubTotal,  javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGap(0,0,0)
						.addGroup(jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(lblTaxTitle).addComponent(lblTax, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGap(0,0,0)
						.addGroup(jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(lblTaxaExtraTitle).addComponent(txtTaxaExtraValue, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGap(0,0,0)
						.addGroup(jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(lblVoucherTitle).addComponent(lblVoucherDiscount, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGap(0,0,0)
						.addGroup(jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(lblFidelityProgramDiscount,  javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(lblFidelityProgramDiscountTitle))
						.addGroup(jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(lblCentralDeliveryDiscount,  javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(lblCentralDeliveryDiscountTitle))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelTotalLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(lblTotalTitle).addComponent(lblTotal, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)));

		jPanelFormaPagtoTrocoPara.setBackground(new java.awt.Color(254, 254, 254));
		jPanelFormaPagtoTrocoPara.setBorder(new LineBorder(new java.awt.Color(220, 220, 220), 1, true));

		lblVoucherCode.setEditable(false);
		lblVoucherCode.setLineWrap(true);
		lblVoucherCode.setWrapStyleWord(true);
		lblVoucherCode.setBackground(new java.awt.Color(254, 254, 254));
		lblVoucherCode.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblVoucherCode.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		
		lblFormaPgto.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblFormaPgto.setText("Forma de pagamento:");

		lblPaymentMethod.setEditable(false);
		lblPaymentMethod.setBackground(new java.awt.Color(254, 254, 254));
		lblPaymentMethod.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblPaymentMethod.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblTrocoPara.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblTrocoPara.setText("Troco para:");

		lblTroco.setEditable(false);
		lblTroco.setBackground(new java.awt.Color(254, 254, 254));
		lblTroco.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblTroco.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblValorTroco.setEditable(false);
		lblValorTroco.setBackground(new java.awt.Color(254, 254, 254));
		lblValorTroco.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblValorTroco.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		lblCpfInNote.setEditable(false);
		lblCpfInNote.setBackground(new java.awt.Color(254, 254, 254));
		lblCpfInNote.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblCpfInNote.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		
		lblObservacao.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
		lblObservacao.setText("Observação:");

		textAreaNotes.setEditable(false);
		textAreaNotes.setBackground(new java.awt.Color(254, 254, 254));
		textAreaNotes.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
		textAreaNotes.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		textAreaNotes.setLineWrap(true);
		textAreaNotes.setWrapStyleWord(true);

		lblFidelityProgramAward.setEditable(false);
		lblFidelityProgramAward.setBackground(new java.awt.Color(254, 254, 254));
		lblFidelityProgramAward.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		lblFidelityProgramAward.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		
		// Shows a loading message, then queues LoadEntregadoresWorker with a fresh HttpClient for
		// the account token; the courier choice itself is handled outside this panel.
		btnEntregador = new JButton("Selec. entregador");
		btnEntregador.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mainGui.showMessageLoading();
				LoadEntregadoresWorker worker = new LoadEntregadoresWorker(mainGui, new HttpClient(account.getAccessToken()), order, true);
				mainGui.scheduleOnSingleThread(worker);
			}
		});
		JLabel lblTextoEntregador = new JLabel("Entregador: ");
		
		// Guards both the courier object and its name, so an order with a courier but no name
		// shows an empty field instead of failing.
		boolean hasMotoboy = order.getMotoboy() != null && order.getMotoboy().getName() != null;
		JTextArea lblEntregador = new JTextArea(hasMotoboy ? order.getMotoboy().getName() : "");
		lblEntregador.setEditable(false);
		jPanelEntregador.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelEntregador.setBackground(new Color(254, 254, 254));
		jPanelEntregador.setBorder(new LineBorder(new java.awt.Color(220, 220, 220), 1, true));
		jPanelEntregador.add(btnEntregador);
		jPanelEntregador.add(lblTextoEntregador);
		jPanelEntregador.add(lblEntregador);
		
		// The courier row exists only for forma de entrega 1, matching the address block in
		// initializeData.
		jPanelEntregador.setVisible(order.getFormaEntrega() == 1);
		
		javax.swing.GroupLayout gl_jPanelFormaPagtoTrocoPara = new GroupLayout(jPanelFormaPagtoTrocoPara);
		// Left column of the payment box holds notes, change, payment method, CPF, loyalty award
		// and voucher codes; the voucher-codes area is fixed at 386 px and the notes at 310 px.
		gl_jPanelFormaPagtoTrocoPara.setHorizontalGroup(
				gl_jPanelFormaPagtoTrocoPara.createParallelGroup(GroupLayout.Alignment.LEADING).
					addGroup(gl_jPanelFormaPagtoTrocoPara.createSequentialGroup()
						.addContainerGap()
						.addGroup(gl_jPanelFormaPagtoTrocoPara.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(gl_jPanelFormaPagtoTrocoPara.createSequentialGroup()
										.addComponent(lblObservacao)
										.addGap(5)
										.addComponent(textAreaNotes, javax.swing.GroupLayout.PREFERRED_SIZE, 310, javax.swing.GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_jPanelFormaPagtoTrocoPara.createSequentialGroup()
										.addComponent(lblTrocoPara)
										.addGap(5)
										.addComponent(lblTroco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
								.addComponent(lblValorTroco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGroup(gl_jPanelFormaPagtoTrocoPara.createSequentialGroup()
										.addComponent(lblFormaPgto)
										.addGap(5)
										.addComponent(lblPaymentMethod, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
								.addComponent(lblCpfInNote, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(lblFidelityProgramAward, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(lblVoucherCode, javax.swing.GroupLayout.PREFERRED_SIZE, 386, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addContainerGap(57, Short.MAX_VALUE)));
		gl_jPanelFormaPagtoTrocoPara.setVerticalGroup(
				gl_jPanelFormaPagtoTrocoPara.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(gl_jPanelFormaPagtoTrocoPara.createSequentialGroup()
							.addComponent(lblFidelityProgramAward, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(lblVoucherCode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
							 .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(gl_jPanelFormaPagtoTrocoPara.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(lblFormaPgto)
							.addComponent(lblPaymentMethod, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
									
							.addGroup(gl_jPanelFormaPagtoTrocoPara.createParallelGroup(GroupLayout.Alignment.BASELINE)
									.addComponent(lblTrocoPara)
									.addComponent(lblTroco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
							.addGap(0)
							.addComponent(lblValorTroco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(lblCpfInNote, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
							.addGroup(gl_jPanelFormaPagtoTrocoPara.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
									.addGroup(gl_jPanelFormaPagtoTrocoPara.createSequentialGroup()
											.addComponent(lblObservacao)
											.addGap(30))
									.addGroup(gl_jPanelFormaPagtoTrocoPara.createSequentialGroup()
											.addComponent(textAreaNotes, GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE)
											.addContainerGap()))
									));
		jPanelFormaPagtoTrocoPara.setLayout(gl_jPanelFormaPagtoTrocoPara);

		//layouts
		javax.swing.GroupLayout gl_jPanelAbaixoDeScrollDetails = new GroupLayout(jPanelAbaixoDeScrollDetails);
		gl_jPanelAbaixoDeScrollDetails.setHorizontalGroup(
				gl_jPanelAbaixoDeScrollDetails.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(gl_jPanelAbaixoDeScrollDetails.createSequentialGroup()
						.addGroup(gl_jPanelAbaixoDeScrollDetails.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(gl_jPanelAbaixoDeScrollDetails.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
								.addGroup(gl_jPanelAbaixoDeScrollDetails.createSequentialGroup()
										.addGap(10)
										.addComponent(jPanelInfo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
							.addComponent(jPanelEntregador, GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
								.addComponent(jPanelAddress, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jPanelFormaEntrega, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jPanelItems, GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE))
							.addGroup(gl_jPanelAbaixoDeScrollDetails.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
								.addComponent(jPanelFormaPagtoTrocoPara, GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
								.addComponent(jPanelTotal, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)))
								.addGap(29))
				);
		
		// Vertical order is header info, forma de entrega, address, items, totals, payment box,
		// then the courier row after a 116 px gap and a 70 px bottom gap; the payment box may
		// stretch beyond 194 px.
		gl_jPanelAbaixoDeScrollDetails.setVerticalGroup(
			gl_jPanelAbaixoDeScrollDetails.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_jPanelAbaixoDeScrollDetails.createSequentialGroup()
						.addComponent(jPanelInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jPanelFormaEntrega, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(0)
						.addComponent(jPanelAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jPanelItems, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jPanelTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jPanelFormaPagtoTrocoPara, GroupLayout.PREFERRED_SIZE, 194, Short.MAX_VALUE)
						.addGap(116)
					    .addComponent(jPanelEntregador, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					    .addGap(70))
				);
		
		// Nine columns and ten rows. The trailing Double.MIN_VALUE entries are the usual
		// GridBagLayout padding weights; column 3 takes all spare width and row 6 (client note)
		// all spare height.
		GridBagLayout gbl_jPanelInfo = new GridBagLayout();
		gbl_jPanelInfo.columnWidths = new int[]{26, 0, 0, 0, 57, 82, 97, 56, 0};
		gbl_jPanelInfo.rowHeights = new int[]{24, 0, 0, 0, 22, 0, 0, 16, 0, 0};
		gbl_jPanelInfo.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_jPanelInfo.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		jPanelInfo.setLayout(gbl_jPanelInfo);
		
		// Row 0, spanning six columns; filled only in multi-store mode by initializeData.
		lblAccountName = new JLabel();
		lblAccountName.setFont(new Font("Ubuntu", Font.BOLD, 14));
		GridBagConstraints gbc_lblAccountName = new GridBagConstraints();
		gbc_lblAccountName.gridwidth = 6;
		gbc_lblAccountName.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblAccountName.insets = new Insets(0, 0, 5, 5);
		gbc_lblAccountName.gridx = 0;
		gbc_lblAccountName.gridy = 0;
		jPanelInfo.add(lblAccountName, gbc_lblAccountName);
		
		// Clock icon spans rows 1 and 2 in column 0, beside the "Restam:" caption and the
		// countdown text it introduces.
		lblClock = new JLabel(); 
		lblClock.setIcon(ImageIconResizer.resize("/obnodor/images/timer.png", ICON_WIDTH, ICON_HEIGHT));
		GridBagConstraints gbc_lblClock = new GridBagConstraints();
		gbc_lblClock.gridheight = 2;
		gbc_lblClock.insets = new Insets(0, 0, 5, 5);
		gbc_lblClock.gridx = 0;
		gbc_lblClock.gridy = 1;
		jPanelInfo.add(lblClock, gbc_lblClock);
		
		// gridx=6
		lblOrderStatus = new JLabel("Order Status"); //vai conter o icone do status
		lblOrderStatus.setForeground(Color.GRAY);
		
		JLabel lblRestam = new JLabel("Restam:");
		lblRestam.setFont(new Font("Tahoma", Font.PLAIN, 10));
		lblRestam.setForeground(Color.GRAY);
		GridBagConstraints gbc_lblRestam = new GridBagConstraints();
		gbc_lblRestam.gridwidth = 2;
		gbc_lblRestam.anchor = GridBagConstraints.SOUTHWEST;
		gbc_lblRestam.insets = new Insets(0, 0, 5, 5);
		gbc_lblRestam.gridx = 1;
		gbc_lblRestam.gridy = 1;
		jPanelInfo.add(lblRestam, gbc_lblRestam);
		
		// Placeholder shown until the timer reports, and left as is when startTimer finds no
		// deadline or the Timer constructor rejects it.
		lblTimeRemaining = new JLabel("00H 00M");
		lblTimeRemaining.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblTimeRemaining.setForeground(Color.GRAY);
		GridBagConstraints gbc_lblTimeRemaining = new GridBagConstraints();
		gbc_lblTimeRemaining.gridwidth = 2;
		gbc_lblTimeRemaining.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblTimeRemaining.insets = new Insets(0, 0, 5, 5);
		gbc_lblTimeRemaining.gridx = 1;
		gbc_lblTimeRemaining.gridy = 2;
		jPanelInfo.add(lblTimeRemaining, gbc_lblTimeRemaining);
		
		GridBagConstraints gbc_lblOrderStatus = new GridBagConstraints();
		gbc_lblOrderStatus.anchor = GridBagConstraints.WEST;
		gbc_lblOrderStatus.insets = new Insets(0, 0, 5, 5);
		gbc_lblOrderStatus.gridx = 6;
		gbc_lblOrderStatus.gridy = 2;
		jPanelInfo.add(lblOrderStatus, gbc_lblOrderStatus);

		lblOrderStatus.setBorder(null);
		lblOrderStatus.setBackground(null);
		
		// gridx=0 SEGUNDA LINHA
		lblOrderNumber = new javax.swing.JTextField();
		// Starts as "#" and becomes "#" plus the order number in initializeData; row 4 column 0,
		// beside the customer name spanning six columns.
		lblOrderNumber.setEditable(false);
		lblOrderNumber.setBackground(new java.awt.Color(254, 254, 254));
		lblOrderNumber.setFont(new java.awt.Font("Ubuntu", 1, 15)); // NOI18N
		lblOrderNumber.setText("#");
		lblOrderNumber.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		GridBagConstraints gbc_lblOrderNumber = new GridBagConstraints();
		gbc_lblOrderNumber.anchor = GridBagConstraints.NORTH;
		gbc_lblOrderNumber.insets = new Insets(0, 0, 5, 5);
		gbc_lblOrderNumber.gridx = 0;
		gbc_lblOrderNumber.gridy = 4;
		jPanelInfo.add(lblOrderNumber, gbc_lblOrderNumber);


		lblName = new javax.swing.JTextField();
		lblName.setEditable(false);
		lblName.setBackground(new java.awt.Color(254, 254, 254));
		lblName.setFont(new java.awt.Font("Ubuntu", 1, 15)); // NOI18N
		lblName.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.gridwidth = 6;
		gbc_lblName.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 1;
		gbc_lblName.gridy = 4;
		jPanelInfo.add(lblName, gbc_lblName);
		
		txtEmail.setEditable(false);
		txtEmail.setFont(new Font("Arial", Font.BOLD, 11));
		GridBagConstraints gbc_lblEmail = new GridBagConstraints();
		gbc_lblEmail.anchor = GridBagConstraints.WEST;
		gbc_lblEmail.gridwidth = 6;
		gbc_lblEmail.insets = new Insets(0, 0, 5, 5);
		gbc_lblEmail.gridx = 0;
		gbc_lblEmail.gridy = 5;
		jPanelInfo.add(txtEmail, gbc_lblEmail);
		
		JLabel lblObservacaoDoCliente = new JLabel("Observação do cliente:");
		lblObservacaoDoCliente.setHorizontalTextPosition(SwingConstants.LEFT);
		lblObservacaoDoCliente.setHorizontalAlignment(SwingConstants.LEFT);
		lblObservacaoDoCliente.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblObservacaoDoCliente = new GridBagConstraints();
		gbc_lblObservacaoDoCliente.anchor = GridBagConstraints.EAST;
		gbc_lblObservacaoDoCliente.gridwidth = 3;
		gbc_lblObservacaoDoCliente.insets = new Insets(0, 0, 5, 5);
		gbc_lblObservacaoDoCliente.gridx = 0;
		gbc_lblObservacaoDoCliente.gridy = 6;
		jPanelInfo.add(lblObservacaoDoCliente, gbc_lblObservacaoDoCliente);
		
		JTextArea txtrObservacaoDoCliente = new JTextArea();
		txtrObservacaoDoCliente.setEditable(false);
		txtrObservacaoDoCliente.setLineWrap(true);
		txtrObservacaoDoCliente.setWrapStyleWord(true);
		txtrObservacaoDoCliente.setFont(new Font("Tahoma", Font.PLAIN, 13));
		txtrObservacaoDoCliente.setText("observação do cliente");
		GridBagConstraints gbc_txtrObservacaoDoCliente = new GridBagConstraints();
		gbc_txtrObservacaoDoCliente.anchor = GridBagConstraints.NORTH;
		gbc_txtrObservacaoDoCliente.gridwidth = 4;
		gbc_txtrObservacaoDoCliente.insets = new Insets(0, 0, 5, 5);
		gbc_txtrObservacaoDoCliente.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtrObservacaoDoCliente.gridx = 3;
		gbc_txtrObservacaoDoCliente.gridy = 6;
		jPanelInfo.add(txtrObservacaoDoCliente, gbc_txtrObservacaoDoCliente);
		
		// A blank note (null or only whitespace) hides both caption and text; otherwise the
		// placeholder text is replaced by the order's note.
		if (order.getClientObservacao() == null || order.getClientObservacao().trim().isEmpty()) {
			lblObservacaoDoCliente.setVisible(false);
			txtrObservacaoDoCliente.setVisible(false);
		} else {
			txtrObservacaoDoCliente.setText(order.getClientObservacao());
		}
		
		
		// gridx=0 - TERCEIRA LINHA 
		lblDate = new javax.swing.JTextField();
		lblDate.setEditable(false);
		lblDate.setBackground(new java.awt.Color(254, 254, 254));
		lblDate.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		GridBagConstraints gbc_lblDate = new GridBagConstraints();
		gbc_lblDate.gridwidth = 2;
		gbc_lblDate.anchor = GridBagConstraints.NORTH;
		gbc_lblDate.insets = new Insets(0, 0, 5, 5);
		gbc_lblDate.gridx = 0;
		gbc_lblDate.gridy = 7;
		jPanelInfo.add(lblDate, gbc_lblDate);

		lblPhone = new javax.swing.JTextField();
		lblPhone.setEditable(false);
		lblPhone.setBackground(new java.awt.Color(254, 254, 254));
		lblPhone.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		GridBagConstraints gbc_lblPhone = new GridBagConstraints();
		gbc_lblPhone.gridwidth = 2;
		gbc_lblPhone.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblPhone.insets = new Insets(0, 0, 5, 5);
		gbc_lblPhone.gridx = 2;
		gbc_lblPhone.gridy = 7;
		jPanelInfo.add(lblPhone, gbc_lblPhone);

		// gridx=0
		JLabel lblLiteralAgendadoPara = new JLabel("Agendado para: ");
		lblLiteralAgendadoPara.setFont(new Font("Tahoma", Font.BOLD, 11));
		// The scheduled-date caption and value in row 8 appear only for scheduled orders, and the
		// date uses the same "dd/MM/yy HH:mm" pattern as lblDate.
		lblLiteralAgendadoPara.setVisible(order.isScheduled());
		GridBagConstraints gbc_lblLiteralAgendadoPara = new GridBagConstraints();
		gbc_lblLiteralAgendadoPara.gridwidth = 3;
		gbc_lblLiteralAgendadoPara.anchor = GridBagConstraints.EAST;
		gbc_lblLiteralAgendadoPara.insets = new Insets(0, 0, 0, 5);
		gbc_lblLiteralAgendadoPara.gridx = 0;
		gbc_lblLiteralAgendadoPara.gridy = 8;
		jPanelInfo.add(lblLiteralAgendadoPara, gbc_lblLiteralAgendadoPara);
		
		JTextArea txtDataHoraAgendamento = new JTextArea("00/00/0000 00:00");
		txtDataHoraAgendamento.setEditable(false);
		txtDataHoraAgendamento.setVisible(order.isScheduled());
		txtDataHoraAgendamento.setText(order.isScheduled() ? order.getScheduledAt().format(DateTimeFormatter.ofPattern("dd/MM/yy HH:mm")) : "");
		GridBagConstraints gbc_lblDataHoraAgendamento = new GridBagConstraints();
		gbc_lblDataHoraAgendamento.anchor = GridBagConstraints.WEST;
		gbc_lblDataHoraAgendamento.gridwidth = 3;
		gbc_lblDataHoraAgendamento.insets = new Insets(0, 0, 0, 5);
		gbc_lblDataHoraAgendamento.gridx = 3;
		gbc_lblDataHoraAgendamento.gridy = 8;
		jPanelInfo.add(txtDataHoraAgendamento, gbc_lblDataHoraAgendamento);

		// The details panel receives its GroupLayout only now, after jPanelInfo is populated, and
		// is then installed as the scroll pane's view.
		jPanelAbaixoDeScrollDetails.setLayout(gl_jPanelAbaixoDeScrollDetails);
		jScrollDetails.setViewportView(jPanelAbaixoDeScrollDetails);
		
		// Buttons: alterar status, cancelado, lançado, enviar pedido, imprimir
		jPanelAlterarStatus.setLayout(new GridLayout(1, 7, 0, 0));
		jPanelAlterarStatus.setBackground(new java.awt.Color(254, 254, 254));
		jPanelAlterarStatus.setBorder(javax.swing.BorderFactory.createTitledBorder(new LineBorder(new java.awt.Color(220, 220, 220), 1, true), "Alterar status:"));
		jPanelAlterarStatus.add(jButtonChangeStatus);
		jPanelAlterarStatus.add(jButtonCancelado);
		// The lançado button enters the bar only when the order carries a lançado flag; it is
		// still styled and wired below either way.
		if (order.isLancado() != null) {
			jPanelAlterarStatus.add(jButtonLancado);
		}
		jButtonLancado.setBackground(new java.awt.Color(209,209,209));
		jButtonLancado.setFocusPainted(false);
		
		// Webhook controls appear only for status 1 or 4 orders with forma de entrega 1: a single
		// webhook gets a button, several get a combo box, and none adds nothing.
		if (isPedidoDeliveryConfirmadoOuEnviado()) {
			List<Webhook> webhooks = account.getWebhooks();
			
			if (webhooks.size() == 1) {
				jPanelAlterarStatus.add(createButtonEnviarPedidoPara());
				
			} else if (webhooks.size() > 1) {
				var combo = createComboBoxEnviarPedidoPara();
				jPanelAlterarStatus.add(combo);
			}
		}
		// Created here instead of with the other buttons, so it is added last and ends up at the
		// right end of the bar.
		jButtonImprimir = new JButton();
		jPanelAlterarStatus.add(jButtonImprimir);
		
		jButtonChangeStatus.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		jButtonCancelado.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		jButtonLancado.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		jButtonImprimir.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		jButtonImprimir.setBackground(new java.awt.Color(60, 60, 60));
		jButtonImprimir.setForeground(new java.awt.Color(254, 254, 254));
		jButtonImprimir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/obnodor/images/i_impressora.png")));
		jButtonImprimir.setFocusPainted(false);
		jButtonImprimir.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonImprimirActionPerformed(evt);
			}
		});
		
		jButtonLancado.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonLancadoActionPerformed(evt);
			}
		});

		// Must run after jButtonChangeStatus is in the bar, since it decides visibility, caption,
		// colour and the single click listener.
		updateChangeStatusButtonToNextStatusOrInvisible();
		// The cancel button uses the status-3 red; for a canceled order it is hidden and gets no
		// listener at all.
		if (order.isCanceled()) {
			jButtonCancelado.setVisible(false);
		} else {
			jButtonCancelado.setVisible(true);
			jButtonCancelado.setBackground(getColorFromOrderStatus(3));
			jButtonCancelado.setForeground(Color.WHITE);
			jButtonCancelado.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
			jButtonCancelado.setFocusPainted(false);
			jButtonCancelado.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					jButtonCanceladoActionPerformed(evt);
				}
			});
		}
		
		ckbLancado.setBackground(new java.awt.Color(254, 254, 254));
		ckbLancado.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
		ckbLancado.setText("Lançado no sistema");
		// A mouse listener, not an ActionListener, reacts to the checkbox, so keyboard toggles do
		// not reach the confirmation flow.
		ckbLancado.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				ckbLancadoMouseClicked(evt);
			}
		});
		
		// Sets the lançado button caption to "Não lançar" or "Lançar" from the current flag; it
		// does nothing when the flag is null.
		updateLancadoButtonText();

		// Makes each wheel notch or arrow step scroll 50 px, so long orders move faster than the
		// default step.
		jScrollDetails.getVerticalScrollBar().setUnitIncrement(50);
	}

	/**
	 * Only called when exactly one webhook exists, so index 0 is that webhook. Its image, when
	 * present, is scaled to 20x20; otherwise the caption "Enviar c/ " plus the name is used.
	 */
	private JButton createButtonEnviarPedidoPara() {
		var jButtonEnviarPedidoPara = new JButton();
		var webhook = account.getWebhooks().get(0);
		var imageData = webhook.getImageData();
		if (imageData != null) {
			jButtonEnviarPedidoPara.setIcon(ImageIconResizer.resize(imageData, BUTTON_ICON_WIDTH, BUTTON_ICON_HEIGHT));
		} else {
			jButtonEnviarPedidoPara.setText("Enviar c/ " + webhook.getName());
		}
		jButtonEnviarPedidoPara.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
		jButtonEnviarPedidoPara.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		jButtonEnviarPedidoPara.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openDialogEnviarPedidoPara(account.getWebhooks().get(0));
			}
		});
		
		return jButtonEnviarPedidoPara;
	}

	/**
	 * Builds names in the same order as the account's webhook list, then inserts a prompt at index
	 * 0, so every real choice sits one position after its webhook.
	 */
	private JComboBox<String> createComboBoxEnviarPedidoPara() {
		var webhooks = account.getWebhooks();
		List<String> names = new ArrayList<>();
		for (var webhook : webhooks) {
			names.add(webhook.getName());
		}
		int positionEnviarPedidoPara = 0;
		// Example: webhooks [A, B] give items ["Enviar pedido p/...", A, B]. Choosing index 2
		// sends to webhooks.get(1), which is B.
		names.add(positionEnviarPedidoPara, "Enviar pedido p/...");
		ComboBoxModel<String> model = new DefaultComboBoxModel<String>(names.toArray(new String[0]));
		var jComboBoxEnviarPedidoPara = new JComboBox<>(model);
		jComboBoxEnviarPedidoPara.setSelectedIndex(positionEnviarPedidoPara);
		jComboBoxEnviarPedidoPara.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Choosing the prompt item does nothing; only the real entries open the send
				// dialog.
				if (jComboBoxEnviarPedidoPara.getSelectedIndex() != positionEnviarPedidoPara) {
					openDialogEnviarPedidoPara(webhooks.get(jComboBoxEnviarPedidoPara.getSelectedIndex() - 1)); 
				}
			}
		});
		return jComboBoxEnviarPedidoPara;
	}

	/**
	 * Webhooks flagged isLoggi go through their own confirmation and SendOrderToLoggiWorker.
	 * Others get a yes/no dialog and then CallWebhookWorker with the order id; in both cases the
	 * call runs on mainGui's single thread.
	 */
	private void openDialogEnviarPedidoPara(Webhook webhook) {
		if (webhook.isLoggi()) {
			var resposta = showConfirmationToSendOrderToLoggi();
			if (resposta.isResultYes()) {
				mainGui.showMessageLoading();
				SendOrderToLoggiWorker worker = new SendOrderToLoggiWorker(mainGui, new HttpClient(account.getAccessToken()), order, resposta.deveTrazerMaquinetaDaLoggi());
				mainGui.scheduleOnSingleThread(worker);
			}
		} else {
			int result = JOptionPane.showConfirmDialog(mainGui, "Deseja enviar o pedido para " + webhook.getName() + "?", "Enviar pedido para " + webhook.getName(),
					JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				mainGui.scheduleOnSingleThread(new CallWebhookWorker(mainGui, account, webhook, order.getId()));
			}
			
		}
	}

	/**
	 * Deregisters the panel and its item rows from mainGui's resizable-components registry before
	 * removing them. The null check covers the first call, made before jPanelItemOrders exists.
	 */
	private void removeAllComponents() {
		mainGui.getResizableComponents().removeAllFromResizableComponents(this);
		removeAll();
		if (jPanelItemOrders != null) {
			mainGui.getResizableComponents().removeAllFromResizableComponents(jPanelItemOrders);
			jPanelItemOrders.removeAll();
		}
	}

	/**
	 * Wraps the yes/no result of a plain confirmation dialog, together with the second flag, in a
	 * RespostaConfirmarEnvioDePedidoParaLoggi for openDialogEnviarPedidoPara.
	 */
	private RespostaConfirmarEnvioDePedidoParaLoggi showConfirmationToSendOrderToLoggi() {
		String message = "Deseja enviar o pedido para a Loggi?";
		Object[] params = {message};
		int result = JOptionPane.showConfirmDialog(mainGui, params, "Enviar para a Loggi", JOptionPane.YES_NO_OPTION);
		boolean trazerMaquinetaDaLoggi = false;
		return new RespostaConfirmarEnvioDePedidoParaLoggi(result, trazerMaquinetaDaLoggi);
	}

	private boolean isCashPayment() {
		return "Dinheiro".equals(order.getPaymentMethod());
	}

	private boolean isOnlinePayment() {
		return order.isPaymentOnline();
	}

	/**
	 * True only for forma de entrega 1 with status 1 or 4. A pickup order, or a delivery that is
	 * new, delivered or canceled, gets no webhook controls.
	 */
	private boolean isPedidoDeliveryConfirmadoOuEnviado() {
		if ((order.getStatus() != 1 && order.getStatus() != 4) || order.getFormaEntrega() != 1) {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing when the flag is null, so callers need no guard.
	 */
	private void updateLancadoButtonText() {
		if (order.isLancado() != null) {
			jButtonLancado.setText(order.isLancado() ? "Não lançar" : "Lançar");
		}
	}

	/**
	 * Confirms with a message matching the next status. The extra comparison skips the request
	 * when nextStatus() returns the current status, which happens for any status outside 0, 1 and
	 * 4.
	 */
	private void jButtonChangeStatusActionPerformed(java.awt.event.ActionEvent evt) {
		int dialogResult = dialogConfirmationChangeStatus(getMessageForChangingOrderStatus());
		if (dialogResult == JOptionPane.YES_OPTION && nextStatus() != order.getStatus()) {
			updateOrderStatus(nextStatus());
		}
	}

	// 0="Novo pedido", 1="Confirmar", 2="Entregue", 4="Sair p/ entrega" ou "Pronto"
	private String getStatusActionFromStatus(int orderStatus, int deliveryType) {
		// Maps a target status to a button caption. deliveryType 1 gives "Sair p/ entrega" for
		// status 4, any other value gives "Pronto", and codes not listed give "Status
		// desconhecido".
		switch (orderStatus) {
			case 0:
				return "Novo pedido";
			case 1:
				return "Confirmar";
			case 2:
				return "Entregue";
			case 4:
				return deliveryType == 1 ? "Sair p/ entrega" : "Pronto";
			default:
				return "Status desconhecido";
		}
	}

	/**
	 * Codes 3, 5, 6 and 7 share the red used for the cancel button; unknown codes fall back to
	 * grey.
	 */
	private Color getColorFromOrderStatus(int orderStatus) {
		switch (orderStatus) {
			case 0: // Amarelo
				return new java.awt.Color(255, 255, 0);
			case 1: // Azul
				return new java.awt.Color(91, 192, 222);
			case 2: // Verde - entregue
				return new java.awt.Color(47, 174, 47);
			case 3:
			case 5:
			case 6:
			case 7: // Vermelho
				return new java.awt.Color(210, 33, 28);
			case 4: // Roxo
				return new java.awt.Color(113, 44, 145);
			default:
				return new java.awt.Color(127, 127, 127); // Cinza
		}
	}

	/**
	 * The forward path is 0 to 1 to 4 to 2. Any other status, including 2 and 3, maps to itself,
	 * which the change-status handler and the button visibility rules treat as "nothing further".
	 */
	private int nextStatus() {
		switch (order.getStatus()) {
			case 0:
				return 1;
			case 1:
				return 4;
			case 4:
				return 2;
			default:
				return order.getStatus();
		}
	}

	/**
	 * The dialog text follows the target status; status 4 wording depends on forma de entrega, and
	 * any other target falls through to the cancellation text.
	 */
	private String getMessageForChangingOrderStatus() {
		switch (nextStatus()) {
			case 1:
				return "Alterar status do Pedido? \nUm email será enviado ao cliente notificando que o pedido foi confirmado.";
			case 2:
				return "Alterar status do Pedido?";
			case 4:
				return order.getFormaEntrega() == 1
						? "Alterar status do Pedido? \nUm email será enviado ao cliente notificando que o pedido já está a caminho."
						: "Alterar status do Pedido? \nUm email será enviado ao cliente notificando que o pedido já está pronto.";
			default:
				return "Alterar status do Pedido? \nUm email será enviado ao cliente notificando que o pedido foi cancelado.";
		}
	}

	private String getMessageForStatusAlreadySet() {
		switch (order.getStatus()) {
			case 1:
				return "O pedido já está confirmado";
			case 2:
				return "O pedido já foi entregue";
			case 3:
				return "O pedido já está cancelado";
			case 4:
				return order.getFormaEntrega() == 1 ? "O pedido já foi enviado" : "O pedido já está pronto";
			default:
				return "O pedido já está no status " + order.getStatusText();
		}
	}

	/**
	 * The local check blocks repeat cancellation before the dialog. On confirmation, status 3 goes
	 * through the same updateOrderStatus guards and worker as forward changes.
	 */
	private void jButtonCanceladoActionPerformed(java.awt.event.ActionEvent evt) {
		if (order.isCanceled()) {
			JOptionPane.showMessageDialog(null, "O pedido já está cancelado");
			return;
		}		
		int dialogResult = dialogConfirmationChangeStatus("Alterar status do Pedido? \nUm email será enviado ao cliente notificando que o pedido foi cancelado.");
		if (dialogResult == JOptionPane.YES_OPTION) {
			updateOrderStatus(3);
		}
	}

	/**
	 * Sends the order to every configured printer whose name resolves to a print service;
	 * unresolved printers are skipped silently. The dialog appears only when no printer is
	 * configured at all.
	 */
	private void jButtonImprimirActionPerformed(java.awt.event.ActionEvent evt) {
		var printerDb = new PrinterDb();
		List<Printer> printers = printerDb.getAvailablePrinters();
		if (printers != null && printers.size() > 0) {
			for (Printer printer : printers) {
				var printService = Printer.findPrintServiceByName(printer.getName());
				if (printService != null) {
					var textToPrint = printer.getOrderTextToPrint(order);
					boolean printed = printer.print(printService, textToPrint, order, BoldLimiters.newInstance());
					if (printed) {
						System.out.println("Pedido Impresso!!!");
						// Records the print only when the order is not yet flagged printed and the
						// database has no row for its id, so printing to several printers or
						// reprinting does not insert duplicate PrintedOrder rows.
						if (!order.isPrinted()) {
							PrintedOrderDb pod = new PrintedOrderDb();
							if (!pod.isOrderPrinted(order.getId())) {
								pod.insert(new PrintedOrder(order.getId()));
							}
						}
					}
				}
			}
		} else {
			JOptionPane.showMessageDialog(null, "Verifique as configurações de impressora.");
		}
	}

	/**
	 * The confirmation text comes from the order's stored flag, not from the checkbox, so it names
	 * the state the operator is switching to.
	 */
	private void ckbLancadoMouseClicked(java.awt.event.MouseEvent evt) {
		var message = order.isLancado() ? "Alterar para 'Não lançado'?" : "Alterar para 'Lançado'?";
		int confirm = JOptionPane.showConfirmDialog(this, message, "Lançado no sistema", JOptionPane.YES_NO_OPTION);
		if (confirm == JOptionPane.YES_OPTION) {
			// The request value is taken from the checkbox's current selection: 0 when selected, 1
			// otherwise. The server is called on this thread before any local state changes.
			int novoStatus = ckbLancado.isSelected() ? 0 : 1;
			HttpClient client = new HttpClient(account.getAccessToken());
			boolean updated = client.orderUpdateStatusLancado(order.getId(), novoStatus);
			if (updated) {
				ckbLancado.setSelected(!order.isLancado());
				order.setLancado(!order.isLancado());
				LocalCacheUtils.writeObjectToFile(order, LocalCacheUtils.getOrderObjFileName(order.getId()));
				mainGui.updateLancadoInFullOrderList(order);
				mainGui.cacheFullOrderList();
				mainGui.generateFilteredAndPageOrderListsAndDisplayPage(mainGui.getCurrentPage());
				
				JOptionPane.showMessageDialog(this, "Alterado com sucesso");
			} else {
				JOptionPane.showMessageDialog(this, "Ocorreu uma falha durante a atualização");
			}
		} else {
			// A declined dialog puts the checkbox back to the order's stored flag, so a click does
			// not leave the box out of step with the order.
			ckbLancado.setSelected(order.isLancado());
		}
	}

	/**
	 * Same flow as the checkbox handler but driven by the button: confirm, send the new value to
	 * the server, and only on success flip the shared Order, write it to the local cache file,
	 * update and recache mainGui's full list, and redisplay the current page.
	 */
	private void jButtonLancadoActionPerformed(java.awt.event.ActionEvent e) {
		if (order.isLancado() == null) {
			JOptionPane.showMessageDialog(this, "order.isLancado() é nulo.");
			return;
		}
		String message = "Alterar para " + (order.isLancado() ? "'Não lançado'?" : "'Lançado'?");
		int confirm = JOptionPane.showConfirmDialog(this, message, (order.isLancado() ? "Lançado no sistema" : "Não lançado no sistema"), JOptionPane.YES_NO_OPTION);
		if (confirm != JOptionPane.YES_OPTION) {
			return;
		}
		HttpClient client = new HttpClient(account.getAccessToken());
		// The value sent is the opposite of the current flag: an order currently lançado (true)
		// sends 0, and one not lançado sends 1.
		int status = order.isLancado() ? 0 : 1;
		boolean updated = client.orderUpdateStatusLancado(order.getId(), status);
		if (!updated) {
			JOptionPane.showMessageDialog(this, "Ocorreu uma falha durante a atualização");
			return;
		}
		// The local flip happens only after the server reports success, so a failed request leaves
		// the order, the cache file and the list untouched.
		order.setLancado(!order.isLancado());
		LocalCacheUtils.writeObjectToFile(order, LocalCacheUtils.getOrderObjFileName(order.getId()));
		mainGui.updateLancadoInFullOrderList(order);
		mainGui.cacheFullOrderList();
		mainGui.generateFilteredAndPageOrderListsAndDisplayPage(mainGui.getCurrentPage());
		updateLancadoButtonText();
		
		JOptionPane.showMessageDialog(this, "Alterado com sucesso");
	}

}
