package obnodor.gui;

import static obnodor.gui.SwingForTests.find;
import static obnodor.gui.SwingForTests.onEdt;
import static obnodor.gui.SwingForTests.onEdtUnchecked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obnodor.MainGuiForTests;
import obnodor.db.Migrate;
import obnodor.models.Account;
import stubs.BackendStub;

/**
 * The view of order #305 (id 1004) of the backend stand-in, whose promotion holds two products of
 * quantity 1.
 */
public class JPanelOrderShowTest {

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
	public void promotionProductsShowTheirQuantityBesideTheName() throws Exception {
		onEdt(() -> {
			mainGui.setSelectedOrderId(1004);
			mainGui.showOrder(1004, 101);
			return null;
		});
		assertTrue("o pedido não foi exibido", MainGuiForTests.waitFor(
				() -> !onEdtUnchecked(() -> find(mainGui.getContentPane(), JPanelProduct.class)).isEmpty(), 30));

		List<JPanelProduct> products = onEdt(() -> find(mainGui.getContentPane(), JPanelProduct.class));
		assertEquals(2, products.size());
		assertTrue(onEdt(() -> products.stream().allMatch(product -> Arrays.stream(product.getComponents())
				.anyMatch(c -> c instanceof JTextField && "1".equals(((JTextField) c).getText()) && c.isShowing() && c.getWidth() > 0))));
	}
}
