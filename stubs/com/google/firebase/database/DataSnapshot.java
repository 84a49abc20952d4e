// Stand-in for Firebase Realtime Database (com.google.firebase.database), which needs Google's servers:
// an unchanging copy of the data at one path of the in-memory tree (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** Boolean, String, Long, Double, HashMap or ArrayList, or null where nothing is stored. */
    public Object getValue() {
        return FirebaseDatabase.toJava(node);
    }

    /** The value mapped into the given class (a model class is filled field by field). */
    public <T> T getValue(Class<T> valueType) {
        Object value = getValue();
        if (value == null || valueType.isInstance(value)) return valueType.cast(value);
        try {
            return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), valueType);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                    + " to " + valueType.getName() + ": " + e.getMessage());
        }
    }

    public boolean hasChild(String path) {
        Object n = node;
        for (String seg : FirebaseDatabase.segments(FirebaseDatabase.normalize(path, false))) n = n instanceof Map ? ((Map<?, ?>) n).get(seg) : null;
        return n != null;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }
}
