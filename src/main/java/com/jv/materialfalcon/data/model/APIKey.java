package com.jv.materialfalcon.data.model;

/**
 * A consumer key: each instance starts with the app's own name, token and secret, and a setter
 * changes only that instance.
 */
public class APIKey {
    private String name = "falconapp:///";
    private String token = "YOUR_CONSUMER_KEY";
    private String secret = "YOUR_CONSUMER_SECRET";

    @Override
    public boolean equals(Object v) {
        if(!(v instanceof APIKey))
            return false;

        APIKey key = (APIKey) v;
        return this.token.equals(key.getToken()) &&
               this.secret.equals(key.getSecret());
    }

    public String getName() {
        return this.name;
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int hashCode() {
        return (this.token + this.token).hashCode();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
