package obnodor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.StreamPrintServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obnodor.db.Database;
import obnodor.db.Migrate;
import obnodor.db.PrinterDb;
import obnodor.gui.MainGUI;
import obnodor.models.Account;
import obnodor.models.BoldLimiters;
import obnodor.models.Order;
import obnodor.models.PizzaTamanhoOrder;
import obnodor.models.Printer;
import obnodor.models.PrinterModel;
import stubs.BackendStub;

/**
 * Printing through the real classes: the slip text of each print mode for an order of the backend
 * stand-in, the bytes each printer model gets on the printer stand-in, and the automatic print of
 * new orders on a refresh of the main window.
 */
public class PrintingTest {

	private static final String ESC = "\u001b";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BackendStub backend;
	private MainGUI mainGui;

	@Before
	public void setUp() throws Exception {
		new Migrate().runMigration();
		PrinterDb printerDb = new PrinterDb();
		for (Printer printer : printerDb.getPrinters()) {
			printerDb.delete(printer.getId());
		}
		try (Connection con = Database.connect()) {
			con.createStatement().executeUpdate("DELETE FROM printed_orders");
		}
		backend = MainGuiForTests.startBackend();
		System.setProperty("stub.printer.dir", tmp.getRoot().getPath());
		System.setProperty("stub.printers", "Cozinha,Balcao,Caixa");
	}

	@After
	public void tearDown() throws Exception {
		MainGuiForTests.close(mainGui);
		backend.stop();
		System.clearProperty("stub.printer.dir");
		System.clearProperty("stub.printers");
	}

	@Test
	public void orderTextOfEachPrintMode() throws Exception {
		Order order = orderWithItemsPizzaAndCombo();
		Printer printer = new Printer();
		printer.setColumns(48);
		printer.setPrintRef(true);
		printer.setPrintSignature(true);
		printer.setPrintStoreCnpj(true);
		printer.setPrintStoreAddress(true);

		printer.setPrintMode(1);
		List<String> padrao = lines(printer.getOrderTextToPrint(order));
		assertTrue(padrao.contains(" ".repeat(18) + "Delivery App"));
		assertTrue(padrao.contains("Estabelecimento: Pizzaria Bella"));
		assertTrue(padrao.contains("Telefone: (11) 98765-4321"));
		assertTrue(padrao.contains("Forma de entrega: Delivery"));
		assertTrue(padrao.contains("Endereço: Rua Domingos de Morais, 1500"));
		assertItems(padrao);
		// the pizza's general complements come before its flavours
		assertTrue(index(padrao, "     " + spaced("complemento gera")) < index(padrao, "     " + spaced("1/2 SB1 Calabres")));
		assertTrue(row(padrao, spaced("Subtotal:")).endsWith("76,00 |"));
		assertTrue(row(padrao, spaced("Total:")).endsWith("82,00 |"));
		assertTrue(padrao.contains("Observacoes do pedido: Sem cebola"));
		assertTrue(padrao.contains("Forma de pagamento: Dinheiro"));
		assertTrue(padrao.contains("Valor troco: R$ 18,00"));
		assertTrue(padrao.contains(" ".repeat(13) + "_____________________"));
		assertTrue(padrao.contains("12.345.678/0001-90"));
		assertTrue(padrao.contains("Endereço da loja: Rua das Flores, 120 - Loja 2 - Vila Mariana - São Paulo, SP - 04101-000"));

		printer.setPrintMode(2);
		List<String> cozinha = lines(printer.getOrderTextToPrint(order));
		assertTrue(cozinha.contains("Nome: Mariana Costa"));
		assertItems(cozinha);
		assertTrue(cozinha.contains("Observacoes do pedido: Sem cebola"));
		assertFalse(cozinha.contains("Telefone: (11) 98765-4321"));
		assertFalse(cozinha.contains("Forma de pagamento: Dinheiro"));
		assertFalse(contains(cozinha, spaced("Subtotal:")));
		assertFalse(contains(cozinha, "     " + spaced("Massas")));

		printer.setPrintMode(3);
		List<String> entregador = lines(printer.getOrderTextToPrint(order));
		assertTrue(entregador.contains("Telefone: (11) 98765-4321"));
		assertTrue(entregador.contains("Endereço: Rua Domingos de Morais, 1500"));
		assertTrue(entregador.contains("Ponto de referência: Em frente à padaria"));
		assertTrue(entregador.contains("Entrega: R$ 6,00"));
		assertTrue(entregador.contains("Total do pedido: R$ 82,00"));
		assertTrue(entregador.contains("Troco para: R$ 100,00"));
		assertFalse(contains(entregador, spaced("Lasanha")));

		printer.setPrintMode(4);
		List<String> resumida = lines(printer.getOrderTextToPrint(order));
		assertTrue(resumida.contains(" ".repeat(17) + "Pizzaria Bella"));
		assertTrue(resumida.contains("Mariana Costa - (11) 98765-4321"));
		assertTrue(resumida.contains("Rua Domingos de Morais, 1500 - Vila Mariana - Apto 32 - Em frente à padaria"));
		assertItems(resumida);
		assertTrue(row(resumida, spaced("Total:")).endsWith("82,00 |"));
		assertTrue(resumida.contains(" ".repeat(17) + "Mariana Costa"));
		assertFalse(contains(resumida, "Estabelecimento:"));
		assertFalse(resumida.contains("12.345.678/0001-90"));

		printer.setPrintMode(5);
		List<String> porCategoria = lines(printer.getOrderTextToPrint(order));
		assertItems(porCategoria);
		// each category's title heads its own items
		int massas = index(porCategoria, "     " + spaced("Massas"));
		int pizzas = index(porCategoria, "     " + spaced("Pizzas"));
		int combos = index(porCategoria, "     " + spaced("Combos"));
		assertTrue(massas >= 0 && massas < index(porCategoria, "2    " + spaced("LS-I Lasanha")));
		assertTrue(pizzas > massas && pizzas < index(porCategoria, "1    " + spaced("Pizza Grande")));
		assertTrue(combos > pizzas && combos < index(porCategoria, "1    " + spaced("CB1 Combo")));
		assertFalse(porCategoria.contains("Telefone: (11) 98765-4321"));
	}

