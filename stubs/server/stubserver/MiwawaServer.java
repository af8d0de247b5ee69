// Stand-in for the app's server, written for tests and local runs: serves the app's API,
// pages and files under /miwawa from an in-memory store that starts from seed.json each time.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server. {@link #start(int)} binds 127.0.0.1, loads the seed (system property
 * miwawa.seed, default stubs/server/seed.json) and serves under /miwawa; {@link #stop()} frees
 * the port at once. Requests are handled one at a time while holding this object's lock, so a
 * test that reads or changes {@link #table(String)} or {@link #versionConfig()} while requests
 * may run should do so in {@code synchronized (server) {...}}.
 */
public final class MiwawaServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String[] MEMBER_FIELDS = {"nickName", "sex", "email", "shopId", "shopName", "dbname"};

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final String base;
	private final Path filesDir;
	private final Store store;
	private final Map<String, Reply> uploads = new HashMap<>();

	private MiwawaServer(int port) throws IOException {
		if (port == 0) {
			try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = free.getLocalPort();
			}
		}
		base = "http://127.0.0.1:" + port + "/miwawa";
		Path seed = Paths.get(System.getProperty("miwawa.seed", "stubs/server/seed.json"));
		filesDir = seed.toAbsolutePath().getParent().resolve("files");
		store = new Store(seed, base);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/miwawa", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts from the seed on 127.0.0.1:port (0 picks a free port, see {@link #port()}). */
	public static MiwawaServer start(int port) throws IOException {
		return new MiwawaServer(port);
	}

	/** Starts on the port of the system property miwawa.server (default http://127.0.0.1:18090/miwawa). */
	public static MiwawaServer startFromSetting() throws IOException {
		return start(settingPort());
	}

	private static int settingPort() {
		URI uri = URI.create(System.getProperty("miwawa.server", "http://127.0.0.1:18090/miwawa"));
		return uri.getPort() < 0 ? 80 : uri.getPort();
	}

	/** Stops serving and frees the port at once. */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:port/miwawa, the base of the addresses in replies. */
	public String baseUrl() {
		return base;
	}

	/**
	 * The live rows of a table: parent, teacher, shop, banner, article, message, hit (reading
	 * history), comment, collect (bookmarks) or thumb (likes). Every value is a String.
	 */
	public List<Map<String, Object>> table(String name) {
		return store.table(name);
	}

	/** The live version config served at /download/version_config.json (version, downloadurl, desc). */
	public JsonObject versionConfig() {
		return store.version;
	}

	public static void main(String[] args) throws Exception {
		MiwawaServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : settingPort());
		System.out.println("Miwawa stand-in server at " + server.baseUrl());
		Thread.currentThread().join();
	}

	// ---- HTTP plumbing ----

	private record Reply(int status, String type, byte[] body) {
	}

	/** A bad request: answered with status 400 and {"success":false,"data":message}. */
	private static final class Bad extends RuntimeException {
		Bad(String message) {
			super(message);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath().substring("/miwawa".length());
			synchronized (this) {
				reply = route(path, ex);
			}
		} catch (Bad e) {
			reply = json(400, result(false, e.getMessage()));
		} catch (RuntimeException e) {
			reply = json(500, result(false, String.valueOf(e)));
		}
		try (ex) {
			ex.getResponseHeaders().set("Content-Type", reply.type());
			ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body());
			}
		}
	}

	private Reply route(String path, HttpExchange ex) throws IOException {
		switch (path) {
			case "/default/app/search.json": return search(form(ex));
			case "/default/app/save": return save(form(ex));
			case "/default/app/remove": return remove(form(ex));
			case "/default/app/file/upload": return upload(ex);
			case "/default/app/parentSessions": return sessions(form(ex), "userId", "teacherId");
			case "/default/app/teacherSessions": return sessions(form(ex), "teacherId", "userId");
			case "/app/member/login": return login(form(ex), "parent");
			case "/app/teacher/login": return login(form(ex), "teacher");
			case "/app/member/regist": return regist(form(ex));
			case "/app/member/updatePassword": return updatePassword(form(ex), "parent");
			case "/app/teacher/updatePassword": return updatePassword(form(ex), "teacher");
			case "/app/member/update": return updateMember(form(ex));
			case "/download/version_config.json": return json(200, store.version);
			case "/app/article/detail": return detail(form(ex));
			case "/app/course": return course(form(ex));
			default: break;
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/content/app/home/") && store.pages.has(name)) {
			JsonObject page = store.pages.getAsJsonObject(name);
			return html(200, page.get("title").getAsString(), "<p>" + esc(page.get("body").getAsString()) + "</p>");
		}
		if (path.equals("/files/" + name) && !name.startsWith(".") && Files.isRegularFile(filesDir.resolve(name))) {
			return new Reply(200, typeOf(name), Files.readAllBytes(filesDir.resolve(name)));
		}
		if (path.equals("/upload/" + name) && uploads.containsKey(name)) {
			return uploads.get(name);
		}
		return json(404, result(false, "not found: " + path));
	}

	private static JsonObject result(boolean success, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.add("data", GSON.toJsonTree(data));
		return o;
	}

	private static Reply ok(Object data) {
		return json(200, result(true, data));
	}

	/** A refusal the app shows: success false with the reason as data. */
	private static Reply refuse(String message) {
		return json(200, result(false, message));
	}

	private static Reply json(int status, JsonObject o) {
		return new Reply(status, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(int status, String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
		return new Reply(status, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(Object text) {
		return Store.str(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\n", "<br>");
	}

	private static String typeOf(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		return n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	/** Query string and url-encoded body parameters (UTF-8). */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new LinkedHashMap<>();
		decode(ex.getRequestURI().getRawQuery(), f);
		String type = Store.str(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
		}
		return f;
	}

	private static void decode(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String need(Map<String, String> f, String key) {
		String v = f.get(key);
		if (v == null || v.isEmpty()) {
			throw new Bad("missing parameter " + key);
		}
		return v;
	}

	private static String entity(Map<String, String> f) {
		String name = Store.ENTITIES.get(need(f, "entityClass"));
		if (name == null) {
			throw new Bad("unknown entityClass " + f.get("entityClass"));
		}
		return name;
	}

	/** The table an entity writes to; views can't be written. */
	private static String writable(Map<String, String> f) {
		String name = entity(f);
		if (name.endsWith("View")) {
			throw new Bad("read-only entityClass " + f.get("entityClass"));
		}
		return name;
	}

	private static int number(Map<String, String> f, String key) {
		try {
			return f.containsKey(key) && !f.get(key).isEmpty() ? Integer.parseInt(f.get(key)) : 0;
		} catch (NumberFormatException e) {
			throw new Bad("bad number " + key);
		}
	}

	/**
	 * Splits a multipart body: form fields go into f (and the file's extension into f["ext"]);
	 * the part named "file" is returned with its content type, or null when there is none.
	 */
	private static Reply multipart(byte[] body, String boundary, Map<String, String> f) {
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Reply file = null;
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;
		while (pos >= -2) {
			int start = pos + delim.length;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			if ("file".equals(name)) {
				Matcher t = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
				String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
				f.put("ext", ext.replaceAll("[^.A-Za-z0-9]", ""));
				file = new Reply(200, t.find() ? t.group(1) : typeOf(ext), content);
			} else if (name != null) {
				f.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return file;
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- the generic entity API ----

	private Reply search(Map<String, String> f) {
		List<Map<String, Object>> rows = store.rows(entity(f));
		for (int i = 0; f.containsKey("and[" + i + "][fieldName]"); i++) {
			String field = f.get("and[" + i + "][fieldName]");
			String value = Store.str(f.get("and[" + i + "][fieldValue]"));
			String op = f.getOrDefault("and[" + i + "][operator]", "EQ");
			if (!op.equals("EQ")) {
				throw new Bad("unsupported operator " + op);
			}
			if (!value.isEmpty()) {
				rows.removeIf(r -> !value.equals(Store.str(r.get(field))));
			}
		}
		Comparator<Map<String, Object>> order = null;
		for (int i = 0; f.containsKey("order[" + i + "][sort]"); i++) {
			Comparator<Map<String, Object>> c = Store.by(f.get("order[" + i + "][sort]"));
			if ("DESC".equalsIgnoreCase(f.get("order[" + i + "][order]"))) {
				c = c.reversed();
			}
			order = order == null ? c : order.thenComparing(c);
		}
		if (order != null) {
			rows.sort(order);
		}
		int offset = Math.min(number(f, "offset"), rows.size());
		int limit = number(f, "limit");
		int end = limit <= 0 ? rows.size() : Math.min(rows.size(), offset + limit);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("total", String.valueOf(rows.size()));
		data.put("rows", new ArrayList<>(rows.subList(offset, end)));
		return ok(data);
	}

	/** Inserts a row from the bean[...] values, or updates the row bean[id] names. */
	private Reply save(Map<String, String> f) {
		String table = writable(f);
		Map<String, String> values = new LinkedHashMap<>();
		f.forEach((k, v) -> {
			if (k.startsWith("bean[") && k.endsWith("]")) {
				values.put(k.substring(5, k.length() - 1), v);
			}
		});
		String id = values.remove("id");
		if (id == null || id.isEmpty()) {
			return ok(store.insert(table, values));
		}
		Map<String, Object> row = store.find(table, "id", id);
		if (row == null) {
			return refuse("记录不存在！");
		}
		row.putAll(values);
		return ok(row);
	}

	private Reply remove(Map<String, String> f) {
		String table = writable(f);
		Map<String, Object> row = store.find(table, "id", need(f, "bean[id]"));
		if (row == null) {
			return refuse("记录不存在！");
		}
		store.table(table).remove(row);
		return ok("删除成功");
	}

	/** Keeps the multipart part "file" and sets its address as the member's or article's picture. */
	private Reply upload(HttpExchange ex) throws IOException {
		String type = Store.str(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (!type.startsWith("multipart/form-data") || b < 0) {
			throw new Bad("multipart/form-data expected");
		}
		Map<String, String> f = new HashMap<>();
		Reply file = multipart(ex.getRequestBody().readAllBytes(), type.substring(b + 9).replace("\"", ""), f);
		if (file == null) {
			throw new Bad("missing file part");
		}
		String group = need(f, "group");
		String table = group.equals("member") ? "parent" : group.equals("article") ? "article" : null;
		if (table == null) {
			throw new Bad("unknown group " + group);
		}
		Map<String, Object> row = store.find(table, "id", need(f, "recordId"));
		if (row == null) {
			return refuse("记录不存在！");
		}
		String name = UUID.randomUUID().toString().replace("-", "") + f.getOrDefault("ext", ".jpg");
		uploads.put(name, file);
		row.put("picture", base + "/upload/" + name);
		return ok("上传成功");
	}

	/** The newest message of each conversation of one user, newest conversation first. */
	private Reply sessions(Map<String, String> f, String own, String other) {
		String id = need(f, own);
		Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
		for (Map<String, Object> m : store.table("message")) {
			if (id.equals(m.get(own))) {
				latest.merge(Store.str(m.get(other)), m, (old, now) -> Store.compare(now.get("createTime"), old.get("createTime")) >= 0 ? now : old);
			}
		}
		List<Map<String, Object>> list = new ArrayList<>();
		latest.values().forEach(m -> list.add(store.messageView(m)));
		list.sort(Store.by("createTime").reversed());
		return ok(list);
	}

	// ---- accounts ----

	private Reply login(Map<String, String> f, String table) {
		Map<String, Object> user = store.find(table, "mobile", need(f, "mobile"));
		if (user == null) {
			return refuse("该手机号码未注册！");
		}
		return need(f, "password").equals(user.get("password")) ? ok(user) : refuse("密码错误！");
	}

	private Reply regist(Map<String, String> f) {
		String mobile = need(f, "mobile");
		String password = need(f, "password");
		if (store.find("parent", "mobile", mobile) != null) {
			return refuse("您注册的手机号码已存在！");
		}
		Map<String, String> values = new HashMap<>();
		values.put("mobile", mobile);
		values.put("password", password);
		store.insert("parent", values);
		// ParentRegistResultBean reads data as a String: the message on success too
		JsonObject o = result(true, "注册成功");
		o.addProperty("userType", "0");
		return json(200, o);
	}

	private Reply updatePassword(Map<String, String> f, String table) {
		Map<String, Object> user = store.find(table, "mobile", need(f, "mobile"));
		if (user == null) {
			return refuse("该手机号码未注册！");
		}
		user.put("password", need(f, "password"));
		return ok("密码修改成功");
	}

	private Reply updateMember(Map<String, String> f) {
		Map<String, Object> user = store.find("parent", "id", need(f, "id"));
		if (user == null) {
			return refuse("用户不存在！");
		}
		for (String k : MEMBER_FIELDS) {
			if (f.containsKey(k)) {
				user.put(k, f.get(k));
			}
		}
		return ok(user);
	}

	// ---- pages ----

	/** The article page; a reading-history row for userId when it is given. */
	private Reply detail(Map<String, String> f) {
		Map<String, Object> a = store.find("article", "id", need(f, "articleId"));
		if (a == null) {
			return html(404, "文章不存在", "<p>没有这篇文章。</p>");
		}
		String userId = f.get("userId");
		if (userId != null && !userId.isEmpty()) {
			Map<String, String> hit = new HashMap<>();
			hit.put("articleId", Store.str(a.get("id")));
			hit.put("userId", userId);
			store.insert("hit", hit);
		}
		Map<String, Object> v = store.articleView(a);
		String pic = Store.str(a.get("picture")).trim();
		return html(200, Store.str(a.get("title")), "<p class=\"meta\">" + esc(v.get("teacherName")) + " " + esc(a.get("createTime"))
				+ "</p>" + (pic.isEmpty() ? "" : "<img src=\"" + esc(pic) + "\" alt=\"\">") + "<div class=\"content\">"
				+ esc(a.get("content")) + "</div><p class=\"meta\">阅读 " + v.get("hitCount") + " · 评论 " + v.get("commentCount") + "</p>");
	}

	/** The parent's check-in page at their centre. */
	private Reply course(Map<String, String> f) {
		Map<String, Object> p = store.find("parent", "mobile", need(f, "mobile"));
		if (p == null) {
			return html(404, "签到", "<p>未找到该家长，请先注册。</p>");
		}
		String dbname = Store.str(f.get("dbname"));
		Map<String, Object> shop = store.find("shop", "dbname", dbname);
		if (shop == null || !dbname.equals(p.get("dbname"))) {
			return html(403, "签到", "<p>尚未绑定机构，请先绑定机构后再签到。</p>");
		}
		return html(200, "签到", "<p>家长：" + esc(p.get("nickName")) + "（" + esc(p.get("mobile")) + "）</p><p>机构："
				+ esc(shop.get("name")) + "</p><p>地址：" + esc(shop.get("address")) + "</p><p>电话："
				+ esc(shop.get("telphone")) + "</p>");
	}
}
