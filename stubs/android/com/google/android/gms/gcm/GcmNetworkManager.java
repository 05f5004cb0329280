package com.google.android.gms.gcm;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play Services task scheduler: it keeps the scheduled tasks by tag and runs
 * nothing by itself.
 */
public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager instance;

    private final Map<String, Task> tasks = new HashMap<>();

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager();
        }
        return instance;
    }

    /** A task already kept under the same tag is replaced only when the new one says so. */
    public synchronized void schedule(Task task) {
        if (task.isUpdateCurrent() || !tasks.containsKey(task.getTag())) {
            tasks.put(task.getTag(), task);
        }
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        Task task = tasks.get(tag);
        if (task != null && task.getServiceName().equals(service.getName())) {
            tasks.remove(tag);
        }
    }

    /** The task kept under this tag, or null. */
    public synchronized Task getScheduledTask(String tag) {
        return tasks.get(tag);
    }
}