	@Test
	public void printSendsTheModelsBytesToThePrinter() throws Exception {
		Order order = orderWithItemsPizzaAndCombo();
		Printer printer = new Printer();
		printer.setName("Cozinha");
		printer.setColumns(48);
		printer.setPrintMode(2);

		printer.setModelId(PrinterModel.GENERIC_ESC_POS.getId());
		printer.setShouldBuzz(true);
		print(printer, order);
		printer.setModelId(PrinterModel.BEMATECH_MP_4200_TH.getId());
		printer.setShouldBuzz(false);
		printer.setNegritarComanda(true);
		print(printer, order);
		printer.setModelId(PrinterModel.GENERIC_UNFORMATTED_TEXT.getId());
		print(printer, order);

		List<byte[]> jobs = jobs();
		assertEquals(3, jobs.size());
		byte[] escPos = jobs.get(0);
		assertArrayEquals(new byte[] {0x1b, '@'}, Arrays.copyOfRange(escPos, 0, 2));
		assertArrayEquals(new byte[] {0x1d, (byte) 0xf9, 'D', 1, 12}, Arrays.copyOfRange(escPos, escPos.length - 5, escPos.length));
		String escPosText = new String(escPos, StandardCharsets.UTF_8);
		assertTrue(escPosText.contains(ESC + "EObservacoes do pedido: Sem cebola" + ESC + "F\n"));
		assertTrue(escPosText.contains("a ç o s"));

		byte[] bematech = jobs.get(1);
		assertArrayEquals(new byte[] {0x1b, '@'}, Arrays.copyOfRange(bematech, 0, 2));
		assertArrayEquals(new byte[] {0x1d, (byte) 0xf9, 'D', 0, 0}, Arrays.copyOfRange(bematech, bematech.length - 5, bematech.length));
		String bematechText = new String(bematech, StandardCharsets.UTF_8);
		assertTrue(bematechText.contains(ESC + "E\u0001Observacoes do pedido: Sem cebola" + ESC + "E\u0000\n"));
		assertFalse(bematechText.contains(ESC + "F"));

		String plain = new String(jobs.get(2), StandardCharsets.UTF_8);
		assertFalse(plain.contains(ESC));
		assertTrue(plain.startsWith("\n\nPedido: 311 Data: \n"));
		assertTrue(plain.contains("\nObservacoes do pedido: Sem cebola\n"));
	}

