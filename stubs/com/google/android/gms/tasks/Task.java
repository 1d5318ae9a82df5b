// Stand-in for play-services-tasks' Task (served only as an AAR). Listeners given an Activity run on
// its UI thread, continueWith(Continuation) on the main thread, as the real ones do.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    void finish(TResult result, Exception exception) {
        List<Runnable> toRun;
        synchronized (this) {
            this.result = result;
            this.exception = exception;
            complete = true;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }

    void complete(Callable<TResult> work) {
        try {
            finish(work.call(), null);
        } catch (Exception e) {
            finish(null, e);
        }
    }

    private void whenDone(Executor executor, Runnable r) {
        synchronized (this) {
            if (!complete) {
                pending.add(() -> executor.execute(r));
                return;
            }
        }
        executor.execute(r);
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // A failed task throws a plain RuntimeException wrapping the cause in this stub, where
            // the library throws RuntimeExecutionException.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // Listeners added with an Activity stay registered until the task finishes in this stub,
        // while the library drops them when that Activity stops; the same holds for the success
        // and failure listeners below.
        whenDone(activity::runOnUiThread, () -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        whenDone(activity::runOnUiThread, () -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        whenDone(activity::runOnUiThread, () -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
        return this;
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Executor executor, Continuation<TResult, TContinuationResult> continuation) {
        Task<TContinuationResult> next = new Task<>();
        whenDone(executor, () -> next.complete(() -> continuation.then(this)));
        return next;
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Continuation<TResult, TContinuationResult> continuation) {
        return continueWith(new Handler(Looper.getMainLooper())::post, continuation);
    }
}
