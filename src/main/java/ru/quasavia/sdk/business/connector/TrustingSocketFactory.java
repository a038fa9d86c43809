/*
 * Extends the Apache SSLSocketFactory, but its sockets come from its own TLS SSLContext, whose
 * sole trust manager is a TrustingManager built with this factory. The truststore goes only to the
 * parent constructor.
 */
package ru.quasavia.sdk.business.connector;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Класс SSLSocketFactory с собственным менеджером доверия
 */
public class TrustingSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run after super(truststore) and before the constructor body, so the
     * context exists when init is called.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustingSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManager tm = new TrustingManager(this);
        // Null key managers mean no client certificate is offered. A null SecureRandom selects the
        // default source.
        sslContext.init(null, new TrustManager[]{tm},
                null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket. When autoClose is true, closing the TLS
        // socket also closes the underlying socket.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
