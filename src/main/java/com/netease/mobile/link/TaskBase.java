/*
 * Runs doInBackground through a FutureTask and hands its result to onPostExecute on the main
 * thread. Worker is the FutureTask's callable and passes its params field on. That field must be
 * set before the future runs.
 */
package com.netease.mobile.link;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Background task: doInBackground on the shared executor, onPostExecute on the main thread.
 * status is 1 pending, 2 running, 3 finished.
 */
public abstract class TaskBase<P, Pr, R> {
    public static final Executor executor = Executors.newCachedThreadPool();

    public volatile int status = 1;
    public final Worker worker = new Worker();
    public final FutureTask<R> future;

    public TaskBase() {
        future = new FutureTask<R>(worker) {
            @Override
            protected void done() {
                R result = null;
                try {
                    result = get();
                } catch (Exception e) {
                    Logger2.printException(e);
                }
                final R posted = result;
                // Posting to the main looper lets onPostExecute touch views; status becomes 3 just
                // before that call.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        status = 3;
                        onPostExecute(posted);
                    }
                });
            }
        };
    }

    public abstract R doInBackground(P[] params);

    public void onPostExecute(R result) {
    }

    public final class Worker implements Callable<R> {
        public P[] params;

        @Override
        public R call() {
            return doInBackground(params);
        }
    }
}
