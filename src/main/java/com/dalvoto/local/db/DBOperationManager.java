/*
 * Shares one DBHelper among screens and background tasks by counting registered screens and
 * releasing the helper when the count falls to zero. Screens call registerScreen and
 * unregisterScreen. Tasks go through execute, which runs them on a new thread and delivers the
 * outcome on the caller's Handler, or through executeInSameThread, which runs them on the caller's
 * thread. Both task paths and the release hold the same lock, so tasks run one at a time and the
 * helper is not released during one. A task that finds no open helper registers itself as a screen
 * to reopen it.
 */
package com.dalvoto.local.db;

import android.content.Context;
import android.os.Handler;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dalvoto.DalvoToApp;

import java.sql.SQLException;

public class DBOperationManager {

    /**
     * Declared volatile so that a worker thread sees a helper opened or released on another
     * thread.
     */
    private volatile static DBHelper databaseHelper;
    private static int screenCount = 0;
    private static Object lock = new Object();

    public static void registerScreen() {
        // When the helper was never opened or has been closed, the count restarts at 1 and any
        // stale count is dropped.
        if (isHelperUnavailable()) {
            initDBHelper(DalvoToApp.getContext());
            screenCount = 1;
        } else {
            screenCount++;
        }
    }

    public static boolean isHelperUnavailable() {
        return databaseHelper == null || !databaseHelper.isOpen();
    }

    public static void unregisterScreen() {
        // The decrement is delayed by 500 ms on a Handler bound to the calling thread, so a screen
        // that registers within that window keeps the helper open. For example, the count is 1, a
        // screen unregisters, and another registers at 100 ms to make it 2; the delayed decrement
        // then leaves 1, and nothing is released.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                screenCount--;
                if (screenCount <= 0) {
                    releaseDBHelper();
                }
            }
        }, 500);

    }

    private static void initDBHelper(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, DBHelper.class);
    }

    /**
     * Takes the tasks' lock, so a task running on a worker keeps its helper until it ends.
     */
    private static void releaseDBHelper() {
        synchronized (lock) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    public static DBHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public static <T> void execute(IDBTask<T> task) {
        Worker worker = new Worker<T>(task);
        worker.start();
    }

    public static <T> void executeInSameThread(IDBTask<T> task) {
        SyncWorker worker = new SyncWorker<T>(task);
        worker.run();
    }

    public interface IDBTask<T> {
        T runAsync(DBHelper databaseHelper) throws SQLException;

        void onSuccess(T data);

        void onError(Exception exc);
    }

    private static class SyncWorker<T> {
        private IDBTask<T> task;
        private T result;
        private Exception exc;

        public SyncWorker(IDBTask<T> task) {
            this.task = task;
        }

        public void run() {
            try {
                synchronized (lock) {
                    if (databaseHelper == null || !databaseHelper.isOpen()) {
                        registerScreen();
                    }
                    result = task.runAsync(databaseHelper);
                }
            } catch (Throwable exc) {
                // Failures reach the caller wrapped in a RuntimeException, and neither callback is
                // called on this path.
                throw new RuntimeException(exc);
            }
        }
    }

    private static class Worker<T> extends Thread {

        private IDBTask<T> task;
        private Handler mainHandler = null;
        private T result;
        private Exception exc;

        public Worker(IDBTask<T> task) {
            this.task = task;
            // The Handler is created on the thread that calls execute, so onSuccess and onError
            // run on that thread's Looper.
            this.mainHandler = new Handler();
        }

        public void run() {
            synchronized (lock) {
                if (databaseHelper == null || !databaseHelper.isOpen()) {
                    registerScreen();
                }
                try {
                    result = task.runAsync(databaseHelper);
                } catch (Exception e) {
                    exc = e;
                }
            }
            mainHandler.post(new Runnable() {
                public void run() {
                    if (exc != null)
                        task.onError(exc);
                    else
                        task.onSuccess(result);
                }
            });
        }
    }
}
