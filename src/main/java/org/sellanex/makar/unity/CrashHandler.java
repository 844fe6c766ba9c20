package org.sellanex.makar.unity;

import android.content.Context;

import org.Logger;

/**
 * Logs an uncaught exception, then hands it on to the handler that was installed before, so the
 * process still ends as it would.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private Thread.UncaughtExceptionHandler defaultHandler;

    private static class SingletonHolder {
        private static final CrashHandler INSTANCE = new CrashHandler();
    }

    private CrashHandler() {
    }

    public static final CrashHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A second init, from a recreated activity, keeps the handler from the first one.
     */
    public void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
