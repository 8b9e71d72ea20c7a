/*
 * Stand-in for MuPDF's copy of Android's AsyncTask (the MuPDF viewer library is not served): runs
 * doInBackground on an executor and the other steps on the main thread, as the platform class does.
 */
package com.artifex.mupdfdemo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs doInBackground on an executor, then posts the result to the main-thread handler, which
 * marks the task FINISHED and calls onPostExecute unless it was cancelled.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    public enum Status {PENDING, RUNNING, FINISHED}

    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private volatile Status status = Status.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private volatile Thread worker;

    public static void execute(Runnable runnable) {
        SERIAL_EXECUTOR.execute(runnable);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        boolean first = cancelled.compareAndSet(false, true);
        Thread thread = worker;
        if (mayInterruptIfRunning && thread != null)
            thread.interrupt();
        return first && status != Status.FINISHED;
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        if (status != Status.PENDING)
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        status = Status.RUNNING;
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                worker = Thread.currentThread();
                Result result = null;
                try {
                    if (!isCancelled())
                        result = doInBackground(params);
                } finally {
                    worker = null;
                    final Result done = result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            status = Status.FINISHED;
                            // A cancelled task gets no callback here, unlike Android's AsyncTask,
                            // which calls onCancelled instead of onPostExecute.
                            if (!isCancelled())
                                onPostExecute(done);
                        }
                    });
                }
            }
        });
        return this;
    }
}
