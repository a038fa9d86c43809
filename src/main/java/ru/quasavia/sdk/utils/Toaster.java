package ru.quasavia.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class Toaster {
    /**
     * Shows the text in a short toast.
     */
    public static void show(Context context, String text) {
        // Must be called on a thread with a Looper, normally the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
