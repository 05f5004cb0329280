/*
 * Declares the accessor pairs Realm uses for each stored field of a user: strings for names,
 * description and picture URLs, int counters, and links to Link objects.
 */
package io.realm;

import com.jv.materialfalcon.data.model.Link;

/**
 * Realm accessor contract for a stored user: one get/set pair per persisted field, including the
 * linked Link and the list of description links.
 */
public interface com_jv_materialfalcon_data_model_UserRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$screenName();
    public void realmSet$screenName(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$location();
    public void realmSet$location(String value);
    public String realmGet$profilePicUrl();
    public void realmSet$profilePicUrl(String value);
    public String realmGet$bannerPicUrl();
    public void realmSet$bannerPicUrl(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public RealmList<Link> realmGet$descriptionLinks();
    public void realmSet$descriptionLinks(RealmList<Link> value);
    /**
     * link returns one linked Link object, while descriptionLinks returns a to-many RealmList of
     * them, and each has its own setter.
     */
    public Link realmGet$link();
    public void realmSet$link(Link value);
    /**
     * diffFollowers is an int stored beside followers, friends and tweets, each with its own
     * accessor pair.
     */
    public int realmGet$diffFollowers();
    public void realmSet$diffFollowers(int value);
    public int realmGet$followers();
    public void realmSet$followers(int value);
    public int realmGet$friends();
    public void realmSet$friends(int value);
    public int realmGet$tweets();
    public void realmSet$tweets(int value);
}
