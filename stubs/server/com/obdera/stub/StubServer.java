package com.obdera.stub;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdera.stub.routes.CourseRoutes;
import com.obdera.stub.routes.ExamRoutes;
import com.obdera.stub.routes.FaqRoutes;
import com.obdera.stub.routes.HomeRoutes;
import com.obdera.stub.routes.LiveRoutes;
import com.obdera.stub.routes.LoginRoutes;
import com.obdera.stub.routes.PersonalRoutes;
import com.obdera.stub.routes.PlayerRoutes;
import com.obdera.stub.routes.PracticeRoutes;
import com.obdera.stub.routes.ShoppingRoutes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend, which cannot be had: one small in-process HTTP server on
 * 127.0.0.1 at the port that src/main/assets/config.properties names. It keeps its data in memory,
 * seeded from the JSON files under stubs/server/data, and answers each call from that data and from
 * what the request carries. Each area registers its own endpoints in routes/.
 */
public class StubServer {
	/** One request as the server received it. */
	public static class Req {
		public String method;
		public String path;
		public Map<String, String> query = new LinkedHashMap<>();
		public Map<String, String> form = new LinkedHashMap<>();
		public Map<String, String> headers = new HashMap<>();
		public byte[] body = new byte[0];

		/** A form field, else a query parameter, else "". */
		public String param(String name) {
			String v = form.get(name);
			if (v == null) {
				v = query.get(name);
			}
			return v == null ? "" : v;
		}

		public String header(String name) {
			String v = headers.get(name.toLowerCase());
			return v == null ? "" : v;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + query + " " + form;
		}
	}

	/** Answers a request: a String is sent as is, anything else as JSON. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** Thrown by a handler to answer with another HTTP status. */
	public static class Status extends RuntimeException {
		final int code;

		public Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public interface Routes {
		void register(StubServer server);
	}

	private static StubServer instance;
	private static final Gson GSON = new Gson();

	private HttpServer http;
	private final Map<String, Handler> routes = new java.util.concurrent.ConcurrentHashMap<>();
	private final Map<String, JsonObject> data = new HashMap<>();
	private final List<Req> received = Collections.synchronizedList(new ArrayList<>());
	private int port;

	/** Starts the server once per JVM, or clears its data and requests when it runs already. */
	public static synchronized StubServer start() {
		if (instance == null) {
			StubServer s = new StubServer();
			s.open();
			instance = s;
		}
		instance.reset();
		return instance;
	}

	public static synchronized StubServer get() {
		return instance;
	}

	private void open() {
		port = configPort();
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server: port " + port, e);
		}
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
	}

	/** The app's settings, as src/main/assets/config.properties holds them. */
	public static Properties config() {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream("src/main/assets/config.properties"),
				StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return p;
	}

	/** The port of the first 127.0.0.1 address in config.properties. */
	static int configPort() {
		for (Object value : config().values()) {
			Matcher m = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(value.toString());
			if (m.find()) {
				return Integer.parseInt(m.group(1));
			}
		}
		throw new IllegalStateException("config.properties names no 127.0.0.1 address");
	}

	/** Lower-case hex MD5, as the app signs its requests. */
	public static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return port;
	}

	public String base() {
		return "http://127.0.0.1:" + port;
	}

	/** Forgets the requests, reloads the seed data and registers the endpoints afresh. */
	public synchronized void reset() {
		received.clear();
		data.clear();
		routes.clear();
		for (Routes r : new Routes[] { new HomeRoutes(), new LoginRoutes(), new PersonalRoutes(),
				new ShoppingRoutes(), new CourseRoutes(), new PlayerRoutes(), new ExamRoutes(),
				new PracticeRoutes(), new FaqRoutes(), new LiveRoutes() }) {
			r.register(this);
		}
	}

	/** The seed file data/<name>, loaded on first use after a reset; handlers may change it. */
	public synchronized JsonObject data(String name) {
		JsonObject o = data.get(name);
		if (o == null) {
			InputStream in = StubServer.class.getClassLoader().getResourceAsStream("data/" + name);
			if (in == null) {
				throw new IllegalStateException("no seed file data/" + name);
			}
			try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				o = JsonParser.parseReader(r).getAsJsonObject();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			data.put(name, o);
		}
		return o;
	}

	/** The seeded or registered user with this uid, else null. */
	public JsonObject user(String uid) {
		for (JsonElement e : data("common.json").getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The seeded or registered user with this uid and session id, else null. */
	public JsonObject user(String uid, String sid) {
		JsonObject u = user(uid);
		return u != null && u.get("sid").getAsString().equals(sid) ? u : null;
	}

	/**
	 * Registers a handler for a path; a path ending in "*" matches every path it begins. A test may
	 * replace a handler until the next reset.
	 */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** The requests received since the last reset, oldest first. */
	public List<Req> requests() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** The requests received for one path. */
	public List<Req> requests(String path) {
		List<Req> list = new ArrayList<>();
		for (Req r : requests()) {
			if (r.path.equals(path)) {
				list.add(r);
			}
		}
		return list;
	}

	private Handler find(String path) {
		Handler h = routes.get(path);
		if (h != null) {
			return h;
		}
		String best = null;
		for (String key : routes.keySet()) {
			if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
					&& (best == null || key.length() > best.length())) {
				best = key;
			}
		}
		return best == null ? null : routes.get(best);
	}

	private void serve(HttpExchange ex) throws IOException {
		Req req = new Req();
		req.method = ex.getRequestMethod();
		req.path = ex.getRequestURI().getPath();
		parse(ex.getRequestURI().getRawQuery(), req.query);
		for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
			req.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buf);
		req.body = buf.toByteArray();
		if (req.header("content-type").startsWith("application/x-www-form-urlencoded")) {
			parse(new String(req.body, StandardCharsets.UTF_8), req.form);
		}
		received.add(req);
		int status = 200;
		String text;
		byte[] raw = null; // a handler's byte[] (an image) is sent as is
		Handler h = find(req.path);
		try {
			if (h == null) {
				throw new Status(404, "{\"code\":\"-404\",\"msg\":\"no such call\"}");
			}
			Object out;
			synchronized (this) {
				out = h.handle(req);
			}
			raw = out instanceof byte[] ? (byte[]) out : null;
			text = raw != null ? "" : out instanceof String ? (String) out : GSON.toJson(out);
		} catch (Status s) {
			status = s.code;
			text = s.getMessage();
		} catch (Exception e) {
			status = 500;
			text = "{\"code\":\"-500\",\"msg\":\"" + e + "\"}";
		}
		byte[] bytes = raw != null ? raw : text.getBytes(StandardCharsets.UTF_8);
		String trimmed = text.trim();
		ex.getResponseHeaders().set("Content-Type", trimmed.startsWith("{") || trimmed.startsWith("[")
				? "application/json; charset=utf-8" : "text/html; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static void parse(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** {"code":"1"} plus the given key/value pairs. */
	public static JsonObject ok(Object... pairs) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "1");
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
		}
		return o;
	}

	/** {"code":code,"msg":msg}. */
	public static JsonObject fail(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	public static JsonElement json(Object o) {
		return GSON.toJsonTree(o);
	}
}
