// Stand-in for Firebase Realtime Database (com.google.firebase.database), which needs Google's servers:
// a path in the in-memory tree; writes return play-services Tasks (see FirebaseDatabase).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, FirebaseDatabase.normalize(pathString, path.isEmpty())));
    }

    /** A child with a new unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pushKey()));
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
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null); // its listeners run on the main thread, after the value events
        return done.getTask();
    }

    private static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now >>>= 6) key[i] = PUSH_CHARS.charAt((int) (now & 63));
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }
}
