/*
 * Works the settings card of the main window against BackendStub. setUp starts each test from a
 * migrated database with no stored accounts. A test changes a control on the event thread, then
 * waits for the effect. waitForSingleThreadAndEdt waits for queued order reloads to finish and
 * reach the screen. waitForOrderShow waits for a new JPanelOrderShow instance. answerOptionPane
 * waits for a dialog and answers it. Every settings lookup walks the JPanelSettings found under
 * the window's content pane.
 */
package obnodor.gui;

import static obnodor.gui.SwingForTests.answerOptionPane;
import static obnodor.gui.SwingForTests.find;
import static obnodor.gui.SwingForTests.onEdt;
import static obnodor.gui.SwingForTests.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obnodor.MainGuiForTests;
import obnodor.db.AccountDb;
import obnodor.db.AppProperties;
import obnodor.db.Migrate;
import obnodor.models.Account;
import obnodor.models.Order;
import stubs.BackendStub;

/**
 * The settings card as the main window holds it, against the backend stand-in: the order interval
 * reaching the order reload, the "Entregue" setting reaching the open order, and the stored
 * accounts removed and edited.
 */
public class JPanelSettingsTest {

	private BackendStub backend;
	private MainGUI mainGui;

	/**
	 * Accounts are deleted after the migration, which creates the tables. Later asserts read whole
	 * account lists and getAccounts().get(0), which hold only when no account is left from an
	 * earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		MainGuiForTests.requireSystemTray();
		new Migrate().runMigration();
		AccountDb accountDb = new AccountDb();
		for (Account account : accountDb.getAccounts()) {
			accountDb.deleteAccount(account.getId());
		}
		backend = MainGuiForTests.startBackend();
	}

	@After
	public void tearDown() throws Exception {
		MainGuiForTests.close(mainGui);
		backend.stop();
	}

	/**
	 * The reload window must follow the interval combo box. With 16 h, only today's six orders are
	 * listed; with 72 h, the order from 48 h ago is listed and the one from 96 h ago is not.
	 */
	@Test
	public void intervalChosenInSettingsIsTheWindowOfTheOrderReload() throws Exception {
		mainGui = MainGuiForTests.open(bella());
		MainGuiForTests.reloadOrders(mainGui);
		// 16 h by default: only today's orders, none of the customer's older ones
		assertEquals(new HashSet<>(Arrays.asList(1001, 1002, 1003, 1004, 1005, 1006)), orderIds());

		// The first combo box of the settings card is the interval; its items are Integer hours.
		// BackendStub.orderList keeps orders not older than created_at. The test expects
		// created_at to be 72 h back, which keeps 1090 (48 h old) and drops 1091 (96 h old).
		@SuppressWarnings("unchecked")
		JComboBox<Integer> interval = onEdt(() -> find(settings(), JComboBox.class).get(0));
		// The test queues no reload of its own after this, so only the combo box's own reaction
		// can bring 1090 into the list.
		onEdt(() -> {
			interval.setSelectedItem(72);
			return null;
		});
		waitForSingleThreadAndEdt();

		Set<Integer> ids = orderIds();
		assertTrue("pedido de 48 h atrás", ids.contains(1090));
		assertFalse("pedido de 96 h atrás", ids.contains(1091));
	}

	@Test
	public void keepDeliveredSettingDecidesWhetherTheStatusButtonOffersEntregue() throws Exception {
		// The setting is written before the window opens, so the window starts with "Entregue"
		// turned off.
		AppProperties.getInstance().write("keep_delivered_status", "false");
		mainGui = MainGuiForTests.open(bella());
		MainGuiForTests.reloadOrders(mainGui);
		// order 1003 is out for delivery (status 4): its next step is "Entregue"
		onEdt(() -> {
			mainGui.setSelectedOrderId(1003);
			mainGui.showOrder(1003, 101);
			return null;
		});
		// Passing null accepts the first order view that appears.
		JPanelOrderShow shown = waitForOrderShow(null);
		assertFalse(offersEntregue(shown));

		// The check box is found by a label containing "Entregue", not by its position.
		JCheckBox keepDelivered = onEdt(() -> find(settings(), JCheckBox.class).stream()
				.filter(c -> c.getText().contains("Entregue")).findFirst().get());
		// showOrder is not called again. The new view awaited below must come from the setting
		// itself showing the order again. Passing the old view makes the wait skip it, so the wait
		// compares panels by identity.
		onEdt(() -> {
			keepDelivered.doClick();
			return null;
		});
		JPanelOrderShow reshown = waitForOrderShow(shown);
		assertTrue(offersEntregue(reshown));
	}

