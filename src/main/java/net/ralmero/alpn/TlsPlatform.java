package net.ralmero.alpn;

import net.Protocol;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

/** Offers ALPN protocols on an SSLSocket and reads back the one the handshake chose. */
public abstract class TlsPlatform
{
    /** Offers protocols, in order of preference, on a socket that has not shaken hands yet. */
    public abstract void configure(SSLSocket sslSocket, String hostname, List<Protocol> protocols);

    /** The protocol the handshake chose, or null when none was negotiated. */
    public abstract String getSelectedProtocol(SSLSocket socket);

    /** The platform's ALPN support, or null when the running Java has none. */
    public static TlsPlatform get()
    {
        return AlpnReflector.create();
    }

    static List<String> protocolNames(List<Protocol> protocols)
    {
        List<String> names = new ArrayList<>(protocols.size());
        for (Protocol protocol : protocols)
        {
            names.add(protocol.alpnName());
        }
        return names;
    }
}
