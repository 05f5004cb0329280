package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's list of linked objects: a plain list.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
