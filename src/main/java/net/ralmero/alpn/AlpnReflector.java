/*
 * Negotiates ALPN by calling SSLParameters.setApplicationProtocols and
 * SSLSocket.getApplicationProtocol through reflection. create looks both methods up once and
 * returns null when the runtime lacks either, so the caller has to check for null. configure
 * writes the protocol names into the socket before the handshake, and getSelectedProtocol reads
 * back the agreed name afterwards.
 */
package net.ralmero.alpn;

import net.Protocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

final class AlpnReflector extends TlsPlatform
{
    final Method setApplicationProtocolsMethod;
    final Method getApplicationProtocolMethod;

    public AlpnReflector(Method setApplicationProtocolsMethod, Method getApplicationProtocolMethod)
    {
        this.setApplicationProtocolsMethod = setApplicationProtocolsMethod;
        this.getApplicationProtocolMethod = getApplicationProtocolMethod;
    }

    public static AlpnReflector create()
    {
        try
        {
            // Lookup is by name and exact parameter types; if either method is absent, the
            // NoSuchMethodException leads to a null result rather than a partly built reflector.
            Method setApplicationProtocolsMethod = SSLParameters.class.getMethod("setApplicationProtocols", String[].class);
            Method getApplicationProtocolMethod = SSLSocket.class.getMethod("getApplicationProtocol");
            return new AlpnReflector(setApplicationProtocolsMethod, getApplicationProtocolMethod);
        }
        catch (NoSuchMethodException ignored)
        {
            return null;
        }
    }

    @Override
    public void configure(SSLSocket sslSocket, String hostname, List<Protocol> protocols)
    {
        try
        {
            // getSSLParameters hands back a copy, so the edited parameters only take effect once
            // they are written back with setSSLParameters.
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            List<String> protocolNames = TlsPlatform.protocolNames(protocols);
            // Wrapping the array in Object[] passes it as the single String[] argument, so a list
            // such as "h2", "http/1.1" arrives as one array instead of being spread out as
            // varargs.
            setApplicationProtocolsMethod.invoke(sslParameters, new Object[]{protocolNames.toArray(new String[protocolNames.size()])});
            sslSocket.setSSLParameters(sslParameters);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            // Both methods were resolved as public in create, so access or invocation failures are
            // treated as impossible and become an AssertionError.
            throw new AssertionError();
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket socket)
    {
        try
        {
            String negotiated = (String) getApplicationProtocolMethod.invoke(socket);
            // A null result and an empty string both come back as null, so callers test only one
            // case.
            return (negotiated == null || negotiated.equals("")) ? null : negotiated; // Empty string means no proto.
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            throw new AssertionError();
        }
    }
}
