/*
 * Runs the main window of the order desk: a left menu, a header of per-store status cards, a card
 * area holding the order screen and the settings screen, and a footer with the last sync time;
 * closing the window hides it to the system tray instead of exiting. Orders are loaded by
 * reloadOrders, which queues a LoadMultistoresStatusAndOrderListWorker on singleThreadPool using
 * one HttpClient built from every account token. Displaying goes fullOrderListSortedByDateDesc →
 * filteredList (filter panel criteria) → pageSubList (up to 10 per page) → JPanelOrderRow
 * components, and every filter listener and pagination button re-enters that path. Shared state
 * includes the account list in an AtomicReference, the synchronized map of delivery and counter
 * times, and a lock guarding the restore-from-tray thread, while several dialog and tray methods
 * throw unless called on the Swing event thread.
 */
package obnodor.gui;

import com.mashape.unirest.http.Unirest;

import obnodor.ObnoDor;
import obnodor.HttpClient;
import obnodor.LoadMultistoresStatusAndOrderListWorker;
import obnodor.Main;
import obnodor.OrderShowWorker;
import obnodor.ResizableComponents;
import obnodor.db.AccountDb;
import obnodor.db.AppProperties;
import obnodor.models.Account;
import obnodor.models.DeliveryAndCounterTimes;
import obnodor.models.Order;
import obnodor.util.BrowserUtils;
import obnodor.util.ImageIconResizer;
import obnodor.util.LocalCacheUtils;
import obnodor.util.LoggingSingleThreadExecutor;
import obnodor.util.Util;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MainGUI extends javax.swing.JFrame {
    private static final long serialVersionUID = 1L;

    /**
     * Pixel sizes passed to ImageIconResizer.resize: 40x40 for menu buttons, 32x32 for legend
     * icons, and 12x18 for the chevron on the legend toggle button.
     */
    private static final int MENU_ICON_WIDTH = 40;
	private static final int MENU_ICON_HEIGHT = 40;
	private static final int LEGENDA_ICON_WIDTH = 32;
	private static final int LEGENDA_ICON_HEIGHT = 32;
	private static final int TOGGLE_LEGEND_ICON_WIDTH = 12;
	private static final int TOGGLE_LEGEND_ICON_HEIGHT = 18;
	/**
	 * Both chevrons are resized once when the class loads; CHEVRON_RIGHT is shown while the legend
	 * is visible and CHEVRON_LEFT while it is hidden.
	 */
	private static final Icon CHEVRON_LEFT = ImageIconResizer.resize("/obnodor/images/chevron-left-solid.png",
		TOGGLE_LEGEND_ICON_WIDTH, TOGGLE_LEGEND_ICON_HEIGHT);
	private static final Icon CHEVRON_RIGHT = ImageIconResizer.resize("/obnodor/images/chevron-right-solid.png",
		TOGGLE_LEGEND_ICON_WIDTH, TOGGLE_LEGEND_ICON_HEIGHT);
	/**
	 * One colour serves both the legend's rounded border and the toggle button background, so the
	 * two read as one control.
	 */
	private static final Color COLOR_LEGEND_BORDER_AND_TOGGLE = Color.LIGHT_GRAY;
	/**
	 * The {account_out_id} placeholder is replaced by getCentralDeliveryUrl; an account with out
	 * id 42 gets "42" in place of the placeholder.
	 */
	public static final String URL_MASK_CENTRAL_DELIVERY = "https://deliveryapp.acme.example/delivery/{account_out_id}/central_delivery";
	/**
	 * Key under which AppProperties stores whether the legend is shown;
	 * readShowLegendFromConfigSettings treats only the exact value "true" as shown.
	 */
	public static final String APP_PROPERTY_SHOW_LEGEND = "show_legend";
	public static final String APP_PROPERTY_VALUE_SHOW_LEGEND_TRUE = "true";
	public static final String APP_PROPERTY_VALUE_SHOW_LEGEND_FALSE = "false";
	/**
	 * Minimum frame size; the frame itself opens maximized.
	 */
	public static final Dimension MINIMAL_DISPLAY_DIMENSION = new Dimension(800, 600);
	/**
	 * Key of the stored zoom level, read and range-checked by readFontZoomAndMakeItFitInterval.
	 */
	public static final String APP_PROPERTY_FONT_ZOOM = "font_zoom";
	/**
	 * One pattern is shared by both formatters so the search text can match creation dates
	 * (java.util.Date) and scheduled dates (java.time) in the same shape, for example "05/03
	 * 14:30".
	 */
	public static final String DATE_TIME_FORMAT_DDMM_HHMM = "dd/MM HH:mm";
	public static final DateTimeFormatter DATE_TIME_FORMATTER_DDMM_HHMM =
			DateTimeFormatter.ofPattern(DATE_TIME_FORMAT_DDMM_HHMM);
	public static final DateFormat SIMPLE_DATE_FORMAT_DDMM_HHMM =
			new SimpleDateFormat(DATE_TIME_FORMAT_DDMM_HHMM);

	/**
	 * Set through setConnect; while it is null, filter changes do not rebuild the order list and
	 * the tray notification update in generateFilteredAndPageOrderListsAndDisplayPage is skipped.
	 */
	private ObnoDor connect;
	/**
	 * Set to the only account when there is exactly one, or by showOrder to the order's account in
	 * multistore mode; it stays null before either, and getTextNotification falls back to its
	 * default title then.
	 */
	private Account currentAccount;
	/**
	 * One-based page number; page n shows filtered orders (n-1)*10 up to n*10.
	 */
	private int currentPage = 1;
	/**
	 * Read by showSelectedOrder to find the order's account and reopen its detail view.
	 */
	private int selectedOrderId;
	/**
	 * The setters replace the whole list through this reference rather than editing it, so readers
	 * on the executor thread and the event thread get one list or the other.
	 */
	private java.util.concurrent.atomic.AtomicReference<List<Account>> accounts = new java.util.concurrent.atomic.AtomicReference<>(null);
	/**
	 * True whenever the account count is not exactly one, including zero accounts.
	 */
	private boolean multiStore = false;
	private boolean integrated = false;
	/**
	 * Passed to Account.getFinanceiroMessage when each store header card is built.
	 */
	private HashMap<Integer, String> accountsInadimplentes;

	// fullOrderListSortedByDateDesc: lista completa de todos os pedidos recebidos, ordenados por data em ordem decrescente,
	// ou seja, mais recentes primeiro.
	public final List<Order> fullOrderListSortedByDateDesc = new ArrayList<>();
	// filteredList: lista filtrada segundo os critérios informados nos diversos campos do filtro.
	private final List<Order> filteredList = new ArrayList<>();
	// pageSubList: lista filtrada e paginada, contendo até 10 elementos, segundo a página solicitada.
	private final List<Order> pageSubList = new ArrayList<>();
	/**
	 * Every Runnable passed to scheduleOnSingleThread (order loading, order display) goes to this
	 * executor; shutdownEverythingAndExit shuts it down and waits for queued work.
	 */
	private final java.util.concurrent.ExecutorService singleThreadPool =
			new LoggingSingleThreadExecutor();
	/**
	 * Keys are account out ids, as stored by addDeliveryAndCounterTimes and looked up with
	 * acc.getOutId(); the synchronized wrapper serialises single put, get and clear calls coming
	 * from different threads.
	 */
	private final Map<Integer, DeliveryAndCounterTimes> mapAccountIdToDeliveryAndCounterTimes =
			Collections.synchronizedMap( new java.util.HashMap<Integer, DeliveryAndCounterTimes>());
	/**
	 * Also gates the schedule menu button's visibility and its click handler, and is handed to the
	 * search panel in initComponents.
	 */
	private final boolean isRecursoDeVerAgendamentosHabilitadoNoServidor; //Caso true, permite exibir o botão de agendamentos.
	/**
	 * Zoom helper that all frame components are registered with; panels rebuilt at runtime
	 * unregister their children from it before removing them.
	 */
	private final ResizableComponents resizableComponents = new ResizableComponents(ResizableComponents.MIN_AVAILABLE_ZOOM, ResizableComponents.MAX_AVAILABLE_ZOOM);
	/**
	 * Both dialog fields are read and written only through methods that first check they run on
	 * the event thread.
	 */
	private boolean isLoadingViewCustomerDialog = false;
	private JDViewCustomer viewCustomerDialog = null;
	/**
	 * Static, so it is shared by every MainGUI in the JVM: only the very first call to
	 * isFirstTimeToDisplayOrdersPage returns true.
	 */
	private static boolean isFirstTimeToDisplayOrdersPage = true;
	/**
	 * The icon is added to the tray only while the window is hidden and removed again on restore.
	 */
	private SystemTray tray = null;
	private TrayIcon trayIcon = null;
	/**
	 * At most one delayed-restore thread is referenced here; every read and write of it happens
	 * inside a synchronized block on the lock below.
	 */
	private Thread threadWhichRestoresFromTray = null;
	private final Object instanceLockForThreadWhichRestoresFromTray = new Object();
	/**
	 * Replaced by a new StartingGUI on every restore from the tray.
	 */
	private StartingGUI startingGui = null;
	
	/**
	 * accounts is stored before initComponents because initComponents calls
	 * getDeliveryEnabledAccounts, which iterates that list; the scheduling flag must also be set
	 * first because initComponents passes it to the search panel.
	 */
	public MainGUI(final List<Account> accounts,
			final HashMap<Integer, String> accountsInadimplentes,
			final boolean isVerAgendamentosHabilitado) {
		this.accounts.set(accounts);
		this.isRecursoDeVerAgendamentosHabilitadoNoServidor = isVerAgendamentosHabilitado;

		initComponents();

		// Without tray support the application exits at once, because closing the window only
		// hides it to the tray.
		if (!SystemTray.isSupported())
		    shutdownEverythingAndExit();

		// Popup menu
		PopupMenu popupMenu = new PopupMenu();

		// Add open menu
		MenuItem itemOpen = new MenuItem("Abrir");
		// The tray menu's open item takes the same restore path as a double-click on the icon.
		itemOpen.addActionListener(e -> runRestoreFromTrayOnEventDispatchThread());
		popupMenu.add(itemOpen);

		// Add exit menu
		MenuItem itemExit = new MenuItem("Sair");
		itemExit.addActionListener(e -> shutdownEverythingAndExit());
		popupMenu.add(itemExit);

		tray = SystemTray.getSystemTray();
		// The resource name has no leading slash, so it is resolved relative to this class's
		// package.
		Image trayIconImage = Toolkit.getDefaultToolkit().createImage(getClass().getResource("connect_icone.png"));
		trayIcon = new TrayIcon(trayIconImage, "Acme Orders", popupMenu);
		// Lets AWT scale the image to whatever size the tray slot has.
		trayIcon.setImageAutoSize(true);

		trayIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A count of 2 or more covers double-clicks and any faster repeats.
				if (e.getClickCount() >= 2) { //Tratar duplo-clique
				    runRestoreFromTrayOnEventDispatchThread();
				}
			}
		});

		// The window listener below decides what closing does, so the close button hides the frame
		// to the tray instead of disposing it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
    		public void windowClosing(java.awt.event.WindowEvent e) {
			minimizeToTray();
    		}
    	});
		
		// The orders menu entry starts highlighted because the "main" card is the first one added
		// to the card layout.
		selectBtnPedidos();
		
		Image image = Toolkit.getDefaultToolkit().createImage(getClass().getResource("connect_icone.png"));
		setIconImage(image);
		this.accountsInadimplentes = accountsInadimplentes;
		lblMessageLoading.setVisible(false);
		// Pagination stays hidden until refreshCurrentPage sees more than 10 orders.
		jPanelPagination.setVisible(false);

		if (this.accounts == null)
		    return;

		// With 3 accounts multiStore becomes true and currentAccount stays null; with 1 it is
		// false and currentAccount is that account; with 0 multiStore is true and no store info is
		// loaded below.
		multiStore = this.accounts.get().size() != 1;

		if (this.accounts.get().size() == 1)
			currentAccount = this.accounts.get().get(0);

		// initializeRestaurantInfo calls HttpClient.getWebhooks for every account, on whatever
		// thread constructs this frame.
		if (this.accounts.get().size() > 0) {
			lblMessageLoading.setVisible(true);
			initializeRestaurantInfo();
		}
	}
	
    /**
     * Only swaps the two references; no header card or order row is rebuilt here.
     */
    public void setAccountsAndAccountsInadimplentes(final List<Account> accounts, final HashMap<Integer, String> accountsInadimplentes) {
    	this.accounts.set(accounts);
    	this.accountsInadimplentes = accountsInadimplentes;
    }

    public void showJDialogLoginModal() {
    	// May be null if the settings container does not hold exactly one JPanelSettings.
    	final JPanelSettings jPanelSettings = getJPanelSettings();
    	new JDLogin(this, true, this, jPanelSettings).setVisible(true);
    }

    /**
     * Throws unless called on the event thread; removing before adding avoids adding an icon the
     * tray already holds, which AWT rejects with IllegalArgumentException.
     */
    private void minimizeToTray() {
	checkRunningOnEdt();

	try {
	    tray.remove(trayIcon);
	    tray.add(trayIcon);

	    // The frame is hidden, not disposed, so its state, lists and timers survive until restore.
	    setVisible(false);

	} catch (AWTException ex) {
    	    // On AWTException the method leaves before setVisible(false), so the window stays on
    	    // screen when the tray cannot take the icon.
    	    Util.logger(getClass().getName(), "Unable to add to tray");
	    Util.logger(getClass(), ex);
    	}
    }

    //Causa o restore imediato.
    public void runRestoreFromTrayOnEventDispatchThread() {
    	// The restore runnable asserts it runs on the event thread, so callers on other threads,
    	// such as the delayed-restore thread, queue it with invokeLater.
    	if (SwingUtilities.isEventDispatchThread())
    	    getRestoreFromTrayRunnable().run();
    	else SwingUtilities.invokeLater(getRestoreFromTrayRunnable());
    }

    /**
     * Each call builds a fresh runnable that removes the tray icon, shows and un-minimizes the
     * frame, then opens a StartingGUI.
     */
    private Runnable getRestoreFromTrayRunnable() {
    	return () -> {
    	    checkRunningOnEdt();
    	    tray.remove(trayIcon);
	    setVisible(true);
	    setState(java.awt.Frame.NORMAL);
	    dispatchThreadWhichChecksBoletosEmAtraso();
	};
    }

    private void dispatchThreadWhichChecksBoletosEmAtraso() {
 	// Built from the account list held at this moment; the field is overwritten on every restore.
 	startingGui = new StartingGUI(accounts.get());

 	startingGui.setVisible(true);
    }

	/**
	 * Returns null unless the settings container has exactly one child and that child is a
	 * JPanelSettings; initComponents puts exactly one there.
	 */
	private JPanelSettings getJPanelSettings() {
		return jPanelSettingsContainer.getComponentCount() == 1 &&
				jPanelSettingsContainer.getComponent(0) instanceof JPanelSettings ?
				(JPanelSettings) jPanelSettingsContainer.getComponent(0) : null;
	}

    private String getSystemName() {
		// Window title: the product name followed by Main.HYPHEN_PLUS_SYSTEM_VERSION.
		return "Acme Orders " + Main.HYPHEN_PLUS_SYSTEM_VERSION;
	}

	/**
	 * The logo and its frame show only with a single store; its width comes from
	 * Util.getWidthImageProportion for a target height of 75, and nothing is set when the account
	 * has no logo image.
	 */
	private void initializeRestaurantInfo() {
		lblLogo.setVisible(!multiStore);
		jPanelOutsideLogo.setVisible(!multiStore);
		if (!multiStore) {
			final java.awt.image.BufferedImage imgLogo = currentAccount.loadImgLogo();
			if (imgLogo != null) {
				int imgLogoWidth = imgLogo.getWidth();
				int imgLogoHeight = imgLogo.getHeight();
				imgLogoWidth = obnodor.util.Util.getWidthImageProportion(75, imgLogoWidth, imgLogoHeight);
				lblLogo.setIcon(new ImageIcon(imgLogo.getScaledInstance(imgLogoWidth, 75, Image.SCALE_AREA_AVERAGING)));
			}
		}

		// Webhooks are loaded into the accounts before the header cards are rebuilt from those
		// same accounts.
		loadWebhookInfoIntoAccounts();

		setMultistoreStatuses();
	}

	/**
	 * Creates one HttpClient per account from that account's token, stores its webhooks on the
	 * account, and appends one more webhook entry when the client reports that integration
	 * enabled.
	 */
	private void loadWebhookInfoIntoAccounts() {
		for (final Account account : accounts.get()) {
			final HttpClient httpClient = new HttpClient(account.getAccessToken());
			account.setWebhooks(httpClient.getWebhooks());
			if (httpClient.hasLoggiIntegrationEnabled()) {
				account.addLoggiToWebhooks();
			}
		}
	}
	
	/**
	 * Null in multistore mode until showOrder picks an account.
	 */
	public Account getAccount(){
		return currentAccount;
	}

	public List<Account> getAccounts() {
		return accounts.get();
	}

	/**
	 * Reloads accounts from AccountDb; a null result leaves everything as it was, and any
	 * exception is logged and skips the rest of the refresh.
	 */
	public void refreshAccounts() {
		try {
			final List<Account> dbAccounts = new AccountDb().getAccounts();
			if (dbAccounts == null)
			    return;
			accounts.set(dbAccounts);

		// With more than one account currentAccount keeps whatever it held before the refresh.
		if (accounts.get().size() == 1)
			currentAccount = accounts.get().get(0);
			multiStore = accounts.get().size() != 1;

			// Order: rebuild logo and header cards, recompute the central delivery button, clear
			// filters with only-scheduled set to false, then queue a reload of the current page.
			initializeRestaurantInfo();
			jButtonCentralDelivery.setVisible(getDeliveryEnabledAccounts().size() > 0);
			clearFilters(false);
			reloadOrders(getCurrentPage());
		} catch (final Exception e) {
			Util.logger(getClass().getName(), e);
		}
	}

	/**
	 * Stops timers on the old rows, rebuilds rows from pageSubList and disables "next" on the last
	 * page; with 25 orders on page 3, 3 >= 2.5 disables it, and the pagination bar, once shown, is
	 * not hidden here.
	 */
	public void refreshCurrentPage(final int totalOrders) {
		hideMessageLoading();
		stopTimersInOrderList();
		repaintCurrentPageOrderList();
		lblPage.setText(String.valueOf(currentPage));
		btnNextPage.setEnabled(!isAtLastPage(totalOrders));
		if (totalOrders > 10 && !jPanelPagination.isVisible())
			jPanelPagination.setVisible(true);
	}

	/**
	 * The rows are discarded right after by repaintCurrentPageOrderList, so each row's timer is
	 * stopped before that happens.
	 */
	private void stopTimersInOrderList() {
		for (final java.awt.Component component: jPanelListaOrders.getComponents()) {
			if (component instanceof JPanelOrderRow) {
				((JPanelOrderRow) component).stopTimer();
			}
		}
	}

	/**
	 * The old rows are unregistered from the zoom helper before being removed, then one row is
	 * built per order of pageSubList.
	 */
	private void repaintCurrentPageOrderList() {
		getResizableComponents().removeAllFromResizableComponents(jPanelListaOrders);
		jPanelListaOrders.removeAll();

		if (!pageSubList.isEmpty()) {
			jPanelListaOrders.setLayout(new BoxLayout(jPanelListaOrders, BoxLayout.Y_AXIS));
			for (final Order order : pageSubList) {
				// Orders whose account is no longer in the list are skipped, so a page can show
				// fewer than 10 rows.
				final Account acc = Account.getAccountInAccounts(accounts.get(), order.getAccountId());
				if (acc == null)
				    continue;
				String token = acc.getAccessToken();
				final JPanelOrderRow row = new JPanelOrderRow(order, this, multiStore, token);
				jPanelListaOrders.add(row);
			}
		} else {
			// An empty page switches to BorderLayout so the "Sem pedidos" label can be centred;
			// the next non-empty page switches back to the vertical BoxLayout.
			jPanelListaOrders.setLayout(new BorderLayout());
			final JLabel jLabelEmptyList = new JLabel("Sem pedidos");
			jLabelEmptyList.setHorizontalAlignment(SwingConstants.CENTER);
			jLabelEmptyList.setVerticalAlignment(SwingConstants.CENTER);
			jLabelEmptyList.setForeground(Color.GRAY);
			jPanelListaOrders.add(jLabelEmptyList, BorderLayout.CENTER);
		}

		// The list panel and the card container are revalidated because their children changed
		// outside normal layout.
		jPanelListaOrders.revalidate();
		jPanelListaOrders.repaint();
		jPanelCardsContainers.revalidate();
	}
	
	public void hideMessageLoading() {
		lblMessageLoading.setVisible(false);
	}
	
	public void showMessageLoading() {
		lblMessageLoading.setVisible(true);
	}

	/**
	 * Writes a timestamp with seconds, for example "Última sincronização: 05/03 14:30:07. ".
	 */
	public void setLastSyncLabelToNow() {
		final String format = "dd/MM HH:mm:ss";
		jLabelScreenFooterUltimaSincronizacaoTextMessage.setText(new StringBuilder("Última sincronização: ").
				append(Util.formatDateToString(new java.util.Date(), format)).append(". ").toString());
	}

	/**
	 * Ten orders per page: with 20 orders pages is 2.0 so page 2 is last; with 21 it is 2.1 so
	 * page 2 is not last and page 3 is; with 0 orders page 1 is last.
	 */
	private boolean isAtLastPage(final int totalOrderCount) {
		final double pages = totalOrderCount / 10.0;
		return currentPage >= pages;
	}

	/**
	 * In multistore mode the account is looked up by id and replaces currentAccount; if none is
	 * found the method returns without showing anything.
	 */
	public void showOrder(final int orderId, final int accountId) {
		if (multiStore)
			currentAccount = Account.getAccountInAccounts(accounts.get(), accountId);

		if (currentAccount == null)
		    return;

		// The worker renders the order into jPanelOrderShowContainer and runs on the executor
		// after any work already queued.
		final OrderShowWorker worker = new OrderShowWorker(currentAccount, orderId, jPanelOrderShowContainer, multiStore, this);
		scheduleOnSingleThread(worker);
	}

	/**
	 * Gives callers the current children of the order list panel, which are JPanelOrderRow
	 * instances or the empty-list label.
	 */
	public java.awt.Component[] getJPanelListOrders() {
		return jPanelListaOrders.getComponents();
	}

	/**
	 * Rebuilds one JPanelHeaderStore per account; a RuntimeException for one account is logged and
	 * only that card is skipped, and the delivery times passed in are null for an out id with no
	 * stored entry.
	 */
	public void setMultistoreStatuses() {
		getResizableComponents().removeAllFromResizableComponents(jPanelHeaderStores);
		jPanelHeaderStores.removeAll();

		for (final Account acc : accounts.get()) {
			try {
				jPanelHeaderStores.add(new JPanelHeaderStore(acc.isOpened(), acc,
					acc.getFinanceiroMessage(accountsInadimplentes),
					getDeliveryAndCounterTimes(acc.getOutId()), this));
			} catch (final RuntimeException e) {
				Util.logger(getClass(), e);
			}
		}
		jPanelHeaderStores.revalidate();
		jPanelHeaderStores.repaint();
	}

	/**
	 * The selected menu button gets the darker background and a 6 px orange left border while the
	 * other is reset; selectBtnSettings mirrors this.
	 */
	private void selectBtnPedidos() {
		try {
			btnPedidos.setBackground(new Color(60,60,60));
			btnPedidos.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 6, 0, 0, new Color(254,150,3)));
			
			btnSettings.setBackground(new Color(74,74,74));
			btnSettings.setBorder(javax.swing.BorderFactory.createEmptyBorder());
		} catch (final Exception e) {
			Util.logger(getClass().getName(), e);
		}
	}

	private void selectBtnSettings() {
		try {
			btnSettings.setBackground(new Color(60,60,60));
			btnSettings.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 6, 0, 0, new Color(254,150,3)));
			
			btnPedidos.setBackground(new Color(74,74,74));
			btnPedidos.setBorder(javax.swing.BorderFactory.createEmptyBorder());
		} catch (final Exception e) {
			Util.logger(getClass().getName(), e);
		}
	}

	/**
	 * Without a current account the default product name is returned; otherwise one of two names
	 * is chosen by whether the account type is TYPE_ABRAFOOD.
	 */
	public String getTextNotification() {
		if (currentAccount == null)
			return "Acme Orders";
		else
			return currentAccount.getAccountType() == Account.TYPE_ABRAFOOD ? "Globex" : "Delivery App";
	}

	/**
	 * Once set, filter changes rebuild the list and new-order tray notifications are updated on
	 * each display.
	 */
	public void setConnect(final ObnoDor connect) {
		this.connect = connect;
	}
	
	public ObnoDor getConnect(){
		return connect;
	}

	/**
	 * @return the currentPage
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * @return the selectedOrderId
	 */
	public int getSelectedOrderId() {
		return selectedOrderId;
	}

	/**
	 * @param selectedOrderId the selectedOrderId to set
	 */
	public void setSelectedOrderId(final int selectedOrderId) {
		this.selectedOrderId = selectedOrderId;
	}

	/**
	 * @return the integrated
	 */
	public boolean isIntegrated() {
		return integrated;
	}

	/**
	 * @param integrated the integrated to set
	 */
	public void setIntegrated(boolean integrated) {
		this.integrated = integrated;
	}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
    	private void initComponents() {

    	    	//Instanciações
		jPanelWholeScreenExceptFooter = new javax.swing.JPanel(); //Contêiner das partes superior e central.
        	// Every widget is created before any layout is built, since the layout code below
        	// refers to many of them at once.
        	menu = new javax.swing.JPanel();
        	jButtonRefresh = new javax.swing.JButton();
        	btnPedidos = new javax.swing.JButton();
        	jButtonPainelAdm = new javax.swing.JButton();
        	jButtonCentralDelivery = new javax.swing.JButton();
        	btnSettings = new javax.swing.JButton();
        	jPanelStores = new javax.swing.JPanel();
        	jPanelOutsideLogo = new javax.swing.JPanel();
        	lblLogo = new javax.swing.JLabel();
        	jPanelAccounts = new javax.swing.JPanel();
        	jScrollAccounts = new javax.swing.JScrollPane();
        	jPanelHeaderStores = new javax.swing.JPanel();

		jPanelCardsContainers = new javax.swing.JPanel();
        	jPanelListaOrders = new javax.swing.JPanel();
        	jScrollPaneOrders = new javax.swing.JScrollPane(jPanelListaOrders);
        	jPanelOrderShowContainer = new javax.swing.JPanel();
			lblMessageLoading = new javax.swing.JLabel();
			jPanelPagination = new javax.swing.JPanel();
			// Receives the scheduling flag, which is why the constructor assigns that final field
			// before calling initComponents.
			jPanelSearchAndFilter = new obnodor.gui.JPanelSearchAndFilter(
			isRecursoDeVerAgendamentosHabilitadoNoServidor, this);
			btnPrevPage = new javax.swing.JButton();
			btnNextPage = new javax.swing.JButton();
			lblPage = new javax.swing.JLabel();
        	jPanelSettingsContainer = new javax.swing.JPanel();
        	jPanelScreenFooter = new javax.swing.JPanel(); //painel da base do frame
		jLabelScreenFooterUltimaSincronizacaoTextMessage = new javax.swing.JLabel();
		lblFalhaConexao = new javax.swing.JLabel();
		jPanelLegenda = new javax.swing.JPanel();
		jPanelLegenda.setBorder(BorderFactory.createLineBorder(COLOR_LEGEND_BORDER_AND_TOGGLE, 2, true));
		jPanelContainerForLegendAndLegendToggle = new javax.swing.JPanel();
		jButtonLegendaToggle = new javax.swing.JButton(CHEVRON_RIGHT);
		// Pinned to 20x33 in preferred, minimum and maximum size.
		jButtonLegendaToggle.setPreferredSize(new Dimension(20, 33));
		jButtonLegendaToggle.setMinimumSize(new Dimension(20, 33));
		jButtonLegendaToggle.setMaximumSize(new Dimension(20, 33));
		jButtonLegendaToggle.setFocusable(false);
		jButtonLegendaToggle.setBackground(COLOR_LEGEND_BORDER_AND_TOGGLE);
		jButtonLegendaToggle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				toggleLegenda();
			}
		});

		// Repeats the close policy the constructor sets again after this method returns.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(getSystemName());
		// Opens maximized; the minimum size below still applies when the user un-maximizes.
		setExtendedState(Frame.MAXIMIZED_BOTH);
		setMinimumSize(MINIMAL_DISPLAY_DIMENSION);
		jPanelWholeScreenExceptFooter.setBackground(new java.awt.Color(254, 254, 254));

		menu.setBackground(new java.awt.Color(74,74,74));

		jButtonRefresh.setBackground(new java.awt.Color(74,74,74));
		jButtonRefresh.setIcon(ImageIconResizer.resize("/obnodor/images/15.png", MENU_ICON_WIDTH, MENU_ICON_HEIGHT)); // NOI18N
		jButtonRefresh.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jButtonRefresh.setFocusPainted(false);
		jButtonRefresh.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				jButtonRefreshActionPerformed(evt);
			}
		});

		jButtonPainelAdm.setForeground(Color.LIGHT_GRAY);
		jButtonPainelAdm.setBackground(new java.awt.Color(74,74,74));
		jButtonPainelAdm.setIcon(ImageIconResizer.resize("/obnodor/images/09.png", MENU_ICON_WIDTH, MENU_ICON_HEIGHT));
		jButtonPainelAdm.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jButtonPainelAdm.setText("Painel Adm.");
		jButtonPainelAdm.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonPainelAdm.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonPainelAdm.setFocusPainted(false);
		jButtonPainelAdm.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				try {
					// Checked exceptions from opening the browser are rethrown unchecked because
					// actionPerformed cannot declare them.
					jButtonPainelAdmActionPerformed(evt);
				} catch (final IOException | URISyntaxException e) {
					throw new RuntimeException(e);
				}
			}
        	});

		jButtonCentralDelivery.setForeground(Color.LIGHT_GRAY);
		jButtonCentralDelivery.setBackground(new java.awt.Color(74,74,74));
		jButtonCentralDelivery.setIcon(ImageIconResizer.resize("/obnodor/images/04.png", MENU_ICON_WIDTH, MENU_ICON_HEIGHT)); // NOI18N
		jButtonCentralDelivery.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jButtonCentralDelivery.setText("Central Del.");
		jButtonCentralDelivery.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonCentralDelivery.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonCentralDelivery.setFocusPainted(false);
		jButtonCentralDelivery.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				try {
					jButtonCentralDeliveryActionPerformed(evt);
				} catch (final IOException | URISyntaxException e) {
					throw new RuntimeException(e);
				}
			}
		});
		// Visible only while at least one account is not of TYPE_ABRAFOOD.
		jButtonCentralDelivery.setVisible(getDeliveryEnabledAccounts().size() > 0);

		btnPedidos.setBackground(new java.awt.Color(74,74,74));
		btnPedidos.setIcon(ImageIconResizer.resize("/obnodor/images/02.png", MENU_ICON_WIDTH, MENU_ICON_HEIGHT)); // NOI18N
		btnPedidos.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		btnPedidos.setFocusPainted(false);
		btnPedidos.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				btnPedidosActionPerformed(evt);
			}
		});

		jButtonAgendamento = new javax.swing.JButton();
		jButtonAgendamento.setBackground(new java.awt.Color(74, 74, 74));
		jButtonAgendamento.setIcon(ImageIconResizer.resize("/obnodor/images/calendar.png",
			MENU_ICON_WIDTH, MENU_ICON_HEIGHT));
		jButtonAgendamento.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jButtonAgendamento.setFocusPainted(false);
		jButtonAgendamento.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
			    jButtonAgendamentoActionPerformed(evt);
			}
		});
		// At construction the full order list is still empty, so existeNovoAgendamento is false
		// and the button starts hidden.
		setAgendamentoButtonVisibility();

		btnSettings.setBackground(new java.awt.Color(74,74,74));
		btnSettings.setIcon(ImageIconResizer.resize("/obnodor/images/13.png", MENU_ICON_WIDTH, MENU_ICON_HEIGHT));
		btnSettings.setToolTipText("");
		btnSettings.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		btnSettings.setFocusPainted(false);
		btnSettings.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				btnSettingsActionPerformed(evt);
			}
		});

		// Vertically the menu stacks orders, refresh, admin panel, central delivery and schedule,
		// then a stretching gap pushes settings to the bottom edge.
		final javax.swing.GroupLayout menuLayout = new javax.swing.GroupLayout(menu);
		menu.setLayout(menuLayout);
		menuLayout.setHorizontalGroup(
			menuLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jButtonRefresh, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(jButtonPainelAdm, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(jButtonCentralDelivery, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(jButtonAgendamento, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(btnPedidos, javax.swing.GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
			.addComponent(btnSettings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
       		);
       		menuLayout.setVerticalGroup(
			menuLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, menuLayout.createSequentialGroup()
			.addComponent(btnPedidos, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addGap(0, 0, 0)
			.addComponent(jButtonRefresh, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addComponent(jButtonPainelAdm, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addComponent(jButtonCentralDelivery, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addComponent(jButtonAgendamento, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(btnSettings, javax.swing.GroupLayout.PREFERRED_SIZE, 84, javax.swing.GroupLayout.PREFERRED_SIZE))
       		);

		jPanelStores.setBackground(new java.awt.Color(254, 254, 254));
        	jPanelStores.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

		// The logo panel is fixed at 85x85 around a label capped at 75x75.
		jPanelOutsideLogo.setBackground(new java.awt.Color(254, 254, 254));
        	jPanelOutsideLogo.setMaximumSize(new java.awt.Dimension(85, 85));
        	jPanelOutsideLogo.setMinimumSize(new java.awt.Dimension(85, 85));

        	lblLogo.setHorizontalAlignment(SwingConstants.CENTER);
		lblLogo.setMaximumSize(new java.awt.Dimension(75, 75));
        	lblLogo.setMinimumSize(new java.awt.Dimension(75, 75));

		final javax.swing.GroupLayout jPanelOutsideLogoLayout = new javax.swing.GroupLayout(jPanelOutsideLogo); //painel de fora da logo loja
		jPanelOutsideLogo.setLayout(jPanelOutsideLogoLayout);
       		jPanelOutsideLogoLayout.setHorizontalGroup(
       			jPanelOutsideLogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
       			.addGroup(jPanelOutsideLogoLayout.createSequentialGroup()
			.addGap(10, 10, 10)
			.addComponent(lblLogo, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE) //já deixa a largura deste componente com no máximo 75.
			.addGap(10, 10, 10))
       		);
       		jPanelOutsideLogoLayout.setVerticalGroup(
       			jPanelOutsideLogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
       			.addGroup(jPanelOutsideLogoLayout.createSequentialGroup()
			.addGap(10, 10, 10)
			.addComponent(lblLogo, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addGap(10, 10, 10))
       		);

		jPanelAccounts.setBackground(new java.awt.Color(254, 254, 254));

		jScrollAccounts.setBackground(new java.awt.Color(254, 254, 254));
        	jScrollAccounts.setBorder(null);
	        jScrollAccounts.setWheelScrollingEnabled(true);

		jPanelHeaderStores.setBackground(java.awt.SystemColor.menu);
        	jPanelHeaderStores.setBorder(null);
	    	// GridLayout(0, 4) puts four store cards per row and adds rows as needed; 6 accounts
	    	// give 2 rows.
	    	jPanelHeaderStores.setLayout(new java.awt.GridLayout(0, 4));

        	jScrollAccounts.setViewportView(jPanelHeaderStores);

		final javax.swing.GroupLayout jPanelAccountsLayout = new javax.swing.GroupLayout(jPanelAccounts);
        	jPanelAccounts.setLayout(jPanelAccountsLayout);
        	jPanelAccountsLayout.setHorizontalGroup(
			jPanelAccountsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jScrollAccounts)
		);
		// The header area is fixed at 86 px high; extra rows of store cards are reached by
		// scrolling.
		jPanelAccountsLayout.setVerticalGroup(
			jPanelAccountsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jScrollAccounts, javax.swing.GroupLayout.PREFERRED_SIZE, 86, javax.swing.GroupLayout.PREFERRED_SIZE)
		);

		// CardLayout holding the "main" and "settings" cards, switched by the menu buttons.
		jPanelCardsContainers.setLayout(new java.awt.CardLayout()); //Será "Centro"

		jScrollPaneOrders.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jScrollPaneOrders.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Scrolls 16 px per arrow click or wheel unit instead of the default 1 px.
		jScrollPaneOrders.getVerticalScrollBar().setUnitIncrement(16); //Velocidade do scroll.
		jPanelListaOrders.setBackground(new java.awt.Color(254, 254, 254));
		jPanelListaOrders.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        	jScrollPaneOrders.setViewportView(jPanelListaOrders);
		jPanelListaOrders.setLayout(new javax.swing.BoxLayout(jPanelListaOrders, javax.swing.BoxLayout.Y_AXIS));

        	jPanelOrderShowContainer.setBackground(new java.awt.Color(254, 254, 254));
        	jPanelOrderShowContainer.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

		lblMessageLoading.setIcon(new javax.swing.ImageIcon(getClass().getResource("/obnodor/images/loading.gif"))); // NOI18N
        	lblMessageLoading.setText("Carregando...");

		btnPrevPage.setFont(new java.awt.Font("Ubuntu", 0, 18)); // NOI18N
        	btnPrevPage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/obnodor/images/ic_prev.png"))); // NOI18N
        	btnPrevPage.addActionListener(new java.awt.event.ActionListener() {
			@Override
        	    	public void actionPerformed(final java.awt.event.ActionEvent evt) {
		            btnPrevPageActionPerformed(evt);
        	    	}
       		});

        	btnNextPage.setFont(new java.awt.Font("Ubuntu", 0, 18)); // NOI18N
        	btnNextPage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/obnodor/images/ic_next.png"))); // NOI18N
        	btnNextPage.addActionListener(new java.awt.event.ActionListener() {
			@Override
       	    		public void actionPerformed(final java.awt.event.ActionEvent evt) {
		            btnNextPageActionPerformed(evt);
        		}
        	});

		lblPage.setHorizontalAlignment(SwingConstants.CENTER);
			// Starts at "1" to match the initial currentPage.
			lblPage.setText("1");

			jPanelMain = new javax.swing.JPanel();
			// The "main" card: on the west the filters, the order list and the pagination/loading
			// strip; in the centre the order detail; on the east the legend and its toggle.
			jPanelCardsContainers.add(jPanelMain, "main");
			jPanelMain.setLayout(new java.awt.BorderLayout(0, 0));

			jPanelLeftSide = new javax.swing.JPanel();
			jPanelMain.add(jPanelLeftSide, java.awt.BorderLayout.WEST);
			jPanelLeftSide.setLayout(new java.awt.BorderLayout(0, 0));
			jPanelLeftSide.add(jPanelSearchAndFilter, java.awt.BorderLayout.NORTH);
			jPanelSearchAndFilter.setLayout(new GridLayout(2, 2, 0, 0));
			// All four filter listeners call the same method, which resets to page 1 and clears
			// the order detail panel.
			jPanelSearchAndFilter.addOrderStatusSelectionChangeListener(new JPanelSearchAndFilter.OrderStatusSelectionChangeListener() {
				@Override
				public void onSelectedOrderStatusChanged(final Integer selection) {
					generateFilteredAndPageOrderListsAndDisplayPageAndRepaint();
				}
			});
			jPanelSearchAndFilter.addStringSearchListener(new JPanelSearchAndFilter.StringSearchListener() {
				@Override
				public void onStringSearch(final String searchString) {
					generateFilteredAndPageOrderListsAndDisplayPageAndRepaint();
				}
			});
			jPanelSearchAndFilter.addStoreSelectionChangeListener(new JPanelSearchAndFilter.StoreSelectionChangeListener() {
				@Override
				public void onSelectedStoreChanged(final String selection) {
					generateFilteredAndPageOrderListsAndDisplayPageAndRepaint();
				}
			});
			jPanelSearchAndFilter.addCheckboxVerAgendamentosListener(new JPanelSearchAndFilter.CheckboxVerAgendamentosListener() {
				@Override
				public void onCheckboxChanged(final boolean selected) {
					generateFilteredAndPageOrderListsAndDisplayPageAndRepaint();
				}
			});
			jPanelLeftSide.add(jScrollPaneOrders, java.awt.BorderLayout.CENTER);

			jPanelBottomLeft = new javax.swing.JPanel();
			jPanelLeftSide.add(jPanelBottomLeft, java.awt.BorderLayout.SOUTH);
			// One column, so the pagination bar and the loading label stack vertically.
			jPanelBottomLeft.setLayout(new java.awt.GridLayout(0, 1, 0, 0));
			jPanelBottomLeft.add(jPanelPagination);

			jPanelPagination.add(btnPrevPage);
			jPanelPagination.add(lblPage);
			jPanelPagination.add(btnNextPage);

			jPanelBottomLeft.add(lblMessageLoading);
			lblMessageLoading.setHorizontalAlignment(SwingConstants.CENTER); //Centraliza o label lblMessageLoading.

			jPanelOrderShowContainer.setLayout(new java.awt.BorderLayout(0, 0));

			jPanelMain.add(jPanelOrderShowContainer, java.awt.BorderLayout.CENTER);
			jPanelMain.add(jPanelContainerForLegendAndLegendToggle, java.awt.BorderLayout.EAST);
			jPanelContainerForLegendAndLegendToggle.setLayout(new java.awt.BorderLayout(0, 0));
			jPanelContainerForLegendAndLegendToggle.add(jPanelLegenda, java.awt.BorderLayout.WEST);
			jPanelContainerForLegendAndLegendToggle.add(jButtonLegendaToggle, java.awt.BorderLayout.EAST);

			// Grid for the legend: icons in column 0 anchored east, captions in columns 1 and 2
			// anchored west, entries on rows 1 to 7, with row 0 left as an 18 px top spacer.
			java.awt.GridBagLayout gbl_jPanelLegenda = new java.awt.GridBagLayout();
			gbl_jPanelLegenda.columnWidths = new int[]{51, 36, 73, 0};
			gbl_jPanelLegenda.rowHeights = new int[]{18, 44, 0, 44, 44, 33, 44, 44, 0, 44, 44, 0, 44, 44, 0, 0};
			gbl_jPanelLegenda.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			gbl_jPanelLegenda.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			jPanelLegenda.setLayout(gbl_jPanelLegenda);
			lblIconNovoPedido = new JLabel();
			lblIconNovoPedido.setIcon(ImageIconResizer.resize("/obnodor/images/novo_pedido.png",
				LEGENDA_ICON_WIDTH, LEGENDA_ICON_HEIGHT));
			lblIconNovoPedido.setToolTipText("Novo pedido");
			final java.awt.GridBagConstraints gbc_lblIconNovoPedido = new java.awt.GridBagConstraints();
			gbc_lblIconNovoPedido.anchor = java.awt.GridBagConstraints.EAST;
			gbc_lblIconNovoPedido.insets = new java.awt.Insets(0, 0, 5, 5);
			gbc_lblIconNovoPedido.gridx = 0;
			gbc_lblIconNovoPedido.gridy = 1;
			jPanelLegenda.add(lblIconNovoPedido, gbc_lblIconNovoPedido);
			lblNovoPedido = new JLabel("Novo pedido");
			final java.awt.GridBagConstraints gbc_lblNovoPedido = new java.awt.GridBagConstraints();
			gbc_lblNovoPedido.anchor = java.awt.GridBagConstraints.WEST;
			gbc_lblNovoPedido.gridwidth = 2;
			gbc_lblNovoPedido.insets = new java.awt.Insets(0, 0, 5, 0);
			gbc_lblNovoPedido.gridx = 1;
			gbc_lblNovoPedido.gridy = 1;
			jPanelLegenda.add(lblNovoPedido, gbc_lblNovoPedido);
			lblIconConfirmado = new JLabel();
			lblIconConfirmado.setIcon(ImageIconResizer.resize("/obnodor/images/confirmado.png",
				LEGENDA_ICON_WIDTH, LEGENDA_ICON_HEIGHT));
			lblIconConfirmado.setToolTipText("Confirmado");
			final java.awt.GridBagConstraints gbc_lblIconConfirmado = new java.awt.GridBagConstraints();
			gbc_lblIconConfirmado.anchor = java.awt.GridBagConstraints.EAST;
			gbc_lblIconConfirmado.insets = new java.awt.Insets(0, 0, 5, 5);
			gbc_lblIconConfirmado.gridx = 0;
			gbc_lblIconConfirmado.gridy = 2;
			jPanelLegenda.add(lblIconConfirmado, gbc_lblIconConfirmado);
			lblConfirmado = new JLabel("Confirmado");
			final java.awt.GridBagConstraints gbc_lblConfirmado = new java.awt.GridBagConstraints();
			gbc_lblConfirmado.anchor = java.awt.GridBagConstraints.WEST;
			gbc_lblConfirmado.gridwidth = 2;
			gbc_lblConfirmado.insets = new java.awt.Insets(0, 0, 5, 0);
			gbc_lblConfirmado.gridx = 1;
			gbc_lblConfirmado.gridy = 2;
			jPanelLegenda.add(lblConfirmado, gbc_lblConfirmado);
			lblIconEnviado = new JLabel();
			lblIconEnviado.setIcon(ImageIconResizer.resize("/obnodor/images/enviado.png",
				LEGENDA_ICON_WIDTH, LEGENDA_ICON_HEIGHT));
			lblIconEnviado.setToolTipText("Saiu para entrega");
			final java.awt.GridBagConstraints gbc_lblIconEnviado = new java.awt.GridBagConstraints();
			gbc_lblIconEnviado.anchor = java.awt.GridBagConstraints.EAST;
			gbc_lblIconEnviado.insets = new java.awt.Insets(0, 0, 5, 5);
			gbc_lblIconEnviado.gridx = 0;
			gbc_lblIconEnviado.gridy = 3;
			jPanelLegenda.add(lblIconEnviado, gbc_lblIconEnviado);
			lblEnviado = new JLabel("Saiu para entrega");
			final java.awt.GridBagConstraints gbc_lblEnviado = new java.awt.GridBagConstraints();
			gbc_lblEnviado.anchor = java.awt.GridBagConstraints.WEST;
			gbc_lblEnviado.gridwidth = 2;
			gbc_lblEnviado.insets = new java.awt.Insets(0, 0, 5, 0);
			gbc_lblEnviado.gridx = 1;
			gbc_lblEnviado.gridy = 3;
			jPanelLegenda.add(lblEnviado, gbc_lblEnviado);
			lblIconProntoBalcao = new JLabel();
			lblIconProntoBalcao.setIcon(ImageIconResizer.resize("/obnodor/images/pronto.png",
				LEGENDA_ICON_WIDTH, LEGENDA_ICON_HEIGHT));
			lblIconProntoBalcao.setToolTipText("Pronto");
			final java.awt.GridBagConstraints gbc_lblIconProntoBalcao = new java.awt.GridBagConstraints();
			gbc_lblIconProntoBalcao.anchor = java.awt.GridBagConstraints.EAST;
			gbc_lblIconProntoBalcao.insets = new java.awt.Insets(0, 0, 5, 5);
			gbc_lblIconProntoBalcao.gridx = 0;
			gbc_lblIconProntoBalcao.gridy = 4;
			jPanelLegenda.add(lblIconProntoBalcao, gbc_lblIconProntoBalcao);
			lblPronto = new JLabel("Pronto (balcão)");
			final java.awt.GridBagConstraints gbc_lblPronto = new java.awt.GridBagConstraints();
			gbc_lblPronto.anchor = java.awt.GridBagConstraints.WEST;
			gbc_lblPronto.gridwidth = 2;
			gbc_lblPronto.insets = new java.awt.Insets(0, 0, 5, 0);
			gbc_lblPronto.gridx = 1;
			gbc_lblPronto.gridy = 4;
			jPanelLegenda.add(lblPronto, gbc_lblPronto);
			lblIconProntoMesa = new JLabel();
			lblIconProntoMesa.setIcon(ImageIconResizer.resize("/obnodor/images/mesa.png",
				LEGENDA_ICON_WIDTH, LEGENDA_ICON_HEIGHT));
			final java.awt.GridBagConstraints gbc_lblIconProntoMesa = new java.awt.GridBagConstraints();
			gbc_lblIconProntoMesa.anchor = java.awt.GridBagConstraints.EAST;
			gbc_lblIconProntoMesa.insets = new java.awt.Insets(0, 0, 5, 5);
			gbc_lblIconProntoMesa.gridx = 0;
			gbc_lblIconProntoMesa.gridy = 5;
			jPanelLegenda.add(lblIconProntoMesa, gbc_lblIconProntoMesa);
			lblProntoMesa = new JLabel("Pronto (mesa)");
			final java.awt.GridBagConstraints gbc_lblProntomesa = new java.awt.GridBagConstraints();
			gbc_lblProntomesa.insets = new java.awt.Insets(0, 0, 5, 5);
			gbc_lblProntomesa.gridx = 1;
			gbc_lblProntomesa.gridy = 5;
			jPanelLegenda.add(lblProntoMesa, gbc_lblProntomesa);
			lblIconEntregue = new JLabel();
			lblIconEntregue.setIcon(ImageIconResizer.resize("/obnodor/images/entregue.png",
				LEGENDA_ICON_WIDTH, LEGENDA_ICON_HEIGHT));
			lblIconEntregue.setToolTipText("Entregue");
			final java.awt.GridBagConstraints gbc_lblIconEntregue = new java.awt.GridBagConstraints();
			gbc_lblIconEntregue.anchor = java.awt.GridBagConstraints.EAST;
			gbc_lblIconEntregue.insets = new java.awt.Insets(0, 0, 5, 5);
			gbc_lblIconEntregue.gridx = 0;
			gbc_lblIconEntregue.gridy = 6;
			jPanelLegenda.add(lblIconEntregue, gbc_lblIconEntregue);
			lblEntregue = new JLabel("Entregue");
			final java.awt.GridBagConstraints gbc_lblEntregue = new java.awt.GridBagConstraints();
			gbc_lblEntregue.anchor = java.awt.GridBagConstraints.WEST;
			gbc_lblEntregue.gridwidth = 2;
			gbc_lblEntregue.insets = new java.awt.Insets(0, 0, 5, 0);
			gbc_lblEntregue.gridx = 1;
			gbc_lblEntregue.gridy = 6;
			jPanelLegenda.add(lblEntregue, gbc_lblEntregue);
			lblIconCancelado = new JLabel();
			lblIconCancelado.setIcon(ImageIconResizer.resize("/obnodor/images/cancelado.png",
				LEGENDA_ICON_WIDTH, LEGENDA_ICON_HEIGHT));
			lblIconCancelado.setToolTipText("Cancelado");
			final java.awt.GridBagConstraints gbc_lblIconCancelado = new java.awt.GridBagConstraints();
			gbc_lblIconCancelado.anchor = java.awt.GridBagConstraints.EAST;
			gbc_lblIconCancelado.insets = new java.awt.Insets(0, 0, 5, 5);
			gbc_lblIconCancelado.gridx = 0;
			gbc_lblIconCancelado.gridy = 7;
			jPanelLegenda.add(lblIconCancelado, gbc_lblIconCancelado);
			lblCancelado = new JLabel("Cancelado");
			final java.awt.GridBagConstraints gbc_lblCancelado = new java.awt.GridBagConstraints();
			gbc_lblCancelado.anchor = java.awt.GridBagConstraints.WEST;
			gbc_lblCancelado.gridwidth = 2;
			gbc_lblCancelado.insets = new java.awt.Insets(0, 0, 5, 0);
			gbc_lblCancelado.gridx = 1;
			gbc_lblCancelado.gridy = 7;
			jPanelLegenda.add(lblCancelado, gbc_lblCancelado);

			// Applies the saved legend setting once all legend widgets exist.
			if (!readShowLegendFromConfigSettings(AppProperties.getInstance()))
				hideLegendAndChangeToggleButtonIcon();

		// The settings card is emptied and given exactly one JPanelSettings, which
		// getJPanelSettings depends on.
		jPanelSettingsContainer.setLayout(new javax.swing.BoxLayout(jPanelSettingsContainer, javax.swing.BoxLayout.Y_AXIS));
        	jPanelCardsContainers.add(jPanelSettingsContainer, "settings");

		getResizableComponents().removeAllFromResizableComponents(jPanelSettingsContainer);
        	jPanelSettingsContainer.removeAll();
		jPanelSettingsContainer.add(new JPanelSettings(this));

		final JPanelSettings jPanelSettings = getJPanelSettings();
		if (jPanelSettings != null) {
			// When the retrieval interval changes, the list returns to page 1, filters are cleared
			// while keeping the current only-scheduled state, and a reload is queued.
			jPanelSettings.addOrderRetrievalIntervalListener(
			new JPanelSettings.HoursSelectionChangeListener() {
				@Override
				public void onSelectedHoursChanged(final int hours) {
					currentPage = 1;
					clearFilters(isVerSomenteAgendamentos());
					reloadOrders(getCurrentPage());
				}
			});
		}

		jPanelWholeScreenExceptFooter.setLayout(new java.awt.BorderLayout());
       		jPanelWholeScreenExceptFooter.add(jPanelStores, java.awt.BorderLayout.NORTH);
       		// Stores header on top, the two cards in the centre.
       		jPanelWholeScreenExceptFooter.add(jPanelCardsContainers, java.awt.BorderLayout.CENTER); //Cards "main" e "settings".

		menu.getAccessibleContext().setAccessibleName("Menu");
		menu.getAccessibleContext().setAccessibleDescription("");

		jPanelStores.setLayout(new javax.swing.BoxLayout(jPanelStores, javax.swing.BoxLayout.X_AXIS));
  		jPanelStores.add(jPanelOutsideLogo);
  		jPanelStores.add(jPanelAccounts);

		jPanelScreenFooter.setBackground(new java.awt.Color(254, 254, 254));

		jLabelScreenFooterUltimaSincronizacaoTextMessage.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
		jLabelScreenFooterUltimaSincronizacaoTextMessage.setText("Última sincronização: ");

		lblFalhaConexao.setFont(new java.awt.Font("Ubuntu", 0, 12));

		final javax.swing.GroupLayout jPanelScreenFooterLayout = new javax.swing.GroupLayout(jPanelScreenFooter);
	        jPanelScreenFooter.setLayout(jPanelScreenFooterLayout);
       		jPanelScreenFooterLayout.setHorizontalGroup(
       			jPanelScreenFooterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		        .addGroup(jPanelScreenFooterLayout.createSequentialGroup()
	    		.addContainerGap()
    			.addComponent(jLabelScreenFooterUltimaSincronizacaoTextMessage)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(lblFalhaConexao)
	    		.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanelScreenFooterLayout.setVerticalGroup(
			jPanelScreenFooterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelScreenFooterLayout.createSequentialGroup()
			.addGap(3, 3, 3)
			.addGroup(jPanelScreenFooterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
			.addComponent(jLabelScreenFooterUltimaSincronizacaoTextMessage)
			.addComponent(lblFalhaConexao))
			.addGap(5, 5, 5))
		);

		// Menu on the left, everything else in the centre, footer at the bottom.
		getContentPane().add(menu, java.awt.BorderLayout.WEST);
		getContentPane().add(jPanelWholeScreenExceptFooter, java.awt.BorderLayout.CENTER);
		getContentPane().add(jPanelScreenFooter, java.awt.BorderLayout.SOUTH);

		// Zoom is applied after every component exists, and the whole frame tree is registered
		// with the zoom helper in one pass.
		final int fontZoom = readFontZoomAndMakeItFitInterval();
        getResizableComponents().setCurrentZoom(fontZoom);
        getResizableComponents().addAllToResizableComponents(this);

		// Lays the frame out at its components' preferred sizes.
		pack();
       	}

	//Retorna um valor de font_zoom da faixa [0, 5].
	public int readFontZoomAndMakeItFitInterval() {
		int fontZoom;

		try {
			fontZoom = Integer.parseInt(AppProperties.getInstance().read(APP_PROPERTY_FONT_ZOOM));
			if (fontZoom < ResizableComponents.MIN_AVAILABLE_ZOOM || fontZoom > ResizableComponents.MAX_AVAILABLE_ZOOM) fontZoom = 0;
		} catch (final NumberFormatException e) {
			fontZoom = 0;
		}

		return fontZoom;
	}

	public void toggleLegenda() {
		// The new value is persisted first and the returned value drives both the panel and the
		// settings checkbox, so all three agree.
		boolean valueOfShowLegendAfterToggle = toggleShowLegendValueInConfigSettings();

		if (valueOfShowLegendAfterToggle) {
			jPanelLegenda.setVisible(true);
			jButtonLegendaToggle.setIcon(CHEVRON_RIGHT);
		} else hideLegendAndChangeToggleButtonIcon();

		getJPanelSettings().setCheckBoxShowLegend(valueOfShowLegendAfterToggle);
	}

	private void hideLegendAndChangeToggleButtonIcon() {
		jButtonLegendaToggle.setIcon(CHEVRON_LEFT);
		jPanelLegenda.setVisible(false);
	}

	/**
	 * Reads the stored flag, writes its opposite and returns the new value; stored "true" writes
	 * "false" and returns false.
	 */
	private boolean toggleShowLegendValueInConfigSettings() {
		final AppProperties appProperties = AppProperties.getInstance();
		boolean showLegend = readShowLegendFromConfigSettings(appProperties);

		appProperties.write(APP_PROPERTY_SHOW_LEGEND, showLegend ? APP_PROPERTY_VALUE_SHOW_LEGEND_FALSE : APP_PROPERTY_VALUE_SHOW_LEGEND_TRUE);
		showLegend = !showLegend;

		return showLegend;
	}

	/**
	 * Any stored value other than exactly "true" reads as hidden; only an UncheckedIOException
	 * from the read falls back to shown.
	 */
	public boolean readShowLegendFromConfigSettings(final AppProperties appProperties) {
		try {
			return APP_PROPERTY_VALUE_SHOW_LEGEND_TRUE.equals(
				appProperties.read(APP_PROPERTY_SHOW_LEGEND));
		} catch (final java.io.UncheckedIOException e) {
			return true;
		}
	}
	
    /**
     * The list is rebuilt on page 1 only when connect is set, but the order detail panel is
     * cleared in either case, so any filter change closes the order being shown.
     */
    private void generateFilteredAndPageOrderListsAndDisplayPageAndRepaint() {
        if (connect != null) {
	    currentPage = 1;
            generateFilteredAndPageOrderListsAndDisplayPage(currentPage);
	}

		getResizableComponents().removeAllFromResizableComponents(jPanelOrderShowContainer);
        jPanelOrderShowContainer.removeAll();
        jPanelOrderShowContainer.revalidate();
        jPanelOrderShowContainer.repaint();
    }

    /**
     * Builds a new list each call from the current accounts; see isDeliveryEnabledAccount for the
     * rule.
     */
    private List<Account> getDeliveryEnabledAccounts() {
	    final List<Account> deliveryEnabledAccounts = new ArrayList<>();

	    for (final Account account : getAccounts()) {
		    if (isDeliveryEnabledAccount(account)) {
			    deliveryEnabledAccounts.add(account);
		    }
	    }
	    return deliveryEnabledAccounts;
    }

    private boolean isDeliveryEnabledAccount(final Account account) {
	    // Every account whose type is not TYPE_ABRAFOOD counts as delivery-enabled.
	    if (account.getAccountType() != Account.TYPE_ABRAFOOD) return true;
	    return false;
    }
	
	private void jButtonRefreshActionPerformed(java.awt.event.ActionEvent evt) {
		reloadOrders(getCurrentPage());
	}

	/**
	 * One account opens its admin page at once; more than one opens a modal selector of app name
	 * to URL; zero accounts do nothing.
	 */
	private void jButtonPainelAdmActionPerformed(java.awt.event.ActionEvent evt) throws IOException, URISyntaxException {
	    	if (getAccounts().size() == 1)
			BrowserUtils.openInWebBrowser(getPainelAdmUrl(getAccounts().get(0)));
		else if (getAccounts().size() > 1) {
			final obnodor.gui.JDAccountSelector accountSelector =
				new obnodor.gui.JDAccountSelector(this, true, this,
				 getMappingsForAccountToPainelAdmUrl());
				accountSelector.setVisible(true);
		}
	}

	/**
	 * Forces the search panel into schedule-only mode and queues a reload; does nothing when the
	 * server flag is off.
	 */
	private void jButtonAgendamentoActionPerformed(java.awt.event.ActionEvent evt) {
		if (isRecursoDeVerAgendamentosHabilitadoNoServidor) {
			jPanelSearchAndFilter.setVerAgendamentos();
			reloadOrders(getCurrentPage());
		}
	}

	/**
	 * LinkedHashMap keeps account order for the selector; two accounts with the same app name
	 * share one key and the later one wins.
	 */
	private Map<String, String> getMappingsForAccountToPainelAdmUrl() {
    final Map<String, String> accountMappings = new LinkedHashMap<>();

    for (final Account account : getAccounts())
    accountMappings.put(account.getAppName(), getPainelAdmUrl(account));

    return accountMappings;
    }

    /**
     * Same as the admin mapping, but only delivery-enabled accounts, each mapped to its central
     * delivery URL.
     */
    private Map<String, String> getAccountToCentralDeliveryUrlMappings() {
    final Map<String, String> accountMappings = new LinkedHashMap<>();

    for (final Account account : getAccounts()) {
	if (isDeliveryEnabledAccount(account))
	accountMappings.put(account.getAppName(), getCentralDeliveryUrl(account.getOutId()));
    }

    return accountMappings;
    }

    /**
     * The admin page is picked by account type, with one URL for delivery-enabled accounts and
     * another for the rest.
     */
    private String getPainelAdmUrl(final Account account) {
	    return isDeliveryEnabledAccount(account) ? "https://deliveryapp.acme.example/admin/login" :
		    "https://admin.globex.example/extranet";
    }

	/**
	 * Same choice as the admin button, counted over delivery-enabled accounts only; with none
	 * nothing happens.
	 */
	private void jButtonCentralDeliveryActionPerformed(java.awt.event.ActionEvent evt) throws IOException, URISyntaxException {
		final List<Account> deliveryEnabledAccounts = getDeliveryEnabledAccounts();

		if (deliveryEnabledAccounts.size() == 1)
			BrowserUtils.openInWebBrowser(getCentralDeliveryUrl(deliveryEnabledAccounts.get(0).getOutId()));
		else if (deliveryEnabledAccounts.size() > 1) {
			final obnodor.gui.JDAccountSelector accountSelector =
				new obnodor.gui.JDAccountSelector(this, true, this,
				getAccountToCentralDeliveryUrlMappings());
				accountSelector.setVisible(true);
		}
	}

	private String getCentralDeliveryUrl(final int accountOutId){
		// Plain text replacement of the placeholder with the decimal out id.
		return URL_MASK_CENTRAL_DELIVERY.
				replace("{account_out_id}",String.valueOf(accountOutId));
	}

	
    /**
     * Switches back to the order screen without reloading anything.
     */
    private void btnPedidosActionPerformed(java.awt.event.ActionEvent evt) {
        selectBtnPedidos();

        final java.awt.CardLayout cardLayout = (java.awt.CardLayout) jPanelCardsContainers.getLayout();
        cardLayout.show(jPanelCardsContainers, "main");
    }

    private void btnSettingsActionPerformed(java.awt.event.ActionEvent evt) {
		selectBtnSettings();
		moveSettingsScreenToForeground();
	}

	private void moveSettingsScreenToForeground() {
		final java.awt.CardLayout cardLayout = (java.awt.CardLayout) jPanelCardsContainers.getLayout();
        cardLayout.show(jPanelCardsContainers, "settings");
	}

	/**
	 * Unlike moveSettingsScreenToForeground, this also restores the orders button highlight, since
	 * bringOrderListToFront calls it without a click.
	 */
	private void moveMainScreenCardToForeground() {
		selectBtnPedidos();
		final CardLayout cardLayout = (java.awt.CardLayout) jPanelCardsContainers.getLayout();
		cardLayout.show(jPanelCardsContainers, "main");
	}
	
    private void btnPrevPageActionPerformed(java.awt.event.ActionEvent evt) {
        // Page 1 is the lower bound; clicking "previous" there does nothing.
        if (currentPage > 1) {
            currentPage--;
            generateFilteredAndPageOrderListsAndDisplayPage(currentPage);
        }
    }
    
    /**
     * There is no bound here; refreshCurrentPage disables this button on the last page.
     */
    private void btnNextPageActionPerformed(java.awt.event.ActionEvent evt) {
        currentPage+=1;
        generateFilteredAndPageOrderListsAndDisplayPage(currentPage);
    }

	private javax.swing.JPanel menu;
	private javax.swing.JButton btnNextPage;
	private javax.swing.JButton btnPedidos;
	private javax.swing.JButton btnPrevPage;
	private javax.swing.JButton btnSettings;

	private javax.swing.JButton jButtonRefresh;
	private javax.swing.JButton jButtonPainelAdm;
	private javax.swing.JButton jButtonCentralDelivery;
	// Label do rodapé com a "Última sincronização"
	private javax.swing.JLabel jLabelScreenFooterUltimaSincronizacaoTextMessage;
	// Painel que engloba todas as partes da interface com exceção do rodapé de
	// informações gerais.
	private javax.swing.JPanel jPanelWholeScreenExceptFooter;
	// Painel do rodapé com informações gerais.
	private javax.swing.JPanel jPanelScreenFooter;
	// Estrutura que engloba as partes superiores: imagem da instituição e
	// cards de status das lojas.
	private javax.swing.JPanel jPanelStores;
	// Painel externo que engloba a imagem da loja.
	private javax.swing.JPanel jPanelOutsideLogo;
	private javax.swing.JPanel jPanelAccounts;
	private javax.swing.JPanel jPanelHeaderStores;
	private javax.swing.JPanel jPanelCardsContainers;
	private javax.swing.JPanel jPanelListaOrders;
	/**
	 * Filled by OrderShowWorker with the selected order and emptied whenever a filter changes.
	 */
	private javax.swing.JPanel jPanelOrderShowContainer;
	/**
	 * Hidden until more than 10 orders arrive.
	 */
	private javax.swing.JPanel jPanelPagination;
	private obnodor.gui.JPanelSearchAndFilter jPanelSearchAndFilter;
	private javax.swing.JScrollPane jScrollAccounts;
	private javax.swing.JScrollPane jScrollPaneOrders;
	private javax.swing.JLabel lblFalhaConexao;
	/**
	 * Shown by reloadOrders and hidden again by refreshCurrentPage.
	 */
	private javax.swing.JLabel lblMessageLoading;
	private javax.swing.JLabel lblLogo;

	private javax.swing.JLabel lblPage;
	private javax.swing.JPanel jPanelSettingsContainer;
	private javax.swing.JPanel jPanelMain;
	private javax.swing.JPanel jPanelLeftSide;
	private javax.swing.JPanel jPanelBottomLeft;
	private javax.swing.JLabel lblNovoPedido;
	private javax.swing.JLabel lblConfirmado;
	private javax.swing.JLabel lblEnviado;
	private javax.swing.JLabel lblPronto;
	private javax.swing.JLabel lblEntregue;
	private javax.swing.JLabel lblCancelado;
	private javax.swing.JPanel jPanelLegenda;
	private javax.swing.JLabel lblIconNovoPedido;
	private javax.swing.JLabel lblIconConfirmado;
	private javax.swing.JLabel lblIconProntoBalcao;
	private javax.swing.JLabel lblIconEnviado;
	private javax.swing.JLabel lblIconEntregue;
	private javax.swing.JLabel lblIconCancelado;
	private javax.swing.JPanel jPanelContainerForLegendAndLegendToggle;
	private javax.swing.JButton jButtonLegendaToggle;
	private javax.swing.JButton jButtonAgendamento;
	private javax.swing.JLabel lblProntoMesa;
	private javax.swing.JLabel lblIconProntoMesa;

    /**
     * "Sim" is index 0, which equals YES_OPTION, so only it exits; "Não" or closing the dialog
     * (CLOSED_OPTION) minimizes the frame instead, and "Não" is the default button.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        String[] objButtons = { "Sim", "Não" };
        int result = JOptionPane.showOptionDialog(null,
            "Para continuar recebendo pedidos é necessário manter o sistema aberto. \nDeseja realmente sair?",
            "Acme Orders",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            objButtons,
            objButtons[1]);

        if (result == JOptionPane.YES_OPTION) //Caso o usuário clique no botão Sim, o programa será encerrado
        	shutdownEverythingAndExit();
		else {//Caso o usuário clique no botão Não, a janela será minimizada
			setState(Frame.ICONIFIED);
		}	
    }

	/**
	 * Shuts the single-thread pool down and waits up to 4 seconds for its queued work before
	 * continuing. The finally block guarantees System.exit(0) runs even if any shutdown step throws.
	 */
	public void shutdownEverythingAndExit() {
		try {
			boolean threadPoolTerminated = false;
			try {
				singleThreadPool.shutdown();
				threadPoolTerminated = singleThreadPool.awaitTermination(4, TimeUnit.SECONDS);
			} catch (final InterruptedException e) {
				if (!threadPoolTerminated) singleThreadPool.shutdown();
			}

			try {
				// Closes Unirest's HTTP resources; an IOException here is ignored because exit
				// follows anyway.
				Unirest.shutdown();
			} catch (final IOException e) {
				//Ignorado: a aplicação será encerrada de qualquer forma.
			}

			// Interrupts a pending delayed restore so it cannot reopen the window while the
			// application is exiting.
			interruptThreadWhichSleepsAndThenRestoresFromTray();

			// Closes the server socket held by Main before the JVM exits.
			Main.shutdownServerSocket();
		} finally {
			System.exit(0);
		}
	}

    public void createThreadWhichSleepsAndThenRestoresFromTrayIfNotExists() {
	// The lock makes check-and-start one step, so at most one restore thread is referenced; a
	// second call while one is sleeping does nothing.
	synchronized (instanceLockForThreadWhichRestoresFromTray) {
	    if (threadWhichRestoresFromTray == null) {
		threadWhichRestoresFromTray = newThreadWhichRestoresFromTray();
		threadWhichRestoresFromTray.start();
	    }
	}
    }

    /**
     * The thread sleeps 5 minutes, then restores the window on the event thread; whether it
     * finishes or is interrupted, it clears the shared reference under the lock so a later call
     * can start a new one.
     */
    private Thread newThreadWhichRestoresFromTray() {
		return new Thread() {
			@Override
			public void run() {
			    try {
					int minutesToSleep = 5;
			        System.out.println("Thread scheduled to sleep for " + minutesToSleep + " minutes.");
					// 5 * 60 * 1000 = 300000 ms.
					Thread.sleep(minutesToSleep * 60 * 1000);
			        System.out.println("Restoring application to foreground after " + minutesToSleep + " minutes.");
			        runRestoreFromTrayOnEventDispatchThread();
			    } catch (final InterruptedException e) {
				synchronized (instanceLockForThreadWhichRestoresFromTray) {
				    threadWhichRestoresFromTray = null;
				}
			    } finally {
				synchronized (instanceLockForThreadWhichRestoresFromTray) {
				    threadWhichRestoresFromTray = null;
				}
			    }
			}
		};
    }

    //Must be called before exiting.
    public void interruptThreadWhichSleepsAndThenRestoresFromTray() {
	// Interrupting wakes the thread from its sleep with InterruptedException, so it skips the
	// restore; the reference is cleared here as well.
	synchronized (instanceLockForThreadWhichRestoresFromTray) {
	    if (threadWhichRestoresFromTray != null) {
		threadWhichRestoresFromTray.interrupt();
		threadWhichRestoresFromTray = null;
		System.out.println("Thread canceled and nullified.");
	    }
	}
    }

    /**
     * The four getters delegate to the filter panel; a null or false result means that filter is
     * off in generateFilteredOrderList.
     */
    public Integer getSelectedOrderStatus() {
        return jPanelSearchAndFilter.getSelectedOrderStatus();
    }

    public String getSearchString() {
        return jPanelSearchAndFilter.getSearchString();
    }

    public String getSelectedStore() {
        return jPanelSearchAndFilter.getSelectedStore();
    }

	public Boolean isVerSomenteAgendamentos() {
        return jPanelSearchAndFilter.isVerSomenteAgendamento();
    }

	public void reloadOrders(final int page){
		// A single client carries the tokens of all accounts; when there are no accounts, or the
		// token string is null, nothing is loaded.
		final HttpClient httpClient = getHttpClientWithAllTokens();

		if (httpClient==null) return;
		
		final LoadMultistoresStatusAndOrderListWorker orderLoadWorker =
			new LoadMultistoresStatusAndOrderListWorker(this, httpClient);
		// The loading label is shown before the worker is queued; refreshCurrentPage hides it
		// again.
		showMessageLoading();
		scheduleOnSingleThread(orderLoadWorker);
	}

	private HttpClient getHttpClientWithAllTokens() {
		if (accounts.get() == null)
		    return null;

		final String tokens = Account.convertAccessTokenListToCommaSeparatedString(
			accounts.get());

		if (tokens == null)
		    return null;

		return new HttpClient(tokens);
	}

	/**
	 * execute returns at once; the runnable runs later on the executor, after anything queued
	 * before it.
	 */
	public void scheduleOnSingleThread(final Runnable runnable) {
		singleThreadPool.execute(runnable);
	}
	
    /**
     * Filters and slices the full list, may raise the window, draws the page if it is still
     * current, then updates tray notifications from the full list.
     */
    public void generateFilteredAndPageOrderListsAndDisplayPage(final int page) {
		generateFilteredOrderList(getSelectedOrderStatus(), getSearchString(), getSelectedStore(),
				isVerSomenteAgendamentos(), getSelectedOrderRetrievalInterval());
		generatePagedSublistFromFilteredList(page);

		// The window is raised only when some order in the full list has status 0 and either this
		// is the first display in the JVM or the clock is in a 30-second window every three
		// minutes.
		if ((isFirstTimeToDisplayOrdersPage() || roughlyThreeMinutesHavePassed()) &&
				Order.containsOrderWithStatus(fullOrderListSortedByDateDesc, 0)) {
			bringOrderListToFront();
		}

		// Rows are drawn only when the requested page is still currentPage, with
		// filteredList.size() as the total for the pagination bar.
		displayPageIfSameAsCurrentPage(page);

		if (connect != null) {
			connect.enableOrDisableTrayNotificationForNewOrders(fullOrderListSortedByDateDesc);
		}
    }

	/**
	 * Reads and clears the static flag in one call, so it returns true once per JVM and false
	 * afterwards.
	 */
	private boolean isFirstTimeToDisplayOrdersPage() {
		final boolean boolToReturn = isFirstTimeToDisplayOrdersPage;
		if (isFirstTimeToDisplayOrdersPage) {
			isFirstTimeToDisplayOrdersPage = false;
		}
		return boolToReturn;
	}

	/**
	 * Não tem 100% de certeza de que a JVM será chamada exatamente nesses momentos múltiplos de 3 do
	 * relógio do sistema.
	 * */
	private boolean roughlyThreeMinutesHavePassed() {
		final java.time.LocalDateTime now = java.time.LocalDateTime.now();
		if (isCurrentMinuteMultipleOfThree(now) && areCurrentSecondsLessThanThirty(now))
			return true;
		return false;
	}

	private boolean isCurrentMinuteMultipleOfThree(final java.time.LocalDateTime now) {
		if (now.getMinute() % 3 == 0)
			return true;
		return false;
	}

	private boolean areCurrentSecondsLessThanThirty(final java.time.LocalDateTime now) {
		if (now.getSecond() < 30)
			return true;
		return false;
	}

	/**
	 * Switches to the order card, un-minimizes, raises the frame and asks for focus.
	 */
	private void bringOrderListToFront() {
		moveMainScreenCardToForeground();
		setState(Frame.NORMAL);
		toFront();
		requestFocus();
	}

	private void displayPageIfSameAsCurrentPage(final int page) {
		if (page == getCurrentPage()) {
			refreshCurrentPage(filteredList.size());
		}
	}

    //filtra os itens
    private void generateFilteredOrderList(
		    Integer orderStatus,
		    String searchString,
		    String store,
		    Boolean verSomenteAgendamentos,
		    int selectedHours){

			// Works on a copy of the full list, so removing entries here never changes
			// fullOrderListSortedByDateDesc.
			filteredList.clear();
			filteredList.addAll(fullOrderListSortedByDateDesc);
	    	
	    	//condições de manter o pedido na lista de filtrados:
 			final Iterator<Order> it = filteredList.iterator();

			while (it.hasNext()) {
				final Order order = it.next();

				// Each filter that is null is skipped. The status check compares an Integer
				// against the order status. The search text is upper-cased and matched against
				// name and phone (when present), order number, creation date and, for scheduled orders only,
				// scheduled date. The dates are formatted as "dd/MM HH:mm".
				final boolean condicaoParaManterPedidoNaListaDeFiltrados =
					(orderStatus == null || orderStatus.equals(order.getStatus())) &&
					(store == null || store.equals(order.getAccountName())) &&
					(searchString == null ||
					(order.getName() != null && order.getName().toUpperCase().contains(searchString.toUpperCase())) ||
					(order.getPhone() != null && order.getPhone().toUpperCase().contains(searchString.toUpperCase())) ||
					String.valueOf(order.getOrderNumber()).toUpperCase().contains(searchString.toUpperCase()) ||
					SIMPLE_DATE_FORMAT_DDMM_HHMM.format(order.getDate()).contains(searchString.toUpperCase()) ||
					(order.isScheduled() && order.getScheduledAt().format(DATE_TIME_FORMATTER_DDMM_HHMM).contains(searchString.toUpperCase()))
					)
					&&
					(verSomenteAgendamentos == null ||
					!verSomenteAgendamentos ||
					(verSomenteAgendamentos && order.isScheduled()) //Se está selecionado ver agendamentos, mantém na lista filtrada somente aquelas que são agendadas.
					);

				if (!condicaoParaManterPedidoNaListaDeFiltrados) {
					it.remove();
				}
			}

			//Com somente agendamentos selecionado, ordena decrescentemente por data de agendamento e depois por data de criação.
			if (verSomenteAgendamentos != null && verSomenteAgendamentos) {
				filteredList.sort(Comparator.comparing(Order::getScheduledAt).
					thenComparing(Order::getDate).
						reversed());
			}
    }

	/**
	* Gera os elementos da página informada (até 10), restringindo-se ao limite da lista filtrada.
	*/
	public void generatePagedSublistFromFilteredList(final int page) {
		pageSubList.clear();

		if (filteredList.size() > 10) {
			pageSubList.addAll(filteredList.subList( Math.min( (page - 1) * 10, filteredList.size()),
				Math.min(page * 10, filteredList.size())
			));
		} else pageSubList.addAll(filteredList);
	}

	/**
	 * Returns the live list, which the next filter run clears and refills.
	 */
	public List<Order> getFilteredOrderList() {
		return filteredList;
	}

	/**
	 * Matches by Order.equals and copies only the status, into every matching entry.
	 */
	public void updateOrderStatusInFullOrderList(final Order updatedOrder) {
		for (int i = 0; i < fullOrderListSortedByDateDesc.size(); i++) {
			if (fullOrderListSortedByDateDesc.get(i).equals(updatedOrder)) {
				fullOrderListSortedByDateDesc.get(i).setStatus(updatedOrder.getStatus());
			}
		}
	}

	/**
	 * Matches by Order.equals and copies only the lancado flag, into every matching entry.
	 */
	public void updateLancadoInFullOrderList(final Order updatedOrder) {
		for (int i = 0; i < fullOrderListSortedByDateDesc.size(); i++) {
			if (fullOrderListSortedByDateDesc.get(i).equals(updatedOrder)) {
				fullOrderListSortedByDateDesc.get(i).setLancado(updatedOrder.isLancado());
			}
		}
	}

	public void addDeliveryAndCounterTimes(final int accountOutId, final DeliveryAndCounterTimes times) {
	        // A null times value throws NullPointerException before the map is touched; a second
	        // put for the same out id replaces the first.
	        mapAccountIdToDeliveryAndCounterTimes.put(accountOutId, java.util.Objects.requireNonNull(times));
	}

	public void clearDeliveryAndCounterTimes() {
		mapAccountIdToDeliveryAndCounterTimes.clear();
	}

	public DeliveryAndCounterTimes getDeliveryAndCounterTimes(final int accountOutId) {
		// Returns null for an out id with no stored times.
		return mapAccountIdToDeliveryAndCounterTimes.get(accountOutId);
	}

	public void setStoreSelectorItems(final SortedSet<String> stores) {
		// The filter panel keeps the store already selected when it is still among the new items.
		jPanelSearchAndFilter.setStoreSelectorItemsPreservingCurrentlySelectedItem(stores);
	}

	public void clearFilters(final Boolean verSomenteAgendamentos) {
		jPanelSearchAndFilter.clearFilters(verSomenteAgendamentos);
	}

	public void setAgendamentoButtonVisibility() {
		// Shown only when the server flag is on and at least one scheduled order has status 0.
		jButtonAgendamento.setVisible(isRecursoDeVerAgendamentosHabilitadoNoServidor && existeNovoAgendamento());
	}

	private boolean existeNovoAgendamento() {
		for (final Order order : fullOrderListSortedByDateDesc)
			if (order.isScheduled() && order.getStatus() == 0) return true;
		return false;
	}

	public void setAccounts(final java.util.List<obnodor.models.Account> accounts) {
		// Rejects null, so the reference never goes back to null through this setter.
		this.accounts.set(java.util.Objects.requireNonNull(accounts));
	}

	/**
	 * Static and usable from any thread: the dialog and logging are queued to the event thread,
	 * and null arguments throw inside that queued runnable, not in the caller.
	 */
	public static void dispatchShowServerAccessFailureDialogAndPrintStackTrace(final java.awt.Frame frame,
		final Throwable throwable) {
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Objects.requireNonNull(frame);
				Objects.requireNonNull(throwable);
				javax.swing.JOptionPane.showMessageDialog(frame,
					"Houve um problema ao acessar o servidor. Tente abrir o Acme Orders novamente.");
				Util.logger(getClass(), throwable);
			}
		});
	}
	
	public ResizableComponents getResizableComponents() {
            return this.resizableComponents;
	}

	public int getSelectedOrderRetrievalInterval() {
		final JPanelSettings jPanelSettings = getJPanelSettings();
		// Falls back to 16 hours when no settings panel is found.
		return jPanelSettings != null ? jPanelSettings.getOrderRetrievalIntervalInHours() : 16;
	}

	/**
	 * This flag covers the gap before the dialog exists; isLoadingOrShowingViewCustomerDialog
	 * combines it with the dialog's visibility.
	 */
	public void setLoadingViewCustomerDialog(final boolean isLoading) {
		checkRunningOnEdt();
		isLoadingViewCustomerDialog = isLoading;
	}

	public void setViewCustomerDialog(final JDViewCustomer viewCustomerDialog) {
		checkRunningOnEdt();
		this.viewCustomerDialog = java.util.Objects.requireNonNull(viewCustomerDialog);
	}

	public boolean isLoadingOrShowingViewCustomerDialog() {
		checkRunningOnEdt();
		// True while a dialog is loading, or when one has been set and is currently visible.
		return (isLoadingViewCustomerDialog() || viewCustomerDialog != null && viewCustomerDialog.isVisible());
	}

	public boolean isLoadingViewCustomerDialog() {
		checkRunningOnEdt();
		return isLoadingViewCustomerDialog;
	}

	/**
	 * Guard used by the tray and customer-dialog methods; it throws IllegalStateException when
	 * called off the event thread.
	 */
	private void checkRunningOnEdt() {
		if (!SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException("Não está no EDT.");
	}

	public boolean readAppPropertyKeepDeliveredStatus() {
		// Delegates to the settings panel found by getJPanelSettings.
		return getJPanelSettings().readAppPropertyKeepDeliveredStatus();
	}

	/**
	 * Scans the whole list, so if several orders share the id the last one's account is used; with
	 * no match nothing is shown.
	 */
	public void showSelectedOrder() {
		Integer accountId = null;
		for (final Order order : fullOrderListSortedByDateDesc) {
			if (order.getId() == selectedOrderId) {
				accountId = order.getAccountId();
			}
		}
		if (accountId != null) {
			showOrder(selectedOrderId, accountId);
		}
	}

	/**
	 * Writes the whole out-id map to the local cache file through LocalCacheUtils.
	 */
	public void cacheDeliveryAndCounterTimes() {
    	    LocalCacheUtils.writeObjectToFile(mapAccountIdToDeliveryAndCounterTimes,
		"delivery_and_counter_times.obj");
	}

	/**
	 * Reads the map back as a raw Map; a null result keeps the current contents, otherwise they
	 * are cleared and replaced.
	 */
	public void restoreCachedDeliveryAndcounterTimes() {
    	    final Map<Integer, DeliveryAndCounterTimes> tempDeliveryAndCounterTimes =
		LocalCacheUtils.readObjectFromFile("delivery_and_counter_times.obj",
		Map.class);
    	    if (tempDeliveryAndCounterTimes != null) {
		mapAccountIdToDeliveryAndCounterTimes.clear();
		mapAccountIdToDeliveryAndCounterTimes.putAll(tempDeliveryAndCounterTimes);
	    }
	}

	/**
	 * Writes the full unfiltered order list to the local cache file "pedidos.obj".
	 */
	public void cacheFullOrderList() {
		LocalCacheUtils.writeObjectToFile(fullOrderListSortedByDateDesc,
				"pedidos.obj");
	}
}
