// Stand-in for Cloud Firestore (com.google.firebase.firestore), which needs Google's servers: see README.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes of one runTransaction call. Reads come first; the writes are kept here and
 * applied together, all or none, when the function returns.
 */
public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final List<Map.Entry<String, FirebaseFirestore.Change>> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        if (!writes.isEmpty()) {
            throw new FirebaseFirestoreException("Firestore transactions require all reads to be executed before all writes.",
                    FirebaseFirestoreException.Code.INVALID_ARGUMENT);
        }
        return firestore.read(documentRef);
    }

    /**
     * Only update is offered here, while Firestore's Transaction also has set and delete.
     */
    public Transaction update(DocumentReference documentRef, Map<String, Object> data) {
        writes.add(FirebaseFirestore.write(documentRef, FirebaseFirestore.updateChange(documentRef.path, data)));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        return update(documentRef, FirebaseFirestore.pairs(field, value, moreFieldsAndValues));
    }
}
