package obnodor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.HttpRequest;
import com.mashape.unirest.request.HttpRequestWithBody;

import obnodor.db.AppProperties;
import obnodor.deserializers.ComboOrderDeserializer;
import obnodor.deserializers.ItemOrderComplementCategoryDeserializer;
import obnodor.deserializers.OrderAdditionalCategoryDeserializer;
import obnodor.deserializers.PizzaOrderDeserializer;
import obnodor.deserializers.PizzaSaborOrderComplementCategoryDeserializer;
import obnodor.deserializers.PizzaTamanhoComplementCategoryDeserializer;
import obnodor.models.Account;
import obnodor.models.ComboOrder;
import obnodor.models.ContactInfo;
import obnodor.models.CustomerAddress;
import obnodor.models.CustomerInfo;
import obnodor.models.CustomerOrder;
import obnodor.models.CustomerOrderResponse;
import obnodor.models.DeliveryAndCounterTimes;
import obnodor.models.ItemOrderComplementCategory;
import obnodor.models.Order;
import obnodor.models.OrderAdditionalCategory;
import obnodor.models.Paging;
import obnodor.models.PizzaOrder;
import obnodor.models.PizzaSaborOrderComplementCategory;
import obnodor.models.PizzaTamanhoOrderComplementCategory;
import obnodor.models.Store;
import obnodor.models.StoreContactInfo;
import obnodor.models.Webhook;
import obnodor.util.LocalDateTimeAdapter;
import obnodor.util.Util;

import java.awt.MediaTracker;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the delivery platform's REST backend. The base URL is read from config.properties
 * (key api_url) on every call; the access token goes in the access_token parameter, and may be
 * several tokens joined by commas for the calls that span all stores. The API result code travels
 * in the JSON body ("code"). Immutable, so one instance may be shared between threads.
 */
public class HttpClient {
	
	/**
	 * Read through AppProperties on every call, so a changed base URL applies to the next request
	 * without building a new client.
	 */
	public static final String API_URL_KEY = "api_url";
	
