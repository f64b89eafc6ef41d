/*
 * Checks the "Pesquisar" field of the main window against BackendStub's orders for store 101.
 * search() sets the text and sends Enter straight to the field's listeners. It then reads
 * getFilteredOrderList within the same event-thread task, so the test expects filtering to be
 * finished when the key event returns. The second test makes the order list a refresh gets
 * malformed. The list it leaves must equal the one searched before, with no message on screen.
 */
package obnodor.gui;

import static obnodor.gui.SwingForTests.find;
import static obnodor.gui.SwingForTests.onEdt;
import static obnodor.gui.SwingForTests.showingOptionPane;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Set;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obnodor.MainGuiForTests;
import obnodor.db.Migrate;
import obnodor.models.Account;
import obnodor.models.Order;
import stubs.BackendStub;

/**
 * "Pesquisar" in the main window, against the backend stand-in, with the table order "Mesa 4"
 * (no phone) in the list; and the list a refresh leaves when the server's page is malformed.
 */
public class OrderSearchTest {

	private BackendStub backend;
	private MainGUI mainGui;

	@Before
	public void setUp() throws Exception {
		MainGuiForTests.requireSystemTray();
		new Migrate().runMigration();
		backend = MainGuiForTests.startBackend();
		mainGui = MainGuiForTests.open(
				MainGuiForTests.account("token-bella", "Pizzaria Bella", 101, Account.TYPE_DELIVERYAPP));
		MainGuiForTests.reloadOrders(mainGui);
	}

	@After
	public void tearDown() throws Exception {
		MainGuiForTests.close(mainGui);
		backend.stop();
	}

	@Test
	public void searchKeepsOnlyTheMatchingOrdersOnScreen() throws Exception {
		// An empty search lists every order, including 1005, the table order with no phone.
		assertTrue("Mesa 4 na lista", search("").contains(1005));

		// The row count must match the filter: three matching orders, three rows on screen.
		assertEquals(Set.of(1001, 1003, 1004), search("Mariana"));
		assertEquals(3, onEdt(() -> find(mainGui.getContentPane(), JPanelOrderRow.class).size()).intValue());

		// A name no order has leaves an empty list and no rows.
		assertEquals(Set.of(), search("Zezinho"));
		assertEquals(0, onEdt(() -> find(mainGui.getContentPane(), JPanelOrderRow.class).size()).intValue());
	}

	@Test
	public void malformedOrderPageFallsBackToTheCachedListWithoutAnError() throws Exception {
		Set<Integer> before = search("");
		// The id "x" is not a number, so this order list cannot be read as orders. The finally
		// block stops this server even when an assert fails.
		HttpServer server = MainGuiForTests.serveOrderList("{\"code\":200,\"Orders\":[{\"id\":\"x\"}]}");
		try {
			MainGuiForTests.reloadOrders(mainGui);
			// Looked up right after the reload; any message dialog on screen fails the test.
			assertNull("mensagem de erro", showingOptionPane());
			assertEquals(before, search(""));
		} finally {
			server.stop(0);
		}
	}

	/** Types the text in "Pesquisar", presses Enter and returns the ids of the filtered orders. */
	private Set<Integer> search(String text) throws Exception {
		return onEdt(() -> {
			HintTextField field = find(mainGui.getContentPane(), HintTextField.class).get(0);
			field.setText(text);
			// Dispatching the event straight to the field reaches its key listeners without the
			// field having focus.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
					KeyEvent.VK_ENTER, '\n'));
			return mainGui.getFilteredOrderList().stream().map(Order::getId).collect(Collectors.toSet());
		});
	}
}
