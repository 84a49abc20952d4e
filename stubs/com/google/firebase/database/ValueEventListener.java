// Stand-in for Firebase Realtime Database (com.google.firebase.database), which needs Google's servers:
// the callback of value listeners, called on the main thread (see FirebaseDatabase).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /** Never called by the in-memory tree, which has no rules to refuse a read. */
    void onCancelled(DatabaseError error);
}
