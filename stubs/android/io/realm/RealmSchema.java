package io.realm;

/**
 * Stand-in for Realm's schema: hands out a class schema by name.
 */
public class RealmSchema {

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema();
    }
}
