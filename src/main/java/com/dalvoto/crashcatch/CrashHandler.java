package com.dalvoto.crashcatch;

import android.util.Log;

/**
 * Logs an uncaught exception with its thread and stack trace, then hands it on to the default
 * handler that was installed before this one, so the process still ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Screens install a new handler on every creation; taking the previous one of our own
		// kind would chain them, so the first foreign handler is kept instead.
		if (current instanceof CrashHandler) {
			current = ((CrashHandler) current).previous;
		}
		this.previous = current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Logged first, since the previous handler normally ends the process.
		Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
		// With no earlier handler, the exception is only logged and nothing here ends the process.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
