/*
 * Realm record for one hashtag: its text plus start and end offsets, stored as given through plain
 * setters.
 */
package com.jv.materialfalcon.data.model;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class Hashtag extends RealmObject {

    @Required
    private String text;

    /**
     * Plain ints saved as set; nothing here relates them to each other or to the text.
     */
    private int end;
    private int start;

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setText(String text) {
        this.text = text;
    }
}
