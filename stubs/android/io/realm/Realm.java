package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm: a small in-memory object store. One store per process, shared by every
 * instance and thread; nothing is written to disk. The stored objects are the model objects
 * themselves, so a setter on a found object changes the stored one. Transactions only mark the
 * write blocks; each store access is synchronized on the store.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Stored objects by their class, in creation order. */
    static final Map<Class<?>, List<Object>> store = new HashMap<>();

    private static RealmConfiguration defaultConfiguration;

    private boolean closed;

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * The new object is stored at once, and each of its RealmList fields gets an empty list, as a
     * managed object has.
     */
    public <E> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getType() == RealmList.class) {
                        field.setAccessible(true);
                        field.set(object, new RealmList<>());
                    }
                }
            }
            synchronized (store) {
                objects(clazz).add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /** Deletes every stored object. */
    public void deleteAll() {
        synchronized (store) {
            store.clear();
        }
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Callers hold the store's lock. */
    static List<Object> objects(Class<?> clazz) {
        List<Object> objects = store.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            store.put(clazz, objects);
        }
        return objects;
    }

    /** Removes this very object (models may override equals). */
    static boolean delete(Object object) {
        synchronized (store) {
            List<Object> objects = objects(object.getClass());
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i) == object) {
                    objects.remove(i);
                    return true;
                }
            }
            return false;
        }
    }
}
