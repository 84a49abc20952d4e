// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which needs Google's
// servers: a message whose data is every string entry of the bundle it is made from. It carries no
// notification: no push arrives here, and a test's message carries data only.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Every string entry is kept here. Firebase's getData leaves out reserved keys such as
            // from and those starting with google.
            if (value instanceof String) data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    /** A notification payload; none is ever delivered here. */
    public static class Notification {
        private Notification() {}
    }
}