	@Test
	public void accountsAreRemovedAndEditedFromTheSettings() throws Exception {
		// The accounts are read back in the order they were inserted, Pizzaria Bella then
		// Lanchonete Sabor.
		AccountDb accountDb = new AccountDb();
		accountDb.insert(bella());
		accountDb.insert(MainGuiForTests.account("token-sabor", "Lanchonete Sabor", 202, Account.TYPE_ABRAFOOD));
		mainGui = MainGuiForTests.open(accountDb.getAccounts().toArray(new Account[0]));

		JButton remove = buttonOfAccount("Lanchonete Sabor", "Remover");
		SwingUtilities.invokeLater(remove::doClick);
		// YES_OPTION confirms the removal; the confirmation text must name the store being
		// removed.
		assertTrue(answerOptionPane(JOptionPane.YES_OPTION).contains("Lanchonete Sabor"));
		assertTrue(MainGuiForTests.waitFor(() -> !settingsShows("Lanchonete Sabor"), 30));
		// The removal must reach both the database and the window's account list.
		assertEquals(Arrays.asList("Pizzaria Bella"), names(accountDb.getAccounts()));
		assertEquals(Arrays.asList("Pizzaria Bella"), onEdt(() -> names(mainGui.getAccounts())));

		JButton edit = buttonOfAccount("Pizzaria Bella", "Editar");
		SwingUtilities.invokeLater(edit::doClick);
		JDAccount dialog = waitForWindow(JDAccount.class);
		// As the test uses them, field 0 is the name and field 1 the token.
		List<JTextField> nameAndToken = onEdt(() -> find(dialog.getContentPane(), JTextField.class));
		// One save button serves both tries, so the dialog must stay open after a refused token.
		JButton save = onEdt(() -> button(dialog.getContentPane(), "Salvar"));
		// a token the server refuses changes nothing
		onEdt(() -> {
			// BackendStub knows no store with this token and answers 401 "Token de acesso
			// inválido.". The test expects a message starting "Token inválido", with the stored
			// token left at token-bella.
			nameAndToken.get(1).setText("token-recusado");
			save.doClick();
			return null;
		});
		assertTrue(answerOptionPane(JOptionPane.OK_OPTION).startsWith("Token inválido"));
		assertEquals("token-bella", accountDb.getAccounts().get(0).getAccessToken());
		// a valid token of another store is saved with that store's id
		onEdt(() -> {
			// token-sabor belongs to store 202 in BackendStub. The asserts expect the saved
			// account to take outId 202 and TYPE_ABRAFOOD with the token, while keeping the typed
			// name.
			nameAndToken.get(0).setText("Sabor Centro");
			nameAndToken.get(1).setText("token-sabor");
			find(dialog.getContentPane(), JCheckBox.class).get(0).setSelected(true);
			save.doClick();
			return null;
		});
		assertEquals("Estabelecimento salvo com sucesso!", answerOptionPane(JOptionPane.OK_OPTION));
		// get(0) is the edited account: Sabor is gone and the edit must replace Bella's row rather
		// than add one.
		Account edited = accountDb.getAccounts().get(0);
		assertEquals("Sabor Centro", edited.getAppName());
		assertEquals("token-sabor", edited.getAccessToken());
		assertEquals(Integer.valueOf(202), edited.getOutId());
		assertEquals(Account.TYPE_ABRAFOOD, edited.getAccountType());
		assertTrue(settingsShows("Sabor Centro"));
	}

