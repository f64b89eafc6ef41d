/*
 * Stand-in for the delivery platform's REST backend (test classpath only, not part of the product).
 *
 * A small HTTP server (com.sun.net.httpserver, bound to 127.0.0.1) answering every request that
 * obnodor.HttpClient makes. It works on its own state, loaded at start from backend-data.json (on the
 * classpath, from stubs/resources): stores, orders, couriers, webhooks, customers and invoices. Order
 * dates are given there in minutes before the start ("minutes_ago", "scheduled_in_minutes").
 * Changes (status, lançado, courier, open/closed, delivery times, webhook and Loggi calls,
 * environment info) stay in memory until stop. Every store has an unpaid invoice; only the test calls
 * setInvoicePaid/setBlocked change that. A missing or unknown access token gets HTTP 401.
 *
 * Alone: java -cp target/obnodor-4.4.28-jar-with-dependencies.jar:target/test-classes stubs.BackendStub 8080
 * In a test: BackendStub.start(0) (0 = a free port), getPort(), stop().
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class BackendStub {

	private static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer server;
	private final JsonArray stores;
	private final JsonArray orders;
	private final JsonArray motoboys;
	private final JsonArray webhooks;
	private final JsonArray customers;
	private final List<String> calls = new ArrayList<>();

	private BackendStub(int port) throws IOException {
		JsonObject data;
		try (InputStream in = BackendStub.class.getResourceAsStream("/backend-data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		stores = data.getAsJsonArray("stores");
		orders = data.getAsJsonArray("orders");
		motoboys = data.getAsJsonArray("motoboys");
		webhooks = data.getAsJsonArray("webhooks");
		customers = data.getAsJsonArray("customers");
		OffsetDateTime now = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS);
		for (JsonElement e : orders) {
			JsonObject o = e.getAsJsonObject();
			o.addProperty("date", now.minusMinutes(o.remove("minutes_ago").getAsLong()).toString());
			if (o.has("scheduled_in_minutes")) {
				o.addProperty("scheduled_at", now.plusMinutes(o.remove("scheduled_in_minutes").getAsLong()).toString());
			}
			for (String money : new String[] {"sub_total", "tax", "total_discount"}) {
				if (!o.has(money)) {
					o.addProperty(money, 0.0);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	/**
	 * @param port 0 for a free port
	 */
	public static BackendStub start(int port) throws IOException {
		BackendStub stub = new BackendStub(port);
		stub.server.start();
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Test-only: marks the store's invoices paid (or unpaid again). */
	public synchronized void setInvoicePaid(int storeId, boolean paid) {
		for (JsonElement i : store(storeId).getAsJsonArray("invoices")) {
			i.getAsJsonObject().addProperty("paid", paid);
		}
	}

	/** Test-only: blocks the store for an overdue invoice (it can't be opened then), or unblocks it. */
	public synchronized void setBlocked(int storeId, boolean blocked) {
		store(storeId).addProperty("blocked", blocked);
	}

	/** Webhook and Loggi calls received, e.g. "webhook 1 pedido 1001", "loggi pedido 1001 maquineta 0". */
	public synchronized List<String> getCalls() {
		return new ArrayList<>(calls);
	}

	public static void main(String[] args) throws IOException {
		BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in at http://127.0.0.1:" + stub.getPort()
				+ " (config.properties: api_url=http://127.0.0.1:" + stub.getPort() + ")");
	}

	private static final class Answer extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Answer(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/images/")) {
				body = blankPng();
				type = "image/png";
			} else {
				Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
				if ("POST".equals(ex.getRequestMethod())) {
					params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				}
				JsonElement answer;
				synchronized (this) {
					answer = route(ex.getRequestMethod() + " " + path, params, "http://127.0.0.1:" + getPort());
				}
				if (answer.isJsonObject() && !answer.getAsJsonObject().has("code")) {
					answer.getAsJsonObject().addProperty("code", 200);
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Answer a) {
			status = a.status;
			JsonObject error = new JsonObject();
			error.addProperty("code", a.status);
			error.addProperty("message", a.getMessage());
			body = error.toString().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = ("{\"code\":500,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonElement route(String request, Map<String, String> p, String baseUrl) {
		String[] part = request.split("/");
		if (request.equals("POST /login")) {
			return login(p);
		}
		List<JsonObject> tokenStores = storesOf(p.get("access_token"));
		JsonObject s = tokenStores.get(0);
		int storeId = s.get("id").getAsInt();
		switch (request.replaceAll("/\\d+", "/#")) {
		case "POST /environment":
			for (JsonObject st : tokenStores) {
				st.add("environment", new Gson().toJsonTree(p));
			}
			return new JsonObject();
		case "GET /account":
			return with("Account", account(single(tokenStores)));
		case "POST /stores/online":
			JsonArray list = new JsonArray();
			for (JsonObject st : tokenStores) {
				st.addProperty("last_update_online", OffsetDateTime.now().toString());
				list.add(account(st));
			}
			return with("Stores", list);
		case "GET /store/scheduling":
			return with("enabled", s.get("scheduling"));
		case "GET /store/loggi":
			return with("enabled", s.get("loggi"));
		case "GET /store/contact":
			return with("Contact", s.get("Contact"));
		case "GET /store/times":
			return single(tokenStores).get("times").deepCopy();
		case "POST /store/times":
			JsonObject times = single(tokenStores).getAsJsonObject("times");
			for (String key : times.keySet()) {
				if (p.containsKey(key)) {
					times.addProperty(key, number(p, key));
				}
			}
			return times.deepCopy();
		case "POST /store/status":
			int opened = number(p, "opened");
			if (opened == 1 && single(tokenStores).get("blocked").getAsBoolean()) {
				throw new Answer(403, "Estabelecimento bloqueado por falta de pagamento.");
			}
			s.addProperty("opened", opened == 1);
			return with("opened", s.get("opened"));
		case "GET /orders":
			return orderList(tokenStores, p);
		case "GET /orders/#":
			return with("Order", order(tokenStores, part[2]));
		case "GET /orders/#/account":
			return with("account_id", order(stores.asList().stream().map(JsonElement::getAsJsonObject).toList(), part[2]).get("account_id"));
		case "POST /orders/#/status":
			JsonObject o = order(tokenStores, part[2]);
			int newStatus = number(p, "status");
			if (newStatus < 0 || newStatus > 7) {
				throw new Answer(400, "Status inválido.");
			}
			if (o.get("status").getAsInt() == 3) {
				throw new Answer(409, "Pedido cancelado não pode mudar de status.");
			}
			o.addProperty("status", newStatus);
			return with("status", o.get("status"));
		case "POST /orders/#/lancado":
			o = order(tokenStores, part[2]);
			int lancado = number(p, "lancado");
			if (lancado != 0 && lancado != 1) {
				throw new Answer(400, "Valor inválido.");
			}
			o.addProperty("lancado", lancado == 1);
			return with("lancado", o.get("lancado"));
		case "GET /motoboys":
			JsonArray found = new JsonArray();
			for (JsonObject m : of(motoboys, storeId)) {
				if (!"1".equals(p.get("active")) || m.get("active").getAsBoolean()) {
					found.add(idName(m));
				}
			}
			JsonObject answer = with("Motoboys", found);
			answer.addProperty("message", found.size() == 0 ? "Nenhum entregador cadastrado." : "Selecione o entregador:");
			return answer;
		case "POST /orders/#/motoboy":
			o = order(tokenStores, part[2]);
			JsonObject m = byId(of(motoboys, o.get("account_id").getAsInt()), number(p, "motoboy_id"), "Entregador não encontrado.");
			o.add("Motoboy", idName(m));
			answer = with("Motoboy", idName(m));
			answer.addProperty("message", "Entregador alterado com sucesso.");
			return answer;
		case "GET /webhooks":
			list = new JsonArray();
			for (JsonObject w : of(webhooks, storeId)) {
				JsonObject copy = idName(w);
				copy.addProperty("image_url", baseUrl + w.get("image").getAsString());
				list.add(copy);
			}
			return with("Webhooks", list);
		case "POST /webhooks/#/call":
			JsonObject w = byId(of(webhooks, storeId), Integer.parseInt(part[2]), "Webhook não encontrado.");
			o = order(tokenStores, p.get("order_id"));
			calls.add("webhook " + w.get("id") + " pedido " + o.get("id"));
			return with("message", new Gson().toJsonTree("Pedido enviado para " + w.get("name").getAsString() + "."));
		case "POST /orders/#/loggi":
			o = order(tokenStores, part[2]);
			answer = new JsonObject();
			if (!s.get("loggi").getAsBoolean() || o.get("forma_entrega").getAsInt() != 1) {
				answer.addProperty("message", "A Loggi só leva pedidos para entrega de lojas com a integração ativa.");
				answer.addProperty("error", "pedido_invalido");
				return answer;
			}
			calls.add("loggi pedido " + o.get("id") + " maquineta " + p.get("trazer_maquineta"));
			answer.addProperty("message", "Pedido " + o.get("order_number") + " enviado para a Loggi.");
			answer.add("error", JsonNull.INSTANCE);
			answer.addProperty("url", baseUrl + "/loggi/rastreio/" + o.get("id") + "-" + o.get("order_number"));
			return answer;
		case "GET /customers/#":
			return with("Customer", customer(storeId, part[2]));
		case "GET /customers/#/addresses":
			return with("Addresses", customer(storeId, part[2]).get("Addresses"));
		case "GET /customers/#/orders":
			return customerOrders(storeId, customer(storeId, part[2]).get("id").getAsInt(), p);
		case "GET /finance":
			list = new JsonArray();
			for (JsonObject st : tokenStores) {
				list.add(finance(st));
			}
			return list;
		default:
			throw new Answer(404, "Recurso não encontrado.");
		}
	}

	private JsonObject login(Map<String, String> p) {
		String email = p.get("email");
		String password = p.get("password");
		if (email == null || email.isBlank() || password == null || password.isEmpty()) {
			throw new Answer(400, "Informe o e-mail e a senha.");
		}
		for (JsonElement e : stores) {
			JsonObject s = e.getAsJsonObject();
			if (s.get("email").getAsString().equalsIgnoreCase(email.trim())
					&& String.valueOf(s.get("type").getAsInt()).equals(p.get("account_type"))) {
				if (!s.get("password").getAsString().equals(password)) {
					throw new Answer(401, "Senha incorreta.");
				}
				return with("Account", account(s));
			}
		}
		throw new Answer(404, "Nenhum estabelecimento com este e-mail.");
	}

	private JsonObject orderList(List<JsonObject> tokenStores, Map<String, String> p) {
		List<JsonObject> found = new ArrayList<>();
		OffsetDateTime since = p.containsKey("created_at")
				? LocalDateTime.parse(p.get("created_at"), CREATED_AT).atZone(ZoneId.systemDefault()).toOffsetDateTime() : null;
		for (JsonObject o : ordersOf(tokenStores)) {
			if ((since == null || !OffsetDateTime.parse(o.get("date").getAsString()).isBefore(since))
					&& (!p.containsKey("status") || o.get("status").getAsInt() == number(p, "status"))) {
				found.add(o);
			}
		}
		Comparator<JsonObject> byDate = Comparator.comparing(o -> OffsetDateTime.parse(o.get("date").getAsString()));
		found.sort(p.getOrDefault("order", "date desc").endsWith("asc") ? byDate : byDate.reversed());
		JsonArray page = new JsonArray();
		for (JsonObject o : page(found, p)) {
			JsonObject summary = new JsonObject();
			for (Map.Entry<String, JsonElement> e : o.entrySet()) {
				if (!e.getValue().isJsonArray()) {
					summary.add(e.getKey(), e.getValue());
				}
			}
			page.add(summary);
		}
		JsonObject answer = with("Orders", page);
		answer.add("paging", paging(found.size(), p));
		return answer;
	}

	private JsonObject customerOrders(int storeId, int customerId, Map<String, String> p) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject o : ordersOf(List.of(store(storeId)))) {
			if (o.has("client_id") && o.get("client_id").getAsInt() == customerId) {
				found.add(o);
			}
		}
		Comparator<JsonObject> byDate = Comparator.comparing(o -> OffsetDateTime.parse(o.get("date").getAsString()));
		found.sort("asc".equals(p.get("direction")) ? byDate : byDate.reversed());
		JsonArray list = new JsonArray();
		for (JsonObject o : page(found, p)) {
			JsonObject row = new JsonObject();
			for (String key : new String[] { "status", "forma_entrega", "order_number", "total" }) {
				row.add(key, o.get(key));
			}
			row.addProperty("created_at", OffsetDateTime.parse(o.get("date").getAsString()).toLocalDateTime().toString());
			row.addProperty("address", o.has("street") ? o.get("street").getAsString() + ", " + o.get("number").getAsString() : null);
			list.add(row);
		}
		JsonObject answer = with("Orders", list);
		answer.add("paging", paging(found.size(), p));
		return answer;
	}

	/** Without limit and page, everything. */
	private static List<JsonObject> page(List<JsonObject> all, Map<String, String> p) {
		if (!p.containsKey("limit")) {
			return all;
		}
		int limit = number(p, "limit");
		int from = Math.max(0, (p.containsKey("page") ? number(p, "page") : 1) - 1) * limit;
		return all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()));
	}

	private static JsonObject paging(int total, Map<String, String> p) {
		JsonObject paging = new JsonObject();
		paging.addProperty("total", total);
		paging.addProperty("page", p.containsKey("page") ? number(p, "page") : 1);
		paging.addProperty("limit", p.containsKey("limit") ? number(p, "limit") : total);
		return paging;
	}

	private static JsonObject finance(JsonObject s) {
		JsonObject f = new JsonObject();
		int id = s.get("id").getAsInt();
		f.addProperty("restaurant_id", id);
		JsonObject bloqueio = new JsonObject();
		bloqueio.addProperty("bloqueado", s.get("blocked").getAsBoolean());
		bloqueio.addProperty("message", "Painel bloqueado por falta de pagamento. Regularize a fatura em atraso.");
		f.add("Bloqueio", bloqueio);
		JsonArray unpaid = new JsonArray();
		for (JsonElement i : s.getAsJsonArray("invoices")) {
			if (!i.getAsJsonObject().get("paid").getAsBoolean()) {
				unpaid.add(i);
			}
		}
		f.add("Inadimplencias", unpaid);
		if (unpaid.size() > 0) {
			JsonObject message = new JsonObject();
			message.addProperty("message", "Há " + unpaid.size() + " fatura(s) em aberto.");
			message.addProperty("account_id", id);
			f.add("FinanceiroMessage", message);
		} else {
			f.add("FinanceiroMessage", JsonNull.INSTANCE);
		}
		return f;
	}

	/** The stores of the comma-joined tokens; any unknown token makes the request unauthorized. */
	private List<JsonObject> storesOf(String tokens) {
		List<JsonObject> found = new ArrayList<>();
		for (String token : tokens == null ? new String[] { "" } : tokens.split(",")) {
			JsonObject match = null;
			for (JsonElement e : stores) {
				if (e.getAsJsonObject().get("access_token").getAsString().equals(token.trim())) {
					match = e.getAsJsonObject();
				}
			}
			if (match == null) {
				throw new Answer(401, "Token de acesso inválido.");
			}
			found.add(match);
		}
		return found;
	}

	private static JsonObject single(List<JsonObject> tokenStores) {
		if (tokenStores.size() != 1) {
			throw new Answer(400, "Informe um único token.");
		}
		return tokenStores.get(0);
	}

	private JsonObject store(int id) {
		return byId(of(stores, null), id, "Estabelecimento não encontrado.");
	}

	private List<JsonObject> ordersOf(List<JsonObject> tokenStores) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject s : tokenStores) {
			found.addAll(of(orders, s.get("id").getAsInt()));
		}
		return found;
	}

	private JsonObject order(List<JsonObject> tokenStores, String id) {
		if (id == null || !id.matches("\\d+")) {
			throw new Answer(400, "Pedido inválido.");
		}
		return byId(ordersOf(tokenStores), Integer.parseInt(id), "Pedido não encontrado.");
	}

	private JsonObject customer(int storeId, String id) {
		return byId(of(customers, storeId), Integer.parseInt(id), "Cliente não encontrado.");
	}

	/** Elements of the array belonging to the store (account_id), or all for null. */
	private static List<JsonObject> of(JsonArray array, Integer storeId) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : array) {
			JsonObject o = e.getAsJsonObject();
			if (storeId == null || o.get("account_id").getAsInt() == storeId) {
				found.add(o);
			}
		}
		return found;
	}

	private static JsonObject byId(List<JsonObject> list, int id, String notFound) {
		for (JsonObject o : list) {
			if (o.get("id").getAsInt() == id) {
				return o;
			}
		}
		throw new Answer(404, notFound);
	}

	private static JsonObject account(JsonObject s) {
		JsonObject a = new JsonObject();
		for (String key : new String[] { "id", "name", "logo", "type", "opened", "access_token", "modified" }) {
			a.add(key, s.get(key));
		}
		return a;
	}

	private static JsonObject idName(JsonObject o) {
		JsonObject copy = new JsonObject();
		copy.add("id", o.get("id"));
		copy.add("name", o.get("name"));
		return copy;
	}

	private static JsonObject with(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 200);
		o.add(key, value);
		return o;
	}

	private static int number(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (NumberFormatException e) {
			throw new Answer(400, "Parâmetro inválido: " + key);
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new LinkedHashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** Webhook icons: blank placeholders. */
	private static byte[] blankPng() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
