/*
 * Stand-in for the video feed https://www.videofeed.example/feeds/mobileapp.json, which can't be
 * reached from here. It serves GET /feeds/mobileapp.json on 127.0.0.1, computing each answer from
 * the plain data files of a folder (stubs/data by default), and the placeholder thumbnail
 * /feeds/thumb.png from the same folder.
 *
 * Alone: java stubs/FeedStub.java [port] [dataFolder]    (port 8089 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FeedStub {
	static final int PAGE_SIZE = 5;

	public static HttpServer start(int port, final Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/feeds/mobileapp.json", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/feeds/";
				reply(exchange, "application/json", answer(query(exchange.getRequestURI().getRawQuery()), data, base)
						.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/feeds/thumb.png", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, "image/png", Files.readAllBytes(data.resolve("thumb.png")));
			}
		});
		server.start();
		return server;
	}

	static String answer(Map<String, String> q, Path data, String base) throws IOException {
		if ("appData".equals(q.get("query"))) {
			Properties app = new Properties();
			try (Reader in = Files.newBufferedReader(data.resolve("appData.properties"))) {
				app.load(in);
			}
			return "{\"apiGroup21\":[{\"versionCode\":" + Integer.parseInt(app.getProperty("versionCode"))
					+ ",\"versionName\":" + text(app.getProperty("versionName"))
					+ ",\"Importancy\":" + text(app.getProperty("Importancy"))
					+ ",\"packageName\":" + text(app.getProperty("packageName"))
					+ ",\"shareUrl\":" + text(app.getProperty("shareUrl")) + "}]}";
		}
		String kind = q.get("query"), value = q.getOrDefault("value", "");
		List<String> videos = new ArrayList<String>();
		// videos.tsv: id, title, vType, youtubeId, viewCount, main category, sub category
		for (String line : Files.readAllLines(data.resolve("videos.tsv"))) {
			String[] f = line.split("\t");
			if (("main_cat".equals(kind) && f[5].equals(value)) || ("category".equals(kind) && f[6].equals(value))
					|| ("search".equals(kind) && f[1].toLowerCase().contains(value.toLowerCase()))) {
				videos.add("{\"id\":" + f[0] + ",\"title\":" + text(f[1]) + ",\"vType\":" + f[2]
						+ ",\"youtubeId\":" + text(f[3]) + ",\"image\":" + text(base + "thumb.png")
						+ ",\"viewCount\":" + f[4] + ",\"subCat\":" + f[6] + "}");
			}
		}
		int from = Math.min(videos.size(), (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * PAGE_SIZE);
		return "{\"videos\":[" + String.join(",", videos.subList(from, Math.min(videos.size(), from + PAGE_SIZE))) + "]}";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}

	static String text(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port, Paths.get(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("Feed stand-in on http://127.0.0.1:" + port + "/feeds/mobileapp.json");
	}
}
