// Stand-in for Firebase core's FirebaseApp (com.google.firebase), which reads the app's Google
// services config: it only keeps the application context of the default app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Makes (or returns) the default app; a new Application (a new Robolectric test) rebinds it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new FirebaseApp(app);
        return instance;
    }
}
