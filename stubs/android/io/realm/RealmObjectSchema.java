package io.realm;

/**
 * Stand-in for Realm's class schema; the in-memory store reads fields from the objects, so added
 * fields change nothing.
 */
public class RealmObjectSchema {

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }
}
