// Stand-in for Play services' com.google.android.gms.tasks.Task (used by the code scanner stand-in): a result, a
// failure or a cancellation, handed to the listeners on the main thread, also to those added after it completed.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return add(listener);
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return add(listener);
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return add(listener);
    }

    /** Completes once: with a result, with an exception, or (both null) as canceled. */
    public synchronized void complete(TResult result, Exception exception) {
        if (complete) return;
        this.complete = true;
        this.result = result;
        this.exception = exception;
        for (Object listener : listeners) post(listener);
    }

    private synchronized Task<TResult> add(Object listener) {
        listeners.add(listener);
        if (complete) post(listener);
        return this;
    }

    @SuppressWarnings("unchecked")
    private void post(Object listener) {
        mainHandler.post(() -> {
            if (exception != null) {
                if (listener instanceof OnFailureListener) ((OnFailureListener) listener).onFailure(exception);
            } else if (result != null) {
                if (listener instanceof OnSuccessListener) ((OnSuccessListener<TResult>) listener).onSuccess(result);
            } else if (listener instanceof OnCanceledListener) {
                ((OnCanceledListener) listener).onCanceled();
            }
        });
    }
}
