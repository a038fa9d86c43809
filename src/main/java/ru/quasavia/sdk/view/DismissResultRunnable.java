package ru.quasavia.sdk.view;

/**
 * Dismisses before calling back. result holds the transaction id and details holds the PaRes.
 */
class DismissResultRunnable implements Runnable {
    final ThreeDsDialog dialog;
    final String result;
    final String details;
    DismissResultRunnable(ThreeDsDialog dialog, String result, String details) {
        this.dialog = dialog;
        this.result = result;
        this.details = details;
    }

    @Override
    public void run() {
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onResult(result, details);
        }
    }
}
