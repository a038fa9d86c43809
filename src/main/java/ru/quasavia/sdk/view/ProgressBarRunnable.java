/*
 * Shows the progress bar only while loading is under way: 0 and 100 hide it, 45 shows it.
 */
package ru.quasavia.sdk.view;

import android.view.View;

class ProgressBarRunnable implements Runnable {
    final ThreeDsDialog dialog;
    final int progress;
    ProgressBarRunnable(ThreeDsDialog dialog, int progress) {
        this.dialog = dialog;
        this.progress = progress;
    }

    @Override
    public void run() {
        dialog.progressBar.setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.GONE);
    }
}
