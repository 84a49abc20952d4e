// Stand-in for Firebase Realtime Database (com.google.firebase.database), which needs Google's servers:
// a path in the in-memory tree; writes return play-services Tasks (see FirebaseDatabase).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, FirebaseDatabase.normalize(pathString, path.isEmpty())));
    }

    /** A child with a new unique key (a random UUID). */
    public DatabaseReference push() {
        // Random UUID keys sort in no set order, unlike Firebase push keys, which begin with the
        // write time.
        return new DatabaseReference(db, FirebaseDatabase.join(path, UUID.randomUUID().toString()));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Replaces the data here (null removes it). */
    public Task<Void> setValue(Object value) {
        Map<String, Object> one = new LinkedHashMap<>();
        one.put(path, FirebaseDatabase.toNode(value));
        return apply(one);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Writes each value at its (slash-separated) path below this one, all at once. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(FirebaseDatabase.join(path, FirebaseDatabase.normalize(e.getKey(), path.isEmpty())),
                    FirebaseDatabase.toNode(e.getValue()));
        }
        return apply(writes);
    }

    private Task<Void> apply(Map<String, Object> writes) {
        db.write(writes);
        // The task is already complete on return; Firebase completes it only when the server
        // confirms the write.
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null); // its listeners run on the main thread, after the value events
        return done.getTask();
    }
}
