package obnodor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import obnodor.db.AppProperties;
import obnodor.gui.MainGUI;
import obnodor.models.Account;
import stubs.BackendStub;

/**
 * Test helper: opens the main window the way Main does (window, tray notifier, reload loop
 * object), reloads the order list and waits for it. MainGUI exits the process when the display has
 * no system tray, so a tray is made sure of first, starting the "trayer" program on the display
 * when none is there; without a display or a tray the calling test is skipped.
 */
public final class MainGuiForTests {

	/**
	 * Started at most once per JVM and destroyed by a shutdown hook.
	 */
	private static Process trayer;

	private MainGuiForTests() {
	}

	/**
	 * Synchronized so that two tests cannot start two trayer processes.
	 */
	public static synchronized void requireSystemTray() throws InterruptedException {
		// An assumption skips the test instead of failing it.
		assumeFalse("sem display", GraphicsEnvironment.isHeadless());
		if (!SystemTray.isSupported() && trayer == null) {
			try {
				// Output is discarded, so a full pipe can never stall trayer.
				trayer = new ProcessBuilder("trayer").redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				Runtime.getRuntime().addShutdownHook(new Thread(trayer::destroy));
			} catch (java.io.IOException e) {
				// no trayer here: the test is skipped below
			}
			// Waits up to 50 x 100 ms = 5 s for the tray to appear.
			for (int i = 0; i < 50 && !SystemTray.isSupported(); i++) {
				Thread.sleep(100);
			}
		}
		assumeTrue("sem bandeja do sistema", SystemTray.isSupported());
	}

	/** Starts the backend stand-in on a free port and points the program's api_url at it. */
	public static BackendStub startBackend() throws java.io.IOException {
		// Port 0 lets the system pick a free port.
		BackendStub backend = BackendStub.start(0);
		useBackend(backend.getPort());
		return backend;
	}

	public static void useBackend(int port) {
		AppProperties.getInstance().write(HttpClient.API_URL_KEY, "http://127.0.0.1:" + port);
	}

	/** Points api_url at a free port with nothing listening, as when the server is out of reach. */
	public static void useNoBackend() throws java.io.IOException {
		// The socket is closed before use, so the port is free with nothing listening on it.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			useBackend(socket.getLocalPort());
		}
	}

	/**
	 * Points api_url at a server that answers every order list with the given body and anything
	 * else with an empty object; stop it at the end.
	 */
	public static HttpServer serveOrderList(String body) throws java.io.IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> answer(exchange, "{}"));
		// HttpServer uses the longest matching context, so paths under /orders get the body and
		// all others get "{}".
		server.createContext("/orders", exchange -> answer(exchange, body));
		server.start();
		useBackend(server.getAddress().getPort());
		return server;
	}

	private static void answer(HttpExchange exchange, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		// The length is sent up front as a fixed-length response; close ends the exchange.
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static Account account(String token, String name, int outId, int type) {
		Account account = new Account(token, name);
		account.setOutId(outId);
		account.setAccountType(type);
		return account;
	}

	public static MainGUI open(Account... accounts) throws Exception {
		requireSystemTray();
		AtomicReference<MainGUI> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			// Arrays.asList is fixed-size; the ArrayList copy can also be added to and removed
			// from.
			MainGUI mainGui = new MainGUI(new java.util.ArrayList<>(Arrays.asList(accounts)), null, false);
			// The window is built and shown on the event thread; invokeAndWait makes it exist when
			// open returns.
			mainGui.setConnect(new ObnoDor(mainGui, new NotificationTray(mainGui)));
			mainGui.setVisible(true);
			ref.set(mainGui);
		});
		return ref.get();
	}

	/** Reloads the order list as the 30 s loop does and waits until the refresh is on screen. */
	public static void reloadOrders(MainGUI mainGui) throws Exception {
		mainGui.reloadOrders(mainGui.getCurrentPage());
		CountDownLatch workerDone = new CountDownLatch(1);
		// The single thread runs tasks in order, so this countDown runs only after the reload
		// queued before it.
		mainGui.scheduleOnSingleThread(workerDone::countDown);
		assertTrue("a atualização não terminou", workerDone.await(60, TimeUnit.SECONDS));
		// SwingWorker hands done() to the event thread through a timer of about 1/30 s
		Thread.sleep(200);
		// An empty task waits until the event thread has handled everything posted before it.
		SwingUtilities.invokeAndWait(() -> { });
	}

	public static void close(MainGUI mainGui) throws Exception {
		if (mainGui != null) {
			SwingUtilities.invokeAndWait(mainGui::dispose);
		}
	}

	public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		// Polls every 200 ms until the deadline.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(200);
		}
		// A last check after the deadline, so a condition that turns true at the very end still
		// counts.
		return condition.getAsBoolean();
	}
}
