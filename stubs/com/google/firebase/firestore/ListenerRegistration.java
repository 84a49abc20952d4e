// Stand-in for Cloud Firestore (com.google.firebase.firestore), which needs Google's servers: see README.
package com.google.firebase.firestore;

/** Handle of a snapshot listener; remove() stops further events. */
public interface ListenerRegistration {
    void remove();
}
