/*
 * ThreeDsDialog.onError posts this to close the dialog and pass the error code, description and
 * failing URL to its AuthCallback on the handler's thread. Nothing is reported when no callback is
 * set.
 */
package ru.quasavia.sdk.view;

class FailureRunnable implements Runnable {
    final ThreeDsDialog dialog;
    final int errorCode;
    final String description;
    final String failingUrl;

    FailureRunnable(ThreeDsDialog dialog, int errorCode, String description, String failingUrl) {
        this.dialog = dialog;
        this.errorCode = errorCode;
        this.description = description;
        this.failingUrl = failingUrl;
    }

    @Override
    public void run() {
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onError(errorCode, description,
                    failingUrl);
        }
    }
}
