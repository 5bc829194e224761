/*
 * Stand-in for the tournament server, which can't be had here. It answers
 * /json/json.php?id=<id> on 127.0.0.1, GET or POST, with the file <id>.json of a folder,
 * and an unknown id with a 404 whose body is no tournament.
 * Start by hand: java stubs/java/turnierserver/TurnierServer.java 8080 stubs/turniere
 */
package turnierserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TurnierServer {

	/** Starts the server on the given port (0 picks a free one) and returns its base address. */
	public static String start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/json/json.php", exchange -> {
			String id = "";
			String query = exchange.getRequestURI().getRawQuery();
			for (String param : query == null ? new String[0] : query.split("&")) {
				if (param.startsWith("id=")) {
					id = param.substring(3);
				}
			}
			File file = new File(folder, id + ".json");
			boolean found = id.matches("[0-9]+") && file.isFile();
			byte[] body = found ? Files.readAllBytes(file.toPath())
					: ("Kein Turnier mit der ID " + id).getBytes(StandardCharsets.UTF_8);
			exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", (found ? "application/json" : "text/plain") + "; charset=utf-8");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Turnierserver (Stand-in) auf " + start(Integer.parseInt(args[0]), new File(args[1])));
	}
}
