package com.cx.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs UI-related work off the main thread. stop() shuts the executor down; the next submit
 * creates a new one.
 */
public class CXUIThreadManager {

    private static ExecutorService sExecutor;

    public static synchronized void submit(Runnable task) {
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
        sExecutor.submit(task);
    }

    public static synchronized void stop() {
        if (sExecutor != null) {
            sExecutor.shutdownNow();
            sExecutor = null;
        }
    }
}
