// Stand-in for Firebase Realtime Database (com.google.firebase.database), which needs Google's servers:
// thrown for an invalid path or key, or a value that cannot be mapped.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
