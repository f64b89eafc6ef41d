/*
 * Adds a printer through the settings card and its dialog as a user would, then prints a test page
 * and order 1001. The printing ends up in files. setUp clears stored printers and sets the
 * stub.printer.dir and stub.printers properties, which tearDown clears again. The test expects one
 * file per job in the temporary folder. job(n) reads the n-th file: the test page is job 1 and the
 * order slip is job 2, which holds only because no printer was left from before.
 */
package obnodor.gui;

import static obnodor.gui.SwingForTests.answerOptionPane;
import static obnodor.gui.SwingForTests.find;
import static obnodor.gui.SwingForTests.onEdt;
import static obnodor.gui.SwingForTests.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obnodor.MainGuiForTests;
import obnodor.db.Migrate;
import obnodor.db.PrinterDb;
import obnodor.models.Account;
import obnodor.models.Printer;
import obnodor.models.PrinterModel;
import stubs.BackendStub;

/**
 * A printer added in the settings card as a user would, then its test page and the open order
 * printed by hand, into the printer stand-in's folder.
 */
public class PrinterSettingsTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BackendStub backend;
	private MainGUI mainGui;

	@Before
	public void setUp() throws Exception {
		MainGuiForTests.requireSystemTray();
		new Migrate().runMigration();
		// Deleting earlier printers keeps the size-1 assert and the job numbering starting from
		// the first job.
		PrinterDb printerDb = new PrinterDb();
		for (Printer printer : printerDb.getPrinters()) {
			printerDb.delete(printer.getId());
		}
		backend = MainGuiForTests.startBackend();
		// Set before the test opens the window; tearDown clears both properties so later tests do
		// not inherit them.
		System.setProperty("stub.printer.dir", tmp.getRoot().getPath());
		System.setProperty("stub.printers", "Termica Balcao");
	}

	@After
	public void tearDown() throws Exception {
		MainGuiForTests.close(mainGui);
		backend.stop();
		System.clearProperty("stub.printer.dir");
		System.clearProperty("stub.printers");
	}

	@Test
	public void printerAddedInSettingsPrintsTestPageAndOpenOrder() throws Exception {
		mainGui = MainGuiForTests.open(MainGuiForTests.account("token-bella", "Pizzaria Bella", 101, Account.TYPE_DELIVERYAPP));
		MainGuiForTests.reloadOrders(mainGui);
		JPanelSettings settings = onEdt(() -> find(mainGui.getContentPane(), JPanelSettings.class).get(0));

		JButton add = onEdt(() -> button(settings, "Adicionar impressora"));
		SwingUtilities.invokeLater(add::doClick);
		JDPrinter dialog = waitForWindow(JDPrinter.class);
		// As used here, combo 0 is the printer, combo 1 the model and combo 2 who the slip is for.
		// The first spinner is the column count.
		onEdt(() -> {
			List<JComboBox> combos = find(dialog.getContentPane(), JComboBox.class);
			combos.get(0).setSelectedItem("Termica Balcao");
			combos.get(1).setSelectedItem(PrinterModel.GENERIC_ESC_POS.getName());
			combos.get(2).setSelectedItem("Entregador");
			find(dialog.getContentPane(), JSpinner.class).get(0).setValue(42);
			checkBox(dialog, "Tocar o aviso sonoro (buzzer)").setSelected(true);
			checkBox(dialog, "Imprimir CNPJ da loja").setSelected(true);
			return null;
		});
		// invokeLater, because saving opens a message dialog that answerOptionPane must close.
		SwingUtilities.invokeLater(button(dialog.getContentPane(), "Salvar")::doClick);
		assertEquals("Impressora salva com sucesso!", answerOptionPane(JOptionPane.OK_OPTION));

		List<Printer> printers = new PrinterDb().getPrinters();
		assertEquals(1, printers.size());
		Printer saved = printers.get(0);
		assertEquals("Termica Balcao", saved.getName());
		assertTrue(saved.isEnable());
		assertFalse(saved.isAutoPrinter());
		assertEquals(42, saved.getColumns());
		// "Entregador" in the third combo box is stored as print mode 3.
		assertEquals(3, saved.getPrintMode());
		assertEquals(PrinterModel.GENERIC_ESC_POS.getId(), saved.getModelId());
		assertTrue(saved.shouldBuzz());
		assertTrue(saved.isPrintStoreCnpj());
		// Options the test never touches: the asserts expect signature and general complements at
		// the top on, and reference, bold and store address off.
		assertTrue(saved.isPrintSignature());
		assertTrue(saved.getComplementosGeraisNoTopo());
		assertFalse(saved.isPrintRef() || saved.isNegritarComanda() || saved.isPrintStoreAddress());

		// No dialog is expected here. job(1) is read right after onEdt returns, so the file must
		// be written by then.
		onEdt(() -> {
			button(settings, "Imprimir teste").doClick();
			return null;
		});
		assertTrue(job(1).contains("início impressão teste"));

		onEdt(() -> {
			mainGui.setSelectedOrderId(1001);
			mainGui.showOrder(1001, 101);
			return null;
		});
		// The print button exists only once the view of order 1001 has loaded.
		assertTrue(MainGuiForTests.waitFor(() -> printButton() != null, 30));
		JButton print = printButton();
		onEdt(() -> {
			print.doClick();
			return null;
		});
		// Order 1001 carries order number 311, and its delivery fee is printed in reais with a
		// decimal comma.
		String slip = job(2);
		assertTrue(slip.contains("Pedido: 311"));
		assertTrue(slip.contains("Entrega: R$ 6,00"));
	}

	private static JButton button(java.awt.Container root, String text) {
		return find(root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private static JCheckBox checkBox(JDPrinter dialog, String text) {
		return find(dialog.getContentPane(), JCheckBox.class).stream().filter(c -> text.equals(c.getText())).findFirst().get();
	}

	/** The open order's print button, known by its printer icon. */
	private JButton printButton() {
		try {
			return onEdt(() -> find(mainGui.getContentPane(), JPanelOrderShow.class).stream()
					.flatMap(panel -> find(panel, JButton.class).stream())
					.filter(b -> b.getIcon() instanceof ImageIcon && ((ImageIcon) b.getIcon()).getDescription().endsWith("i_impressora.png"))
					.findFirst().orElse(null));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String job(int number) throws Exception {
		// %04d pads the job number: job 2 reads 0002-Termica_Balcao.prn, the printer name with its
		// space replaced by an underscore.
		File file = new File(tmp.getRoot(), String.format("%04d-Termica_Balcao.prn", number));
		assertTrue("nada impresso em " + file, file.exists());
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
