/*
 * Holds one notification's data: its kind, the status involved and the user who caused it, all
 * fixed when the holder is built.
 */
package com.jv.materialfalcon.notif;

import twitter4j.Status;
import twitter4j.User;

public class NotifHolder {
    private final NotifType type;
    private final Status status;
    private final User user;

    public NotifHolder(NotifType type, Status status, User user) {
        this.type = type;
        this.status = status;
        this.user = user;
    }

    public NotifType getType() {
        return this.type;
    }

    public Status getStatus() {
        return this.status;
    }

    public User getUser() {
        return this.user;
    }
}
