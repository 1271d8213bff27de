/*
 * Stand-in for the Fleetride driver app's web service, for local runs and tests only.
 *
 * Serves https://api.example/modules/webservice/*.aspx (also under service.example), the
 * driver photos under https://service.example/Uploads/UserImages/, the chat support page
 * https://portal.example/Modules/DriverPortal/Reservation/DriverChatRoom.aspx and the chat status
 * post https://support.example/chat.aspx on 127.0.0.1:443 over TLS (key store server.p12). State lives in memory, seeded from seed.json; every answer is computed
 * from that state and the request. Pages: Pages.java; state and rules: Store.java.
 *
 * Seeded sign-in accounts (user name / password / DrvType):
 *   john / john123 / Individual  (D101, Fleetride Limousine: the main driver, jobs on every tab)
 *   mary / mary123 / Individual  (D102, Fleetride Limousine: is handing job 10012 over to john
 *                                 (TOJ), has paged out 10014, shares the paging job 10013)
 *   lee  / lee123  / Leasing     (D103, Orchid Leasing: a company with nominated drivers
 *                                 N301 Ahmad Bin Ali and N302 Tan Wei Ming)
 *
 * System properties: stub.host (127.0.0.1), stub.port (443), stub.seed (seed.json),
 * stub.keystore (server.p12), stub.storepass (changeit), latest.version and latest.url (override
 * the seed's app version that the job list compares the app's curr_build with).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	private static final String PAGES = "/modules/webservice/";
	private static final String IMAGES = "/uploads/userimages/";
	private static final String CHAT_ROOM = "/modules/driverportal/reservation/driverchatroom.aspx";
	private static final String CHAT_STATUS = "/chat.aspx";
	private static final String TEXT = "text/plain; charset=utf-8";

	private final Store store;
	private final Pages pages;

	private StubServer(Store store) {
		this.store = store;
		this.pages = new Pages(store);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String host = System.getProperty("stub.host", "127.0.0.1");
		int port = Integer.parseInt(System.getProperty("stub.port", "443"));
		char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
		Store store = Store.load(Path.of(System.getProperty("stub.seed", "seed.json")));

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "server.p12"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 64);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.createContext("/", new StubServer(store)::serve);
		server.start();
		log("listening on https://" + host + ":" + port + " (latest app version " + store.latestVersion + ")");
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String lower = path.toLowerCase(Locale.ROOT);
			byte[] body = ex.getRequestBody().readAllBytes();
			String logged = ex.getRequestMethod() + " " + path;
			byte[] answer = null;
			String type = "application/json; charset=utf-8";
			if (lower.startsWith(PAGES) && lower.endsWith(".aspx")) {
				Map<String, String> params = params(ex, body);
				Map<String, Object> response;
				synchronized (store) {
					response = pages.handle(lower.substring(PAGES.length()), params);
				}
				answer = response == null ? null : Json.write(Map.of("response", response)).getBytes(StandardCharsets.UTF_8);
				logged += " " + show(params) + (response == null ? "" : " -> " + response.get("success") + " " + response.get("message"));
			} else if (lower.startsWith(IMAGES)) {
				synchronized (store) {
					answer = store.userImage(URLDecoder.decode(path.substring(IMAGES.length()), StandardCharsets.UTF_8));
				}
				type = answer != null && answer[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
				logged += answer == null ? "" : " -> " + answer.length + " bytes";
			} else if (lower.equals(CHAT_ROOM) || lower.equals(CHAT_STATUS)) {
				Map<String, String> params = params(ex, body);
				String page;
				synchronized (store) {
					page = lower.equals(CHAT_ROOM) ? pages.chatRoom(params) : pages.chatStatus(params);
				}
				answer = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
				logged += " " + show(params);
			}
			log(logged + (answer == null ? " -> 404" : ""));
			if (answer == null) {
				send(ex, 404, TEXT, "Not found\n".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, type, answer);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, TEXT, ("Error: " + t + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the client has gone
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ------------------------------------------------------------------ request fields

	/** Query string, then a multipart or url-encoded body; field names are matched ignoring case. */
	private static Map<String, String> params(HttpExchange ex, byte[] body) {
		Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		urlEncoded(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String lowerType = type == null ? "" : type.toLowerCase(Locale.ROOT);
		String boundary = headerParam(lowerType.startsWith("multipart/") ? type : "", "boundary");
		if (boundary != null) {
			multipart(body, boundary, p);
		} else if (lowerType.startsWith("application/x-www-form-urlencoded")) {
			urlEncoded(new String(body, StandardCharsets.ISO_8859_1), p);
		}
		return p;
	}

	private static void urlEncoded(String s, Map<String, String> p) {
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Parts are split on the boundary; each part's name comes from its Content-Disposition. */
	private static void multipart(byte[] b, String boundary, Map<String, String> p) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = {'\r', '\n', '\r', '\n'};
		int pos = indexOf(b, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			if (pos + 1 < b.length && b[pos] == '-' && b[pos + 1] == '-') {
				break; // the closing delimiter
			}
			pos += pos + 1 < b.length && b[pos] == '\r' && b[pos + 1] == '\n' ? 2 : 0;
			int end = indexOf(b, headerEnd, pos);
			int stop = end < 0 ? -1 : indexOf(b, next, end + 4);
			if (stop < 0) {
				break;
			}
			String name = null;
			String charset = null;
			for (String header : new String(b, pos, end - pos, StandardCharsets.ISO_8859_1).split("\r\n")) {
				String lowerHeader = header.toLowerCase(Locale.ROOT);
				name = lowerHeader.startsWith("content-disposition:") ? headerParam(header, "name") : name;
				charset = lowerHeader.startsWith("content-type:") ? headerParam(header, "charset") : charset;
			}
			if (name != null) {
				p.put(name, text(b, end + 4, stop, charset));
			}
			pos = stop + 2;
		}
	}

	/**
	 * Part bodies are read as UTF-8. httpmime's StringBody with ContentType.TEXT_PLAIN (what the
	 * app sends) writes ISO-8859-1, so bytes that are not valid UTF-8 are read as ISO-8859-1.
	 */
	private static String text(byte[] b, int from, int to, String charset) {
		if (charset != null && Charset.isSupported(charset)) {
			return new String(b, from, to - from, Charset.forName(charset));
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b, from, to - from)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, from, to - from, StandardCharsets.ISO_8859_1);
		}
	}

	private static String headerParam(String header, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
		return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The fields for the log, passwords hidden and long values (photos) cut short. */
	private static String show(Map<String, String> p) {
		List<String> shown = new ArrayList<>();
		p.forEach((k, v) -> shown.add(k + "=" + (k.toLowerCase(Locale.ROOT).contains("password") ? "***"
				: v.length() > 48 ? v.substring(0, 40) + "...(" + v.length() + ")" : v)));
		return shown.toString();
	}

	static void log(String line) {
		System.out.println(LocalTime.now().withNano(0) + " " + line);
	}

	// ------------------------------------------------------------------ JSON

	/** Minimal JSON: parses to Map/List/String/BigDecimal/Boolean/null and writes those back. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			if (j.space() != text.length()) {
				throw j.error("trailing text");
			}
			return v;
		}

		private Object value() {
			char c = space() < s.length() ? s.charAt(i) : '?';
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				if (!next('}')) {
					do {
						space();
						String key = string();
						space();
						expect(':');
						m.put(key, value());
					} while (next(','));
					expect('}');
				}
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				if (!next(']')) {
					do {
						l.add(value());
					} while (next(','));
					expect(']');
				}
				return l;
			}
			if (c == '"') {
				return string();
			}
			for (String word : new String[] {"true", "false", "null"}) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			if (start == i) {
				throw error("unexpected '" + c + "'");
			}
			return new BigDecimal(s.substring(start, i));
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"'; ) {
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
					case 'n' -> sb.append('\n');
					case 't' -> sb.append('\t');
					case 'r' -> sb.append('\r');
					case 'b' -> sb.append('\b');
					case 'f' -> sb.append('\f');
					case 'u' -> {
						sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
					}
					default -> sb.append(e);
				}
			}
			return sb.toString();
		}

		private int space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return i;
		}

		private boolean next(char c) {
			if (space() < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!next(c)) {
				throw error("expected '" + c + "'");
			}
		}

		private IllegalArgumentException error(String what) {
			return new IllegalArgumentException("JSON: " + what + " at offset " + i);
		}

		static String write(Object o) {
			StringBuilder sb = new StringBuilder();
			write(o, sb);
			return sb.toString();
		}

		private static void write(Object o, StringBuilder sb) {
			if (o instanceof Map<?, ?> m) {
				sb.append('{');
				m.forEach((k, v) -> {
					sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",");
					write(String.valueOf(k), sb);
					sb.append(':');
					write(v, sb);
				});
				sb.append('}');
			} else if (o instanceof List<?> l) {
				sb.append('[');
				l.forEach(v -> {
					sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",");
					write(v, sb);
				});
				sb.append(']');
			} else if (o instanceof BigDecimal d) {
				sb.append(d.toPlainString());
			} else if (o == null || o instanceof Number || o instanceof Boolean) {
				sb.append(o);
			} else {
				sb.append('"');
				for (char c : o.toString().toCharArray()) {
					switch (c) {
						case '"' -> sb.append("\\\"");
						case '\\' -> sb.append("\\\\");
						case '\n' -> sb.append("\\n");
						case '\r' -> sb.append("\\r");
						case '\t' -> sb.append("\\t");
						default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
					}
				}
				sb.append('"');
			}
		}
	}
}
