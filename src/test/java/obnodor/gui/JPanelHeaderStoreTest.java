package obnodor.gui;

import static obnodor.gui.SwingForTests.answerOptionPane;
import static obnodor.gui.SwingForTests.find;
import static obnodor.gui.SwingForTests.onEdt;
import static obnodor.gui.SwingForTests.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obnodor.HttpClient;
import obnodor.MainGuiForTests;
import obnodor.db.Migrate;
import obnodor.models.Account;
import stubs.BackendStub;

/**
 * The store's card in the main window's top bar, against the backend stand-in: its configuration
 * dialog closes the store with new delivery times and opens it again, and a store blocked for an
 * overdue invoice is not opened.
 */
public class JPanelHeaderStoreTest {

	private BackendStub backend;
	private MainGUI mainGui;

	@Before
	public void setUp() throws Exception {
		// Checked before the migration and the backend start, so a machine without a system tray
		// stops here with nothing else started.
		MainGuiForTests.requireSystemTray();
		new Migrate().runMigration();
		backend = MainGuiForTests.startBackend();
	}

	@After
	public void tearDown() throws Exception {
		// The window goes before the backend it talks to.
		MainGuiForTests.close(mainGui);
		backend.stop();
	}

	@Test
	public void storeIsClosedAndOpenedFromItsHeaderButNotWhileBlocked() throws Exception {
		// Store id 101 is the one setBlocked(101, ...) changes further down.
		mainGui = MainGuiForTests.open(MainGuiForTests.account("token-bella", "Pizzaria Bella", 101, Account.TYPE_DELIVERYAPP));
		MainGuiForTests.reloadOrders(mainGui);
		// done() of the refresh reaches the event thread a moment after the worker ends
		assertTrue(MainGuiForTests.waitFor(() -> headerShows("Aberto"), 30));
		assertTrue(headerShows("Entrega: 40 a 60 min  |  Retirada: 15 a 25 min"));

		// closed, with new delivery times
		JDStoreConfigSettings dialog = selectInConfig("Fechado");
		// The fields are taken by position: the first is the lowest delivery time and the second
		// the highest, as the header's "50 a 70" shows.
		onEdt(() -> {
			List<JTextField> times = find(dialog.getContentPane(), JTextField.class);
			times.get(0).setText("50");
			times.get(1).setText("70");
			return null;
		});
		save(dialog);
		// Save runs in a later event, so the test waits for the new times before checking the rest
		// of the header.
		assertTrue(MainGuiForTests.waitFor(() -> headerShows("Entrega: 50 a 70 min  |  Retirada: 15 a 25 min"), 30));
		assertTrue(headerShows("Fechado"));
		// The server is asked directly, so the check holds whatever the header shows.
		assertFalse(backendOpened());
		assertEquals(50, new HttpClient("token-bella").getDeliveryAndCounterTimes().getInt("delivery_time"));

		// blocked for an overdue invoice: opening is refused and the store stays closed
		backend.setBlocked(101, true);
		save(selectInConfig("Aberto"));
		// The refusal is a message that blocks until answered; OK closes it so the test can go on.
		assertTrue(answerOptionPane(JOptionPane.OK_OPTION).contains("bloqueado por falta de pagamento"));
		assertFalse(backendOpened());
		assertTrue(headerShows("Fechado"));

		// The same steps as the refused attempt, with only the block lifted.
		backend.setBlocked(101, false);
		save(selectInConfig("Aberto"));
		assertTrue(MainGuiForTests.waitFor(() -> headerShows("Aberto"), 30));
		assertTrue(backendOpened());
	}

	private JPanelHeaderStore header() throws Exception {
		return onEdt(() -> find(mainGui.getContentPane(), JPanelHeaderStore.class).get(0));
	}

	/** Clicks the card as the user does and waits for the dialog it opens. */
	private JDStoreConfigSettings openConfigFromHeader() throws Exception {
		JPanelHeaderStore header = header();
		// Posted instead of waited on: if the dialog the click opens is modal, showing it does not
		// return until the dialog closes, and waiting here would never end.
		SwingUtilities.invokeLater(() -> header.dispatchEvent(
				new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		return waitForWindow(JDStoreConfigSettings.class);
	}

	private JDStoreConfigSettings selectInConfig(String availability) throws Exception {
		JDStoreConfigSettings dialog = openConfigFromHeader();
		onEdt(() -> {
			find(dialog.getContentPane(), JComboBox.class).get(0).setSelectedItem(availability);
			return null;
		});
		return dialog;
	}

	private static void save(JDStoreConfigSettings dialog) throws Exception {
		JButton save = onEdt(() -> find(dialog.getContentPane(), JButton.class).stream()
				.filter(b -> "Salvar".equals(b.getText())).findFirst().get());
		// Posted for the same reason: saving may show a message that blocks until answered.
		SwingUtilities.invokeLater(save::doClick);
	}

	private boolean headerShows(String text) {
		try {
			// The label must match exactly, so "Aberto" does not match a longer text that contains
			// it.
			return onEdt(() -> find(find(mainGui.getContentPane(), JPanelHeaderStore.class).get(0), JLabel.class).stream()
					.anyMatch(l -> text.equals(l.getText())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean backendOpened() {
		// A new client on each call reads the state from the server, not from the window.
		return new HttpClient("token-bella").validateAccount().isOpened();
	}
}
