package obnodor;

import com.mashape.unirest.http.exceptions.UnirestException;

import obnodor.db.AccountDb;
import obnodor.db.AppProperties;
import obnodor.db.Migrate;
import obnodor.gui.MainGUI;
import obnodor.gui.StartingGUI;
import obnodor.models.Account;
import obnodor.models.Order;
import obnodor.util.LocalCacheUtils;
import obnodor.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.json.JSONException;

/**
 * Entry point and process-wide state: single-instance lock, startup checks and the one-time
 * creation of the main window, tray notifier and worker threads.
 */
public class Main {
		
    public static final String SYSTEM_VERSION = "4.4.28";
    public static final String HYPHEN_PLUS_SYSTEM_VERSION = " - " + SYSTEM_VERSION;
    
    /** 
     * Port used to lock this app so that it does not run twice, unless overridden by the app property
     * {@link #BLOCKING_PORT_APP_PROPERTY}.
     * If the port is already taken, this app connects to it so that the other instance is brought to front,
     * and then exits.
     */
    private final static int DEFAULT_BLOCKING_PORT = 9003;
    
    /** Name of the app property that holds the port which is used to lock the app. 
     * @see AppProperties#read(String) */
    private final static String BLOCKING_PORT_APP_PROPERTY = "blocking_port";
    
	private static boolean isRecursoDeVerAgendamentosHabilitadoNoServidor = false;
		
	private static Thread threadPocketCheffOrLinxIntegration = null;
	
	private static ServerSocket serverSocketForInterprocessLockingAndCommunication = null;
	
	private static MainGUI mainGui = null;
	private static NotificationTray notificationTray = null;
	private static ObnoDor obnoDor = null; 
	private static Thread threadNotification = null;
	private static Thread threadConnect = null;
	
	public static void main(String[] args) throws UnirestException, JSONException {

		Main.setupGlobalExceptionHandling();
		
		// Runs before argument parsing, so even "-v" exits at once when another instance holds the
		// lock port, after asking it to come to the front.
		Main.preventApplicationFromRunningTwiceAndTellingOtherInstanceToRestoreFromTray();
		
		if (args.length > 0) {
			if ("-version".equals(args[0]) || "-v".equals(args[0])) {
				System.out.println("Neemo Connect versão: " + SYSTEM_VERSION);
			} else {
				System.out.println("-version ou -v = Versão");
			}
			System.exit(0);
		}


        new Thread( new EnvironmentInfoSender() ).start();

		new Migrate().runMigration();

		AccountDb accountDb = new AccountDb();
		List<Account> accounts = accountDb.getAccounts();
		for (Account account : accounts) {
			// Both null and 0 mean the out id is still unknown; when the lookup returns null the
			// account keeps its old value.
			if (account.getOutId() == null || account.getOutId() == 0) {
				Integer outId = account.searchAndUpdateOutId();
				if (outId != null) {
					account.setOutId(outId);
				}
			}
		}

		// A server failure here only shows a dialog; startup goes on with schedulings treated as
		// disabled unless an earlier account already reported them.
		try {
			checkIfOneOfTheAccountsHasSchedulingsEnabled(accounts);
		} catch (UnirestException | JSONException | RuntimeException e) {
			JFrame errorOwner = new JFrame();
			MainGUI.dispatchShowServerAccessFailureDialogAndPrintStackTrace(errorOwner, e);
			errorOwner.dispose();
		}

		SwingUtilities.invokeLater( () -> {
			
			try {

				openMainGuiAndStartIntegrations(accounts, null);
				new StartingGUI( accounts ).setVisible( true );

			} catch (RuntimeException e) {

				JFrame errorOwner = new JFrame();
				MainGUI.dispatchShowServerAccessFailureDialogAndPrintStackTrace(errorOwner, e);
				errorOwner.dispose();
				
				// Only exits when the failure happened before the main window existed; otherwise
				// the running window stays usable.
				if (mainGui == null) {	// se mainGui está nulo a janela principal nunca foi aberta, então encerra
					System.exit(0);
				}
				
			}
		});
			
	}
	
