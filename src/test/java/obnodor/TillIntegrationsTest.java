/*
 * Drives the two till integrations end to end through the main window. Each test writes
 * printer.ini in the working directory to choose the Cheff folders (pckcf, pocket_cheff_path) or
 * the Linx folders (linx_degust keys), opens a MainGUI with accounts and starts Main's integration
 * method on a thread by reflection. It then reloads the orders, which writes the files for orders
 * in status 0. Next it drops files into the watched folders and polls the backend through
 * HttpClient, and the window's list, until the statuses change. setUp and tearDown save and
 * restore printer.ini, which all tests share, and the last two tests call CheffSolution with no
 * window.
 */
package obnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static obnodor.gui.SwingForTests.answerOptionPane;
import static obnodor.gui.SwingForTests.find;
import static obnodor.gui.SwingForTests.onEdt;
import static obnodor.gui.SwingForTests.showingOptionPane;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import obnodor.db.Migrate;
import obnodor.gui.MainGUI;
import obnodor.models.Account;
import obnodor.models.CheffSolution;
import obnodor.models.Linx;
import obnodor.models.Order;
import obnodor.models.PizzaOrder;
import obnodor.util.Util;
import stubs.BackendStub;

/**
 * The two till integrations end to end: printer.ini switches one on, the main window starts its
 * watcher as Main does, a refresh writes the new orders' files and the files the till drops change
 * the orders' statuses on the backend stand-in and in the list.
 */
public class TillIntegrationsTest {

	/**
	 * Gives each test fresh folders for the till roots and the staged files, removed after the
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BackendStub backend;
	/**
	 * Bytes of printer.ini from before the test, or null when there was none, so tearDown can
	 * restore the working directory.
	 */
	private byte[] printerIniBefore;
	private MainGUI mainGui;

	@Before
	public void setUp() throws Exception {
		MainGuiForTests.requireSystemTray();
		new Migrate().runMigration();
		backend = MainGuiForTests.startBackend();
		File ini = new File("printer.ini");
		printerIniBefore = ini.exists() ? Files.readAllBytes(ini.toPath()) : null;
	}

	@After
	public void tearDown() throws Exception {
		MainGuiForTests.close(mainGui);
		backend.stop();
		File ini = new File("printer.ini");
		// A printer.ini that did not exist is deleted and any other gets its saved bytes back, so
		// one test's keys never reach the next.
		if (printerIniBefore == null) {
			ini.delete();
		} else {
			Files.write(ini.toPath(), printerIniBefore);
		}
	}

	@Test
	public void cheffWritesNewOrderAndReturnFileChangesItsStatus() throws Exception {
		// startCheff's reload of the orders is what writes the INC file checked below.
		File root = startCheff();
		Order novo = firstNewOrder(202);

		// Expected path is Send/<id>_INC.xml under the root, e.g. order 3001 gives
		// Send/3001_INC.xml.
		File inc = new File(root, "Send/" + novo.getId() + "_INC.xml");
		assertTrue("arquivo do pedido novo não escrito: " + inc, inc.exists());
		// Name and total are compared against the order fetched from the backend rather than the
		// list entry.
		Order full = orderOnBackend("token-sabor", novo.getId());
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inc);
		assertEquals("INC", text(xml, "STATUS"));
		assertEquals(String.valueOf(novo.getId()), text(xml, "NUMEROPEDIDO"));
		assertEquals(full.getName(), text(xml, "NOME"));
		assertEquals(String.valueOf(Util.roundDecimal(full.getTotal())), text(xml, "TOTAL"));

		// The body is empty, so only the file name carries the id and the code; an _104 file must
		// bring the backend status to 4.
		drop(new File(root, "Neemo/RETURN"), novo.getId() + "_104.xml", "");

