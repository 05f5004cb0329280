package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Realm's query: conditions are joined by AND unless or() stands between them (AND
 * binds tighter), not() negates the next condition or group, and beginGroup/endGroup nest. Fields
 * are read by reflection; a dotted path goes through a link ("author.screenName") or a list
 * ("links.displayUrl", true when any element matches).
 */
public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object object);
    }

    /** A group: alternatives joined by OR, each a list of conditions joined by AND. */
    private static class Group {
        final List<List<Condition>> alternatives = new ArrayList<>();
        boolean negated;

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        boolean matches(Object object) {
            for (List<Condition> conditions : alternatives) {
                boolean all = true;
                for (Condition condition : conditions) {
                    if (!condition.matches(object)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final Map<String, Field> fields = new ConcurrentHashMap<>();

    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String field, int value) {
        return equalTo(field, (long) value);
    }

    public RealmQuery<E> equalTo(String field, final long value) {
        return any(field, v -> v instanceof Number && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String field, final boolean value) {
        return any(field, v -> Boolean.valueOf(value).equals(v));
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, final String value, final Case casing) {
        return any(field, v -> v instanceof String && (casing == Case.SENSITIVE
                ? v.equals(value) : ((String) v).equalsIgnoreCase(value)));
    }

    public RealmQuery<E> contains(String field, final String value, final Case casing) {
        return any(field, v -> v instanceof String && (casing == Case.SENSITIVE
                ? ((String) v).contains(value)
                : ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))));
    }

    public RealmQuery<E> in(String field, Long[] values) {
        final List<Long> list = Arrays.asList(values);
        return any(field, v -> v instanceof Number && list.contains(((Number) v).longValue()));
    }

    public RealmQuery<E> greaterThan(String field, int value) {
        return compare(field, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return compare(field, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return compare(field, value.getTime(), 1, false);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, int value) {
        return compare(field, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return compare(field, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) {
        return compare(field, value.getTime(), 1, true);
    }

    public RealmQuery<E> lessThan(String field, int value) {
        return compare(field, value, -1, false);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return compare(field, value, -1, false);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return compare(field, value.getTime(), -1, false);
    }

    /** An empty or absent list or string. */
    public RealmQuery<E> isEmpty(String field) {
        return any(field, v -> v == null || "".equals(v)
                || v instanceof Collection && ((Collection<?>) v).isEmpty());
    }

    public RealmQuery<E> isNotEmpty(String field) {
        return not().isEmpty(field);
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        group.negated = negateNext;
        negateNext = false;
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        final Group group = groups.pop();
        negateNext = group.negated;
        return add(group::matches);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        sortField = field;
        sortOrder = order;
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.store) {
            for (Object object : Realm.objects(clazz)) {
                if (groups.getLast().matches(object)) {
                    results.add(clazz.cast(object));
                }
            }
        }
        if (sortField != null) {
            final int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
            Collections.sort(results, (a, b) -> sign * compareValues(
                    values(a, sortField).get(0), values(b, sortField).get(0)));
        }
        return results;
    }

    /** The first result, or null when none. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> compare(String field, final long bound, final int sign,
                                  final boolean orEqual) {
        return any(field, v -> {
            if (!(v instanceof Number) && !(v instanceof Date)) {
                return false;
            }
            int c = Long.compare(v instanceof Date ? ((Date) v).getTime() : ((Number) v).longValue(), bound);
            return c * sign > 0 || orEqual && c == 0;
        });
    }

    /** A condition true when any value the path reaches passes the test. */
    private RealmQuery<E> any(final String field, final Condition test) {
        return add(object -> {
            for (Object value : values(object, field)) {
                if (test.matches(value)) {
                    return true;
                }
            }
            return false;
        });
    }

    private RealmQuery<E> add(final Condition condition) {
        Condition c = condition;
        if (negateNext) {
            negateNext = false;
            c = object -> !condition.matches(object);
        }
        List<List<Condition>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(c);
        return this;
    }

    /**
     * The values a dotted path reaches: a null link or a list on the way is followed into each
     * element; the last field's value is given as it is (a list stays one value).
     */
    static List<Object> values(Object object, String path) {
        List<Object> current = Collections.singletonList(object);
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                Object value = read(o, names[i]);
                if (i < names.length - 1 && value instanceof Collection) {
                    next.addAll((Collection<?>) value);
                } else if (i == names.length - 1 || value != null) {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    private static Object read(Object object, String name) {
        String key = object.getClass().getName() + "." + name;
        Field field = fields.get(key);
        try {
            if (field == null) {
                for (Class<?> c = object.getClass(); field == null; c = c.getSuperclass()) {
                    try {
                        field = c.getDeclaredField(name);
                    } catch (NoSuchFieldException e) {
                        if (c.getSuperclass() == null) {
                            throw new IllegalArgumentException("No field " + key);
                        }
                    }
                }
                field.setAccessible(true);
                fields.put(key, field);
            }
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Nulls first; dates by time, numbers by value. */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
