package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

/** Stands in for the HMS task (com.huawei.hmf.tasks): a finished result or failure, handed to listeners on the main thread. */
public class Task<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> fromResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> fromException(Exception e) {
        return new Task<>(null, e);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<T> l) {
        if (exception == null) {
            MAIN.post(() -> l.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(final OnFailureListener l) {
        if (exception != null) {
            MAIN.post(() -> l.onFailure(exception));
        }
        return this;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> l) {
        MAIN.post(() -> l.onComplete(this));
        return this;
    }
}
