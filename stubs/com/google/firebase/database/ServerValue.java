// Stand-in for Firebase Realtime Database (com.google.firebase.database), which needs Google's servers:
// the placeholder that a write replaces with the current time (see FirebaseDatabase.toNode).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
