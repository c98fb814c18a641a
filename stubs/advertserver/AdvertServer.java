/*
 * Stand-in for the publisher's advert server (the ad service behind Home's Other apps button),
 * which can't be had here. It listens on this machine, on the host and port of the app's advert
 * address (the advert_url string), answers that address's path with the one line
 * "id;image;imageTablet;link" that AdvertResponse parses, and serves the images it names. The
 * advert is read from advert.properties, and the placeholder images lie beside it in this folder.
 */
package advertserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Properties;

public class AdvertServer {
    private static final File FOLDER = new File("stubs/advertserver");

    private final HttpServer mServer;

    /** Starts serving the advert at the given address, e.g. http://localhost:8630/apps/advert. */
    public AdvertServer(String advertUrl) throws IOException {
        URI uri = URI.create(advertUrl);
        Properties advert = new Properties();
        try (InputStream in = new FileInputStream(new File(FOLDER, "advert.properties"))) {
            advert.load(in);
        }
        String base = "http://" + uri.getAuthority() + "/";
        final byte[] line = (advert.getProperty("id") + ";" + base + advert.getProperty("image") + ";"
                + base + advert.getProperty("imageTablet") + ";" + advert.getProperty("link")).getBytes("UTF-8");

        mServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        mServer.createContext(uri.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "text/plain; charset=UTF-8", line);
            }
        });
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File image = new File(FOLDER, new File(exchange.getRequestURI().getPath()).getName());
                if (image.getName().endsWith(".png") && image.isFile()) {
                    send(exchange, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        mServer.stop(0);
    }
}
