package com.pribenor.dahuo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pribenor.dahuo.request.ActionName;
import com.pribenor.dahuo.xmpp.XmppTool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Stands in for the app's own HTTP server, which can't be had: the actions under dahuo/ (form
 * posts, see Actions; picture uploads, served back under dahuo/pic/), and for the Baidu services
 * the app and the Baidu map stand-in ask: the reverse/forward geocoder (geocoder/v2/) and the place
 * search (place/v2/search). State is kept in memory; provinces, cities, places, activity types,
 * labels and the app version come from the data files under /server/ on the class path.
 */
public class DahuoServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Map<Integer, HttpServer> servers = new HashMap<>();
	/** province, city, latitude, longitude */
	static final List<String[]> cities = table("cities.txt");
	/** city, district, name, street address, latitude, longitude */
	static final List<String[]> places = table("places.txt");
	/** type_id, type_title, title_pic file */
	static final List<String[]> types = table("types.txt");
	/** label_id, label_name */
	static final List<String[]> labels = table("labels.txt");
	static final Properties version = new Properties();

	static {
		try {
			version.load(new InputStreamReader(DahuoServer.class.getResourceAsStream("/server/version.properties"),
					StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	/** Uploaded pictures by file name. */
	static final Map<String, byte[]> pictures = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("dahuo server replacement on http://localhost:" + port + "/");
	}

	/** Starts the server on port unless this JVM already runs it there. */
	public static synchronized void start(int port) throws IOException {
		// The mark is JVM-wide: test sandboxes load this class more than once.
		String mark = "dahuo.server.running." + port;
		if (servers.containsKey(port) || System.getProperty(mark) != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", DahuoServer::serve);
		server.start();
		servers.put(port, server);
		System.setProperty(mark, "true");
	}

	static void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json;charset=UTF-8";
		int code = 200;
		try {
			String path = ex.getRequestURI().getPath();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (DahuoServer.class) {
				if (path.startsWith("/dahuo/pic/") || path.startsWith("/dahuo/res/")) {
					String name = path.substring(11);
					out = path.startsWith("/dahuo/pic/") ? pictures.get(name)
							: name.matches("[\\w.-]+") ? resource(name) : null;
					type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
							: "application/octet-stream";
					if (out == null) {
						code = 404;
						out = new byte[0];
					}
				} else if (path.equals("/dahuo/uploadimage") || path.equals("/dahuo/newuploadimage")) {
					out = json(Actions.upload(ex.getRequestHeaders().getFirst("Content-Type"), body, base));
				} else if (path.startsWith("/dahuo/")) {
					q.putAll(form(new String(body, StandardCharsets.UTF_8)));
					out = json(Actions.act(path.substring(7), q, base));
				} else if (path.startsWith("/geocoder/v2")) {
					String callback = q.get("callback");
					String reply = GSON.toJson(q.containsKey("location") ? reverse(q) : forward(q));
					out = (callback == null ? reply : callback + "(" + reply + ")").getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/place/v2/search")) {
					out = json(search(q));
				} else {
					code = 404;
					out = new byte[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = json(m("returnCode", "-1", "returnMsg", String.valueOf(e)));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/**
	 * Makes the user's account on the chat server (XMPP on the app server's host, see XmppTool) by
	 * in-band registration; with no chat server the failure is only logged.
	 */
	static void chatAccount(String phone) {
		ConnectionConfiguration config = new ConnectionConfiguration(ActionName.HOST, 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		try {
			connection.connect();
			AccountManager.getInstance(connection).createAccount(phone, XmppTool.login_pwd);
		} catch (Exception e) {
			System.out.println("no chat account for " + phone + ": " + e);
		} finally {
			try {
				connection.disconnect();
			} catch (Exception e) {
				System.out.println("chat server: " + e);
			}
		}
	}

	/** Decodes a urlencoded query or form body (UTF-8). */
	static Map<String, String> form(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw != null && raw.length() > 0) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
				map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static byte[] json(Object o) {
		return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
	}

	/** A map from alternating keys and values, in order. */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static byte[] resource(String name) throws IOException {
		InputStream in = DahuoServer.class.getResourceAsStream("/server/" + name);
		return in == null ? null : in.readAllBytes();
	}

	/** Tab-separated rows of a data file; lines starting with # are comments. */
	static List<String[]> table(String name) {
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				DahuoServer.class.getResourceAsStream("/server/" + name), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					rows.add(line.split("\t"));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
				+ Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	/** The row nearest to lat,lng whose coordinates sit at column col; only rows of city if given. */
	static String[] nearest(List<String[]> rows, int col, double lat, double lng, String city) {
		String[] best = null;
		double bestKm = Double.MAX_VALUE;
		for (String[] r : rows) {
			double d = km(lat, lng, Double.parseDouble(r[col]), Double.parseDouble(r[col + 1]));
			if ((city == null || city.equals(r[0])) && d < bestKm) {
				best = r;
				bestKm = d;
			}
		}
		return best;
	}

	static Map<String, Object> location(double lat, double lng) {
		return m("lng", lng, "lat", lat);
	}

	/** geocoder/v2/?location=LAT,LNG: the nearest city, with district and street of its nearest place. */
	static Map<String, Object> reverse(Map<String, String> q) {
		String[] ll = q.get("location").split(",");
		double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
		String[] city = nearest(cities, 2, lat, lng, null);
		String[] place = nearest(places, 4, lat, lng, city[1]);
		String district = place == null ? "" : place[1], street = place == null ? "" : place[3];
		String address = (city[0].equals(city[1]) ? "" : city[0]) + city[1] + district + street;
		return m("status", 0, "result", m("location", location(lat, lng), "formatted_address", address,
				"addressComponent", m("province", city[0], "city", city[1], "district", district, "street", street)));
	}

	/** geocoder/v2/?address=ADDR&city=CITY: a known place (by name or address), else a known city. */
	static Map<String, Object> forward(Map<String, String> q) {
		String address = q.getOrDefault("address", "").trim(), city = q.getOrDefault("city", "").trim();
		if (address.length() > 0) {
			for (String[] p : places) {
				if ((city.length() == 0 || city.equals(p[0]))
						&& (address.contains(p[2]) || (p[1] + p[3]).contains(address) || p[2].contains(address))) {
					return m("status", 0, "result", m("location",
							location(Double.parseDouble(p[4]), Double.parseDouble(p[5]))));
				}
			}
			for (String[] c : cities) {
				if (address.contains(c[1]) || c[1].startsWith(address)) {
					return m("status", 0, "result", m("location",
							location(Double.parseDouble(c[2]), Double.parseDouble(c[3]))));
				}
			}
		}
		return m("status", 1, "msg", "unknown address");
	}

	/** place/v2/search?query=Q&region=CITY: places of the region whose name or address holds Q. */
	static Map<String, Object> search(Map<String, String> q) {
		String query = q.getOrDefault("query", "").trim(), region = q.getOrDefault("region", "").trim();
		List<Object> results = new ArrayList<>();
		for (String[] p : places) {
			String province = "";
			for (String[] c : cities) {
				province = c[1].equals(p[0]) ? c[0] : province;
			}
			boolean inRegion = region.length() == 0 || region.equals("全部") || region.equals(p[0])
					|| region.equals(province);
			if (inRegion && (p[2].contains(query) || (p[1] + p[3]).contains(query))) {
				results.add(m("name", p[2], "address", p[1] + p[3], "city", p[0], "province", province,
						"location", location(Double.parseDouble(p[4]), Double.parseDouble(p[5]))));
			}
		}
		return m("status", 0, "results", results);
	}
}