		assertTrue("status não mudou no servidor",
				MainGuiForTests.waitFor(() -> statusOnBackend("token-sabor", novo.getId()) == 4, 15));
		assertTrue("status não mudou na lista",
				MainGuiForTests.waitFor(() -> statusInList(novo.getId()) == 4, 30));
	}

	@Test
	public void cheffFailedUpdateIsRetriedFromErrorFolder() throws Exception {
		File root = startCheff();
		Order novo = firstNewOrder(202);

		// With no backend reachable, the update for the _102 file fails and the file must reappear
		// in Neemo/ERRORS with the prefix 1_.
		MainGuiForTests.useNoBackend();
		drop(new File(root, "Neemo/RETURN"), novo.getId() + "_102.xml", "");
		File erro = new File(root, "Neemo/ERRORS/1_" + novo.getId() + "_102.xml");
		assertTrue("falha não foi para a pasta de erros", MainGuiForTests.waitFor(erro::exists, 15));
		// Once the backend is back, the retry from ERRORS must set status 1 and remove the error
		// file.
		MainGuiForTests.useBackend(backend.getPort());

		assertTrue("não houve nova tentativa",
				MainGuiForTests.waitFor(() -> statusOnBackend("token-sabor", novo.getId()) == 1, 45));
		assertTrue(MainGuiForTests.waitFor(() -> !erro.exists(), 5));

		// a retry that the server refuses, the order being cancelled meanwhile, counts as an attempt
		assertTrue(new HttpClient("token-sabor").orderUpdateStatus(novo.getId(), 3));
		MainGuiForTests.useNoBackend();
		drop(new File(root, "Neemo/RETURN"), novo.getId() + "_104.xml", "");
		File recusado = new File(root, "Neemo/ERRORS/1_" + novo.getId() + "_104.xml");
		assertTrue(MainGuiForTests.waitFor(recusado::exists, 15));
		MainGuiForTests.useBackend(backend.getPort());
		// The refused retry must raise the prefix from 1_ to 2_, as in 1_<id>_104.xml becoming
		// 2_<id>_104.xml.
		assertTrue("recusa não contou como tentativa", MainGuiForTests.waitFor(
				() -> new File(root, "Neemo/ERRORS/2_" + novo.getId() + "_104.xml").exists(), 30));
	}

	@Test
	public void cheffWritesAndUpdatesTheNewOrderOfTheSecondStore() throws Exception {
		// Built like startCheff, but with store 101 opened first, so the file and the update must
		// reach the second account's token.
		File root = tmp.newFolder("DELIVERY");
		new File(root, "Neemo/RETURN").mkdirs();
		writePrinterIni("pckcf=SIM", "pocket_cheff_path=" + root);
		mainGui = MainGuiForTests.open(
				MainGuiForTests.account("token-bella", "Pizzaria Bella", 101, Account.TYPE_DELIVERYAPP),
				MainGuiForTests.account("token-sabor", "Lanchonete Sabor", 202, Account.TYPE_ABRAFOOD));
		startIntegration();
		assertTrue(MainGuiForTests.waitFor(mainGui::isIntegrated, 10));
		MainGuiForTests.reloadOrders(mainGui);

		Order novo = firstNewOrder(202);
		File inc = new File(root, "Send/" + novo.getId() + "_INC.xml");
		assertTrue("arquivo do pedido novo da segunda loja não escrito: " + inc, inc.exists());
		drop(new File(root, "Neemo/RETURN"), novo.getId() + "_104.xml", "");
		assertTrue("status não mudou no servidor",
				MainGuiForTests.waitFor(() -> statusOnBackend("token-sabor", novo.getId()) == 4, 15));
	}

	@Test
	public void linxWritesNewOrdersAndResponseFileChangesStatusOfStoreAbove127() throws Exception {
		File req = tmp.newFolder("REC");
		File resp = new File(tmp.getRoot(), "RESP");
		writePrinterIni("linx_degust=SIM", "linx_degust_req=" + req, "linx_degust_resp=" + resp);
		mainGui = MainGuiForTests.open(
				MainGuiForTests.account("token-bella", "Pizzaria Bella", 101, Account.TYPE_DELIVERYAPP),
				MainGuiForTests.account("token-sabor", "Lanchonete Sabor", 202, Account.TYPE_ABRAFOOD));
		startIntegration();
		// The RESP folder is not created by the test, so its appearance shows the integration is
		// running.
		assertTrue(MainGuiForTests.waitFor(resp::isDirectory, 10));
		MainGuiForTests.reloadOrders(mainGui);

		// Every status 0 order of both stores is collected, because each must get its own .ped
		// file.
		List<Order> novos = new ArrayList<>();
		for (Order order : mainGui.fullOrderListSortedByDateDesc) {
			if (order.getStatus() == 0) {
				novos.add(order);
			}
		}
		// Requires store 101 to be among them, so both store ids are covered.
		assertTrue(novos.stream().anyMatch(o -> o.getAccountId() == 101));
		for (Order novo : novos) {
			File ped = new File(req, novo.getId() + ".ped");
			assertTrue("arquivo do pedido novo não escrito: " + ped, ped.exists());
			List<String> lines = Files.readAllLines(ped.toPath(), Charset.defaultCharset());
			// Each line is passed through Linx.Descriptografar before comparing. The decoded lines
			// must be the fixed header, a record starting 1|<id>|<yyyyMMdd of the order date>|,
			// and a line starting 2|.
			assertEquals("0|3.000|", Linx.Descriptografar(lines.get(0)));
			assertTrue(Linx.Descriptografar(lines.get(1)).startsWith("1|" + novo.getId() + "|"
					+ new SimpleDateFormat("yyyyMMdd").format(novo.getDate()) + "|"));
			assertTrue(Linx.Descriptografar(lines.get(2)).startsWith("2|"));
		}

		Order novo = firstNewOrder(202);
		// The name follows sts<id>_<yyyyMMdd_HHmmss>.ped with the current time, and the body
		// <id>|2| must bring the backend status to 1.
		String name = "sts" + novo.getId() + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".ped";
		drop(resp, name, novo.getId() + "|2|");

		assertTrue("status não mudou no servidor",
				MainGuiForTests.waitFor(() -> statusOnBackend("token-sabor", novo.getId()) == 1, 15));
		// A handled response file must be removed from RESP.
		assertTrue(MainGuiForTests.waitFor(() -> !new File(resp, name).exists(), 5));
		assertTrue("status não mudou na lista",
				MainGuiForTests.waitFor(() -> statusInList(novo.getId()) == 1, 30));

		// "Cancelar" in the order's view writes the cancel file for the till
		onEdt(() -> {
			mainGui.setSelectedOrderId(novo.getId());
			mainGui.showOrder(novo.getId(), 202);
			return null;
		});
		// The order view is built asynchronously, so the button is searched for again until it
		// shows.
		assertTrue(MainGuiForTests.waitFor(() -> cancelButton() != null, 30));
		// invokeLater keeps this thread free to answer the confirmation pane that the click opens.
		SwingUtilities.invokeLater(cancelButton()::doClick);
		answerOptionPane(JOptionPane.YES_OPTION);
		assertTrue("arquivo de cancelamento não escrito",
				MainGuiForTests.waitFor(() -> new File(req, novo.getId() + ".cnc").exists(), 15));
		// The second pane is the result message, answered with OK and its text returned.
		assertEquals("Status alterado com sucesso", answerOptionPane(JOptionPane.OK_OPTION));
		assertEquals(3, statusOnBackend("token-sabor", novo.getId()));
	}

	@Test
	public void linxLeavesTheNewOrderOfAStoreNoLongerConfigured() throws Exception {
		File req = tmp.newFolder("REC");
		// Only store 202 is configured, while the served list holds order 3001 of account 101.
		// That order must still be listed, with no error pane and no .ped file.
		writePrinterIni("linx_degust=SIM", "linx_degust_req=" + req, "linx_degust_resp=" + new File(tmp.getRoot(), "RESP"));
		mainGui = MainGuiForTests.open(
				MainGuiForTests.account("token-sabor", "Lanchonete Sabor", 202, Account.TYPE_ABRAFOOD));
		// The served JSON has one order in status 0, dated now without nanoseconds; the server is
		// stopped in finally.
		HttpServer server = MainGuiForTests.serveOrderList("{\"code\":200,\"Orders\":[{\"id\":3001,\"account_id\":101,"
				+ "\"status\":0,\"date\":\"" + OffsetDateTime.now().withNano(0) + "\"}],\"paging\":{\"total\":1}}");
		try {
			MainGuiForTests.reloadOrders(mainGui);
			assertNull("mensagem de erro", showingOptionPane());
			assertEquals(3001, mainGui.fullOrderListSortedByDateDesc.get(0).getId());
			assertFalse(new File(req, "3001.ped").exists());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Looks up the showing "Cancelar" button on the EDT, or null. Checked exceptions are wrapped
	 * so it can be called inside waitFor lambdas.
	 */
	private JButton cancelButton() {
		try {
			return onEdt(() -> find(mainGui.getContentPane(), JButton.class).stream()
					.filter(b -> b.isShowing() && "Cancelar".equals(b.getText())).findFirst().orElse(null));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private File startCheff() throws Exception {
		File root = tmp.newFolder("DELIVERY");
		new File(root, "Neemo/RETURN").mkdirs();
		writePrinterIni("pckcf=SIM", "pocket_cheff_path=" + root);
		mainGui = MainGuiForTests.open(
				MainGuiForTests.account("token-sabor", "Lanchonete Sabor", 202, Account.TYPE_ABRAFOOD));
		startIntegration();
		assertTrue("integração não marcada na janela", MainGuiForTests.waitFor(mainGui::isIntegrated, 10));
		MainGuiForTests.reloadOrders(mainGui);
		return root;
	}

	/** The thread Main starts when the window opens with accounts. */
	private void startIntegration() {
		// The private static method runs on a daemon thread so that it cannot keep the JVM alive.
		// A reflective failure is thrown on that thread, not in the test.
		Thread thread = new Thread(() -> {
			try {
				Method method = Main.class.getDeclaredMethod("executePocketCheffOrLinxIntegration", MainGUI.class);
				method.setAccessible(true);
				method.invoke(null, mainGui);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private Order firstNewOrder(int storeOutId) {
		// Returns the first match in the list's date-descending order, so the newest new order of
		// that account.
		for (Order order : mainGui.fullOrderListSortedByDateDesc) {
			if (order.getStatus() == 0 && order.getAccountId() == storeOutId) {
				return order;
			}
		}
		throw new AssertionError("nenhum pedido novo da loja " + storeOutId + " na lista");
	}

	private int statusInList(int orderId) {
		// Iterates over a copy, since the window's thread can change the list while this polls; -1
		// means not listed.
		for (Order order : new ArrayList<>(mainGui.fullOrderListSortedByDateDesc)) {
			if (order.getId() == orderId) {
				return order.getStatus();
			}
		}
		return -1;
	}

	private static Order orderOnBackend(String token, int orderId) throws Exception {
		return new HttpClient(token).getOrder(orderId);
	}

	private static int statusOnBackend(String token, int orderId) {
		try {
			return orderOnBackend(token, orderId).getStatus();
		} catch (Exception e) {
			// Any failure counts as -1 so that waitFor keeps polling instead of failing.
			return -1;
		}
	}

	/** Writes the file beside the folder and moves it in, as one event, the way a till drops it. */
	private void drop(File folder, String name, String content) throws IOException {
		// Staged under the same temporary root, so ATOMIC_MOVE stays on one file system and the
		// watcher never sees a half-written file.
		Path staged = tmp.newFile().toPath();
		Files.write(staged, content.getBytes(StandardCharsets.UTF_8));
		Files.move(staged, new File(folder, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	private static void writePrinterIni(String... lines) throws IOException {
		// Replaces printer.ini with one key=value per line in the default charset.
		Files.write(new File("printer.ini").toPath(), List.of(lines), Charset.defaultCharset());
	}

	private static String text(Document xml, String tag) {
		// Text of the first element with that tag; a missing tag throws and fails the test.
		return xml.getElementsByTagName(tag).item(0).getTextContent();
	}

	/** A fixed-price promotion whose total does not split into its options' shares without a cent left. */
	@Test
	public void cheffWritesOrderWithFixedPricePromotionOfOddCents() throws Exception {
		// Order 1004 gets a promotion total of 39.91 and an order total of 45.91; only the written
		// file's existence is checked.
		Order order = new HttpClient("token-bella").getOrder(1004);
		assign(order.getPromotions().get(0), "total", 39.91);
		assign(order, "total", 45.91);
		assertTrue(cheffWrites(order).exists());
	}

	@Test
	public void cheffWritesEachUnitOfAnOrderExtra() throws Exception {
		// order 1001 without its pizza: its two extras, the drink twice
		Order order = new HttpClient("token-bella").getOrder(1001);
		// The private field is set to an empty array so the order keeps only its extras.
		assign(order, "pizzaOrders", new PizzaOrder[0]);
		order.getOrderAdditionalCategories()[0].getOrderAdditionals()[0].setQuantity(2);
		assign(order, "total", 30.0);
		File inc = cheffWrites(order);
		assertTrue(inc.exists());
		// split with limit -1 keeps trailing pieces, so n occurrences give n+1 parts. A count of 2
		// means one RF2 element per unit of the quantity.
		assertEquals(2, Files.readString(inc.toPath(), StandardCharsets.ISO_8859_1).split("<CODIGO>RF2</CODIGO>", -1).length - 1);
	}

	private File cheffWrites(Order order) throws IOException {
		File root = tmp.newFolder();
		// Only pocket_cheff_path is written, and insertNewOrder writes under that root's Send
		// folder.
		writePrinterIni("pocket_cheff_path=" + root);
		new CheffSolution(order).insertNewOrder();
		return new File(root, "Send/" + order.getId() + "_INC.xml");
	}

	private static void assign(Object target, String field, Object value) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's own class, so inherited fields are not
		// found.
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}
}
