package io.realm.internal;

/**
 * Stand-in for Realm's managed-object proxy; the in-memory store makes no proxies, so no model
 * implements it.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
