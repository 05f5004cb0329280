/*
 * Every entry point ends in execute(work, callback). The work runs on a shared thread pool, and
 * its result or exception is posted to a handler on the main looper, where one of onSuccess or
 * onError runs. The context variants only wrap a CompletionWithContext so that it gets back the
 * context given at the start. The remaining methods are aliases of run.
 */
package com.jv.materialfalcon.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background executor and delivers its result or error on the main thread.
 * Every callback may be null.
 */
public class Tasks {

    /**
     * A cached pool starts a new thread when none is idle, so tasks never wait behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> void run(final Context context, final BackgroundWork<T> work, final CompletionWithContext<T> callback) {
        // A null callback stays null, so execute skips the post to the main thread.
        execute(work, callback == null ? null : new Completion<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(context, result);
            }

            @Override
            public void onError(Exception error) {
                callback.onError(context, error);
            }
        });
    }

    public static <T> void runWithoutContext(BackgroundWork<T> work, CompletionWithContext<T> callback) {
        run(null, work, callback);
    }

    public static <T> void execute(Context context, BackgroundWork<T> work, CompletionWithContext<T> callback) {
        run(context, work, callback);
    }

    public static <T> void executeWithContext(Context context, BackgroundWork<T> work, CompletionWithContext<T> callback) {
        run(context, work, callback);
    }

    public static <T> void runInBackground(Context context, BackgroundWork<T> work, CompletionWithContext<T> callback) {
        run(context, work, callback);
    }

    public static <T> void execute(final BackgroundWork<T> work, final Completion<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    // Only Exception subclasses are caught; an Error thrown by the work escapes,
                    // and no callback runs.
                    result = work.doInBackground();
                } catch (Exception e) {
                    error = e;
                }
                if (callback == null) {
                    return;
                }
                final T finalResult = result;
                final Exception finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error takes precedence; work that returns null still counts as a
                        // success, with a null result.
                        if (finalError != null) {
                            callback.onError(finalError);
                        } else {
                            callback.onSuccess(finalResult);
                        }
                    }
                });
            }
        });
    }
}
