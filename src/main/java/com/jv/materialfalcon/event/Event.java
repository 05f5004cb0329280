/*
 * Groups the bus events about an account's interactions; each carries the owning account's id so
 * subscribers can ignore other accounts.
 */
package com.jv.materialfalcon.event;

/**
 * Events about an account's interactions, posted on the app's bus.
 */
public class Event {

    public static class InteractionsLoadingStartedEvent {
        public final long ownerId;

        public InteractionsLoadingStartedEvent(long ownerId) {
            this.ownerId = ownerId;
        }
    }

    /**
     * TweetListFragment reloads its list on this event when ownerId matches its group's owner.
     */
    public static class InteractionsUpdatedEvent {
        public final long ownerId;

        public InteractionsUpdatedEvent(long ownerId) {
            this.ownerId = ownerId;
        }
    }
}
