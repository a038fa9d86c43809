package ru.quasavia.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class UiUtils {
    /**
     * Shows a message to the user as a long toast, so it stays while the user keeps typing.
     */
    public static void showMessage(Context context, String message) {
        // Needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
