/*
 * Makes the dialog's progress bar visible when ThreeDsDialog hears that its web view was created.
 */
package ru.quasavia.sdk.view;

import android.view.View;

class ShowProgressRunnable implements Runnable {
    final ThreeDsDialog dialog;

    ShowProgressRunnable(ThreeDsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.progressBar.setVisibility(View.VISIBLE);
    }
}
