// Stands in for the app's own server at api.backend.example:8080 (Api_Fanfei, Api_iCarton, image and update file URLs).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's POST form requests under /service/api/v1/ from stubs/server/data.json, checking
 * the "sig" as HttpParam makes it; serves placeholder.png for every /images/ path and the update
 * file under /files/. Start and stop it from tests or the launcher.
 */
public class ApiServer {

	public static final String HOST = "http://api.backend.example:8080";
	private static final String SECRET = "YOUR_SIGN_SECRET";

	private static HttpServer server;
	private static ExecutorService executor;
	private static JsonObject data;
	private static byte[] placeholder;
	/** imei -> userId */
	private static final Map<String, String> users = new HashMap<>();
	/** orders created, each with its request parameters and orderId */
	public static final List<Map<String, String>> orders = new ArrayList<>();
	/** ad clicks reported (click_ad), each with its request parameters */
	public static final List<Map<String, String>> clicks = new ArrayList<>();

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			String dir = System.getProperty("stubs.dir", "stubs") + "/server/";
			data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir + "data.json")),
					StandardCharsets.UTF_8)).getAsJsonObject();
			placeholder = Files.readAllBytes(Paths.get(dir + "placeholder.png"));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
			server.createContext("/", ApiServer::handle);
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "ApiServer");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(executor);
			server.start();
		} catch (IOException e) {
			server = null;
			throw new IllegalStateException("ApiServer: " + e, e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/images/")) {
				send(ex, 200, "image/png", placeholder);
			} else if (path.startsWith("/files/")) {
				send(ex, 200, "application/vnd.android.package-archive", updateFile());
			} else if (path.startsWith("/service/api/v1/")) {
				Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8));
				JsonObject res = sigOk(p) ? answer(path.substring(16), p) : error("1001", "签名错误");
				send(ex, 200, "application/json;charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 200, "application/json;charset=utf-8",
					error("9999", "服务器异常:" + e).toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static JsonObject answer(String api, Map<String, String> p) {
		JsonObject obj = new JsonObject();
		switch (api) {
		case "user/checkExists":
			synchronized (users) {
				String imei = String.valueOf(p.get("imei"));
				if (!users.containsKey(imei)) {
					users.put(imei, String.valueOf(10001 + users.size()));
				}
				obj.addProperty("userId", users.get(imei));
			}
			return ok(obj);
		case "app":
			return app(String.valueOf(p.get("type")));
		case "app/getCXProList":
			return list(ok(null), channelComics(p.get("channel_id")));
		case "app/getFXProList": {
			JsonArray all = channelComics(p.get("channel_id"));
			int no = toInt(p.get("pageNo"), 1), size = toInt(p.get("pageSize"), 10);
			JsonArray one = new JsonArray();
			for (int i = (no - 1) * size; i >= 0 && i < all.size() && i < no * size; i++) {
				one.add(all.get(i));
			}
			return page(list(ok(null), one), no, size, all.size());
		}
		case "app/searchProList": {
			String name = String.valueOf(p.get("pname"));
			JsonArray found = new JsonArray();
			for (JsonElement c : data.getAsJsonArray("comics")) {
				if (!name.isEmpty() && str(c, "name").contains(name)) {
					found.add(c);
				}
			}
			return list(ok(null), found);
		}
		case "app/queryMultiSerild": {
			JsonArray found = new JsonArray();
			for (String id : String.valueOf(p.get("serilds")).split(",")) {
				JsonObject c = comic(id.trim());
				if (c != null) {
					found.add(c);
				}
			}
			return list(ok(null), found);
		}
		case "app/getAppSDK":
			return ok(data.getAsJsonObject("adSwitch"));
		case "order/query_serid":
		case "order/query_serid2": {
			// 免费漫画(price 0)不需要订购；其余一律未订购
			JsonObject c = comic(p.get("serialId"));
			if (c != null && c.get("price").getAsDouble() == 0) {
				return ok(obj);
			}
			return error("0001", "未订购");
		}
		case "order/query_list":
			return page(list(ok(null), new JsonArray()), toInt(p.get("pageNumber"), 1),
					toInt(p.get("pageSize"), 10), 0);
		case "order/create": {
			String orderId;
			synchronized (orders) {
				orderId = "O" + (100001 + orders.size());
				Map<String, String> order = new HashMap<>(p);
				order.put("orderId", orderId);
				orders.add(order);
			}
			obj.addProperty("orderId", orderId);
			JsonObject res = ok(obj);
			res.addProperty("paySign", "out_trade_no=\"" + orderId + "\"&subject=\"" + p.get("productId")
					+ "\"&total_fee=\"" + p.get("realPrice") + "\"");
			return res;
		}
		case "order/click_ad":
			synchronized (clicks) {
				clicks.add(p);
			}
			return ok(obj);
		case "opinion/create":
			return ok(obj);
		case "opinion/checkUpdate":
			obj = data.getAsJsonObject("update").deepCopy();
			obj.addProperty("md5", md5(updateFile()).toLowerCase());
			return ok(obj);
		case "cartoon/query_set": {
			JsonObject c = comic(p.get("serialId"));
			if (c == null) {
				return error("1003", "漫画不存在");
			}
			JsonArray items = new JsonArray();
			for (int sort = 1; sort <= c.get("part_end").getAsInt(); sort++) {
				JsonObject set = new JsonObject();
				set.addProperty("set_id", setId(c, sort));
				set.addProperty("sort", sort);
				items.add(set);
			}
			return items(ok(null), items);
		}
		case "cartoon/query_entity": {
			JsonObject c = comic(p.get("serialId"));
			int sort = 0;
			for (int i = 1; c != null && i <= c.get("part_end").getAsInt(); i++) {
				if (setId(c, i).equals(p.get("setId"))) {
					sort = i;
				}
			}
			if (sort == 0) {
				return error("1004", "章节不存在");
			}
			JsonObject pg = data.getAsJsonObject("page");
			JsonArray items = new JsonArray();
			for (int i = 1; i <= pg.get("count").getAsInt(); i++) {
				JsonObject pic = new JsonObject();
				pic.addProperty("sort", i);
				pic.add("width", pg.get("width"));
				pic.add("height", pg.get("height"));
				pic.addProperty("filesize", placeholder.length);
				pic.addProperty("url", HOST + "/images/pages/" + str(c, "dx_id") + "/" + setId(c, sort)
						+ "/" + i + ".png");
				items.add(pic);
			}
			return items(ok(null), items);
		}
		default:
			return error("1002", "接口不存在");
		}
	}

	/** /app by type: 000 all, 001 product, 002 banners, 003 opus, 004 discover, 005 main */
	private static JsonObject app(String type) {
		JsonObject obj = new JsonObject();
		if (type.equals("002") || type.equals("005")) {
			obj.add("gdimg", data.get("banners"));
		}
		if (type.equals("001") || type.equals("005")) {
			obj.add("product", comic(str(data, "product")));
		}
		if (type.equals("000") || type.equals("003") || type.equals("005")) {
			JsonArray opus = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("channels")) {
				JsonObject ch = e.getAsJsonObject().deepCopy();
				ch.add("proList", channelComics(str(ch, "channel_id")));
				ch.remove("comics");
				opus.add(ch);
			}
			obj.add("opus", opus);
		}
		if (type.equals("004")) {
			obj.add("discover", comics(data.getAsJsonArray("discover")));
		}
		if (type.equals("005")) {
			obj.add("appContent", data.get("appContent"));
		}
		return obj.size() == 0 ? error("1002", "type不存在") : ok(obj);
	}

	private static JsonObject comic(String id) {
		for (JsonElement c : data.getAsJsonArray("comics")) {
			if (str(c, "dx_id").equals(id)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray comics(JsonArray ids) {
		JsonArray list = new JsonArray();
		for (JsonElement id : ids) {
			JsonObject c = comic(id.getAsString());
			if (c != null) {
				list.add(c);
			}
		}
		return list;
	}

	/** a channel's comics; an unknown channel has none */
	private static JsonArray channelComics(String channelId) {
		for (JsonElement ch : data.getAsJsonArray("channels")) {
			if (str(ch, "channel_id").equals(channelId)) {
				return comics(ch.getAsJsonObject().getAsJsonArray("comics"));
			}
		}
		return new JsonArray();
	}

	/** episode ids: serial id and three-digit sort, 101 episode 2 is "101002" */
	private static String setId(JsonObject comic, int sort) {
		return str(comic, "dx_id") + String.format("%03d", sort);
	}

	/** the update file: fileSize bytes of data's update */
	private static byte[] updateFile() {
		// Unlike a real update file, which under the package-archive content type served at
		// /files/ would be an Android package (a ZIP archive), these bytes are the letters A to Z
		// repeated up to fileSize, so the download holds no installable app. opinion/checkUpdate
		// hashes these same bytes, so the md5 it reports still matches what /files/ serves.
		byte[] b = new byte[data.getAsJsonObject("update").get("fileSize").getAsInt()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) ('A' + i % 26);
		}
		return b;
	}

	private static boolean sigOk(Map<String, String> p) {
		String sig = p.remove("sig");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
			sb.append(e.getKey()).append("=").append(e.getValue());
		}
		return md5((sb + SECRET).getBytes(StandardCharsets.UTF_8)).equals(sig);
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String kv : body.split("&")) {
			if (!kv.isEmpty()) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
		return p;
	}

	private static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				sb.append(String.format("%02X", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject ok(JsonObject obj) {
		JsonObject res = new JsonObject();
		res.addProperty("code", "0000");
		res.addProperty("msg", "成功");
		if (obj != null) {
			res.add("obj", obj);
		}
		return res;
	}

	private static JsonObject error(String code, String msg) {
		JsonObject res = new JsonObject();
		res.addProperty("code", code);
		res.addProperty("msg", msg);
		return res;
	}

	private static JsonObject list(JsonObject res, JsonArray list) {
		res.add("list", list);
		return res;
	}

	private static JsonObject items(JsonObject res, JsonArray items) {
		res.add("items", items);
		return res;
	}

	private static JsonObject page(JsonObject res, int no, int size, int total) {
		JsonObject page = new JsonObject();
		page.addProperty("pageNo", no);
		page.addProperty("pageSize", size);
		page.addProperty("totalCount", total);
		res.add("page", page);
		return res;
	}

	private static String str(JsonElement o, String key) {
		JsonElement e = o.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
