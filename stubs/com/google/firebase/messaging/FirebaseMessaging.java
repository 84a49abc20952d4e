// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which needs Google's
// servers: one registration token made for the process; topic calls are accepted. Tasks complete
// at once; their listeners run on the main thread.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /**
     * A fresh token is made at each process start here. FCM keeps a token until it is deleted or
     * refreshed.
     */
    private static final String TOKEN = UUID.randomUUID() + ":" + UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return Tasks.forResult(null);
    }
}
