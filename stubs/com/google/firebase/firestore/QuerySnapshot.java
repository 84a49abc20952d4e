// Stand-in for Cloud Firestore (com.google.firebase.firestore), which needs Google's servers: see README.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The documents a query matched, in document path order. */
public class QuerySnapshot {
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        this.documents = Collections.unmodifiableList(documents);
    }

    /**
     * Unlike Firestore's QuerySnapshot, this one offers no iterator, size or isEmpty.
     */
    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }
}
