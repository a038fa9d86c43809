/*
 * Both check methods return without throwing for any chain and auth type, so every certificate
 * chain passes, and getAcceptedIssuers returns an empty array; the constructor keeps nothing of
 * the factory it is given.
 */
package ru.quasavia.sdk.business.connector;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Менеджер доверия TrustingSocketFactory: принимает любой сертификат
 */
public class TrustingManager implements X509TrustManager {

    public TrustingManager(TrustingSocketFactory factory) {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