	/**
	 * token-bella is the token BackendStub maps to store 101.
	 */
	private static Account bella() {
		return MainGuiForTests.account("token-bella", "Pizzaria Bella", 101, Account.TYPE_DELIVERYAPP);
	}

	/**
	 * This lookup is not wrapped in onEdt itself; callers invoke it inside onEdt.
	 */
	private JPanelSettings settings() {
		return find(mainGui.getContentPane(), JPanelSettings.class).get(0);
	}

	/**
	 * Reads the window's field directly on the event thread. A set makes list order and duplicates
	 * irrelevant to the comparisons.
	 */
	private Set<Integer> orderIds() throws Exception {
		return onEdt(() -> mainGui.fullOrderListSortedByDateDesc.stream().map(Order::getId).collect(Collectors.toSet()));
	}

	/** Waits for the reloads already queued on the main window's worker thread and their display. */
	private void waitForSingleThreadAndEdt() throws Exception {
		CountDownLatch queued = new CountDownLatch(1);
		// Assuming one worker thread, this task runs only after the reloads queued before it, so
		// its countDown marks their end.
		mainGui.scheduleOnSingleThread(queued::countDown);
		assertTrue(queued.await(60, TimeUnit.SECONDS));
		Thread.sleep(200); // done() reaches the event thread through a Swing timer
		// An empty invokeAndWait returns only after every event already queued has run, including
		// the done() posted during the sleep.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Polls for the first JPanelOrderShow that is not previous, compared by identity. If the wait
	 * runs out, shown stays null and the assert below fails with its message.
	 */
	private JPanelOrderShow waitForOrderShow(JPanelOrderShow previous) throws Exception {
		AtomicReference<JPanelOrderShow> shown = new AtomicReference<>();
		MainGuiForTests.waitFor(() -> {
			try {
				List<JPanelOrderShow> panels = onEdt(() -> find(mainGui.getContentPane(), JPanelOrderShow.class));
				shown.set(panels.isEmpty() || panels.get(0) == previous ? null : panels.get(0));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return shown.get() != null;
		}, 30);
		assertTrue("o pedido não foi exibido", shown.get() != null);
		assertNotSame(previous, shown.get());
		return shown.get();
	}

	/**
	 * Uses isVisible, so a button that has been hidden with setVisible(false) does not count as
	 * offered.
	 */
	private boolean offersEntregue(JPanelOrderShow panel) throws Exception {
		return onEdt(() -> find(panel, JButton.class).stream().anyMatch(b -> b.isVisible() && "Entregue".equals(b.getText())));
	}

	/** The button with this text on the account's row, which starts with the account's name. */
	private JButton buttonOfAccount(String appName, String text) throws Exception {
		// Relies on find's depth-first order, in which a row's name label comes before its
		// buttons. The first button with the text after that label is returned.
		return onEdt(() -> {
			boolean inRow = false;
			for (Component c : find(settings(), Component.class)) {
				if (c instanceof JLabel && appName.equals(((JLabel) c).getText())) {
					inRow = true;
				} else if (inRow && c instanceof JButton && text.equals(((JButton) c).getText())) {
					return (JButton) c;
				}
			}
			throw new AssertionError("sem botão " + text + " para " + appName);
		});
	}

	/**
	 * findFirst().get() throws NoSuchElementException when no button has the text.
	 */
	private static JButton button(java.awt.Container root, String text) {
		return find(root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * Checked exceptions from onEdt are wrapped, so this can be called from lambdas that declare
	 * none.
	 */
	private boolean settingsShows(String text) {
		try {
			return onEdt(() -> find(settings(), JLabel.class).stream().anyMatch(l -> text.equals(l.getText())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Keeps list order, so the equality asserts check the order as well as the names.
	 */
	private static List<String> names(List<Account> accounts) {
		return accounts.stream().map(Account::getAppName).collect(Collectors.toList());
	}
}
