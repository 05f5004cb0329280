/*
 * Tasks.run wraps this in a Completion that passes back the start context, which is null via
 * runWithoutContext.
 */
package com.jv.materialfalcon.tasks;

import android.content.Context;

/**
 * Receives the result of a {@link BackgroundWork} on the main thread, with the context the work
 * was started from.
 */
public interface CompletionWithContext<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception error);
}
