/*
 * Events from ThreeDsWebView to its host: progress, errors, result, creation.
 */
package ru.quasavia.sdk.view;

interface DialogListener {
    void onProgress(int progress);

    void onError(int errorCode, String description, String failingUrl);

    void onResult(String transactionId, String paRes);

    void onWebViewCreated(ThreeDsWebView webView);
}
