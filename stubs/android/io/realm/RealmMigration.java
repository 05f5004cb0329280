package io.realm;

/**
 * Stand-in for Realm's schema migration hook.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
