/*
 * Exposes processHTML to page JavaScript and hands the received markup to
 * ThreeDsWebView.handleHtml.
 */
package ru.quasavia.sdk.view;

import android.webkit.JavascriptInterface;

class JavascriptBridge {
    final ThreeDsWebView webView;
    JavascriptBridge(ThreeDsWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void processHTML(String html) {
        webView.handleHtml(html);
    }
}
