package obnodor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obnodor.MainGuiForTests;
import obnodor.db.AppProperties;
import obnodor.db.Migrate;
import obnodor.models.Order;
import stubs.BackendStub;

/**
 * "Ver Cliente" from an order row of the list, then the next page of the customer's orders, both
 * loaded from the backend stand-in, whose customer 501 has 12 orders (two pages of 10).
 */
public class CustomerOrdersPagingTest {

	private BackendStub backend;
	private MainGUI mainGui;

	@Before
	public void setUp() throws Exception {
		MainGuiForTests.requireSystemTray();
		new Migrate().runMigration();
		backend = BackendStub.start(0);
		AppProperties.getInstance().write("api_url", "http://127.0.0.1:" + backend.getPort());
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDViewCustomer) {
					window.dispose();
				}
			}
		});
		MainGuiForTests.close(mainGui);
		backend.stop();
	}

	@Test
	public void nextPageLoadsTheCustomersRemainingOrders() throws Exception {
		mainGui = MainGuiForTests.open(MainGuiForTests.account("token-bella", "Pizzaria Bella", 101, 2));
		MainGuiForTests.reloadOrders(mainGui);

		// The row's only button opens "Ver Cliente" for the order's customer.
		AtomicReference<JPanelOrderRow> row = new AtomicReference<>();
		assertTrue("nenhuma linha de pedido do cliente 501", MainGuiForTests.waitFor(() -> {
			for (Order order : new ArrayList<>(mainGui.getFilteredOrderList())) {
				if (Integer.valueOf(501).equals(order.getClientId())) {
					row.set(rowWithLabel(mainGui, "#" + order.getOrderNumber()));
				}
			}
			return row.get() != null;
		}, 30));
		SwingUtilities.invokeAndWait(() -> find(row.get(), JButton.class).get(0).doClick());
		AtomicReference<JDViewCustomer> dialog = new AtomicReference<>();
		assertTrue("Ver Cliente não abriu", MainGuiForTests.waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDViewCustomer && window.isVisible()) {
					dialog.set((JDViewCustomer) window);
				}
			}
			return dialog.get() != null;
		}, 30));

		AtomicReference<JLabel> pageLabel = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			for (JLabel label : find(dialog.get(), JLabel.class)) {
				if (label.getText() != null && label.getText().startsWith("Página")) {
					pageLabel.set(label);
				}
			}
			assertEquals("Página 1 de 2", pageLabel.get().getText());
			assertEquals(10, find(dialog.get(), JTable.class).get(0).getRowCount());
			assertFalse(button(dialog.get(), "< Anterior").isEnabled());
			button(dialog.get(), "Próxima >").doClick();
		});

		assertTrue("a página 2 não chegou",
				MainGuiForTests.waitFor(() -> "Página 2 de 2".equals(pageLabel.get().getText()), 30));
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(2, find(dialog.get(), JTable.class).get(0).getRowCount());
			assertFalse(button(dialog.get(), "Próxima >").isEnabled());
			assertTrue(button(dialog.get(), "< Anterior").isEnabled());
		});
	}

	private static JPanelOrderRow rowWithLabel(Container root, String text) {
		for (JPanelOrderRow row : find(root, JPanelOrderRow.class)) {
			for (JLabel label : find(row, JLabel.class)) {
				if (text.equals(label.getText())) {
					return row;
				}
			}
		}
		return null;
	}

	private static AbstractButton button(Container root, String text) {
		for (JButton button : find(root, JButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("botão " + text);
	}

	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}
}
