/*
 * Bus event carrying the id of a streamed tweet, the group type it was stored under and the
 * account id it belongs to, posted after the store.
 */
package com.jv.materialfalcon.streaming;

import com.jv.materialfalcon.data.model.Group;

public class StreamNewTweetEvent {

    private long id;
    private Group.Type type;
    private long userId;

    public StreamNewTweetEvent(long id, Group.Type type, long userId) {
        this.id = id;
        this.type = type;
        this.userId = userId;
    }

    public Group.Type getType() {
        return this.type;
    }

    public long getId() {
        return this.id;
    }

    public long getUserId() {
        return this.userId;
    }
}
