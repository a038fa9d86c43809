/*
 * Watches navigation in the 3-D Secure web view for the term URL. Once a loading URL contains it,
 * ignoring case, the client injects script that passes the page's HTML to the processHTML bridge
 * method. termUrlReached keeps that from happening twice. Load and SSL errors go to the view's
 * listener unless the failing URL starts with the term URL.
 */
package ru.quasavia.sdk.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ThreeDsWebViewClient extends WebViewClient {
    final ThreeDsWebView webView;

    ThreeDsWebViewClient(ThreeDsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!webView.pageHandled && !webView.termUrlReached) {
            if(url.toLowerCase().contains(webView.termUrl.toLowerCase())) {
                webView.termUrlReached = true;
                view.loadUrl(String.format("javascript:window.%s.processHTML(document.getElementsByTagName('html')[0].innerHTML);", ThreeDsWebView.JS_INTERFACE_NAME));
                webView.pageHandled = true;
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!failingUrl.startsWith(webView.termUrl)) {
            webView.listener.onError(errorCode, description,
                    failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("PC", "onReceivedSslError");
        // The SSL failure cancels the load and is reported as ERROR_FAILED_SSL_HANDSHAKE through
        // onReceivedError, so the same term-URL exclusion applies.
        handler.cancel();
        onReceivedError(view, ERROR_FAILED_SSL_HANDSHAKE, "SSL error", error.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(!webView.termUrlReached && url.toLowerCase().contains(webView.termUrl.toLowerCase())) {
            webView.termUrlReached = true;
            view.loadUrl(String.format("javascript:window.%s.processHTML(document.getElementsByTagName('html')[0].innerHTML);", ThreeDsWebView.JS_INTERFACE_NAME));
            // Returning true keeps the WebView from loading the term URL itself. Unlike
            // onPageStarted, this path leaves pageHandled unset.
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
