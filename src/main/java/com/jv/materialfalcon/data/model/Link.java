/*
 * Realm record for one link in a tweet: the raw URL, its display form, the expanded target and a
 * flag for whether it points to media.
 */
package com.jv.materialfalcon.data.model;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class Link extends RealmObject {

    /**
     * This and the other required strings cannot be stored as null.
     */
    @Required
    private String displayUrl;

    @Required
    private String expandedUrl;

    /**
     * Read through isMedia and written through setMedia rather than a setIsMedia setter.
     */
    private boolean isMedia;

    @Required
    private String url;

    public String getDisplayUrl() {
        return displayUrl;
    }

    public String getExpandedUrl() {
        return expandedUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMedia() {
        return isMedia;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public void setExpandedUrl(String expandedUrl) {
        this.expandedUrl = expandedUrl;
    }

    public void setMedia(boolean isMedia) {
        this.isMedia = isMedia;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
