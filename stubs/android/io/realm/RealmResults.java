package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's query results: the stored objects that matched when the query ran, in a
 * list. Deleting from it removes the objects from the store.
 */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults() {
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        for (E object : this) {
            deleted |= Realm.delete(object);
        }
        clear();
        return deleted;
    }

    public boolean deleteFirstFromRealm() {
        if (isEmpty()) {
            return false;
        }
        return Realm.delete(remove(0));
    }
}