	@Test
	public void newOrdersPrintAutomaticallyOnceOnTheAutoPrinters() throws Exception {
		PrinterDb printerDb = new PrinterDb();
		printerDb.insert(printer("Cozinha", true, true));
		printerDb.insert(printer("Balcao", true, false));
		printerDb.insert(printer("Caixa", false, true));
		mainGui = MainGuiForTests.open(MainGuiForTests.account("token-bella", "Pizzaria Bella", 101, Account.TYPE_DELIVERYAPP));

		MainGuiForTests.reloadOrders(mainGui);
		// store 101's new orders 1001 and 1006, each once, on the auto printer only; the confirmed
		// 1002 the server reports as printed already
		assertEquals(Arrays.asList("0001-Cozinha.prn", "0002-Cozinha.prn"), Arrays.asList(sortedJobNames()));
		Set<String> numbers = new HashSet<>();
		for (byte[] job : jobs()) {
			Matcher m = Pattern.compile("Pedido: (\\d+)").matcher(new String(job, StandardCharsets.UTF_8));
			assertTrue(m.find());
			numbers.add(m.group(1));
		}
		assertEquals(new HashSet<>(Arrays.asList("311", "312")), numbers);

		MainGuiForTests.reloadOrders(mainGui);
		assertEquals(2, sortedJobNames().length);
	}

	@Test
	public void cpfIsPrintedWhateverTheCep() throws Exception {
		Order order = orderWithItemsPizzaAndCombo();
		set(order, "cpfInNote", null);
		Printer printer = new Printer();
		printer.setColumns(48);
		for (String cep : new String[] {"", null}) {
			set(order, "cep", cep);
			printer.setPrintMode(1);
			assertTrue(lines(printer.getOrderTextToPrint(order)).contains("123.456.789-09"));
			printer.setPrintMode(4);
			assertTrue(lines(printer.getOrderTextToPrint(order)).contains("123.456.789-09"));
		}
	}

	@Test
	public void flavourOfASizeWithoutFlavourCountShowsItsPrice() throws Exception {
		Order order = orderWithItemsPizzaAndCombo();
		order.getPizzaOrders()[0].getPizzaTamanhoOrders()[0].setQtdSabor(0);
		Printer printer = new Printer();
		printer.setColumns(48);
		printer.setPrintMode(1);
		assertTrue(row(lines(printer.getOrderTextToPrint(order)), spaced("Calabresa")).endsWith("30,00"));
	}

	@Test
	public void pizzaWithoutSizeKeepsTheOtherItems() throws Exception {
		Order order = orderWithItemsPizzaAndCombo();
		order.getPizzaOrders()[0].setPizzaTamanhoOrders(new PizzaTamanhoOrder[0]);
		Printer printer = new Printer();
		printer.setColumns(48);
		printer.setPrintMode(2);
		List<String> cozinha = lines(printer.getOrderTextToPrint(order));
		assertTrue(row(cozinha, "2    " + spaced("Lasanha (Indivi")).endsWith("58,00"));
		assertTrue(row(cozinha, spaced("Calabresa")).endsWith("30,00"));
	}

	/**
	 * An order the standard receipt cannot be made of, one without subtotal, prints as in the
	 * summary mode: no text after the reset of the formatting.
	 */
	@Test
	public void standardReceiptThatFailsIsEmpty() throws Exception {
		Order order = orderWithItemsPizzaAndCombo();
		set(order, "subTotal", null);
		Printer printer = new Printer();
		printer.setColumns(48);
		printer.setPrintMode(4);
		String resumida = printer.getOrderTextToPrint(order);
		printer.setPrintMode(1);
		assertEquals(resumida, printer.getOrderTextToPrint(order));
	}

