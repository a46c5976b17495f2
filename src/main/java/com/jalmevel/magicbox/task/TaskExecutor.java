package com.jalmevel.magicbox.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    /**
     * Five threads are shared by every caller for the life of the process.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    public static void execute(Runnable runnable) {
        // submit() stores any exception thrown by runnable in the discarded Future, so the
        // exception is never rethrown.
        executor.submit(runnable);
    }
}
