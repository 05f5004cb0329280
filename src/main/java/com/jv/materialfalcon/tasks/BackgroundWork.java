/*
 * One unit of work whose result or exception Tasks hands to a completion.
 */
package com.jv.materialfalcon.tasks;

/**
 * Work run off the main thread by {@link Tasks}.
 */
public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
