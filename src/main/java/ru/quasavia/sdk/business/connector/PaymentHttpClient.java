/*
 * Keeps one lazily created PaymentHttpClient whose public httpClient uses HTTP/1.1 and UTF-8
 * content, with "http" on port 80 and "https" on port 443 under strict hostname checking. It uses
 * a thread-safe connection manager and basic credentials. The auth value from the first
 * getInstance call is the only one ever used; later calls get the same instance whatever they
 * pass.
 */
package ru.quasavia.sdk.business.connector;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import ru.quasavia.sdk.utils.Logger;

/**
 * Клиент для выполнения сетевых вызовов
 */
public class PaymentHttpClient {
    private static PaymentHttpClient instance;
    public DefaultHttpClient httpClient;

    private PaymentHttpClient(String auth) {
        if (httpClient == null) {
            try {
                SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
                // Strict verification requires the server host name to match the certificate, with
                // a wildcard covering only one domain level.
                factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", factory, 443));

                // A thread-safe manager lets the single shared client serve requests from several
                // threads.
                ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);

                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                // The auth argument becomes the user name alongside a fixed password string.
                // AuthScope.ANY offers these credentials to any host, port and realm.
                Credentials cred = new UsernamePasswordCredentials(auth, "API_SECRET_PLACEHOLDER");

                credsProvider.setCredentials(AuthScope.ANY,
                        cred);

                httpClient = new DefaultHttpClient(manager, params);
                httpClient.setCredentialsProvider(credsProvider);

            } catch (Exception e) {
                // On failure only a log entry is written: httpClient stays null, and the instance
                // is still cached and returned.
                Logger.log(e);
            }
        }
    }

    public static PaymentHttpClient getInstance(String auth) {
        if (instance == null) {
            instance = new PaymentHttpClient(auth);
        }
        return instance;
    }

}