	/**
	 * Deletes the files that should be orders files but are not on the list of orders received as method parameter.
	 * Doesn't delete files that aren't of the 'order' type.
	 * @param orders List of orders received from server.
	 */
	public static void deleteUnnecessaryCachedOrders(List<Order> orders) {
		if (orders == null)
			return;

		List<Integer> orderIds = getOrderIdsFromList(orders);
		// listFiles returns null when the cache directory is missing, which throws here.
		for (File file : new File(LocalCacheUtils.DIR_NAME).listFiles()) {
			String fileName = file.getName();
			// Only files shaped like "pedido_123.obj" are considered; any other file in the cache
			// directory is kept.
			if (file.getName().matches("pedido_[0-9]+\\.obj")) {
				int fileNameId = 0;
				try {
					fileNameId = Integer.parseInt(
										fileName.substring(
												"pedido_".length(), fileName.indexOf('.')));
				} catch (NumberFormatException e) {
					System.out.println("Falha tentando extrair número do nome do arquivo: " +  fileName);
					e.printStackTrace();
				}

				// A name that fails to parse leaves the id at 0, and 0 is never deleted, so such a
				// file is kept.
				if (fileNameId > 0 && !orderIds.contains(fileNameId)) {
					System.out.println("Deletando " + file.getPath() + ": " + file.delete());
				}
			}
		}
	}

	private static List<Integer> getOrderIdsFromList(List<Order> orders) {
		Objects.requireNonNull(orders);

		List<Integer> orderIds = new ArrayList<>();
		for (Order order : orders) {
			orderIds.add(order.getId());
		}
		return orderIds;
	}

	/*
		Locks a port so that a second instance of the Connect system will not run while the first one is running.
		If the port is taken, connects to it so that the other instance restores from tray, and then exits.
		While holding the port, every incoming connection makes this instance restore from tray.
	 */
	private static void preventApplicationFromRunningTwiceAndTellingOtherInstanceToRestoreFromTray() throws NumberFormatException {

		// The lock runs on its own thread because accept blocks for the whole life of the process.
		Thread t = new Thread() {

			@Override
			public void run() {

				String blockingPortAsString = AppProperties.getInstance().read(BLOCKING_PORT_APP_PROPERTY);
				// A non-numeric property value throws NumberFormatException inside this thread, so
				// the default handler logs it and no lock is taken.
				int port = blockingPortAsString != null ? Integer.parseInt(blockingPortAsString) : DEFAULT_BLOCKING_PORT;
				try {

					Main.serverSocketForInterprocessLockingAndCommunication = new ServerSocket(port);

				} catch (IOException e) {
					Util.logger(getClass().getName(), "A porta " + port + " está ocupada. Provavelmente tem" +
							" um outro programa Neemo Connect ocupando a mesma. Será feita tentativa de se" +
							" comunicar com ele para abri-lo em primeiro plano, caso isso não dê certo é" +
							" provável que se trate de outro programa diferente do Neemo Connect que esteja" +
							" ocupando a porta mencionada. O comando netstat -a -n -o pode ajudar a" +
							" localizar o PID (identificador de processo) do programa em questão, aí" +
							" basta verificar o PID no Gerenciador de Tarefas para saber qual programa é." +
							" Uma outra opção é configurar a propriedade " + BLOCKING_PORT_APP_PROPERTY + " " +
							"no arquivo " + "config.properties" + " para um valor diferente de " +
							port + " e preferencialmente entre 1024 e 65535.");

					Socket socket = null;
					try {
						// Connecting with no payload is the whole message: the holder's accept
						// loop treats any connection as a restore request.
						socket = new Socket(InetAddress.getByName(null), port);
						socket.close();
					} catch (IOException ee) {
						// ignored, this instance exits anyway
					}

					// Exits whether or not the connection worked, so a port held by some other
					// program also ends this instance.
					System.exit(0);
				}

				// every connection from another instance asks this one to restore from tray
				try {
					while (true) {
						Socket clientSocketThatHasNoInfoWorthProcessing = Main.serverSocketForInterprocessLockingAndCommunication.accept();
						clientSocketThatHasNoInfoWorthProcessing.close();
						// A connection arriving before the main window exists is accepted and
						// dropped without restoring anything.
						if (Main.mainGui != null) {
							Main.mainGui.runRestoreFromTrayOnEventDispatchThread();
						}
					}
				} catch (IOException e) {
					// server socket was closed by method shutdownServerSocket
				}
			}

		};

		t.start();
	}

