// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which needs Google's
// servers: the Service the app's messaging service extends. No push or new token arrives here, so
// only a test's own call reaches onMessageReceived or onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
