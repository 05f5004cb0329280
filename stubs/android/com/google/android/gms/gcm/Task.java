/*
 * A null service fails here with a NullPointerException from the constructor, whereas the Play
 * Services builder already rejects a missing service in build().
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Stand-in for a Play Services scheduled task: what it runs, under which tag, with which extras.
 */
public abstract class Task {

    private final String serviceName;
    private final String tag;
    private final Bundle extras;
    private final int requiredNetwork;
    private final boolean persisted;
    private final boolean updateCurrent;

    Task(Class<? extends GcmTaskService> service, String tag, Bundle extras, int requiredNetwork,
         boolean persisted, boolean updateCurrent) {
        this.serviceName = service.getName();
        this.tag = tag;
        this.extras = extras;
        this.requiredNetwork = requiredNetwork;
        this.persisted = persisted;
        this.updateCurrent = updateCurrent;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getRequiredNetwork() {
        return requiredNetwork;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public boolean isUpdateCurrent() {
        return updateCurrent;
    }
}
