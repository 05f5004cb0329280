package io.realm;

/**
 * Stand-in for Realm's string case option.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
