// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), which needs Google's servers:
// a working store that keeps each object as a file under the app's files folder (files/storage/<path>).
// The application's Context is taken from the running process (ActivityThread.currentApplication):
// no caller hands one over, and the real SDK finds it through its own start-up provider.
package com.google.firebase.storage;

import android.content.Context;
import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    /** One store per running application. */
    public static synchronized FirebaseStorage getInstance() {
        Context app = currentApplication();
        // If android.app.ActivityThread can't be found or has no application, currentApplication
        // gives null and this throws.
        if (app == null) throw new IllegalStateException("No running application to store files in.");
        if (instance == null || instance.context != app) instance = new FirebaseStorage(app);
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    Context context() {
        return context;
    }

    File fileFor(String path) {
        return new File(new File(context.getFilesDir(), "storage"), path);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
