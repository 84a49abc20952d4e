// Stand-in for Cloud Firestore (com.google.firebase.firestore), which needs Google's servers: see README.
// A working in-memory database for the whole process: documents by path, writes applied at once
// and atomically, results as completed play-services Tasks, snapshot listeners called on the main
// thread once on attach and again after each change that alters what they see.
// Between tests: terminate() detaches every listener and makes getInstance() hand out a new
// instance; clearPersistence() on a terminated (or not yet used) instance empties the database.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {
    /** Every document of the process by path ("users/abc"). A stored map is never changed in place. */
    private static final TreeMap<String, Map<String, Object>> DOCUMENTS = new TreeMap<>();
    static final Object LOCK = DOCUMENTS;
    private static FirebaseFirestore instance;

    private final List<Listener> listeners = new ArrayList<>();
    private volatile boolean started;
    private volatile boolean terminated;

    private FirebaseFirestore() {}

    public static synchronized FirebaseFirestore getInstance() {
        // No FirebaseApp is needed here; Firestore's getInstance throws when the default
        // FirebaseApp is not initialized.
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        checkOpen();
        return new CollectionReference(this, checkPath(collectionPath, true));
    }

    /**
     * Runs the function once against the current data; its writes are applied together when it
     * returns. If it throws, nothing is written and the task fails with that exception.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        // Firestore runs the function on a background thread and may run it several times when the
        // data changes underneath; here it runs once, on the caller's thread, holding the lock so
        // no other write interleaves.
        synchronized (LOCK) {
            checkOpen();
            Transaction transaction = new Transaction(this);
            try {
                TResult result = function.apply(transaction);
                commit(transaction.writes);
                return Tasks.forResult(result);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    /** Shuts this instance down: its listeners stop and getInstance() afterwards gives a new one. */
    public Task<Void> terminate() {
        synchronized (LOCK) {
            terminated = true;
            for (Listener l : listeners) {
                l.active = false;
            }
            listeners.clear();
        }
        synchronized (FirebaseFirestore.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return Tasks.forResult(null);
    }

    /** Deletes all stored documents; only while this instance is terminated or not yet used. */
    public Task<Void> clearPersistence() {
        synchronized (LOCK) {
            if (started && !terminated) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "Persistence cannot be cleared while the firestore instance is running.",
                        FirebaseFirestoreException.Code.FAILED_PRECONDITION));
            }
            // Removes every document of the process; Firestore's clearPersistence only wipes the
            // device's cache and leaves the server's data.
            DOCUMENTS.clear();
        }
        return Tasks.forResult(null);
    }

    // ---- internals of the stand-in ----

    /** One write: the document's new data (null = deleted) from its current data (null = missing). */
    interface Change {
        Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException;
    }

    static Map.Entry<String, Change> write(DocumentReference ref, Change change) {
        return new AbstractMap.SimpleEntry<>(ref.path, change);
    }

    /** A set: the object's fields, copied now, replace the document. */
    static Change setChange(Object data) {
        Object encoded = ObjectMapping.encode(data);
        if (!(encoded instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        }
        Map<String, Object> fields = ObjectMapping.asMap(encoded);
        return current -> fields;
    }

    /** An update: each dotted field path gets its value (copied now); the document must exist. */
    static Change updateChange(String path, Map<String, Object> data) {
        Map<List<String>, Object> updates = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            updates.put(FieldPath.fromDotted(e.getKey()).segments, ObjectMapping.encode(e.getValue()));
        }
        return current -> {
            if (current == null) {
                throw new FirebaseFirestoreException("No document to update: " + path,
                        FirebaseFirestoreException.Code.NOT_FOUND);
            }
            Map<String, Object> doc = ObjectMapping.asMap(ObjectMapping.copy(current));
            for (Map.Entry<List<String>, Object> e : updates.entrySet()) {
                List<String> segments = e.getKey();
                Map<String, Object> parent = doc;
                for (String segment : segments.subList(0, segments.size() - 1)) {
                    if (!(parent.get(segment) instanceof Map)) {
                        parent.put(segment, new LinkedHashMap<String, Object>());
                    }
                    parent = ObjectMapping.asMap(parent.get(segment));
                }
                parent.put(segments.get(segments.size() - 1), e.getValue());
            }
            return doc;
        };
    }

    /** The field/value pairs of update(field, value, more...) as a map. */
    static Map<String, Object> pairs(String field, Object value, Object[] more) {
        if (more.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i < more.length; i += 2) {
            if (!(more[i] instanceof String)) {
                throw new IllegalArgumentException("Expected a field name at argument position " + (i + 3));
            }
            data.put((String) more[i], more[i + 1]);
        }
        return data;
    }

    /** Applies the writes in order, all or none, then tells the listeners. */
    void commit(List<Map.Entry<String, Change>> writes) throws FirebaseFirestoreException {
        synchronized (LOCK) {
            checkOpen();
            Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
            for (Map.Entry<String, Change> w : writes) {
                String path = w.getKey();
                staged.put(path, w.getValue().apply(staged.containsKey(path) ? staged.get(path) : DOCUMENTS.get(path)));
            }
            for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
                if (e.getValue() == null) {
                    DOCUMENTS.remove(e.getKey());
                } else {
                    DOCUMENTS.put(e.getKey(), e.getValue());
                }
            }
            for (Listener l : new ArrayList<>(listeners)) {
                l.check();
            }
        }
    }

    /** One write as a completed task. */
    Task<Void> apply(DocumentReference ref, Change change) {
        try {
            commit(Collections.singletonList(write(ref, change)));
            // The task is already complete on return; Firestore completes a write task when the
            // server confirms it.
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    DocumentSnapshot read(DocumentReference ref) {
        synchronized (LOCK) {
            checkOpen();
            return new DocumentSnapshot(ref, DOCUMENTS.get(ref.path));
        }
    }

    /** The documents directly in the query's collection that pass its filters, in path order. */
    List<QueryDocumentSnapshot> run(Query query) {
        synchronized (LOCK) {
            checkOpen();
            String prefix = query.collectionPath + "/";
            List<QueryDocumentSnapshot> out = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : DOCUMENTS.tailMap(prefix).entrySet()) {
                if (!e.getKey().startsWith(prefix)) {
                    break;
                }
                if (e.getKey().indexOf('/', prefix.length()) < 0) {
                    DocumentReference ref = new DocumentReference(this, e.getKey());
                    if (query.matches(ref, e.getValue())) {
                        out.add(new QueryDocumentSnapshot(ref, e.getValue()));
                    }
                }
            }
            return out;
        }
    }

    ListenerRegistration listen(DocumentReference doc, Query query, EventListener<?> target) {
        synchronized (LOCK) {
            checkOpen();
            Listener l = new Listener(doc, query, target);
            listeners.add(l);
            l.check();
            return l;
        }
    }

    private final class Listener implements ListenerRegistration {
        private final DocumentReference doc;
        private final Query query;
        private final EventListener<Object> target;
        private boolean fired;
        private Object lastSeen;
        volatile boolean active = true;

        @SuppressWarnings("unchecked")
        Listener(DocumentReference doc, Query query, EventListener<?> target) {
            this.doc = doc;
            this.query = query;
            this.target = (EventListener<Object>) target;
        }

        /** Under LOCK: posts a snapshot if this is the first look or what it sees has changed. */
        void check() {
            Object snapshot;
            Object seen;
            if (doc != null) {
                Map<String, Object> data = DOCUMENTS.get(doc.path);
                snapshot = new DocumentSnapshot(doc, data);
                seen = data;
            } else {
                List<QueryDocumentSnapshot> docs = run(query);
                Map<String, Object> byPath = new LinkedHashMap<>();
                for (QueryDocumentSnapshot d : docs) {
                    byPath.put(d.getReference().path, d.data);
                }
                snapshot = new QuerySnapshot(docs);
                seen = byPath;
            }
            if (fired && Objects.equals(seen, lastSeen)) {
                return;
            }
            fired = true;
            lastSeen = seen;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) {
                    // The error is always null here; Firestore may instead pass an exception, such
                    // as a refused read, with no snapshot.
                    target.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (LOCK) {
                listeners.remove(this);
            }
        }
    }

    private void checkOpen() {
        if (terminated) {
            throw new IllegalStateException("The client has already been terminated");
        }
        started = true;
    }

    /** Checks a slash-separated path: no empty segment, odd count for a collection, even for a document. */
    static String checkPath(String path, boolean collection) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Provided path must not be empty.");
        }
        String[] segments = path.split("/", -1);
        for (String s : segments) {
            if (s.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
            }
        }
        if ((segments.length % 2 == 1) != collection) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                    + " reference. " + (collection ? "Collection" : "Document") + " references must have an "
                    + (collection ? "odd" : "even") + " number of segments, but " + path + " has " + segments.length);
        }
        return path;
    }
}
