/*
 * Carries how many purchased account slots were restored.
 */
package com.jv.materialfalcon.event;

/**
 * Posted when purchased account slots were restored.
 */
public class OnAccountsRestoredEvent {
    public final int count;

    public OnAccountsRestoredEvent(int count) {
        this.count = count;
    }
}
