// Stands in for the ad SDK's server (AdUrls, ads.backend.example:8081): platform info from ads.json, statistics kept.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telnetec.ads.AdsCipher;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Requests and replies are AdsCipher text. /config answers the platform info of the request's
 * channel "hl" ("in" 0 for an unknown channel); /upload keeps the statistics in STATS.
 */
public class AdServer {
	public static final List<JSONObject> STATS = Collections.synchronizedList(new ArrayList<JSONObject>());
	private static HttpServer server;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/", AdServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String reply = null;
		try {
			JSONObject req = new JSONObject(AdsCipher.decrypt(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String path = ex.getRequestURI().getPath();
			if (path.equals("/config")) {
				reply = config(req);
			} else if (path.equals("/upload")) {
				STATS.add(req);
				reply = "{\"in\":1}";
			}
		} catch (Exception e) {
			// not our cipher or not JSON: 400 below
		}
		byte[] out = reply == null ? new byte[0] : AdsCipher.encrypt(reply).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(reply == null ? 400 : 200, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static String config(JSONObject req) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(
				Paths.get(System.getProperty("stubs.dir", "stubs"), "server", "ads.json")), StandardCharsets.UTF_8));
		JSONObject p = data.getJSONObject("channels").optJSONObject(req.optString("hl"));
		JSONObject res = new JSONObject();
		if (p == null) {
			return res.put("in", 0).toString();
		}
		// a registration id per device, from the system info the SDK sends
		res.put("in", 1).put("id", "wy" + Integer.toHexString(req.optString("id").hashCode())).put("p", p.toString());
		return res.toString();
	}
}
