/*
 * Loads store accounts and the recent order list in the background, then prints and forwards
 * pending orders and updates the main window. doInBackground runs three steps in a fixed order:
 * store statuses and delivery/counter times, the paged order list with a cached file as fallback,
 * then tray, auto-print and integration handling over that list. The steps record what they loaded
 * in four flags, and done(), on the Swing event thread, reads them in its finally block so partial
 * results still reach the GUI when a later step threw. The order list lives in
 * mainGui.fullOrderListSortedByDateDesc, which is refilled in place and read by every later step.
 */
package obnodor;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mashape.unirest.http.exceptions.UnirestException;

import obnodor.db.PrintedOrderDb;
import obnodor.db.PrinterDb;
import obnodor.gui.MainGUI;
import obnodor.models.Account;
import obnodor.models.BoldLimiters;
import obnodor.models.CheffSolution;
import obnodor.models.DeliveryAndCounterTimes;
import obnodor.models.Linx;
import obnodor.models.Order;
import obnodor.models.PrintedOrder;
import obnodor.models.Printer;
import obnodor.util.LocalCacheUtils;
import obnodor.util.Util;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import javax.print.PrintException;
import javax.print.PrintService;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadMultistoresStatusAndOrderListWorker extends SwingWorker<Void, Void> {
	
	/**
	 * Caps the paging loop at 40 requests of 50 orders each, so at most 2000 orders are read per
	 * run.
	 */
	private static int EXCESSIVE_LOOP_COUNT = 40;
	
	private final MainGUI mainGui;
	private final HttpClient httpClientWithAllTokens;
	
	/**
	 * These flags are written by the background thread and read only in done(), which tells apart
	 * data fresh from the server and data restored from local cache.
	 */
	private boolean hasRetrievedStoresStatusesFromServer = false;
	private boolean hasLoadedStoresStatusesFromFile = false;
	private boolean hasRetrievedOrderListFromServer = false;
	private boolean hasLoadedOrderListFromFile = false;
	
	public LoadMultistoresStatusAndOrderListWorker(MainGUI mainGui, HttpClient httpClientWithAllTokens) {
		this.mainGui = Objects.requireNonNull(mainGui);
		this.httpClientWithAllTokens = Objects.requireNonNull(httpClientWithAllTokens);
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		// Order matters: accounts must be set before the order list is processed, because printing
		// and the integrations look up each order's account by id.
		loadMultistoresStatuses();
		loadBaseOrderListFromApi();
		processNewAndConfirmedOrdersFromBaseList();
		return null;
	}
	
	@Override
	protected void done() {
		// get() rethrows any exception from doInBackground wrapped in an ExecutionException, which
		// is unwrapped below.
		try {
			get();
		} catch (InterruptedException e) {
			Util.logger(getClass(), e);
			return;
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			int loopCount = 1;
			// Walks to the root cause, stopping after 100 steps so a cyclic cause chain cannot
			// loop forever.
			while (cause.getCause() != null && loopCount++ < 100) {
				cause = cause.getCause();
			}
			final boolean warnUserAboutException;
			StringBuilder messageBuilder = new StringBuilder();
			// Connection failures are only printed, with no dialog shown to the user.
			if (cause instanceof SocketException || cause instanceof UnknownHostException || cause instanceof SocketTimeoutException
					|| cause instanceof ConnectTimeoutException || cause instanceof NoHttpResponseException) {
				warnUserAboutException = false;
				e.printStackTrace();
			}
			else if (cause instanceof JSONException
					&& cause.getMessage().contains("A JSONArray text must start with '[' at 1 [character 2 line 1]")) {
				warnUserAboutException = false;
				Util.logger(getClass(), e);
			}
			else if (cause instanceof PrintException || cause instanceof PrinterException) {
				warnUserAboutException = true;
				Util.logger(getClass(), e);
				messageBuilder.append("Falha na impressão automática. Desabilite esse recurso nas configurações do Entrega Desk\n");
				messageBuilder.append("ou corrija adicionando ao Windows uma impressora Generic/Text-Only e atualizando as configurações\n");
				messageBuilder.append("de impressora no Entrega Desk.");
			}
			else {
				warnUserAboutException = true;
				Util.logger(getClass(), e);
				messageBuilder.append("Ops! Aconteceu algum probleminha, se o problema persistir, tente fechar (inclusive na\n");
				messageBuilder.append("bandeja do Windows) e abrir novamente o Entrega Desk ou contatar nosso suporte!");
			}
			// Only the print-failure and generic branches show a dialog, with the root cause text
			// appended.
			if (warnUserAboutException) {
				messageBuilder.append("\n\nDetalhamento do erro: ");
				messageBuilder.append(cause.toString());
				
				JOptionPane.showMessageDialog(mainGui, messageBuilder.toString());
			}
			return;
		} finally {
			// The finally block also runs after the early returns in the catch blocks, so whatever
			// was loaded before a failure is still shown, and the loading message is always
			// hidden.
			if (hasRetrievedStoresStatusesFromServer || hasLoadedStoresStatusesFromFile) {
				mainGui.setMultistoreStatuses();
				buildFilterByStoreName();
			}
			if (hasRetrievedOrderListFromServer || hasLoadedOrderListFromFile) {
				// deleta do cache os pedidos antigos que não são mais necessários
				Main.deleteUnnecessaryCachedOrders(mainGui.fullOrderListSortedByDateDesc);
				// se já temos a lista de pedidos em memória, devemos gerar a lista filtrada
				// e paginada e redesenhar a página atual, ou seja, atualizar a tabela de pedidos
				// face a novos pedidos que acabaram de chegar
				mainGui.generateFilteredAndPageOrderListsAndDisplayPage(mainGui.getCurrentPage());
				mainGui.setAgendamentoButtonVisibility();
				// The sync time is updated only for a list fetched from the server, not for one
				// restored from cache.
				if (hasRetrievedOrderListFromServer) {
					mainGui.setLastSyncLabelToNow();
				}
			}
			mainGui.hideMessageLoading();
		}
	}
	
	private void loadMultistoresStatuses() throws UnirestException, JSONException, IOException {
		List<Account> newAccs = httpClientWithAllTokens.lastUpdateOnlineMultiStores();
		// A null or empty answer leaves the current accounts and times untouched and sets neither
		// status flag.
		if (newAccs == null || newAccs.isEmpty()) {
			return;
		}
		List<Account> oldAccs = mainGui.getAccounts();
		// Webhooks are copied before the new list replaces the old one, since the server list does
		// not carry them.
		copyWebhooks(oldAccs, newAccs);
		mainGui.setAccounts(newAccs);
		mainGui.clearDeliveryAndCounterTimes();
		
		for (Account acc : newAccs) {
			HttpClient httpClient = new HttpClient(acc.getAccessToken());
			try {
				JSONObject json = httpClient.getDeliveryAndCounterTimes();
				DeliveryAndCounterTimes times;
				// optInt yields 0 for any missing time field.
				times = new DeliveryAndCounterTimes(json.optInt("delivery_time", 0), json.optInt("end_delivery_time", 0),
						json.optInt("min_time_balcao", 0), json.optInt("max_time_balcao", 0));
				mainGui.addDeliveryAndCounterTimes(acc.getOutId(), times);
				hasRetrievedStoresStatusesFromServer = true;
				mainGui.cacheDeliveryAndCounterTimes();
			} catch (UnirestException | JSONException e) {
				// Network or JSON errors stop the loop over the remaining accounts and fail the
				// whole background task, while other runtime errors only skip one account.
				throw e;
			} catch (RuntimeException e) {
				Util.logger(getClass(), e);
			} finally {
				// Runs after each account whatever the outcome, including a rethrow, so the file
				// flag is set once any account was attempted.
				mainGui.restoreCachedDeliveryAndcounterTimes();
				hasLoadedStoresStatusesFromFile = true;
			}
		}
	}
	
	private void copyWebhooks(List<Account> oldAccs, List<Account> newAccs) {
		for (Account newAccount : newAccs) {
			for (Account oldAccount : oldAccs) {
				// Accounts are matched by access token; a new account with a null token keeps no
				// webhooks, and if several old accounts match, the last one wins.
				if (newAccount.getAccessToken() != null && newAccount.getAccessToken().equals(oldAccount.getAccessToken())) {
					newAccount.setWebhooks(oldAccount.getWebhooks());
				}
			}
		}
	}
	
	private void loadBaseOrderListFromApi() {
		Calendar c = Calendar.getInstance();
		// Looks back a number of hours, e.g. an interval of 6 at 15:30:00 gives a createdAt whose
		// time part is 09:30:00.
		c.add(Calendar.HOUR, -mainGui.getSelectedOrderRetrievalInterval());
		Date date = c.getTime();
		String createdAt = Util.formatDateToString(date, "yyyy-MM-dd HH:mm:ss");
		int fullOrderCount = 0;
		int pageToLoad = 1;
		final int limit = 50;

		List<Order> newOrderList = new ArrayList<Order>();
		boolean hasReadAllOrdersFromServerEvenThoughInconsistent = false;
		int loopCount = 1;
		do {
			JSONObject orderObj;
			List<Order> listOrders;
			try {
				// Requests page after page, newest first, until an empty page ends the list.
				orderObj = httpClientWithAllTokens.getOrders(createdAt, limit, pageToLoad, null, "date desc");
				listOrders = getOrdersFromAPIResult(orderObj);
			} catch (RuntimeException e) {
				// sem resposta do servidor: usa a lista salva em cache
				List<Order> tempOrderList = LocalCacheUtils.readObjectFromFile("pedidos.obj", List.class);
				if (tempOrderList != null) {
					mainGui.fullOrderListSortedByDateDesc.clear();
					mainGui.fullOrderListSortedByDateDesc.addAll(tempOrderList);
					hasLoadedOrderListFromFile = true;
				}
				return;
			}
			if (listOrders == null) {
				return;
			}
			else if (listOrders.isEmpty()) {
				// An empty page, which also results from a non-200 response code, ends paging; on
				// the first page this leaves the new list empty.
				break;
			}
			else {
				newOrderList.addAll(listOrders);
				// The server total is kept from the latest non-empty page and used only for the
				// mismatch log below.
				fullOrderCount = getTotalOrdersFromAPIResult(orderObj);
			}
			pageToLoad++;
		} while (loopCount++ < EXCESSIVE_LOOP_COUNT);
		hasReadAllOrdersFromServerEvenThoughInconsistent = true;
		if (loopCount >= EXCESSIVE_LOOP_COUNT) {
			System.out.println("Atingiu " + loopCount + " loops na listagem de pedidos.");
		}
		if (fullOrderCount != newOrderList.size()) {
			System.out.println("Tamanhos não batem: fullOrderCount = " + fullOrderCount +
					" e newOrderList.size() = " + newOrderList.size());
		}
		if (hasReadAllOrdersFromServerEvenThoughInconsistent) {
			// The shared list is cleared and refilled in place, so every holder of that list
			// object sees the new orders, then it is saved as pedidos.obj for the cache fallback
			// above.
			mainGui.fullOrderListSortedByDateDesc.clear();
			mainGui.fullOrderListSortedByDateDesc.addAll(newOrderList);
			LocalCacheUtils.writeObjectToFile(mainGui.fullOrderListSortedByDateDesc,
					"pedidos.obj");
			hasRetrievedOrderListFromServer = true;
		}
	}
	
	private void buildFilterByStoreName() {
		// TreeSet sorts the app names and drops duplicates for the store selector.
		SortedSet<String> stores = new TreeSet<String>();
		for (Account acc : mainGui.getAccounts()) {
			stores.add(acc.getAppName());
		}
		mainGui.setStoreSelectorItems(stores);
	}
	
	private void processNewAndConfirmedOrdersFromBaseList() throws UnirestException, JSONException {
		mainGui.getConnect().enableOrDisableTrayNotificationForNewOrders(mainGui.fullOrderListSortedByDateDesc);
		createOrCancelThreadWhichSleepsAndThenRestoresFromTray();
		printNewAndConfirmedOrders(mainGui.fullOrderListSortedByDateDesc);
		// At most one integration runs per pass, and Cheff takes precedence over Linx.
		if (Account.hasCheffIntegration()) {
			cheffSolutionsNewOrders(mainGui.fullOrderListSortedByDateDesc);
		}
		else if (Account.hasLinxIntegration()) {
			linxDegustNewOrders(mainGui.fullOrderListSortedByDateDesc);
		}
	}
	
	private void createOrCancelThreadWhichSleepsAndThenRestoresFromTray() {
		// Status 0 orders keep the restore-from-tray thread alive; with none, that thread is
		// interrupted.
		if (hasNewOrder()) {
			mainGui.createThreadWhichSleepsAndThenRestoresFromTrayIfNotExists();
		}
		else {
			mainGui.interruptThreadWhichSleepsAndThenRestoresFromTray();
		}
	}
	
	private boolean hasNewOrder() {
		List<Order> list = mainGui.fullOrderListSortedByDateDesc;
		if (list == null) {
			return false;
		}
		for (Order order : list) {
			if (order.getStatus() == 0) {
				return true;
			}
		}
		return false;
	}
	
	private List<Order> getOrdersFromAPIResult(JSONObject orderObj) {
		try {
			List<Order> listOrder = new ArrayList<Order>();
			// A missing or non-200 code yields an empty list, which the paging loop treats as the
			// end of the data.
			if (orderObj.has("code") && orderObj.getInt("code") == 200) {
				JSONArray jsOrders = orderObj.getJSONArray("Orders");
				Gson gson = new Gson();
				for (int i = 0; i < jsOrders.length(); i++) {
					JSONObject rec = jsOrders.getJSONObject(i);
					// Each order is parsed by Gson from its JSON text.
					Order order = gson.fromJson(rec.toString(), Order.class);
					listOrder.add(order);
				}
				return listOrder;
			}
			else {
				return listOrder;
			}
		} catch (JSONException | JsonSyntaxException e) {
			throw new RuntimeException(e); // exception is not normally expected
		}
	}
	
	private int getTotalOrdersFromAPIResult(JSONObject orderObj) {
		// Defaults to 10 when the response has no paging total.
		int total = 10;
		try {
			if (orderObj.has("paging")) {
				JSONObject pagingObj = (JSONObject) orderObj.get("paging");
				if (pagingObj.has("total")) {
					total = pagingObj.getInt("total");
				}
			}
			return total;
		} catch (JSONException e) {
			throw new RuntimeException(e); // exception is not normally expected
		}
	}
	
	private void printNewAndConfirmedOrders(List<Order> orders) throws UnirestException, JSONException {
		// utilizado para buscar novos pedidos para imprimir automaticamente
		if (!Order.containsOrderWithStatus(orders, 0) && !Order.containsOrderWithStatus(orders, 1)) {
			return;
		}
		PrinterDb printerDb = new PrinterDb();
		List<Printer> printers = printerDb.getAvailablePrinters();
		if (printers == null || printers.isEmpty()) {
			return;
		}
		PrintedOrderDb pod = new PrintedOrderDb();
		
		for (Order order : orders) {
			if (order.getStatus() != 0 && order.getStatus() != 1) continue;
			if (order.isPrinted()) continue;
			// An order is skipped if flagged printed on the order itself or already recorded in
			// the printed-orders database.
			if (pod.isOrderPrinted(order.getId())) continue;
			
			Account account = Account.getAccountInAccounts(mainGui.getAccounts(), order.getAccountId());
			if (account == null) {
				continue;
			}
			Order o = null;
			for (Printer printer : printers) {
				if (!printer.isAutoPrinter()) {
					continue;
				}
				PrintService printService = Printer.findPrintServiceByName(printer.getName());
				if (printService == null) {
					continue; // ninguém bate com as impressoras cadastradas
				}
				// The full order is fetched once per order, on the first matching auto printer; if
				// that fetch returns null, the next printer tries again.
				if (o == null) {
					o = new HttpClient(account.getAccessToken()).getOrder(order.getId());
					if (o == null) {
						continue;
					}
					o.setAccountType(account.getAccountType());
					o.setAccountName(account.getAppName());
				}
				String textToPrint = printer.getOrderTextToPrint(o);
				boolean printed = printer.print(printService, textToPrint, o, BoldLimiters.newInstance());
				if (!printed) {
					continue;
				}
				System.out.println("impresso automaticamente!!!");
				// A record is inserted for each printer that printed, so an order printed on two
				// printers is recorded twice.
				pod.insert(new PrintedOrder(order.getId()));
			}
		}
	}
	
	private void cheffSolutionsNewOrders(List<Order> orders) throws UnirestException, JSONException {
		for (Order order : orders) {
			if (order.getStatus() != 0) {
				continue;
			}
			// The existence of a file named after the order id marks an order already sent to
			// Cheff, so each status 0 order is sent once.
			if (!CheffSolution.fileExists(String.valueOf(order.getId()))) {
				// The order is fetched with the token of the account it belongs to.
				Account acc = Account.getAccountInAccounts(mainGui.getAccounts(), order.getAccountId());
				if (acc == null) {
					continue;
				}
				HttpClient httpClient = new HttpClient(acc.getAccessToken());
				Order mOrder = httpClient.getOrder(order.getId());
				new CheffSolution(mOrder).insertNewOrder();
			}
		}
	}
	
	private void linxDegustNewOrders(List<Order> orders) throws UnirestException, JSONException {
		for (Order order : orders) {
			if (order.getStatus() != 0) {
				continue;
			}
			// The existence of a file named after the order id marks an order already sent to
			// Linx; unlike Cheff, the account token is passed along with the full order.
			if (!Linx.fileExists(String.valueOf(order.getId()))) {
				// Orders whose account is no longer configured are skipped, as in the print path.
				Account account = Account.getAccountInAccounts(mainGui.getAccounts(), order.getAccountId());
				if (account == null) {
					continue;
				}
				String accessToken = account.getAccessToken();
				HttpClient httpClient = new HttpClient(accessToken);
				Order mOrder = httpClient.getOrder(order.getId());
				new Linx().insertNewOrder(mOrder, accessToken);
			}
		}
	}
	
}
