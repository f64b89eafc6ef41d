/*
 * Opens JDViewCustomer the way a user does and checks it through its Swing component tree.
 * openViewCustomerOf501 opens the main window for store 101, reloads the orders and polls until a
 * list row of a customer 501 order shows. It then clicks that row's button and waits for the
 * dialog. Component lookups run on the EDT through find and onEdt, and tearDown disposes the
 * dialogs before closing the window and the backend.
 */
package obnodor.gui;

import static obnodor.gui.SwingForTests.answerOptionPane;
import static obnodor.gui.SwingForTests.find;
import static obnodor.gui.SwingForTests.onEdt;
import static obnodor.gui.SwingForTests.onEdtUnchecked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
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
import obnodor.db.Migrate;
import obnodor.models.Order;
import stubs.BackendStub;

/**
 * "Ver Cliente" opened from an order row of the list, against the backend stand-in, whose customer
 * 501 has 12 orders (two pages of 10): the next page of the customer's orders, and the download
 * button, which fills ViewCustomer.jrxml with every order and saves the PDF where the save dialog
 * is told.
 */
public class JDViewCustomerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BackendStub backend;
	private MainGUI mainGui;

	@Before
	public void setUp() throws Exception {
		MainGuiForTests.requireSystemTray();
		new Migrate().runMigration();
		backend = MainGuiForTests.startBackend();
	}

	@After
	public void tearDown() throws Exception {
		// Every open JDViewCustomer is disposed on the EDT, found by scanning all windows.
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
		JDViewCustomer dialog = openViewCustomerOf501();

		AtomicReference<JLabel> pageLabel = new AtomicReference<>();
		// All reads and clicks of this step run on the EDT inside invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			for (JLabel label : find(dialog, JLabel.class)) {
				// When several labels start with "Página", the last one found is kept; its text is
				// polled after the click.
				if (label.getText() != null && label.getText().startsWith("Página")) {
					pageLabel.set(label);
				}
			}
			assertEquals("Página 1 de 2", pageLabel.get().getText());
			assertEquals(10, find(dialog, JTable.class).get(0).getRowCount());
			assertFalse(button(dialog, "< Anterior").isEnabled());
			// Selects row 9, the last of page 1, so the test can later check that the selection
			// does not survive the page change.
			find(dialog, JTable.class).get(0).setRowSelectionInterval(9, 9);
			button(dialog, "Próxima >").doClick();
		});

		// The next page loads asynchronously, so the label is polled for up to 30.
		assertTrue("a página 2 não chegou",
				MainGuiForTests.waitFor(() -> "Página 2 de 2".equals(pageLabel.get().getText()), 30));
		SwingUtilities.invokeAndWait(() -> {
			// With 12 orders at 10 per page, page 2 holds 2 rows.
			assertEquals(2, find(dialog, JTable.class).get(0).getRowCount());
			// the rows of page 1 are gone, so is their selection
			assertEquals(-1, find(dialog, JTable.class).get(0).getSelectedRow());
			assertFalse(button(dialog, "Próxima >").isEnabled());
			assertTrue(button(dialog, "< Anterior").isEnabled());
		});
	}

	@Test
	public void downloadButtonSavesThePdfReportOfTheCustomer() throws Exception {
		JDViewCustomer dialog = openViewCustomerOf501();

		// The report button is the only button of the customer section.
		JButton download = onEdt(() -> find(find(dialog.getContentPane(), CustomerInfoSection.class).get(0), JButton.class).get(0));
		// invokeLater keeps the test thread free while the click opens the save dialog.
		SwingUtilities.invokeLater(download::doClick);

		// The save dialog: type a name without extension and press its save button.
		AtomicReference<JFileChooser> chooser = new AtomicReference<>();
		// Polls for any showing window that holds a JFileChooser, for up to 60; the result is
		// asserted just after.
		MainGuiForTests.waitFor(() -> {
			chooser.set(onEdtUnchecked(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
						return find(w, JFileChooser.class).get(0);
					}
				}
				return null;
			}));
			return chooser.get() != null;
		}, 60);
		assertNotNull("o diálogo para salvar não apareceu", chooser.get());
		File chosen = new File(folder.getRoot(), "relatorio-cliente");
		SwingUtilities.invokeLater(() -> {
			// The full path goes into the chooser's first text field, and the chooser UI's default
			// button approves it.
			find(chooser.get(), JTextField.class).get(0).setText(chosen.getAbsolutePath());
			chooser.get().getUI().getDefaultButton(chooser.get()).doClick();
		});

		// ".pdf" is appended to the chosen name. The save counts as done once the file is nonempty
		// and the download button is enabled again.
		File pdf = new File(folder.getRoot(), "relatorio-cliente.pdf");
		assertTrue("o relatório não foi salvo", MainGuiForTests.waitFor(
				() -> pdf.length() > 0 && download.isEnabled(), 60));
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		assertEquals("%PDF", new String(bytes, 0, 4, "ISO-8859-1"));
		PdfReader reader = new PdfReader(bytes);
		StringBuilder text = new StringBuilder();
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		// PdfReader numbers its pages from 1.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(extractor.getTextFromPage(page)).append('\n');
		}
		String content = text.toString();
		assertTrue(content, content.contains("Mariana Costa"));
		assertTrue(content, content.contains("Vila Mariana"));
		// the oldest of the 12 orders, which the paged dialog does not show on its first page
		assertTrue(content, content.contains("#152"));
	}

	@Test
	public void serverOutOfReachOnNextPageOrDownloadIsToldAndNoSaveDialogOpens() throws Exception {
		JDViewCustomer dialog = openViewCustomerOf501();
		JButton download = onEdt(() -> find(find(dialog.getContentPane(), CustomerInfoSection.class).get(0), JButton.class).get(0));
		// The backend is cut only after the dialog opened, so both the next page and the download
		// must fail.
		MainGuiForTests.useNoBackend();

		SwingUtilities.invokeLater(() -> button(dialog, "Próxima >").doClick());
		// Each failure shows a pane; answering it with OK returns its message.
		assertTrue(answerOptionPane(JOptionPane.OK_OPTION).startsWith("Houve um problema ao acessar o servidor"));

		SwingUtilities.invokeLater(download::doClick);
		assertTrue(answerOptionPane(JOptionPane.OK_OPTION).startsWith("Houve um problema ao acessar o servidor"));
		// The error comes instead of the save dialog, so no showing window may hold a
		// JFileChooser.
		assertFalse("o diálogo para salvar abriu", onEdt(() -> Arrays.stream(Window.getWindows())
				.anyMatch(w -> w.isShowing() && !find(w, JFileChooser.class).isEmpty())));
	}

	/** Clicks the only button of the list row of a customer 501 order, as a user opens "Ver Cliente". */
	private JDViewCustomer openViewCustomerOf501() throws Exception {
		mainGui = MainGuiForTests.open(MainGuiForTests.account("token-bella", "Pizzaria Bella", 101, 2));
		MainGuiForTests.reloadOrders(mainGui);
		AtomicReference<JPanelOrderRow> row = new AtomicReference<>();
		assertTrue("nenhuma linha de pedido do cliente 501", MainGuiForTests.waitFor(() -> {
			row.set(onEdtUnchecked(() -> {
				// The order is matched to its row through the label "#<order number>", e.g. order
				// number 152 gives "#152".
				for (Order order : new ArrayList<>(mainGui.getFilteredOrderList())) {
					if (Integer.valueOf(501).equals(order.getClientId())) {
						for (JPanelOrderRow r : find(mainGui.getContentPane(), JPanelOrderRow.class)) {
							if (find(r, JLabel.class).stream().anyMatch(l -> ("#" + order.getOrderNumber()).equals(l.getText()))) {
								return r;
							}
						}
					}
				}
				return null;
			}));
			return row.get() != null;
		}, 30));
		SwingUtilities.invokeLater(() -> find(row.get(), JButton.class).get(0).doClick());
		return SwingForTests.waitForWindow(JDViewCustomer.class);
	}

	/**
	 * Returns the first JButton whose text matches exactly; the AssertionError names the missing
	 * text.
	 */
	private static AbstractButton button(Container root, String text) {
		for (JButton button : find(root, JButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("botão " + text);
	}
}
