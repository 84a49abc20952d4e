// Stand-in for Cloud Firestore (com.google.firebase.firestore), which needs Google's servers: see README.
package com.google.firebase.firestore;

import java.util.List;
import java.util.Map;

/** A document's data as read at one moment; values handed out are copies. */
public class DocumentSnapshot {
    static final Object MISSING = new Object();

    private final DocumentReference reference;
    /** The stored fields, never changed; null when the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    /** A copy of all fields, or null if the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : ObjectMapping.asMap(ObjectMapping.copy(data));
    }

    public boolean contains(String field) {
        return lookup(data, FieldPath.fromDotted(field).segments) != MISSING;
    }

    /** The value of a (dotted) field, or null if it is absent. */
    public Object get(String field) {
        Object value = lookup(data, FieldPath.fromDotted(field).segments);
        return value == MISSING ? null : ObjectMapping.copy(value);
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Long getLong(String field) {
        Number n = typed(field, Number.class);
        return n == null ? null : n.longValue();
    }

    /** The fields as a new object of the class (public no-argument constructor, setters or public fields). */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : valueType.cast(ObjectMapping.decode(data, valueType));
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }

    /** The value at the path inside the fields, or MISSING. */
    static Object lookup(Map<String, Object> data, List<String> segments) {
        Object value = data;
        for (String segment : segments) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(segment)) {
                return MISSING;
            }
            value = ((Map<?, ?>) value).get(segment);
        }
        return value;
    }
}
