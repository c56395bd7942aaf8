/*
 * Stand-in for the two web services that the app calls and that can't be reached here: the codes
 * service (LenovoDiagnosticRestClient: the codes version and each locale's code list) and the
 * warranty service (ESupportClient: a serial's model, MTM and warranty ends). It is a small
 * server on the JDK's HTTP server that answers from the data files in stubs/data, and listens on
 * this machine's loopback only. The app finds it through the system property
 * "diagnostics.server".
 *
 *   GET /codes/version    {"versionNumber": "<version.txt>"}
 *   GET /codes/<locale>   codes/<locale>.json, or 404
 *   GET /warranty/<sn>    {"ID": ".../.../<model>/.../<MTM>", "Warranty": [{"End": ...}, ...]}
 *                         from warranty.properties, or 404 "not found"
 *
 * Run alone: java stubs/java/standin/StandInServer.java [port] (from the project's root).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class StandInServer {
    private final Path data;
    private final HttpServer server;
    private volatile String version;

    public StandInServer(Path data, int port) throws IOException {
        this.data = data;
        version = new String(Files.readAllBytes(data.resolve("version.txt")), StandardCharsets.UTF_8).trim();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/codes/", this::codes);
        server.createContext("/warranty/", this::warranty);
        server.start();
    }

    /**
     * The address to give the app in the system property "diagnostics.server".
     */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void stop() {
        server.stop(0);
    }

    private void codes(HttpExchange exchange) throws IOException {
        String name = last(exchange);
        if (name.equals("version")) {
            send(exchange, 200, "{\"versionNumber\": \"" + version + "\"}");
            return;
        }
        Path list = data.resolve("codes").resolve(name + ".json");
        if (name.matches("[A-Za-z_]+") && Files.isRegularFile(list)) {
            send(exchange, 200, new String(Files.readAllBytes(list), StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "not found");
        }
    }

    /**
     * A serial's line is "model;MTM;end,end,...", and its answer puts the model third and the MTM
     * fifth in the ID.
     */
    private void warranty(HttpExchange exchange) throws IOException {
        Properties serials = new Properties();
        try (Reader reader = Files.newBufferedReader(data.resolve("warranty.properties"))) {
            serials.load(reader);
        }
        String line = serials.getProperty(last(exchange));
        if (line == null) {
            send(exchange, 404, "not found");
            return;
        }
        String[] parts = line.split(";");
        StringBuilder ends = new StringBuilder();
        for (String end : parts[2].split(",")) {
            ends.append(ends.length() == 0 ? "" : ", ").append("{\"End\": \"").append(end.trim()).append("\"}");
        }
        String mtm = parts[1].trim();
        send(exchange, 200, "{\"ID\": \"PRODUCTS/PC/" + parts[0].trim() + "/" + mtm.substring(0, 4) + "/" + mtm
                + "\", \"Warranty\": [" + ends + "]}");
    }

    private static String last(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Paths.get("stubs", "data"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in services at " + server.url());
    }
}
