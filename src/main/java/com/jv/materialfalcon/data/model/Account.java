/*
 * Realm record for one signed-in account: the app's API key and secret, the user's OAuth token and
 * secret, a username and an optional linked User. Fields are plain getters and setters, and Realm
 * persists them as columns.
 */
package com.jv.materialfalcon.data.model;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class Account extends RealmObject {

    private long id;

    @Required
    private String apiKey;

    @Required
    private String apiSecret;

    @Required
    private String username;

    @Required
    private String token;

    @Required
    private String tokenSecret;

    /**
     * Link to another Realm object; it may be null since it is not marked required.
     */
    private User user;

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public User getUser() {
        return user;
    }

    public String getUsername() {
        return username;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
