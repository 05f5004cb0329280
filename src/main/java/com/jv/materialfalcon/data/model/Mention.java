/*
 * Stores one mention as a Realm object: a screen name with two int positions. Getters and setters
 * go through realmGet$ and realmSet$ so a managed RealmObjectProxy can override them to read and
 * write the database.
 */
package com.jv.materialfalcon.data.model;

import io.realm.RealmObject;
import io.realm.annotations.Required;
import io.realm.com_jv_materialfalcon_data_model_MentionRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Mention extends RealmObject implements com_jv_materialfalcon_data_model_MentionRealmProxyInterface {
    /**
     * start and end are plain ints that default to 0; nothing here checks their order or range.
     */
    private int end;

    @Required
    private String screenName;

    private int start;

    /**
     * Injects the Realm context only when the instance is a proxy.
     */
    public Mention() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getEnd() {
        return realmGet$end();
    }

    public String getScreenName() {
        return realmGet$screenName();
    }

    public int getStart() {
        return realmGet$start();
    }

    @Override
    public int realmGet$end() {
        return this.end;
    }

    @Override
    public String realmGet$screenName() {
        return this.screenName;
    }

    @Override
    public int realmGet$start() {
        return this.start;
    }

    @Override
    public void realmSet$end(int end) {
        this.end = end;
    }

    @Override
    public void realmSet$screenName(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public void realmSet$start(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        realmSet$end(end);
    }

    public void setScreenName(String screenName) {
        realmSet$screenName(screenName);
    }

    public void setStart(int start) {
        realmSet$start(start);
    }
}
