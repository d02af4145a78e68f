/*
 * Checks TlsPlatform against a real TLS handshake over loopback in the same JVM: the client offers
 * h2 then http/1.1 and the test reads back what the server chose. makeKeys() builds a single
 * SSLContext once per class, from a PKCS12 store that keytool makes and that serves as both key
 * store and trust store, so the client accepts the server's self-signed certificate. negotiate()
 * serves exactly one connection on a helper thread and configures the client socket before its
 * handshake, because the offer goes out in that handshake.
 */
package net.ralmero.alpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.Protocol;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class TlsPlatformTest
{
    static SSLContext tls;

    /** A key pair made for the test with the JDK's keytool, trusted by the test's own client. */
    @BeforeClass
    public static void makeKeys() throws Exception
    {
        // The store is reused across runs; deleting it makes keytool generate a new key pair.
        File store = new File("target/alpn-test.p12");
        if (!store.exists())
        {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storepass", "changeit", "-alias", "server", "-keyalg", "RSA",
                    "-dname", "CN=localhost", "-validity", "3650").inheritIO().start();
            // A nonzero exit from keytool fails the whole class before any test runs.
            assertEquals(0, keytool.waitFor());
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store))
        {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
        keyManagers.init(keys, "changeit".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        // Trusting the same store that holds the server key is what lets the handshake succeed
        // with a self-signed certificate.
        trustManagers.init(keys);
        // the JDK's own TLS: Robolectric's tests in the same JVM put Conscrypt first among the providers
        tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
    }

    /** Offers h2 then http/1.1 to a loopback server that accepts serverProtocols; returns what was chosen. */
    static String negotiate(String... serverProtocols) throws Exception
    {
        // Port 0 picks a free port, and a backlog of 1 suits the single connection.
        try (SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            SSLParameters parameters = server.getSSLParameters();
            // With no protocols given, the server takes no part in ALPN, which is why the last
            // test expects null.
            parameters.setApplicationProtocols(serverProtocols);
            server.setSSLParameters(parameters);
            Thread peer = new Thread(() -> {
                try (SSLSocket accepted = (SSLSocket) server.accept())
                {
                    accepted.startHandshake();
                    // The blocking read keeps the server side open until the client socket closes;
                    // the IOException that closing may cause is ignored.
                    accepted.getInputStream().read();
                }
                catch (IOException ignored)
                {
                }
            });
            peer.start();
            try (SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
            {
                TlsPlatform platform = TlsPlatform.get();
                // Must come before startHandshake, since the protocol offer is sent in the first
                // handshake message.
                platform.configure(socket, "localhost", Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));
                socket.startHandshake();
                return platform.getSelectedProtocol(socket);
            }
            finally
            {
                // try-with-resources has already closed the client socket, so the peer's read
                // returns and the join ends; the 5 s bound stops a stuck peer from hanging the
                // test.
                peer.join(5000);
            }
        }
    }

    @Test
    public void serverChoosesFromTheOfferedProtocols() throws Exception
    {
        // Each server accepts a single protocol, so each result shows that the server's list, not
        // the client's order, decides.
        assertEquals("h2", negotiate("h2"));
        assertEquals("http/1.1", negotiate("http/1.1"));
    }

    @Test
    public void noAlpnFromTheServerReadsAsNull() throws Exception
    {
        assertNull(negotiate());
    }
}
