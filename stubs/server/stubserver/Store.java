// Stand-in for the app's server, written for tests and local runs: the in-memory store
// (tables loaded from seed.json) and the views the app's search.json calls read.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Tables of rows (field name to String value); views add joined fields and int counts. */
final class Store {
	private static final String P = "com.app.miwawa.api.";
	/** entityClass to a table name, or to a view name ending in "View". */
	static final Map<String, String> ENTITIES = Map.ofEntries(
			Map.entry(P + "app.entity.view.ArticleView", "articleView"),
			Map.entry(P + "app.entity.view.MessageView", "messageView"),
			Map.entry(P + "app.entity.view.ArticleHitsView", "hitView"),
			Map.entry(P + "app.entity.view.ArticleCommentsView", "commentView"),
			Map.entry(P + "app.entity.view.ArticleCollectsView", "collectView"),
			Map.entry(P + "app.entity.view.ShopView", "shop"),
			Map.entry(P + "system.entity.view.Account", "teacher"),
			Map.entry(P + "system.entity.User", "teacher"),
			Map.entry(P + "app.entity.mycenter.AppUser", "parent"),
			Map.entry(P + "app.entity.banner.Banner", "banner"),
			Map.entry(P + "app.entity.Article", "article"),
			Map.entry(P + "app.entity.wechat.Message", "message"),
			Map.entry(P + "app.entity.mycenter.historys.CommentHistory", "comment"),
			Map.entry(P + "app.entity.mycenter.historys.ThumbHistory", "thumb"),
			Map.entry(P + "app.entity.mycenter.historys.CollectHistory", "collect"));

	final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	final Map<String, List<String>> fields = new LinkedHashMap<>();
	final JsonObject pages;
	final JsonObject version;
	private long lastSecond;

	/** Reads the seed, writing base for every {base} in it. */
	Store(Path seed, String base) throws IOException {
		String text = Files.readString(seed, StandardCharsets.UTF_8).replace("{base}", base);
		JsonObject root = JsonParser.parseString(text).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("fields").entrySet()) {
			List<String> names = new ArrayList<>();
			e.getValue().getAsJsonArray().forEach(n -> names.add(n.getAsString()));
			fields.put(e.getKey(), names);
			tables.put(e.getKey(), new ArrayList<>());
		}
		for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("tables").entrySet()) {
			for (JsonElement item : e.getValue().getAsJsonArray()) {
				Map<String, Object> row = blank(e.getKey());
				item.getAsJsonObject().entrySet().forEach(f -> row.put(f.getKey(), f.getValue().getAsString()));
				table(e.getKey()).add(row);
			}
		}
		pages = root.getAsJsonObject("pages");
		version = root.getAsJsonObject("version");
	}

	List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			throw new IllegalArgumentException("no table " + name);
		}
		return rows;
	}

	/** A row with every field of the table, empty, and invalid/status "0". */
	private Map<String, Object> blank(String name) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (String f : fields.get(name)) {
			row.put(f, f.equals("invalid") || f.equals("status") ? "0" : "");
		}
		return row;
	}

	Map<String, Object> find(String table, String field, String value) {
		for (Map<String, Object> row : table(table)) {
			if (value != null && value.equals(row.get(field))) {
				return row;
			}
		}
		return null;
	}

	/** Adds a row with a new id and creation time. */
	Map<String, Object> insert(String table, Map<String, String> values) {
		Map<String, Object> row = blank(table);
		row.putAll(values);
		row.put("id", UUID.randomUUID().toString().replace("-", ""));
		row.put(table.equals("teacher") ? "createDate" : "createTime", now());
		table(table).add(row);
		return row;
	}

	/** The current time, one second past the last one given out if needed, so times are distinct. */
	private String now() {
		lastSecond = Math.max(System.currentTimeMillis() / 1000, lastSecond + 1);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastSecond * 1000));
	}

	/** The rows an entity name shows, in its natural order; views are fresh copies. */
	List<Map<String, Object>> rows(String entity) {
		List<Map<String, Object>> out = new ArrayList<>();
		switch (entity) {
			case "articleView":
				table("article").forEach(a -> out.add(articleView(a)));
				out.sort(by("createTime").reversed());
				return out;
			case "messageView":
				table("message").forEach(m -> out.add(messageView(m)));
				out.sort(by("createTime"));
				return out;
			case "hitView":
			case "commentView":
			case "collectView":
				for (Map<String, Object> h : table(entity.substring(0, entity.length() - 4))) {
					Map<String, Object> a = find("article", "id", str(h.get("articleId")));
					if (a != null) {
						out.add(historyView(h, a));
					}
				}
				out.sort(by("commentTime").reversed());
				return out;
			default:
				return new ArrayList<>(table(entity));
		}
	}

	static Comparator<Map<String, Object>> by(String field) {
		return (x, y) -> compare(x.get(field), y.get(field));
	}

	static int compare(Object x, Object y) {
		if (x instanceof Number && y instanceof Number) {
			return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
		}
		return str(x).compareTo(str(y));
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private int count(String table, String articleId) {
		int n = 0;
		for (Map<String, Object> row : table(table)) {
			if (articleId.equals(row.get("articleId"))) {
				n++;
			}
		}
		return n;
	}

	/** An article with its author (teacherId, teacherName), centre name and history counts. */
	Map<String, Object> articleView(Map<String, Object> a) {
		Map<String, Object> v = new LinkedHashMap<>(a);
		String id = str(a.get("id"));
		Map<String, Object> t = find("teacher", "id", str(a.get("authorId")));
		Map<String, Object> s = find("shop", "id", str(a.get("shopId")));
		v.put("teacherId", str(a.get("authorId")));
		v.put("teacherName", t == null ? "" : t.get("name"));
		v.put("teacherMobile", t == null ? "" : t.get("mobile"));
		v.put("shopName", s == null ? "" : s.get("name"));
		v.put("hitCount", count("hit", id));
		v.put("commentCount", count("comment", id));
		v.put("collectCount", count("collect", id));
		v.put("thumbCount", count("thumb", id));
		return v;
	}

	/** A message with the teacher's name and the parent's nickname, picture and centre. */
	Map<String, Object> messageView(Map<String, Object> m) {
		Map<String, Object> v = new LinkedHashMap<>(m);
		Map<String, Object> t = find("teacher", "id", str(m.get("teacherId")));
		Map<String, Object> p = find("parent", "id", str(m.get("userId")));
		v.put("teacherName", t == null ? "" : t.get("name"));
		v.put("nickName", p == null ? "" : p.get("nickName"));
		v.put("userIcon", p == null ? "" : p.get("picture"));
		if (str(m.get("shopId")).isEmpty()) {
			v.put("shopId", p == null ? "" : p.get("shopId"));
		}
		v.put("shopName", p == null ? "" : p.get("shopName"));
		return v;
	}

	/** A history row (hit, comment or collect) with its article's fields and the reader's. */
	private Map<String, Object> historyView(Map<String, Object> h, Map<String, Object> a) {
		Map<String, Object> v = articleView(a);
		Map<String, Object> p = find("parent", "id", str(h.get("userId")));
		v.put("id", h.get("id"));
		v.put("articleId", a.get("id"));
		v.put("userId", h.get("userId"));
		v.put("authorName", v.get("teacherName"));
		v.put("commentContent", str(h.get("content")));
		v.put("commentTime", h.get("createTime"));
		v.put("nickName", p == null ? "" : p.get("nickName"));
		v.put("userIcon", p == null ? "" : p.get("picture"));
		v.put("userMobile", p == null ? "" : p.get("mobile"));
		return v;
	}
}
