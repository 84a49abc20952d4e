// Stand-in for Cloud Firestore (com.google.firebase.firestore), which needs Google's servers: see README.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** The documents of one collection that pass every filter (field equal to a value, or in a list). */
public class Query {
    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;

    static final class Filter {
        final FieldPath field;
        final List<Object> values;

        Filter(FieldPath field, List<Object> values) {
            this.field = field;
            this.values = values;
        }
    }

    Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(FieldPath.fromDotted(field), Collections.singletonList(value));
    }

    /** Up to 30 values; the document id field takes ids of this collection. */
    public Query whereIn(FieldPath fieldPath, List<? extends Object> values) {
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("Invalid Query. A non-empty array is required for 'in' filters.");
        }
        if (values.size() > 30) {
            throw new IllegalArgumentException("Invalid Query. 'in' filters support a maximum of 30 elements in the value array.");
        }
        return where(fieldPath, values);
    }

    public Task<QuerySnapshot> get() {
        // The task is already complete when it is returned. Firestore's get finishes later, after
        // a server or cache read.
        return Tasks.forResult(new QuerySnapshot(firestore.run(this)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(null, this, listener);
    }

    private Query where(FieldPath field, List<?> values) {
        List<Object> encoded = new ArrayList<>();
        for (Object v : values) {
            encoded.add(ObjectMapping.encode(v));
        }
        List<Filter> all = new ArrayList<>(filters);
        all.add(new Filter(field, encoded));
        return new Query(firestore, collectionPath, all);
    }

    boolean matches(DocumentReference ref, Map<String, Object> data) {
        for (Filter f : filters) {
            Object actual = f.field.segments == null ? ref : DocumentSnapshot.lookup(data, f.field.segments);
            if (actual == DocumentSnapshot.MISSING) {
                return false;
            }
            boolean found = false;
            for (Object v : f.values) {
                found |= same(actual, v);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object actual, Object wanted) {
        if (actual instanceof DocumentReference && wanted instanceof String) {
            return ((DocumentReference) actual).getId().equals(wanted);
        }
        if (actual instanceof Number && wanted instanceof Number) {
            return ((Number) actual).doubleValue() == ((Number) wanted).doubleValue();
        }
        return Objects.equals(actual, wanted);
    }
}
