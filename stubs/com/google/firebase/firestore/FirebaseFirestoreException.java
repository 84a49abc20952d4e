// Stand-in for Cloud Firestore (com.google.firebase.firestore), which needs Google's servers: see README.
package com.google.firebase.firestore;

/** The failure of a Firestore operation, with its status code. */
public class FirebaseFirestoreException extends Exception {
    /** The status codes this in-memory database reports (and those its callers name). */
    public enum Code { INVALID_ARGUMENT, NOT_FOUND, FAILED_PRECONDITION }

    /**
     * The code argument is dropped here; Firestore keeps it for getCode.
     */
    public FirebaseFirestoreException(String message, Code code) {
        super(message);
    }
}
