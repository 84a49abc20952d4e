// Stand-in for Firebase Realtime Database (com.google.firebase.database), which needs Google's servers:
// the error a cancelled listener hears; the in-memory tree never cancels one.
package com.google.firebase.database;

/**
 * Only a message, and no way to build one; Firebase's DatabaseError also has error codes and
 * fromCode.
 */
public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