	/**
	 * Full orders need the deserializers of the nested arrays; the LocalDateTime adapter reads the
	 * dates of a customer's order history.
	 */
	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(PizzaOrder.class, new PizzaOrderDeserializer())
			.registerTypeAdapter(ComboOrder.class, new ComboOrderDeserializer())
			.registerTypeAdapter(ItemOrderComplementCategory.class, new ItemOrderComplementCategoryDeserializer())
			.registerTypeAdapter(OrderAdditionalCategory.class, new OrderAdditionalCategoryDeserializer())
			.registerTypeAdapter(PizzaSaborOrderComplementCategory.class, new PizzaSaborOrderComplementCategoryDeserializer())
			.registerTypeAdapter(PizzaTamanhoOrderComplementCategory.class, new PizzaTamanhoComplementCategoryDeserializer())
			.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter())
			.create();
	
	private final String accessToken;
	
	/**
	 * With no token, the access_token parameter is left out of every request this instance builds.
	 */
	public HttpClient() {
		this(null);
	}
	
	/**
	 * @param accessToken one store's token, or several joined by commas
	 */
	public HttpClient(String accessToken) {
		this.accessToken = accessToken;
	}
	
	private static String url(String path) {
		String base = AppProperties.getInstance().read(API_URL_KEY);
		if (base == null) {
			base = "";
		}
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + path;
	}
	
	private HttpRequest get(String path) {
		return withToken(Unirest.get(url(path)));
	}
	
	private HttpRequestWithBody post(String path) {
		return withToken(Unirest.post(url(path)));
	}
	
	/**
	 * Returns the request typed as it was passed, so post() callers can still chain form fields
	 * after the token is added.
	 */
	private <T extends HttpRequest> T withToken(T request) {
		if (accessToken != null) {
			request.queryString("access_token", accessToken);
		}
		return request;
	}
	
	/**
	 * A missing or non-numeric code falls back to 0 and counts as a failure. The HTTP status is
	 * not looked at here.
	 */
	private static boolean isOk(JSONObject body) {
		return body.optInt("code", 0) == 200;
	}
	
	/**
	 * For answers whose caller treats an unchecked exception as "skip this one".
	 */
	private static JSONObject requireOk(JSONObject body) {
		// The server's code and message go into the exception text so the log shows why the answer
		// was refused.
		if (!isOk(body)) {
			throw new IllegalStateException("Resposta do servidor: " + body.optString("code") + " " + body.optString("message"));
		}
		return body;
	}
	
	/**
	 * The caller's token is the fallback when the JSON has no access_token. id is required, and
	 * getInt throws JSONException without it. A missing type means TYPE_DELIVERYAPP, and a missing
	 * opened means closed.
	 */
	private static Account toAccount(JSONObject json, String accessToken) throws JSONException {
		Account account = new Account(json.optString("access_token", accessToken), json.optString("name", null));
		account.setOutId(json.getInt("id"));
		account.setAccountType(json.optInt("type", Account.TYPE_DELIVERYAPP));
		account.setLogo(json.optString("logo", null));
		account.setModified(json.optString("modified", null));
		account.setOpened(json.optBoolean("opened", false));
		return account;
	}
	
	/**
	 * This call sends no stored token, since a token is what it obtains. Here the HTTP status
	 * decides the outcome, not the body code. Any status not listed maps to INTERNAL_SERVER_ERROR.
	 * The server's message takes the place of the default text whenever it is present.
	 */
	public LoginResponse logIn(String email, char[] password, int accountType) throws JSONException, UnirestException {
		HttpResponse<JsonNode> response = Unirest.post(url("/login"))
				.field("email", email)
				.field("password", new String(password))
				.field("account_type", accountType)
				.asJson();
		JSONObject body = response.getBody().getObject();
		String message = body.optString("message", null);
		switch (response.getStatus()) {
		case 200:
			JSONObject json = body.getJSONObject("Account");
			// On success the Account object must carry access_token; getString throws
			// JSONException otherwise.
			return LoginResponse.SUCCESS(toAccount(json, json.getString("access_token")));
		case 400:
			return LoginResponse.BAD_REQUEST(message != null ? message : "Informe o e-mail e a senha.");
		case 401:
			return LoginResponse.UNAUTHORIZED(message != null ? message : "E-mail ou senha inválidos.");
		case 404:
			return LoginResponse.NOT_FOUND(message != null ? message : "Estabelecimento não encontrado.");
		default:
			return LoginResponse.INTERNAL_SERVER_ERROR(message != null ? message : "Ocorreu um erro no servidor, tente novamente mais tarde.");
		}
	}
	
	/**
	 * The store of this token, or null when the token is refused or the server can't be reached.
	 */
	public Account validateAccount() {
		// RuntimeException is caught as well, so a bad base URL or an unexpected body also gives
		// null instead of reaching the caller.
		try {
			JSONObject body = get("/account").asJson().getBody().getObject();
			if (!isOk(body)) {
				return null;
			}
			return toAccount(body.getJSONObject("Account"), accessToken);
		} catch (UnirestException | JSONException | RuntimeException e) {
			Util.logger(getClass(), e);
			return null;
		}
	}
	
	/**
	 * Tells the server these stores are online and reads back their current status (name, logo,
	 * type, opened). An answer other than 200 gives an empty list.
	 */
	public List<Account> lastUpdateOnlineMultiStores() throws UnirestException, JSONException {
		// The stores come back without this instance's token. The token may cover several stores,
		// so toAccount gets null, and each account holds only a token the server sends in its
		// entry.
		JSONObject body = post("/stores/online").asJson().getBody().getObject();
		List<Account> accounts = new ArrayList<>();
		if (!isOk(body)) {
			return accounts;
		}
		JSONArray stores = body.getJSONArray("Stores");
		for (int i = 0; i < stores.length(); i++) {
			accounts.add(toAccount(stores.getJSONObject(i), null));
		}
		return accounts;
	}
	
	public boolean hasScheduling() throws UnirestException, JSONException {
		JSONObject body = get("/store/scheduling").asJson().getBody().getObject();
		// A missing "enabled" counts as off.
		return isOk(body) && body.optBoolean("enabled", false);
	}
	
	public boolean hasLoggiIntegrationEnabled() {
		try {
			JSONObject body = get("/store/loggi").asJson().getBody().getObject();
			return isOk(body) && body.optBoolean("enabled", false);
		} catch (UnirestException | RuntimeException e) {
			Util.logger(getClass(), e);
			return false;
		}
	}
	
	/**
	 * Never null: an empty list when the webhooks can't be read. Icons that can't be loaded are
	 * left null.
	 */
	public List<Webhook> getWebhooks() {
		List<Webhook> webhooks = new ArrayList<>();
		try {
			JSONObject body = get("/webhooks").asJson().getBody().getObject();
			if (!isOk(body)) {
				return webhooks;
			}
			JSONArray array = body.getJSONArray("Webhooks");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				// An empty image_url skips loading. Each other icon is fetched while this method
				// runs, so the call takes longer with every webhook.
				String imageUrl = json.optString("image_url", "");
				webhooks.add(new Webhook(json.getInt("id"), json.getString("name"), imageUrl, loadIcon(imageUrl)));
			}
		} catch (UnirestException | JSONException | RuntimeException e) {
			Util.logger(getClass(), e);
		}
		return webhooks;
	}
	
	private ImageIcon loadIcon(String imageUrl) {
		try {
			if (imageUrl.isEmpty()) {
				return null;
			}
			ImageIcon icon = new ImageIcon(new URL(imageUrl));
			// Any status other than COMPLETE, such as a failed download, gives null rather than a
			// broken image.
			return icon.getImageLoadStatus() == MediaTracker.COMPLETE ? icon : null;
		} catch (Exception e) {
			Util.logger(getClass(), e);
			return null;
		}
	}
	
	/**
	 * @return true when the store took the new state, false when it refused it (out of hours or
	 * blocked for an overdue invoice), null when the request failed
	 */
	public Boolean restaurantOpenClose(boolean open) {
		try {
			// opened is sent as 1 or 0. The body code tells apart an accepted change (200), a
			// refusal (403) and anything else (null).
			JSONObject body = post("/store/status").field("opened", open ? 1 : 0).asJson().getBody().getObject();
			if (isOk(body)) {
				return true;
			}
			if (body.optInt("code", 0) == 403) {
				return false;
			}
			return null;
		} catch (UnirestException | RuntimeException e) {
			Util.logger(getClass(), e);
			return null;
		}
	}
	
	public JSONObject getDeliveryAndCounterTimes() throws UnirestException, JSONException {
		return requireOk(get("/store/times").asJson().getBody().getObject());
	}
	
	/**
	 * Sends only the times that are filled and returns the times the store keeps afterwards.
	 */
	public JSONObject setDeliveryAndCounterTimes(DeliveryAndCounterTimes times) throws UnirestException, JSONException {
		HttpRequestWithBody request = post("/store/times");
		// Only the filled times are sent, so the server keeps its current value for the others.
		Map<String, Object> fields = new HashMap<>();
		putIfNotNull(fields, "delivery_time", times.getMinDeliveryTimeInMinutes());
		putIfNotNull(fields, "end_delivery_time", times.getMaxDeliveryTimeInMinutes());
		putIfNotNull(fields, "min_time_balcao", times.getMinCounterTimeInMinutes());
		putIfNotNull(fields, "max_time_balcao", times.getMaxCounterTimeInMinutes());
		return requireOk(request.fields(fields).asJson().getBody().getObject());
	}
	
	private static void putIfNotNull(Map<String, Object> fields, String key, Integer value) {
		if (value != null) {
			fields.put(key, value);
		}
	}
	
	/**
	 * The body as the server sends it ({"code":200,"Orders":[…],"paging":{…}}); a failed request
	 * throws unchecked, so the caller falls back on its cached list.
	 *
	 * @param status null for every status
	 */
	public JSONObject getOrders(String createdAt, int limit, int page, Integer status, String order) {
		try {
			HttpRequest request = get("/orders")
					.queryString("created_at", createdAt)
					.queryString("limit", limit)
					.queryString("page", page)
					.queryString("order", order);
			if (status != null) {
				request.queryString("status", status);
			}
			return request.asJson().getBody().getObject();
		} catch (UnirestException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The full order, or null when the server doesn't give it.
	 */
	public Order getOrder(int orderId) throws UnirestException, JSONException {
		JSONObject body = get("/orders/" + orderId).asJson().getBody().getObject();
		if (!isOk(body)) {
			return null;
		}
		// Goes through GSON so the registered deserializers build the nested pizzas, combos and
		// complement categories.
		return GSON.fromJson(body.getJSONObject("Order").toString(), Order.class);
	}
	
	public StoreContactInfo getRestaurantContactInfo() throws UnirestException, JSONException {
		JSONObject body = get("/store/contact").asJson().getBody().getObject();
		if (!isOk(body)) {
			return null;
		}
		// The whole body is parsed as a Store, and only its contact field is returned.
		return GSON.fromJson(body.toString(), Store.class).contact;
	}
	
	public ContactInfo getContactInfo() throws UnirestException, JSONException {
		JSONObject body = get("/store/contact").asJson().getBody().getObject();
		// The has check keeps a 200 answer without "Contact" from throwing JSONException.
		if (!isOk(body) || !body.has("Contact")) {
			return null;
		}
		return GSON.fromJson(body.getJSONObject("Contact").toString(), ContactInfo.class);
	}
	
	/**
	 * @return true when the status was changed, false when the server refused it (for example a
	 * cancelled order); a failed connection throws unchecked
	 */
	public boolean orderUpdateStatus(Integer orderId, Integer status) {
		try {
			HttpRequestWithBody request = post("/orders/" + orderId + "/status");
			// A null status is still sent, as an empty field, instead of being left out.
			JSONObject body = (status != null ? request.field("status", status) : request.field("status", ""))
					.asJson().getBody().getObject();
			return isOk(body);
		} catch (UnirestException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Marks the order as entered (1) or not entered (0) into the store's own system. Any failure
	 * gives false.
	 */
	public boolean orderUpdateStatusLancado(int orderId, int lancado) {
		try {
			JSONObject body = post("/orders/" + orderId + "/lancado").field("lancado", lancado).asJson().getBody().getObject();
			return isOk(body);
		} catch (UnirestException | RuntimeException e) {
			Util.logger(getClass(), e);
			return false;
		}
	}
	
	/**
	 * The out id of the store that owns the order, or null.
	 */
	public Integer getAccountId(Integer orderId) {
		try {
			JSONObject body = get("/orders/" + orderId + "/account").asJson().getBody().getObject();
			if (!isOk(body)) {
				return null;
			}
			// A 200 answer without account_id throws JSONException, which is caught here and gives
			// null.
			return body.getInt("account_id");
		} catch (UnirestException | JSONException | RuntimeException e) {
			Util.logger(getClass(), e);
			return null;
		}
	}
	
	/**
	 * {"message": text for the selector, "Motoboys": [{"id", "name"}, …]}
	 */
	public JSONObject getEntregadores(boolean somenteAtivos) throws UnirestException, JSONException {
		// The body is returned without checking its code.
		return get("/motoboys").queryString("active", somenteAtivos ? 1 : 0).asJson().getBody().getObject();
	}
	
	public JSONObject bindEntregadorToOrder(int motoboyId, int orderId) throws UnirestException, JSONException {
		return post("/orders/" + orderId + "/motoboy").field("motoboy_id", motoboyId).asJson().getBody().getObject();
	}
	
	/**
	 * Asks the server to send the order to the webhook.
	 */
	public boolean callWebhook(int webhookId, int orderId) throws UnirestException {
		JSONObject body = post("/webhooks/" + webhookId + "/call").field("order_id", orderId).asJson().getBody().getObject();
		return isOk(body);
	}
	
	/**
	 * Only an HTTP 200 answer is returned; anything else throws.
	 */
	public RespostaHttp200SendOrderToLoggi sendOrderToLoggi(int orderId, boolean trazerMaquineta) throws UnirestException, JSONException {
		HttpResponse<JsonNode> response = post("/orders/" + orderId + "/loggi")
				.field("trazer_maquineta", trazerMaquineta ? 1 : 0).asJson();
		// Only the HTTP status is checked; a 200 answer may still hold an error text in its body.
		if (response.getStatus() != 200) {
			throw new UnirestException("Resposta HTTP " + response.getStatus() + " ao enviar o pedido para a Loggi.");
		}
		JSONObject body = response.getBody().getObject();
		return new RespostaHttp200SendOrderToLoggi(body.optString("message", null),
				body.isNull("error") ? null : body.getString("error"), body.optString("url", null));
	}
	
	public CustomerInfo getCustomerInfo(int customerId) throws UnirestException, JSONException {
		JSONObject body = get("/customers/" + customerId).asJson().getBody().getObject();
		if (!isOk(body)) {
			return null;
		}
		JSONObject c = body.getJSONObject("Customer");
		// A null, absent or empty birthday gives null. Any other value goes to LocalDate.parse,
		// which expects yyyy-MM-dd and throws an unchecked DateTimeParseException otherwise.
		String birthday = c.isNull("birthday") ? null : c.optString("birthday", null);
		return new CustomerInfo(optString(c, "name"), optString(c, "email"),
				birthday == null || birthday.isEmpty() ? null : LocalDate.parse(birthday),
				optString(c, "ddd"), optString(c, "phone"), optString(c, "observacao"));
	}
	
	/**
	 * isNull is checked first so a JSON null or absent key always comes back as Java null, never
	 * as text.
	 */
	private static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key, null);
	}
	
	public List<CustomerAddress> getCustomerAddresses(int customerId) throws UnirestException, JSONException {
		JSONObject body = get("/customers/" + customerId + "/addresses").asJson().getBody().getObject();
		if (!isOk(body)) {
			// null rather than an empty list, so a failed request can be told apart from a
			// customer with no addresses.
			return null;
		}
		List<CustomerAddress> addresses = new ArrayList<>();
		JSONArray array = body.getJSONArray("Addresses");
		for (int i = 0; i < array.length(); i++) {
			JSONObject a = array.getJSONObject(i);
			addresses.add(new CustomerAddress(optString(a, "title"), optString(a, "street"), optString(a, "number"),
					optString(a, "complement"), optString(a, "neighborhood"), optString(a, "city"), optString(a, "cep"),
					optString(a, "reference_point")));
		}
		return addresses;
	}
	
	/**
	 * One page of the customer's orders, or all of them when limit and page are null. A failure
	 * throws unchecked.
	 */
	public CustomerOrderResponse getCustomerOrders(int customerId, Integer limit, Integer page, String orderField, String direction) {
		try {
			HttpRequest request = get("/customers/" + customerId + "/orders")
					.queryString("order", orderField)
					.queryString("direction", direction);
			if (limit != null) {
				request.queryString("limit", limit);
			}
			if (page != null) {
				request.queryString("page", page);
			}
			JSONObject body = requireOk(request.asJson().getBody().getObject());
			List<CustomerOrder> orders = new ArrayList<>();
			JSONArray array = body.getJSONArray("Orders");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// created_at is wrapped as a JsonPrimitive so the registered LocalDateTimeAdapter
				// parses it, the same way as the dates of full orders.
				LocalDateTime dateTime = GSON.fromJson(new JsonPrimitive(o.getString("created_at")), LocalDateTime.class);
				orders.add(new CustomerOrder(o.getInt("status"), o.getInt("forma_entrega"), o.getInt("order_number"),
						dateTime, optString(o, "address"), (float) o.getDouble("total")));
			}
			JSONObject paging = body.getJSONObject("paging");
			// total is the customer's whole order count, not the size of this page; the pages are
			// counted from it.
			return new CustomerOrderResponse(new Paging(paging.getInt("total"), paging.getInt("page")), orders);
		} catch (UnirestException | JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * One entry per store: restaurant_id, Bloqueio, Inadimplencias, FinanceiroMessage; null when
	 * the server answers no list.
	 */
	public JSONArray getFinanceData() throws UnirestException {
		JsonNode node = get("/finance").asJson().getBody();
		// This answer is a bare array with no "code". An object answer gives null.
		return node.isArray() ? node.getArray() : null;
	}
	
	/**
	 * Sends the machine's data under the given tokens; false when it wasn't taken.
	 */
	public boolean sendEnvironmentInfo(String commaSeparatedTokens, Map<String, String> strInfo, Map<String, Integer> intInfo) {
		try {
			Map<String, Object> fields = new HashMap<>();
			fields.putAll(strInfo);
			// Integer values go in last, so a key present in both maps is sent with the int value.
			fields.putAll(intInfo);
			// Built without withToken because the tokens come as an argument, not from this
			// instance.
			HttpRequestWithBody request = Unirest.post(url("/environment"));
			if (commaSeparatedTokens != null) {
				request.queryString("access_token", commaSeparatedTokens);
			}
			return isOk(request.fields(fields).asJson().getBody().getObject());
		} catch (UnirestException | RuntimeException e) {
			Util.logger(getClass(), e);
			return false;
		}
	}
	
}
