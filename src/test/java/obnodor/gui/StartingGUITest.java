package obnodor.gui;

import static obnodor.gui.SwingForTests.onEdt;
import static obnodor.gui.SwingForTests.onEdtUnchecked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obnodor.MainGuiForTests;
import obnodor.db.Migrate;
import obnodor.models.Account;
import stubs.BackendStub;

/**
 * The splash at the start checks the stores' finances on the backend stand-in, whose store 101 has
 * an unpaid invoice, then opens the main window and the finance panel. It opens the panel once
 * even when the splash is activated again, as when it loses and regains focus meanwhile.
 */
public class StartingGUITest {

	private BackendStub backend;

	@Before
	public void setUp() throws Exception {
		MainGuiForTests.requireSystemTray();
		new Migrate().runMigration();
		backend = MainGuiForTests.startBackend();
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			// Every window is disposed: the splash, the main window and the finance panel. The
			// test keeps no reference to any of them.
			Arrays.stream(Window.getWindows()).forEach(Window::dispose);
			return null;
		});
		backend.stop();
	}

	@Test
	public void splashActivatedAgainOpensTheFinancePanelOnce() throws Exception {
		onEdt(() -> {
			StartingGUI splash = new StartingGUI(List.of(
					MainGuiForTests.account("token-bella", "Pizzaria Bella", 101, Account.TYPE_DELIVERYAPP)));
			splash.setVisible(true);
			// The listeners are called twice by hand, so the second activation does not depend on
			// the window manager giving focus.
			for (int i = 0; i < 2; i++) {
				for (WindowListener listener : splash.getWindowListeners()) {
					listener.windowActivated(new WindowEvent(splash, WindowEvent.WINDOW_ACTIVATED));
				}
			}
			return null;
		});

		assertTrue("o painel financeiro não abriu", MainGuiForTests.waitFor(() -> financePanels() > 0, 30));
		// After the first panel appears, a duplicate gets two seconds to show up before the count.
		Thread.sleep(2000);
		assertEquals(1, financePanels());
	}

	private static long financePanels() {
		return onEdtUnchecked(() -> Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof PainelFinanceiroGUI && w.isShowing()).count());
	}
}
