/*
 * ThreeDsDialog.onResult posts this, so the dismissal and callback run on the dialog handler's
 * thread. The callback is skipped when the dialog has none.
 */
package ru.quasavia.sdk.view;

/**
 * Dismisses before calling back with the transaction id and the PaRes.
 */
class DismissResultRunnable implements Runnable {
    final ThreeDsDialog dialog;
    final String transactionId;
    final String paRes;
    DismissResultRunnable(ThreeDsDialog dialog, String transactionId, String paRes) {
        this.dialog = dialog;
        this.transactionId = transactionId;
        this.paRes = paRes;
    }

    @Override
    public void run() {
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onResult(transactionId, paRes);
        }
    }
}
