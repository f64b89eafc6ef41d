package obnodor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import obnodor.MainGuiForTests;
import obnodor.db.AppProperties;
import obnodor.db.Migrate;
import obnodor.models.Order;
import stubs.BackendStub;

/**
 * The download button of "Ver Cliente" loads every order of customer 501 from the backend
 * stand-in, fills ViewCustomer.jrxml and saves the PDF where the save dialog is told.
 */
public class CustomerReportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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
	public void downloadButtonSavesThePdfReportOfTheCustomer() throws Exception {
		mainGui = MainGuiForTests.open(MainGuiForTests.account("token-bella", "Pizzaria Bella", 101, 2));
		MainGuiForTests.reloadOrders(mainGui);
		// the order rows come in after the list is refreshed
		AtomicReference<JPanelOrderRow> row = new AtomicReference<>();
		assertTrue("nenhuma linha de pedido do cliente 501", MainGuiForTests.waitFor(() -> {
			try {
				row.set(SwingForTests.onEdt(() -> {
					for (Order order : new ArrayList<>(mainGui.getFilteredOrderList())) {
						for (JPanelOrderRow r : SwingForTests.find(mainGui.getContentPane(), JPanelOrderRow.class)) {
							if (Integer.valueOf(501).equals(order.getClientId()) && SwingForTests.find(r, JLabel.class)
									.stream().anyMatch(l -> ("#" + order.getOrderNumber()).equals(l.getText()))) {
								return r;
							}
						}
					}
					return null;
				}));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return row.get() != null;
		}, 30));
		SwingUtilities.invokeLater(() -> SwingForTests.find(row.get(), JButton.class).get(0).doClick());
		JDViewCustomer dialog = SwingForTests.waitForWindow(JDViewCustomer.class);

		// The report button is the only button of the customer section.
		JButton download = SwingForTests.onEdt(() -> SwingForTests
				.find(SwingForTests.find(dialog.getContentPane(), CustomerInfoSection.class).get(0), JButton.class).get(0));
		SwingUtilities.invokeLater(download::doClick);

		// The save dialog: type a name without extension and press its save button.
		AtomicReference<JFileChooser> chooser = new AtomicReference<>();
		MainGuiForTests.waitFor(() -> {
			try {
				chooser.set(SwingForTests.onEdt(() -> {
					for (Window w : Window.getWindows()) {
						if (w.isShowing() && !SwingForTests.find(w, JFileChooser.class).isEmpty()) {
							return SwingForTests.find(w, JFileChooser.class).get(0);
						}
					}
					return null;
				}));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return chooser.get() != null;
		}, 60);
		assertNotNull("o diálogo para salvar não apareceu", chooser.get());
		File chosen = new File(folder.getRoot(), "relatorio-cliente");
		SwingUtilities.invokeLater(() -> {
			SwingForTests.find(chooser.get(), JTextField.class).get(0).setText(chosen.getAbsolutePath());
			chooser.get().getUI().getDefaultButton(chooser.get()).doClick();
		});

		File pdf = new File(folder.getRoot(), "relatorio-cliente.pdf");
		assertTrue("o relatório não foi salvo", MainGuiForTests.waitFor(
				() -> pdf.length() > 0 && download.isEnabled(), 60));
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		assertEquals("%PDF", new String(bytes, 0, 4, "ISO-8859-1"));
		PdfReader reader = new PdfReader(bytes);
		StringBuilder text = new StringBuilder();
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(extractor.getTextFromPage(page)).append('\n');
		}
		String content = text.toString();
		assertTrue(content, content.contains("Mariana Costa"));
		assertTrue(content, content.contains("Vila Mariana"));
		// the oldest of the 12 orders, which the paged dialog does not show on its first page
		assertTrue(content, content.contains("#152"));
	}
}
