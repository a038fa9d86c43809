/*
 * Starts loading the 3-D Secure page from the dialog's fields. A null or empty termUrl selects the
 * three-argument loadAuthPage overload; otherwise termUrl is passed as well.
 */
package ru.quasavia.sdk.view;

import android.text.TextUtils;

class LoadAuthPageRunnable implements Runnable {
    final ThreeDsDialog dialog;

    LoadAuthPageRunnable(ThreeDsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(dialog.termUrl))
            dialog.webView.loadAuthPage(dialog.acsUrl, dialog.transactionId, dialog.paReq);
        else
            dialog.webView.loadAuthPage(dialog.acsUrl, dialog.transactionId, dialog.paReq, dialog.termUrl);
    }
}
