package com.evrania.helper.async_task_thread_pool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A background task run by an {@link AsyncTaskThreadPool}: {@link #doInBackground} runs on a pool
 * thread, then {@link #onPostExecute} on the main thread unless the task was cancelled.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    /**
     * Volatile: the flag is set on any thread and read on both the pool thread and the main
     * thread.
     */
    private volatile boolean cancelled;
    private volatile Future<?> future;

    public abstract Result doInBackground(Params... params);

    /** Called on the main thread with the result of {@link #doInBackground}. */
    public void onPostExecute(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /** Marks the task cancelled, so its result is not delivered, and stops it if not yet run. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        Future<?> f = future;
        // With no future the task has not been submitted yet; the flag alone will stop it when it
        // runs. Returns true in that case.
        return f == null || f.cancel(mayInterruptIfRunning);
    }

    final void executeOn(ExecutorService executor, final Params[] params) {
        // Bound to the main looper, so executeOn may be called from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                // A task cancelled before its turn never runs doInBackground.
                if (cancelled) {
                    return;
                }
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, so a cancel that arrives after
                        // doInBackground has finished still drops the result.
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
    }
}
