package com.jv.materialfalcon.data.model;

/**
 * All getters, setters, equals and hashCode use static fields, so every APIKey instance shares one
 * name, token and secret; a setter on one changes them all.
 */
public class APIKey {
    private static String name = "falconapp:///";
    private static String token = "YOUR_CONSUMER_KEY";
    private static String secret = "YOUR_CONSUMER_SECRET";

    @Override
    public boolean equals(Object v) {
        if(!(v instanceof APIKey))
            return false;

        APIKey key = (APIKey) v;
        return APIKey.token.equals(key.getToken()) &&
               APIKey.secret.equals(key.getSecret());
    }

    public String getName() {
        return APIKey.name;
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int hashCode() {
        return (APIKey.token + APIKey.token).hashCode();
    }

    public void setName(String name) {
        APIKey.name = name;
    }

    public void setSecret(String secret) {
        APIKey.secret = secret;
    }

    public void setToken(String token) {
        APIKey.token = token;
    }
}
