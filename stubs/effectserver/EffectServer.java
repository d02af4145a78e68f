// Stand-in for the effect server the editor posts to (stubs/, not the real service). It listens on
// 127.0.0.1 and takes the absolute URIs a proxy receives, so the app reaches it through the JVM's
// http.proxyHost/http.proxyPort settings with its URLs unchanged.
//   POST /-opaa-opaa-filte-115<effect> with form field fileToUpload (a Base64 PNG) applies the
//        effect's own colour change to the picture's pixels, stores the result as PNG and answers
//        {"file_link":"<stored name>"}; a field that is not a picture gets 400.
//   GET  /output/<stored name> serves the stored result.
// Run alone: java -cp target/classes effectserver.EffectServer <port>
package effectserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class EffectServer {
    static final String EFFECT_PATH = "/-opaa-opaa-filte-115", OUTPUT_PATH = "/output/";
    final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    final AtomicInteger count = new AtomicInteger();

    public static HttpServer start(int port) throws IOException {
        EffectServer effects = new EffectServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", effects::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Effect server on 127.0.0.1:" + args[0]);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("POST") && path.startsWith(EFFECT_PATH)) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] result = apply(path.substring(EFFECT_PATH.length()), field(form, "fileToUpload"));
                if (result == null) {
                    reply(exchange, 400, "text/plain", "fileToUpload is not a picture".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String name = count.incrementAndGet() + ".png";
                stored.put(name, result);
                reply(exchange, 200, "application/json", ("{\"file_link\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(OUTPUT_PATH) && stored.containsKey(path.substring(OUTPUT_PATH.length()))) {
                reply(exchange, 200, "image/png", stored.get(path.substring(OUTPUT_PATH.length())));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    static String field(String form, String name) {
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Each effect name gives its own colour, XORed into every pixel's RGB; alpha stays. */
    static byte[] apply(String effect, String base64) throws IOException {
        BufferedImage picture;
        try {
            picture = base64 == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IllegalArgumentException e) {
            picture = null;
        }
        if (picture == null) {
            return null;
        }
        int colour = effect.hashCode() & 0xFFFFFF;
        BufferedImage result = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                result.setRGB(x, y, picture.getRGB(x, y) ^ colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(result, "png", png);
        return png.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
