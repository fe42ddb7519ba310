package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the two feed servers that the list fragments read, which can't be had here: serves
 * the files of one folder over HTTP on 127.0.0.1. In a .json file, "{server}" is replaced by this
 * server's own address, so that a base feed can hand out the addresses of the lists beside it.
 */
public class FeedServer {
    private final HttpServer server;

    public FeedServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                if (file.getName().endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{server}", url())
                            .getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                }
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the given folder (stubs/feed by default) on the given port (8080 by default). */
    public static void main(String[] args) throws IOException {
        FeedServer feed = new FeedServer(new File(args.length > 0 ? args[0] : "stubs/feed"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Feed stand-in at " + feed.url() + "/base.json");
    }
}
