/*
 * Gives Realm a read and a write accessor for each of a media item's three String fields: display
 * URL, media URL and URL.
 */
package io.realm;

/**
 * Realm accessor contract for a stored media item: one get/set pair per persisted field.
 */
public interface com_jv_materialfalcon_data_model_MediaRealmProxyInterface {
    public String realmGet$displayUrl();
    public void realmSet$displayUrl(String value);
    public String realmGet$mediaUrl();
    public void realmSet$mediaUrl(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
}
