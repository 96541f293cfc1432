// Stand-in for the ad server, which is not part of this SDK: a JDK-only HTTP server that
// answers every report with 200 and prints its form fields, one report a line.
// Start: java stubs/AdServer.java PORT (then run the host with -Dmobwin.report.url=http://localhost:PORT/report)

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class AdServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			StringBuilder fields = new StringBuilder(exchange.getRequestURI().getPath());
			for (String pair : body.split("&")) {
				fields.append(' ').append(URLDecoder.decode(pair, StandardCharsets.UTF_8));
			}
			System.out.println(fields);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println("ad server stand-in on port " + server.getAddress().getPort());
	}
}
