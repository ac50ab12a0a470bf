// Stands in for the app's backend, which can't be had here: the CDN (category files and images), the
// remote config, the bonus apps page and the stats receiver. It serves the files of the data folder
// beside it, and decodes the stats that MainApplication.sendStats uploads.
// Run from the project root: java stubs/backend/StubServer.java [port]   (default 8089, as the shipped
// config names)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class StubServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path data = Paths.get("stubs/backend/data").toAbsolutePath();
		Path statsLog = data.resolveSibling("stats.log");

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				System.out.println(exchange.getRequestMethod() + " " + path);
				if (path.equals("/stats")) {
					String line = "cfg=" + query.get("cfg") + " sid=" + query.get("sid") + " time=" + query.get("time")
						+ " events=" + Arrays.toString(decodeEvents(query.get("data"))) + "\n";
					System.out.print(line);
					Files.write(statsLog, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
					send(exchange, 200, "ok\n".getBytes(StandardCharsets.UTF_8));
					return;
				}
				// The remote config for the configId
				if (path.equals("/config")) path = "/config/" + query.get("cfg") + ".json";
				Path file = data.resolve(path.substring(1)).normalize();
				if (file.startsWith(data) && Files.isRegularFile(file))
					send(exchange, 200, Files.readAllBytes(file));
				else
					send(exchange, 404, "not found\n".getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, (e + "\n").getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		System.out.println("stub backend on http://localhost:" + port + "/ serving " + data);
	}

	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> result = new HashMap<>();
		if (rawQuery == null) return result;
		for (String pair : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			result.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		return result;
	}

	// data is base64 (with line breaks) of the gzipped event log, whose entries start with "~.~"
	static String[] decodeEvents(String data) throws IOException {
		byte[] zipped = Base64.getMimeDecoder().decode(data);
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
			String log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return log.startsWith("~.~") ? log.substring(3).split("~\\.~") : log.split("~\\.~");
		}
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
