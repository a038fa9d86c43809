/*
 * Forwards WebView load progress, 0 to 100, to the ThreeDsWebView's listener, and does nothing
 * when none is set.
 */
package ru.quasavia.sdk.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ThreeDsChromeClient extends WebChromeClient {
    final ThreeDsWebView webView;
    ThreeDsChromeClient(ThreeDsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (webView.listener != null) {
            webView.listener.onProgress(newProgress);
        }
    }
}
