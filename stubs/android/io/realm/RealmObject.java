package io.realm;

/**
 * Stand-in for Realm's model base class; the in-memory store keeps the models themselves.
 */
public abstract class RealmObject {
}
