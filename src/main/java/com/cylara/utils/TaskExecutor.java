/*
 * Runs tasks on one process-wide cached pool, which makes threads on demand and reuses idle ones.
 * Every thread is named "TaskExecutor".
 */
package com.cylara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared thread pool.
 */
public class TaskExecutor
{
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "TaskExecutor");
        // Daemon threads let the JVM exit while tasks are still running.
        thread.setDaemon(true);
        return thread;
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
