/*
 * Builds tasks without the Play Services builder's checks, which reject a missing tag, service or
 * period in build(); here any unset field just stays null, zero or false.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Stand-in for a Play Services task repeated every period (seconds).
 */
public class PeriodicTask extends Task {

    private final long period;

    private PeriodicTask(Builder builder) {
        super(builder.service, builder.tag, builder.extras, builder.requiredNetwork,
                builder.persisted, builder.updateCurrent);
        period = builder.period;
    }

    public long getPeriod() {
        return period;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private Bundle extras;
        private int requiredNetwork;
        private boolean persisted;
        private boolean updateCurrent;
        private long period;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setPeriod(long period) {
            this.period = period;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
