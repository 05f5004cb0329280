/*
 * Stores one media entity as a Realm object with three URL strings. Public getters and setters go
 * through the realmGet$ and realmSet$ accessors so that a managed RealmObjectProxy can override
 * them to reach the database; unmanaged instances use the fields.
 */
package com.jv.materialfalcon.data.model;

import io.realm.RealmObject;
import io.realm.annotations.Required;
import io.realm.com_jv_materialfalcon_data_model_MediaRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Media extends RealmObject implements com_jv_materialfalcon_data_model_MediaRealmProxyInterface {
    @Required
    private String displayUrl;

    @Required
    private String mediaUrl;

    @Required
    private String url;

    /**
     * Only proxy instances get the object context injected; a Media built with new keeps its
     * values in these fields.
     */
    public Media() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getDisplayUrl() {
        return realmGet$displayUrl();
    }

    public String getMediaUrl() {
        return realmGet$mediaUrl();
    }

    public String getUrl() {
        return realmGet$url();
    }

    @Override
    public String realmGet$displayUrl() {
        return this.displayUrl;
    }

    @Override
    public String realmGet$mediaUrl() {
        return this.mediaUrl;
    }

    @Override
    public String realmGet$url() {
        return this.url;
    }

    /**
     * Setters do no checks; they write the field here, or the stored row through a proxy override.
     */
    @Override
    public void realmSet$displayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    @Override
    public void realmSet$mediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    public void setDisplayUrl(String displayUrl) {
        realmSet$displayUrl(displayUrl);
    }

    public void setMediaUrl(String mediaUrl) {
        realmSet$mediaUrl(mediaUrl);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }
}
