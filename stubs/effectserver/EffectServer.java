// Stand-in for the effect server the editor posts to (stubs/, not the real service). It serves HTTPS
// as color.photofuneditor.com, with a key pair that keytool makes at the first start, behind a
// tunnelling proxy on 127.0.0.1: the app reaches it through the JVM's https.proxyHost/https.proxyPort
// settings with its URLs unchanged, once HttpsURLConnection's default socket factory is clientSockets().
//   POST /-opaa-opaa-filte-115<effect> with form field fileToUpload (a Base64 PNG) applies the
//        effect's own colour change to the picture's pixels, stores the result as PNG and answers
//        {"file_link":"<stored name>"}; a field that is not a picture gets 400.
//   GET  /output/<stored name> serves the stored result.
// Run alone: java -cp target/classes effectserver.EffectServer <proxy port>
package effectserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class EffectServer {
    static final String EFFECT_PATH = "/-opaa-opaa-filte-115", OUTPUT_PATH = "/output/";
    final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    final AtomicInteger count = new AtomicInteger();
    static KeyStore keys;
    HttpsServer https;
    ServerSocket proxy;

    /** Starts the HTTPS server on a free loopback port and its proxy on 127.0.0.1:port (0 picks a free one). */
    public static EffectServer start(int port) throws IOException, GeneralSecurityException, InterruptedException {
        EffectServer effects = new EffectServer();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
        keyManagers.init(keys(), "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        effects.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        effects.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        effects.https.createContext("/", effects::handle);
        effects.https.start();
        effects.proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread tunnels = new Thread(effects::tunnel);
        tunnels.setDaemon(true);
        tunnels.start();
        return effects;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("Effect server behind the proxy on 127.0.0.1:" + args[0]);
    }

    static synchronized KeyStore keys() throws IOException, GeneralSecurityException, InterruptedException {
        if (keys == null) {
            File store = new File(Files.createTempDirectory("effect-server").toFile(), "keys.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storepass", "changeit", "-alias", "server", "-keyalg", "RSA",
                    "-dname", "CN=color.photofuneditor.com", "-ext", "SAN=dns:color.photofuneditor.com",
                    "-validity", "3650").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, "changeit".toCharArray());
            }
        }
        return keys;
    }

    /** Sockets that trust this server's certificate, for HttpsURLConnection.setDefaultSSLSocketFactory. */
    public SSLSocketFactory clientSockets() throws IOException, GeneralSecurityException, InterruptedException {
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(keys());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trustManagers.getTrustManagers(), null);
        return tls.getSocketFactory();
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        https.stop(0);
    }

    /** Answers each CONNECT and then carries its bytes both ways between the client and the HTTPS server. */
    void tunnel() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                StringBuilder head = new StringBuilder();
                InputStream in = client.getInputStream();
                for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1; ) {
                    head.append((char) c);
                }
                if (!head.toString().startsWith("CONNECT ")) {
                    client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    client.close();
                    continue;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                Socket server = new Socket(InetAddress.getByName("127.0.0.1"), https.getAddress().getPort());
                carry(client, server);
                carry(server, client);
            } catch (IOException e) {
                // a closed proxy ends the loop; a failed client is dropped
            }
        }
    }

    static void carry(Socket from, Socket to) {
        Thread copy = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
            }
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        });
        copy.setDaemon(true);
        copy.start();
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
