/*
 * Stand-in for the app's web server (HTTP), which can't be had; written from the client code (IMManager's
 * urgent notice, AttachFileUpload/Download, URLFileDownload, AttachStickerDownload, MarketActivity,
 * SympathyActivity, Main_Tab, SettingsActivity, SettingsAboutWebViewActivity), and the device's side of Google's
 * push service (/gcm/receive). Uploads are kept in the data directory; the sticker, market, sympathy and help
 * content are the plain files in stubs/server/data, where "{base}" stands for this server's address.
 */
package com.norvono.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class WebServer {
	private final Store store;
	private final File content;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private volatile String urgent;

	WebServer(Store store, File content, int port) throws IOException {
		this.store = store;
		this.content = content;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The notice that noti.jsp shows before login; null or blank: none (then urgent.txt in the data dir counts). */
	void setUrgentNotice(String text) {
		urgent = text;
	}

	private String base() {
		return "http://127.0.0.1:" + port();
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> q = query(x.getRequestURI().getRawQuery());
		if(path.contains("..")) {
			reply(x, 404, new byte[0], "text/plain");
		} else if(path.matches("/mediaweb/103/(upload|profileupload)") && "POST".equals(x.getRequestMethod())) {
			text(x, upload(x));
		} else if(path.equals("/mediaweb/103/download")) {
			File f = new File(store.dir, "files/" + Store.safe(q.get("f")));
			if(!f.isFile()) reply(x, 404, new byte[0], "text/plain");
			else reply(x, 200, "thumb".equals(q.get("convertAction")) ? thumb(f) : Files.readAllBytes(f.toPath()), "application/octet-stream");
		} else if(path.matches("/[^/]+/help/noti\\.(jsp|htm)")) {
			String notice = urgent;
			File file = new File(store.dir, "urgent.txt");
			if((notice == null || notice.trim().isEmpty()) && file.isFile()) notice = Files.readString(file.toPath());
			text(x, notice == null || notice.trim().isEmpty() ? "ok" : notice.trim());
		} else if(path.matches("/[^/]+/help/an/announcement/new")) {
			// num = announcements dated after the last view (lsd), one "yyyyMMddHHmmss title" line each
			int num = 0;
			for(String line : Files.readAllLines(new File(content, "help/announcements.txt").toPath())) {
				if(line.length() >= 14 && (q.get("lsd") == null || line.substring(0, 14).compareTo(q.get("lsd")) > 0)) num++;
			}
			text(x, "num=" + num);
		} else if(path.matches("/[^/]+/help/an/announcement/viewDate")) {
			text(x, "viewDate=" + ImGateway.now());
		} else if(path.matches("/[^/]+/help/[^/]+\\.htm")) {
			file(x, new File(content, path.substring(path.indexOf("/help/") + 1)));
		} else if(path.equals("/cms/c/e/pkgList")) {
			file(x, new File(content, "cms/pkgList-" + Store.safe(q.get("k")) + ".xml"));
		} else if(path.equals("/cms/c/e/elist")) {
			file(x, new File(content, "cms/elist-" + Store.safe(q.get("pid")) + ".xml"));
		} else if(path.equals("/cms/c/e/get")) {
			text(x, sticker(q.get("id")));
		} else if(path.equals("/inApp/index.jsp")) {
			file(x, new File(content, "inApp/index.xml"));
		} else if(path.equals("/gcm/receive")) {
			// Google's push service (ImGateway.push): the device takes what waits for its registration id, a line each
			StringBuilder sb = new StringBuilder();
			for(Properties p : store.items("gcm-" + q.get("id"))) {
				store.removeItem("gcm-" + q.get("id"), p.getProperty("id"));
				for(String k : new String[] { "m", "fr", "rl" }) {
					if(p.getProperty(k) != null) sb.append(k).append('=').append(URLEncoder.encode(p.getProperty(k), StandardCharsets.UTF_8)).append('&');
				}
				sb.append('\n');
			}
			text(x, sb.toString());
		} else {
			file(x, new File(content, path.substring(1)));
		}
	}

	/** One sticker (<emoticon> with its <img>s) out of the market's content lists. */
	private String sticker(String id) throws IOException {
		File[] lists = new File(content, "cms").listFiles((d, n) -> n.startsWith("elist-"));
		Pattern p = Pattern.compile("<emoticon\\b[^>]*\\bid=\"" + Pattern.quote(String.valueOf(id)) + "\".*?</emoticon>", Pattern.DOTALL);
		for(File f : lists == null ? new File[0] : lists) {
			Matcher m = p.matcher(Files.readString(f.toPath()));
			if(m.find()) return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + m.group().replace("{base}", base());
		}
		return null;
	}

	/** multipart/form-data as AttachFileUpload writes it: the "datafile" part is kept. */
	private String upload(HttpExchange x) throws IOException {
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for(String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9).trim()))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"datafile\"; filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if(!name.find()) continue;
			String data = part.substring(head + 4);
			if(data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			String stored = store.nextId() + "_" + Store.safe(name.group(1));
			Files.write(new File(store.dir, "files/" + stored).toPath(), data.getBytes(StandardCharsets.ISO_8859_1));
			return "<url>" + base() + "/mediaweb/103/download?f=" + stored + "</url>";
		}
		return "<error>no file</error>";
	}

	/** The convertAction=thumb download: at most 100 pixels a side, as JPEG. */
	private static byte[] thumb(File f) throws IOException {
		BufferedImage img = ImageIO.read(f);
		if(img == null) return Files.readAllBytes(f.toPath());
		double k = Math.min(1, 100.0 / Math.max(img.getWidth(), img.getHeight()));
		BufferedImage t = new BufferedImage(Math.max(1, (int) (img.getWidth() * k)), Math.max(1, (int) (img.getHeight() * k)), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = t.createGraphics();
		g.drawImage(img, 0, 0, t.getWidth(), t.getHeight(), null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(t, "jpg", out);
		return out.toByteArray();
	}

	private void file(HttpExchange x, File f) throws IOException {
		if(!f.isFile()) {
			reply(x, 404, new byte[0], "text/plain");
		} else if(f.getName().matches(".*\\.(xml|htm)")) {
			String type = f.getName().endsWith(".htm") ? "text/html; charset=utf-8" : "text/xml; charset=utf-8";
			reply(x, 200, Files.readString(f.toPath()).replace("{base}", base()).getBytes(StandardCharsets.UTF_8), type);
		} else {
			reply(x, 200, Files.readAllBytes(f.toPath()), f.getName().endsWith(".png") ? "image/png" : "application/octet-stream");
		}
	}

	private static void text(HttpExchange x, String s) throws IOException {
		if(s == null) reply(x, 404, new byte[0], "text/plain");
		else reply(x, 200, s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	/** Answers with Content-Length, which the client's downloads check. */
	static void reply(HttpExchange x, int code, byte[] body, String type) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try(OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if(raw == null) return q;
		for(String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if(eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}
}
