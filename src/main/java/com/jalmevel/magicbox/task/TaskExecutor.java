package com.jalmevel.magicbox.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    /**
     * Five threads are shared by every caller for the life of the process.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    public static void execute(Runnable runnable) {
        // execute() passes any exception thrown by runnable to the worker thread's
        // uncaught exception handler.
        executor.execute(runnable);
    }
}