	/** In the standard print mode of printer.ini a printer that fails reports the failure. */
	@Test
	public void failedPrintInStandardPrintModeIsReported() throws Exception {
		Order order = orderWithItemsPizzaAndCombo();
		Path ini = Paths.get("printer.ini");
		byte[] before = Files.exists(ini) ? Files.readAllBytes(ini) : null;
		Files.write(ini, List.of("modo_impressao=PADRAO"));
		Printer printer;
		try {
			printer = new Printer();
		} finally {
			if (before == null) {
				Files.delete(ini);
			} else {
				Files.write(ini, before);
			}
		}
		printer.setColumns(48);
		printer.setPrintMode(2);
		OutputStream offline = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("impressora desligada");
			}
		};
		PrintService service = StreamPrintServiceFactory
				.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0]
				.getPrintService(offline);
		assertFalse(printer.print(service, printer.getOrderTextToPrint(order), order, BoldLimiters.newInstance()));
	}

	/**
	 * No order of the stand-in has items, a pizza and a combo at once: order 1001 (a pizza) gets the
	 * combo of 1002 and the items of 1003, all three as the server sent them.
	 */
	private static Order orderWithItemsPizzaAndCombo() throws Exception {
		HttpClient client = new HttpClient("token-bella");
		Order order = client.getOrder(1001);
		set(order, "comboOrders", client.getOrder(1002).getComboOrders());
		set(order, "itemOrder", client.getOrder(1003).getItemOrder());
		order.setAccountType(Account.TYPE_DELIVERYAPP);
		order.setAccountName("Pizzaria Bella");
		order.setStoreContactInfo(client.getRestaurantContactInfo());
		return order;
	}

	private static void set(Order order, String field, Object value) throws Exception {
		Field f = Order.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(order, value);
	}

	/** The rows of the items, the pizza and the combo and of the order's additionals. */
	private static void assertItems(List<String> lines) {
		assertTrue(row(lines, "2    " + spaced("LS-I Lasanha (In")).endsWith("58,00"));
		assertTrue(row(lines, "       " + spaced("4 Parmesão")).endsWith("8,00"));
		assertTrue(row(lines, "1    " + spaced("Pizza Grande (8")).endsWith("76,00"));
		assertTrue(row(lines, "     " + spaced("Borda de catupir")).endsWith("8,00"));
		assertTrue(row(lines, "     " + spaced("1/2 SB1 Calabres")).endsWith("15,00"));
		assertTrue(row(lines, "1    " + spaced("CB1 Combo Famíli")).endsWith("45,90"));
		assertTrue(row(lines, "     " + spaced("Pizza média (Mus")).endsWith("35,90"));
		assertTrue(row(lines, "1    " + spaced("Refrigerante 2L")).endsWith("12,00"));
		assertTrue(contains(lines, "1    " + spaced("Cortar em 16 ped")));
	}

	/** Titles are laid out letter by letter, each followed by a space. */
	private static String spaced(String text) {
		return String.join(" ", text.split(""));
	}

	private static List<String> lines(String text) {
		return Arrays.asList(text.split("\n", -1));
	}

	private static int index(List<String> lines, String start) {
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith(start)) {
				return i;
			}
		}
		return -1;
	}

	private static String row(List<String> lines, String part) {
		return lines.stream().filter(l -> l.contains(part)).findFirst().orElseThrow(() -> new AssertionError("sem linha " + part));
	}

	private static boolean contains(List<String> lines, String part) {
		return lines.stream().anyMatch(l -> l.contains(part));
	}

	private static void print(Printer printer, Order order) {
		assertTrue(printer.print(Printer.findPrintServiceByName(printer.getName()), printer.getOrderTextToPrint(order), order,
				BoldLimiters.newInstance()));
	}

	private static Printer printer(String name, boolean enable, boolean autoPrinter) {
		Printer printer = new Printer();
		printer.setName(name);
		printer.setEnable(enable);
		printer.setAutoPrinter(autoPrinter);
		printer.setColumns(48);
		printer.setPrintMode(2);
		return printer;
	}

	private String[] sortedJobNames() {
		String[] names = tmp.getRoot().list();
		Arrays.sort(names);
		return names;
	}

	private List<byte[]> jobs() throws Exception {
		List<byte[]> jobs = new ArrayList<>();
		for (String name : sortedJobNames()) {
			jobs.add(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
		}
		return jobs;
	}
}
