package obnodor.gui;

import static obnodor.gui.SwingForTests.answerOptionPane;
import static obnodor.gui.SwingForTests.find;
import static obnodor.gui.SwingForTests.onEdt;
import static obnodor.gui.SwingForTests.onEdtUnchecked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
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
 * "Selec. entregador" in the view of delivery order #311 (id 1001), against the backend stand-in:
 * the courier chosen in the selector is bound to the order, and a server out of reach is told to
 * the user, both when the couriers are loaded and when one is bound.
 */
public class CourierSelectionTest {

	private static final String FALHA = "Houve um problema ao acessar o servidor. Tente abrir o Acme Orders novamente.";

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
		onEdt(() -> {
			mainGui.setSelectedOrderId(1001);
			mainGui.showOrder(1001, 101);
			return null;
		});
		assertTrue(MainGuiForTests.waitFor(() -> button("Selec. entregador") != null, 30));
	}

	@After
	public void tearDown() throws Exception {
		MainGuiForTests.close(mainGui);
		backend.stop();
	}

	@Test
	public void chosenCourierIsBoundAndServerFailuresAreTold() throws Exception {
		MainGuiForTests.useNoBackend();
		SwingUtilities.invokeLater(button("Selec. entregador")::doClick);
		assertEquals(FALHA, answerOptionPane(JOptionPane.OK_OPTION));

		MainGuiForTests.useBackend(backend.getPort());
		select(openSelector(), "Ana Lima");
		assertEquals("Entregador alterado com sucesso.", answerOptionPane(JOptionPane.OK_OPTION));
		assertEquals("Ana Lima", new HttpClient("token-bella").getOrder(1001).getMotoboy().getName());

		Window selector = openSelector();
		MainGuiForTests.useNoBackend();
		select(selector, "Carlos Souza");
		assertEquals(FALHA, answerOptionPane(JOptionPane.OK_OPTION));
		MainGuiForTests.useBackend(backend.getPort());
		assertEquals("Ana Lima", new HttpClient("token-bella").getOrder(1001).getMotoboy().getName());
	}

	private Window openSelector() throws Exception {
		SwingUtilities.invokeLater(button("Selec. entregador")::doClick);
		assertTrue("o seletor de entregador não abriu", MainGuiForTests.waitFor(() -> selector() != null, 30));
		return selector();
	}

	private static void select(Window selector, String courier) {
		SwingUtilities.invokeLater(() -> {
			find(selector, JComboBox.class).get(0).setSelectedItem(courier);
			find(selector, JButton.class).stream().filter(b -> "Selecionar".equals(b.getText())).findFirst().get().doClick();
		});
	}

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

	private JButton button(String text) {
		return onEdtUnchecked(() -> find(mainGui.getContentPane(), JButton.class).stream()
				.filter(b -> b.isShowing() && text.equals(b.getText())).findFirst().orElse(null));
	}
}