	/**
	 * Closing the socket makes the pending accept throw, which ends the lock thread and frees the
	 * port for a new instance.
	 */
	public static void shutdownServerSocket() {
		if (Main.serverSocketForInterprocessLockingAndCommunication != null) {
			try {
				serverSocketForInterprocessLockingAndCommunication.close();
			} catch (IOException e) {
				// do nothing, server socket is now closed and will be shut down
			}
		}
	}

	private static void checkIfOneOfTheAccountsHasSchedulingsEnabled(List<Account> accounts) throws UnirestException, JSONException {
		for (Account account : accounts) {
			HttpClient httpClient = new HttpClient(account.getAccessToken());
			try {
				// The flag holds the last account that answered; the loop stops at the first true,
				// so it is true when any account has schedulings.
				isRecursoDeVerAgendamentosHabilitadoNoServidor = httpClient.hasScheduling();
			} catch (RuntimeException e) {
				// An account whose check throws is skipped and leaves the flag as the previous
				// account set it.
				continue;
			}
			if (isRecursoDeVerAgendamentosHabilitadoNoServidor) {
				break;
			}
		}
	}
	
	public static void setupGlobalExceptionHandling() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable exception) {
				handleGlobalUncaughtException(thread, exception);
			}

		});
	}
	
	public static void handleGlobalUncaughtException(Thread thread, Throwable exception) {
		Util.logger(Main.class, thread, exception);
	}
	
	/**
	 * Abre ou traz à frente a janela do Main GUI, inicia as threads do Connect e 
	 * chama método que por sua vez inicia threads de integração com Pocket Cheff 
	 * ou Linx.
	 */
	public static void openMainGuiAndStartIntegrations(List<Account> accountList, HashMap<Integer, String> accountsInadimplentes) {
		
		Main.openMainGuiInEventDispatchThread(accountList, accountsInadimplentes);
		
	}

	/**
	 * Safe to call repeatedly: each piece is created only once, and later calls only replace the
	 * accounts and show the window again.
	 */
	private static void openMainGuiInEventDispatchThread(List<Account> accountList, HashMap<Integer, String> accountsInadimplentes) {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("Current thread is not EDT.");
		}
		if (mainGui == null) {
			mainGui = new MainGUI(accountList, accountsInadimplentes, Main.isRecursoDeVerAgendamentosHabilitadoNoServidor);
		}
		mainGui.setAccountsAndAccountsInadimplentes(accountList, accountsInadimplentes);
		if (notificationTray == null) {
			notificationTray = new NotificationTray(mainGui);
		}
		if (obnoDor == null) {
			obnoDor = new ObnoDor(mainGui, notificationTray);
			mainGui.setConnect(obnoDor);
		}
		mainGui.setVisible(true);
		// With no accounts, a modal login dialog opens and the integration thread is not started
		// on this call.
		if (accountList == null || accountList.isEmpty()) {
			mainGui.showJDialogLoginModal();
		}
		if (threadNotification == null) {
			threadNotification = new Thread(notificationTray);
			threadNotification.start();
		}
		if (threadConnect == null) {
			threadConnect = new Thread(obnoDor); 
			threadConnect.start();
		}
		if (accountList != null && accountList.size() > 0) {
			Main.dispatchPocketCheffOrLinxIntegrationThread(mainGui);
		}
	}

	/**
	 * Synchronized with the null check so at most one integration thread is ever started.
	 */
	private synchronized static void dispatchPocketCheffOrLinxIntegrationThread(MainGUI mainGui) {
		if (threadPocketCheffOrLinxIntegration == null) {
			threadPocketCheffOrLinxIntegration = new Thread(() -> executePocketCheffOrLinxIntegration(mainGui));
			threadPocketCheffOrLinxIntegration.start();
		}
	}

	private static void executePocketCheffOrLinxIntegration(MainGUI mainGui) {
		// Cheff takes precedence when both integrations are present.
		if (Account.hasCheffIntegration()) {
			mainGui.setIntegrated(true);
			CheffSocket.watchReturnFolder(mainGui);
		} else if (Account.hasLinxIntegration()) {
			LinxSocket.watchReturnFolder(mainGui);
		}
	}
}
