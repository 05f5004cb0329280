/*
 * After each run, Tasks.execute calls one of these two on the main thread.
 */
package com.jv.materialfalcon.tasks;

/**
 * Receives the result of a {@link BackgroundWork} on the main thread.
 */
public interface Completion<T> {
    void onSuccess(T result);

    void onError(Exception error);
}
