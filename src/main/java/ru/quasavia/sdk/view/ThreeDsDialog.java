/*
 * Dialog hosting a ThreeDsWebView for the 3-D Secure page, relaying its events to an AuthCallback.
 * create stores the page inputs and callback before the dialog is shown. onCreate then builds the
 * web view, registers this dialog as its listener and posts the page load. Every DialogListener
 * method posts a Runnable to the handler, so changes to the dialog and its views happen on the
 * thread that ran onCreate.
 */
package ru.quasavia.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import ru.quasavia.sdk.R;

class ThreeDsDialog extends LoadingDialog implements DialogListener {
    View progressBar;
    ThreeDsWebView webView;
    AuthCallback callback;
    String acsUrl;
    String transactionId;
    String paReq;
    String termUrl;

    private Handler handler;

    public static ThreeDsDialog create(Context context, String acsUrl, String transactionId, String paReq, String termUrl, AuthCallback callback) {
        ThreeDsDialog dialog = new ThreeDsDialog(context, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.acsUrl = acsUrl;
        dialog.transactionId = transactionId;
        dialog.paReq = paReq;
        dialog.termUrl = termUrl;
        dialog.callback = callback;
        return dialog;
    }

    public ThreeDsDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onProgress(int newProgress) {
        handler.post(new ProgressBarRunnable(this, newProgress));
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {
        handler.post(new FailureRunnable(this, errorCode, description, failingUrl));
    }

    @Override
    public void onResult(String transactionId, String paRes) {
        handler.post(new DismissResultRunnable(this, transactionId, paRes));
    }

    @Override
    public void onWebViewCreated(ThreeDsWebView webView) {
        handler.post(new ShowProgressRunnable(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new ThreeDsWebView(getContext());
        webView.setListener(this);
        FrameLayout layout = (FrameLayout) findViewById(R.id.main);
        // Index 0 places the web view beneath the layout's existing children.
        layout.addView(webView, 0);
        progressBar = findViewById(R.id.bar);
        progressBar.setVisibility(View.VISIBLE);
        // The handler is created only here and binds to the thread running onCreate, so listener
        // callbacks rely on onCreate having run. Posting the load defers it until onCreate
        // returns.
        handler = new Handler();
        handler.post(new LoadAuthPageRunnable(this));
    }
}
