package com.google.android.gms.tasks;

import android.app.Activity;

/** Stand-in for Play services' Task: always already complete, with a result or an exception. */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            // Other failures throw IllegalStateException here, not RuntimeExecutionException as in
            // Play services.
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
