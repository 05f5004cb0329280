/*
 * Accessor and mutator pairs, in realmGet$ and realmSet$ form, for each stored account field: id,
 * username, token, token secret, API key, API secret and the linked user object.
 */
package io.realm;

import com.jv.materialfalcon.data.model.User;

public interface AccountRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$username();
    public String realmGet$token();
    public String realmGet$tokenSecret();
    public String realmGet$apiKey();
    public String realmGet$apiSecret();
    public User realmGet$user();
    public void realmSet$id(long value);
    public void realmSet$username(String value);
    public void realmSet$token(String value);
    public void realmSet$tokenSecret(String value);
    public void realmSet$apiKey(String value);
    public void realmSet$apiSecret(String value);
    public void realmSet$user(User value);
}
