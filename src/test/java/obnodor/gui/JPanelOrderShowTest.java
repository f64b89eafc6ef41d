/*
 * Drives the order view of the main window for store 101 and checks what the user sees and what
 * BackendStub records. setUp opens the window and reloads the orders first. show() then puts one
 * order on screen. Clicks that can open a modal dialog go through invokeLater, not onEdt:
 * invokeAndWait would wait for the dialog to close, and nothing on the test thread could close it.
 * answerOptionPane then finds the dialog, answers it and returns its text. Every lookup of
 * components and windows runs on the event thread.
 */
package obnodor.gui;

import static obnodor.gui.SwingForTests.answerOptionPane;
import static obnodor.gui.SwingForTests.find;
import static obnodor.gui.SwingForTests.onEdt;
import static obnodor.gui.SwingForTests.onEdtUnchecked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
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
 * The view of an order of the backend stand-in: order #305 (id 1004), whose promotion holds two
 * products of quantity 1; and "Selec. entregador" in the view of delivery order #311 (id 1001),
 * where the courier chosen in the selector is bound to the order, and a server out of reach is
 * told to the user, both when the couriers are loaded and when one is bound.
 */
public class JPanelOrderShowTest {

	/**
	 * The exact text shown when a server request fails; both failure checks compare it in full, so
	 * any change to the program's wording fails them.
	 */
	private static final String FALHA = "Houve um problema ao acessar o servidor. Tente abrir o Acme Orders novamente.";

	private BackendStub backend;
	private MainGUI mainGui;

	/**
	 * Order of steps: migrate the database, start BackendStub, then open the window with
	 * token-bella, which BackendStub maps to store 101. The reload at the end gives both tests a
	 * filled order list.
	 */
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

	/**
	 * Order 1004 is shown. Its promotion's products must each show their quantity in a field of
	 * their own.
	 */
	@Test
	public void promotionProductsShowTheirQuantityBesideTheName() throws Exception {
		show(1004);
		// The product panels are built after showOrder returns, so the test polls until at least
		// one exists.
		assertTrue("o pedido não foi exibido", MainGuiForTests.waitFor(
				() -> !onEdtUnchecked(() -> find(mainGui.getContentPane(), JPanelProduct.class)).isEmpty(), 30));

		List<JPanelProduct> products = onEdt(() -> find(mainGui.getContentPane(), JPanelProduct.class));
		assertEquals(2, products.size());
		// A field that exists but is hidden, or squeezed to zero width by the layout, fails this
		// check. Only a showing "1" with a width counts, in each of the two panels.
		assertTrue(onEdt(() -> products.stream().allMatch(product -> Arrays.stream(product.getComponents())
				.anyMatch(c -> c instanceof JTextField && "1".equals(((JTextField) c).getText()) && c.isShowing() && c.getWidth() > 0))));
	}

	@Test
	public void chosenCourierIsBoundAndServerFailuresAreTold() throws Exception {
		show(1001);
		// The button appears once the view of order 1001 has loaded.
		assertTrue(MainGuiForTests.waitFor(() -> button("Selec. entregador") != null, 30));
		// useNoBackend comes before the first click, so the failure checked next happens when the
		// couriers are loaded.
		MainGuiForTests.useNoBackend();
		SwingUtilities.invokeLater(button("Selec. entregador")::doClick);
		assertEquals(FALHA, answerOptionPane(JOptionPane.OK_OPTION));

		// Choosing Ana Lima sends POST /orders/1001/motoboy to BackendStub. BackendStub stores the
		// courier on the order and answers "Entregador alterado com sucesso.". Reading the order
		// back through HttpClient proves the binding reached the server, not just the screen.
		MainGuiForTests.useBackend(backend.getPort());
		select(openSelector(), "Ana Lima");
		assertEquals("Entregador alterado com sucesso.", answerOptionPane(JOptionPane.OK_OPTION));
		assertEquals("Ana Lima", new HttpClient("token-bella").getOrder(1001).getMotoboy().getName());

		// Here the selector opens while BackendStub is in use, and useNoBackend comes only
		// afterwards. The failure is therefore in binding, and the server must still hold Ana
		// Lima.
		Window selector = openSelector();
		MainGuiForTests.useNoBackend();
		select(selector, "Carlos Souza");
		assertEquals(FALHA, answerOptionPane(JOptionPane.OK_OPTION));
		MainGuiForTests.useBackend(backend.getPort());
		assertEquals("Ana Lima", new HttpClient("token-bella").getOrder(1001).getMotoboy().getName());
	}

	/**
	 * selector() runs twice; the second call's window is the one returned. The 30 passed to
	 * waitFor is in whatever unit waitFor counts.
	 */
	private Window openSelector() throws Exception {
		SwingUtilities.invokeLater(button("Selec. entregador")::doClick);
		assertTrue("o seletor de entregador não abriu", MainGuiForTests.waitFor(() -> selector() != null, 30));
		return selector();
	}

	/**
	 * Choice and click run in one event-thread task, so the selection is set before "Selecionar"
	 * reads it. invokeLater keeps the test thread free to answer the message the click opens.
	 */
	private static void select(Window selector, String courier) {
		SwingUtilities.invokeLater(() -> {
			find(selector, JComboBox.class).get(0).setSelectedItem(courier);
			find(selector, JButton.class).stream().filter(b -> "Selecionar".equals(b.getText())).findFirst().get().doClick();
		});
	}

	/**
	 * Finds the courier selector by what it holds, not by its class: the first showing window with
	 * a combo box and a "Selecionar" button. Gives null while there is none, which openSelector
	 * polls for.
	 */
	private Window selector() {
		return onEdtUnchecked(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && !find(w, JComboBox.class).isEmpty() && find(w, JButton.class).stream().anyMatch(b -> "Selecionar".equals(b.getText()))) {
					return w;
				}
			}
			return null;
		});
	}

	/**
	 * Only showing buttons count, so a same-text button on a card not on screen is skipped. Gives
	 * null when none is found, so it can be polled.
	 */
	private JButton button(String text) {
		return onEdtUnchecked(() -> find(mainGui.getContentPane(), JButton.class).stream()
				.filter(b -> b.isShowing() && text.equals(b.getText())).findFirst().orElse(null));
	}

	/**
	 * Selects the order and shows it in one event-thread task; 101 is the store id of the account
	 * opened in setUp.
	 */
	private void show(int orderId) throws Exception {
		onEdt(() -> {
			mainGui.setSelectedOrderId(orderId);
			mainGui.showOrder(orderId, 101);
			return null;
		});
	}
}
