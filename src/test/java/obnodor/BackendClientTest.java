/*
 * Runs HttpClient's backend calls against a BackendStub server, with plain Gson turning each
 * listed order into an Order model. BELLA and SABOR act as two stores: a client built with one
 * token sees only that store, and one built with both tokens joined by a comma sees both. Several
 * tests change server state (status, lancado flag, courier, opening, times), so each reads the
 * result back through a later call. The last tests repoint api_url at a closed port to check how
 * each call fails.
 */
package obnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.google.gson.Gson;
import com.mashape.unirest.http.exceptions.UnirestException;

import obnodor.models.Account;
import obnodor.models.CustomerOrderResponse;
import obnodor.models.DeliveryAndCounterTimes;
import obnodor.models.ItemOrder;
import obnodor.models.Order;
import obnodor.models.PizzaOrder;
import obnodor.models.Webhook;
import stubs.BackendStub;

/**
 * The jobs that talk to the backend, through HttpClient and the models, against the stand-in
 * (a fresh one per test, so changes of one test don't reach another).
 */
public class BackendClientTest {

	/**
	 * BELLA logs in with out id 101; SABOR is the token used below for store 202.
	 */
	private static final String BELLA = "token-bella";
	private static final String SABOR = "token-sabor";

	/**
	 * Set before every test; MainGuiForTests.startBackend also writes the program's api_url to
	 * this server's port, which is how a plain new HttpClient() reaches it.
	 */
	private BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		backend = MainGuiForTests.startBackend();
	}

	@After
	public void stopBackend() {
		// Stops the server each test started; the next test's setup writes api_url again, also
		// after serverOutOfReach moved it to a closed port.
		backend.stop();
	}

	@Test
	public void logIn() throws Exception {
		// The password goes in as a char array, and the third argument picks the account kind:
		// with 2 this store logs in, with 1 the same credentials give 404.
		LoginResponse ok = new HttpClient().logIn("bella@pizzaria.example", "bella123".toCharArray(), 2);
		assertTrue(ok.isSuccess());
		assertEquals(BELLA, ok.getAccount().getAccessToken());
		assertEquals(Integer.valueOf(101), ok.getAccount().getOutId());
		assertEquals(Account.TYPE_DELIVERYAPP, ok.getAccount().getAccountType());

		// A wrong password comes back as an unsuccessful response carrying the server's code 401
		// and message, not as an exception.
		LoginResponse wrong = new HttpClient().logIn("bella@pizzaria.example", "errada".toCharArray(), 2);
		assertFalse(wrong.isSuccess());
		assertEquals(401, wrong.getCode());
		assertEquals("Senha incorreta.", wrong.getMessage());
		// the DeliveryApp store is not an Abrafood account
		assertEquals(404, new HttpClient().logIn("bella@pizzaria.example", "bella123".toCharArray(), 1).getCode());
	}

	/** Read the way LoadMultistoresStatusAndOrderListWorker does: plain Gson per element. */
	private static List<Order> orders(JSONObject answer) throws Exception {
		List<Order> orders = new ArrayList<>();
		// An answer without an Orders array makes getJSONArray throw, so error answers are read
		// through getInt("code") instead.
		JSONArray array = answer.getJSONArray("Orders");
		for (int i = 0; i < array.length(); i++) {
			orders.add(new Gson().fromJson(array.getJSONObject(i).toString(), Order.class));
		}
		return orders;
	}

	private static String sixteenHoursAgo() {
		// Start of the order window: now minus 16 hours (16 × 3,600,000 ms) in the same date text
		// the query takes; the tests expect all 8 orders of both stores inside it.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 16 * 3600_000L));
	}

	@Test
	public void listsOrdersOfAllStoresPagedAndFiltered() throws Exception {
		// One client with both tokens lists the orders of both stores, which is why the paging
		// total is 8.
		HttpClient client = new HttpClient(BELLA + "," + SABOR);
		List<Order> all = new ArrayList<>();
		// Pages of 3 over 8 orders: pages 1 and 2 hold 3 each and page 3 holds 2, so the three
		// pages add up to 8 and page 4 is empty.
		for (int page = 1; page <= 3; page++) {
			JSONObject answer = client.getOrders(sixteenHoursAgo(), 3, page, null, "date desc");
			assertEquals(200, answer.getInt("code"));
			assertEquals(8, answer.getJSONObject("paging").getInt("total"));
			all.addAll(orders(answer));
		}
		assertEquals(8, all.size());
		// "date desc" means each order's date is no later than the one before it; equal dates
		// pass.
		for (int i = 1; i < all.size(); i++) {
			assertFalse(all.get(i).getDate().after(all.get(i - 1).getDate()));
		}
		// The newest order, first in the list, is 1006, the one flagged as scheduled.
		assertEquals(1006, all.get(0).getId());
		assertTrue(all.get(0).isScheduled());
		assertTrue(orders(client.getOrders(sixteenHoursAgo(), 3, 4, null, "date desc")).isEmpty());

		// The fourth argument filters by status: 0 keeps the three new orders of both stores, and
		// the last of them belongs to account 202.
		List<Order> novos = orders(client.getOrders(sixteenHoursAgo(), 50, 1, 0, "date desc"));
		assertEquals(3, novos.size());
		for (Order order : novos) {
			assertEquals(Integer.valueOf(0), order.getStatus());
		}
		assertEquals(202, novos.get(2).getAccountId());

		// An unknown token still yields a JSON answer with code 401 rather than an exception.
		assertEquals(401, new HttpClient("token-errado").getOrders(sixteenHoursAgo(), 50, 1, null, "date desc").getInt("code"));
	}

	@Test
	public void readsEveryKindOfOrder() throws Exception {
		// A pizza nests its sizes, each with complement categories, its flavours, each with their
		// own complement categories, and its massa entries.
		HttpClient client = new HttpClient(BELLA);
		PizzaOrder pizza = client.getOrder(1001).getPizzaOrders()[0];
		assertEquals("Grande (8 fatias)", pizza.getPizzaTamanhoOrders()[0].getTitle());
		assertEquals("Fatia extra", pizza.getPizzaTamanhoOrders()[0].getPizzaTamanhoOrderComplementCategories()[0]
				.getPizzaTamanhoOrderComplements()[0].getTitle());
		assertEquals(2, pizza.getPizzaSaborOrders().length);
		assertEquals("Azeitona", pizza.getPizzaSaborOrders()[0].getPizzaSaborOrderComplementCategories()[0]
				.getPizzaSaborOrderComplements()[0].getTitle());
		assertEquals("Borda de catupiry", pizza.getPizzaMassas()[0].getTitle());
		// Order additionals come in categories; the entry checked here carries a text input.
		Order withExtras = client.getOrder(1001);
		assertEquals("Cortar em 16 pedaços", withExtras.getOrderAdditionalCategories()[1].getOrderAdditionals()[0].getTextInput());

		Order combo = client.getOrder(1002);
		assertEquals("Combo Família", combo.getComboOrders()[0].getComboTitle());
		assertEquals("Guaraná 2L", combo.getComboOrders()[0].getComboItens()[1].getPriceName());

		// An item's complements carry their own quantity, here 2.
		ItemOrder item = client.getOrder(1003).getItemOrder()[0];
		assertEquals("Parmesão", item.getComplementCategories()[1].getComplements()[0].getTitle());
		assertEquals(2, item.getComplementCategories()[1].getComplements()[0].getQuantity().intValue());
		assertEquals("BELLA10", client.getOrder(1003).getVouchers()[0].getCode());

		// Promotions, their products and options are read as lists, unlike the arrays above.
		Order promotion = client.getOrder(1004);
		assertEquals("Portuguesa", promotion.getPromotions().get(0).getProducts().get(0).getOptions().get(0).getTitle());
		assertNotNull(promotion.getPromotions().get(0).getProducts().get(1).getPromotion());

		assertNotNull(client.getOrder(1006).getScheduledAt());
		// another store's order is not given with this token
		assertNull(client.getOrder(2001));
		// getRestaurantContactInfo builds the store's full address string, checked here by its
		// start.
		assertEquals("SP", client.getContactInfo().getState());
		assertTrue(client.getRestaurantContactInfo().toCompleteAddressString().startsWith("Rua das Flores, 120"));
	}

	@Test
	public void changesStatusAndLancado() throws Exception {
		HttpClient client = new HttpClient(BELLA);
		// orderUpdateStatus reports whether the server took the change, and reading the order back
		// shows it was stored.
		assertTrue(client.orderUpdateStatus(1001, 1));
		assertEquals(Integer.valueOf(1), client.getOrder(1001).getStatus());
		// a cancelled order keeps its status
		assertFalse(client.orderUpdateStatus(1005, 1));
		// The refused change leaves status 3 in place.
		assertEquals(Integer.valueOf(3), client.getOrder(1005).getStatus());
		// A bad token gives false here, while getOrders answered with code 401.
		assertFalse(new HttpClient("token-errado").orderUpdateStatus(1001, 2));

		// The lancado flag is set with 1 and cleared with 0; each change succeeds and shows on the
		// next read.
		assertTrue(client.orderUpdateStatusLancado(1003, 1));
		assertTrue(client.getOrder(1003).isLancado());
		assertTrue(client.orderUpdateStatusLancado(1003, 0));
		assertFalse(client.getOrder(1003).isLancado());
		// This token can't flag another store's order, yet getAccountId still reports that order's
		// account, 202.
		assertFalse(client.orderUpdateStatusLancado(2001, 1));
		assertEquals(Integer.valueOf(202), client.getAccountId(2001));
	}

	@Test
	public void bindsCourier() throws Exception {
		HttpClient client = new HttpClient(BELLA);
		JSONObject couriers = client.getEntregadores(true);
		assertEquals(2, couriers.getJSONArray("Motoboys").length());
		// The courier id is read from the list rather than written in, then bound to order 1003
		// and checked through the order's motoboy.
		int ana = couriers.getJSONArray("Motoboys").getJSONObject(1).getInt("id");
		client.bindEntregadorToOrder(ana, 1003);
		assertEquals("Ana Lima", client.getOrder(1003).getMotoboy().getName());

		// A store without couriers still gets an empty Motoboys array, plus a message.
		JSONObject none = new HttpClient(SABOR).getEntregadores(true);
		assertEquals(0, none.getJSONArray("Motoboys").length());
		assertEquals("Nenhum entregador cadastrado.", none.getString("message"));
	}

	/**
	 * Asks the server for both stores' current state with a new client on each call, so it sees a
	 * change made just before; null when no account has the out id.
	 */
	private static Account store(int outId) throws Exception {
		for (Account account : new HttpClient(BELLA + "," + SABOR).lastUpdateOnlineMultiStores()) {
			if (account.getOutId() == outId) {
				return account;
			}
		}
		return null;
	}

	@Test
	public void opensAndClosesStoreUnlessBlocked() throws Exception {
		HttpClient client = new HttpClient(SABOR);
		// Store 202 starts closed; restaurantOpenClose gives TRUE when the server applies the
		// change, and each store() lookup confirms the new state.
		assertFalse(store(202).isOpened());
		assertEquals(Boolean.TRUE, client.restaurantOpenClose(true));
		assertTrue(store(202).isOpened());
		assertEquals(Boolean.TRUE, client.restaurantOpenClose(false));
		assertFalse(store(202).isOpened());

		// The first finance object goes to the static Account checks: the store has an open debt
		// but is not blocked.
		JSONArray finance = client.getFinanceData();
		assertTrue(Account.hasInadimplence(finance.getJSONObject(0)));
		assertFalse(Account.isBlocked(finance.getJSONObject(0)));
		// Once the backend marks 202 blocked, opening is refused with FALSE and the store stays
		// closed.
		backend.setBlocked(202, true);
		assertEquals(Boolean.FALSE, client.restaurantOpenClose(true));
		assertFalse(store(202).isOpened());
		assertTrue(Account.isBlocked(client.getFinanceData().getJSONObject(0)));
		// Paying the invoice clears the debt flag.
		backend.setInvoicePaid(202, true);
		assertFalse(Account.hasInadimplence(client.getFinanceData().getJSONObject(0)));

		// A bad token gives null, the third outcome next to TRUE and FALSE.
		assertNull(new HttpClient("token-errado").restaurantOpenClose(true));
	}

	@Test
	public void deliveryAndCounterTimesRoundTrip() throws Exception {
		HttpClient client = new HttpClient(BELLA);
		// The constructor's null comes back filled in: both the echo of the save and a later read
		// show end_delivery_time 60, while 35, 12 and 18 return as sent.
		JSONObject echo = client.setDeliveryAndCounterTimes(new DeliveryAndCounterTimes(35, null, 12, 18));
		JSONObject read = client.getDeliveryAndCounterTimes();
		for (JSONObject times : new JSONObject[] { echo, read }) {
			assertEquals(35, times.getInt("delivery_time"));
			assertEquals(60, times.getInt("end_delivery_time"));
			assertEquals(12, times.getInt("min_time_balcao"));
			assertEquals(18, times.getInt("max_time_balcao"));
		}
		// The other store keeps its own delivery time, 30, so the save touched only this token's
		// store.
		assertEquals(30, new HttpClient(SABOR).getDeliveryAndCounterTimes().getInt("delivery_time"));
	}

	@Test
	public void sendsOrderToWebhookAndLoggi() throws Exception {
		HttpClient client = new HttpClient(BELLA);
		List<Webhook> webhooks = client.getWebhooks();
		assertEquals("Entregas Rápidas", webhooks.get(0).getName());
		assertNotNull(webhooks.get(0).getImageData());
		// callWebhook is true for this store's order and false for the other store's order 2001.
		assertTrue(client.callWebhook(webhooks.get(1).getId(), 1003));
		assertFalse(client.callWebhook(webhooks.get(1).getId(), 2001));
		// A bad token gives an empty list rather than null or an exception.
		assertTrue(new HttpClient("token-errado").getWebhooks().isEmpty());

		// The Loggi integration is on for one store and off for the other.
		assertTrue(client.hasLoggiIntegrationEnabled());
		assertFalse(new HttpClient(SABOR).hasLoggiIntegrationEnabled());
		RespostaHttp200SendOrderToLoggi sent = client.sendOrderToLoggi(1003, false);
		assertTrue(sent.isSuccess());
		assertTrue(sent.getUrlLoggi().endsWith("/1003-309"));
		// pick-up orders don't go by Loggi
		RespostaHttp200SendOrderToLoggi refused = client.sendOrderToLoggi(1002, false);
		assertFalse(refused.isSuccess());
		assertNotNull(refused.getMessageToUser());
		// The backend records outgoing calls in order; only the accepted webhook call and the
		// accepted Loggi call appear, so neither refusal was recorded.
		assertEquals(List.of("webhook 2 pedido 1003", "loggi pedido 1003 maquineta 0"), backend.getCalls());
	}

	/** Where the callers fall back on an exception (cache, retry) it must come; elsewhere null/false. */
	@Test
	public void serverOutOfReach() throws Exception {
		// Binding port 0 on loopback and closing the socket at once leaves a port number with
		// nothing listening, and api_url is pointed there.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		MainGuiForTests.useBackend(closedPort);
		HttpClient client = new HttpClient(BELLA);
		try {
			// getOrders wraps the UnirestException in a RuntimeException instead of returning an
			// answer with a code.
			client.getOrders(sixteenHoursAgo(), 50, 1, null, "date desc");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof UnirestException);
		}
		try {
			client.orderUpdateStatus(1001, 1);
			fail();
		} catch (RuntimeException e) {
			// CheffSocket and CheffErrosThread retry on this
		}
		// The remaining calls catch the failure and return plain values: false, null, null and an
		// empty list.
		assertFalse(client.orderUpdateStatusLancado(1003, 1));
		assertNull(client.restaurantOpenClose(true));
		assertNull(client.validateAccount());
		assertTrue(client.getWebhooks().isEmpty());
	}

	@Test
	public void customerOrdersPaged() throws Exception {
		HttpClient client = new HttpClient(BELLA);
		assertEquals("Mariana Costa", client.getCustomerInfo(501).getName());
		assertEquals(2, client.getCustomerAddresses(501).size());
		// The arguments are customer id, page size, page, sort field and direction; 12 orders at
		// 10 per page give 10 and then 2.
		CustomerOrderResponse first = client.getCustomerOrders(501, 10, 1, "created_at", "desc");
		assertEquals(10, first.getCustomerOrders().size());
		assertEquals(Integer.valueOf(12), first.getPaging().getTotal());
		assertEquals(311, first.getCustomerOrders().get(0).getNumber());
		CustomerOrderResponse second = client.getCustomerOrders(501, 10, 2, "created_at", "desc");
		assertEquals(2, second.getCustomerOrders().size());
		assertEquals(Integer.valueOf(2), second.getPaging().getPage());
		// The last order on page 2 is older than the last on page 1, so the descending order holds
		// across pages.
		assertTrue(second.getCustomerOrders().get(1).getDateTime().isBefore(first.getCustomerOrders().get(9).getDateTime()));
		// A null page size and page return all 12 orders at once.
		assertEquals(12, client.getCustomerOrders(501, null, null, "created_at", "desc").getCustomerOrders().size());
		// another store's customer
		assertNull(client.getCustomerInfo(601));
	}
}
