/*
 * Gives Realm a read and a write accessor for a mention's screen name and its int start and end
 * offsets.
 */
package io.realm;

/**
 * Realm accessor contract for a stored mention: one get/set pair per persisted field.
 */
public interface com_jv_materialfalcon_data_model_MentionRealmProxyInterface {
    public int realmGet$end();
    public void realmSet$end(int value);
    public String realmGet$screenName();
    public void realmSet$screenName(String value);
    public int realmGet$start();
    public void realmSet$start(int value);
}
