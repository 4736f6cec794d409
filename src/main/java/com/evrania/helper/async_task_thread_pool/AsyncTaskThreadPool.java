package com.evrania.helper.async_task_thread_pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that runs {@link AsyncTaskEx} tasks, e.g. the contact photo loads of the client
 * lists. Its threads are daemons and end after the keep-alive time when idle.
 */
public class AsyncTaskThreadPool {

    private final ThreadPoolExecutor executor;

    public AsyncTaskThreadPool(int corePoolSize, int maximumPoolSize, int keepAliveSeconds) {
        // With an unbounded LinkedBlockingQueue the pool never grows past corePoolSize; further
        // tasks wait in the queue.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AsyncTaskThreadPool");
                // Daemon threads never keep the process alive on their own.
                thread.setDaemon(true);
                return thread;
            }
        });
        // Idle core threads end too. This requires keepAliveSeconds > 0, otherwise
        // ThreadPoolExecutor throws IllegalArgumentException here.
        executor.allowCoreThreadTimeOut(true);
    }

    /** Runs the task's doInBackground on a pool thread and its onPostExecute on the main thread. */
    @SafeVarargs
    public final <P> void executeAsyncTask(AsyncTaskEx<P, ?, ?> task, P... params) {
        // Returns at once; params are passed through unchanged.
        task.executeOn(executor, params);
    }
}
