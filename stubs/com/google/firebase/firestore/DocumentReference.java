// Stand-in for Cloud Firestore (com.google.firebase.firestore), which needs Google's servers: see README.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;

/** A document of the in-memory database by path; it may or may not exist. */
public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public Task<DocumentSnapshot> get() {
        // The task is already complete on return; Firestore's get() finishes later, after reading
        // the server or the cache.
        return Tasks.forResult(firestore.read(this));
    }

    /** Replaces the document with the object's fields (copied at this call). */
    public Task<Void> set(Object data) {
        return firestore.apply(this, FirebaseFirestore.setChange(data));
    }

    /** Sets the given (dotted) fields of an existing document; fails with NOT_FOUND if it is missing. */
    public Task<Void> update(Map<String, Object> data) {
        return firestore.apply(this, FirebaseFirestore.updateChange(path, data));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return update(FirebaseFirestore.pairs(field, value, moreFieldsAndValues));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(this, null, listener);
    }
}
