/*
 * Stand-in for the conference API, which is the maker's and can't be had here: a small server on
 * this machine that answers the paths res/values/config.xml names from the data files beside it
 * (conferences.txt, maps/), and appends votes and feedback to votes.log and feedback.log.
 * Run from the project folder: java stubs/ApiServer.java [port]  (8765 unless given, as api_url)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

	static final Path DIR = Path.of("stubs");

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8765), 0);
		server.createContext("/api/", ApiServer::handle);
		server.start();
		System.out.println("API stub listening on port " + server.getAddress().getPort());
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		// A line of conferences.txt: assoc_id conf_id api_key data_version poster_numbers
		String[] conference = null;
		for (String line : Files.readAllLines(DIR.resolve("conferences.txt"))) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 5 && fields[0].equals(params.get("assoc_id")) && fields[1].equals(params.get("conf_id")))
				conference = fields;
		}
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/api/map")) {
			Path map = conference == null ? null : DIR.resolve("maps/" + conference[0] + "-" + conference[1] + ".pdf");
			if (map != null && Files.exists(map))
				send(exchange, 200, Files.readAllBytes(map));
			else
				send(exchange, 404, "No map for this conference.".getBytes());
		} else if (conference == null || !conference[2].equals(params.get("api_key"))) {
			send(exchange, 403, "Unknown conference or key.".getBytes());
		} else if (path.equals("/api/version")) {
			send(exchange, 200, ("{\"version\": " + conference[3] + "}").getBytes());
		} else if (path.equals("/api/vote")) {
			String poster = params.getOrDefault("poster_num", "");
			if (Arrays.asList(conference[4].split(",")).contains(poster)) {
				append("votes.log", conference[1] + " " + poster);
				send(exchange, 200, "{\"success\":1}".getBytes());
			} else
				send(exchange, 400, ("There is no poster number " + poster + ".").getBytes());
		} else if (path.equals("/api/feedback")) {
			String feedback = params.getOrDefault("feedback", "");
			if (!feedback.isEmpty())
				append("feedback.log", params.toString());
			send(exchange, 200, ("{\"success\":" + (feedback.isEmpty() ? 0 : 1) + "}").getBytes());
		} else {
			send(exchange, 404, "Unknown path.".getBytes());
		}
	}

	static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		if (form != null && !form.isEmpty())
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return params;
	}

	static void append(String file, String line) throws IOException {
		Files.writeString(DIR.resolve(file), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
