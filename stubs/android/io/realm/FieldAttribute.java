package io.realm;

/**
 * Stand-in for Realm's field attributes.
 */
public enum FieldAttribute {
    REQUIRED
}
