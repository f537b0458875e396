/*
 * Stand-in for the game's records server, which is not rebuilt: a small HTTP server that stores the
 * results it is sent and answers the global record table from them.
 *   POST /keywords_save.php  form fields fio (coded by G.mySpecialCode), score and csum: stores the line
 *   POST /keywords.php       XML, one <line fio=".." score=".."/> per stored result, highest first
 * The game's URLs name rekords.example and scores.example; stubs/hosts maps both to 127.0.0.1.
 * Run alone: java -cp target/classes records.RecordsServer [port], port 80 by default (needs root).
 */
package records;

import com.angle.G;
import com.calteno.keyword.MyApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordsServer {
	private final List<String[]> lines = new ArrayList<String[]>();
	private final HttpServer server;

	public RecordsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/keywords_save.php", this::save);
		server.createContext("/keywords.php", this::table);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void save(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String fio = form.get("fio");
		int status = 400;
		try {
			int score = Integer.parseInt(form.get("score"));
			if (fio != null && Integer.parseInt(form.get("csum")) == G.cSum(fio, score)) {
				synchronized (lines) {
					lines.add(new String[] { fio, Integer.toString(score) });
					lines.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
				}
				status = 200;
			}
		} catch (NumberFormatException e) {
		}
		answer(exchange, status, status == 200 ? "OK" : "refused");
	}

	private void table(HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<records>\n");
		synchronized (lines) {
			for (int i = 0; i < lines.size() && i < MyApp.DB_MAX_REC_GLOBAL; i++)
				xml.append("<line fio=\"").append(lines.get(i)[0]).append("\" score=\"").append(lines.get(i)[1]).append("\"/>\n");
		}
		answer(exchange, 200, xml.append("</records>\n").toString());
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		new RecordsServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("Records server on 127.0.0.1");
	}
}
