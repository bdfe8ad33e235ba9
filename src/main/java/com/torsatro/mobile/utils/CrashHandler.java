/*
 * Routes uncaught exceptions on every thread to one replaceable callback. install sets the default
 * handler only on the first call and saves the previous one. Later calls just swap the callback,
 * and uninstall puts the saved handler back.
 */
package com.torsatro.mobile.utils;

import android.os.Looper;

/**
 * Uncaught exceptions go to the installed handler. A crashed worker thread ends
 * quietly; a main-thread crash then goes on to the system's handler, since the app cannot run on.
 */
public class CrashHandler {

    public interface ExceptionHandler {
        void handlerException(Thread thread, Throwable throwable);
    }

    private static ExceptionHandler exceptionHandler;
    private static Thread.UncaughtExceptionHandler previousHandler;

    public static synchronized void install(ExceptionHandler handler) {
        if (exceptionHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    // Read at crash time, so a callback swapped in by a later install is the one
                    // called.
                    ExceptionHandler current = exceptionHandler;
                    if (current != null) {
                        current.handlerException(thread, throwable);
                    }
                    // Only main-thread crashes are forwarded; for other threads nothing runs after
                    // the callback.
                    if (thread == Looper.getMainLooper().getThread() && previousHandler != null) {
                        previousHandler.uncaughtException(thread, throwable);
                    }
                }
            });
        }
        exceptionHandler = handler;
    }

    public static synchronized void uninstall() {
        if (exceptionHandler != null) {
            exceptionHandler = null;
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            previousHandler = null;
        }
    }
}
