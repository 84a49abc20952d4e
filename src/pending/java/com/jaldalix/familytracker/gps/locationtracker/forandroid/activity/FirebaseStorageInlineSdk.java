package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

// The body of FirebaseStorage.getInstance() (FirebaseApp checks, the default bucket parsed into a
// gs:// Uri) as it was inlined into the constructors of ProfileActivity and ProfileSettingActivity;
// both now call FirebaseStorage.getInstance(). ProfileSettingActivity held the same lines without
// the two comment lines. Nothing in the app calls it: it stays out of the build (see README).

import android.util.Log;
import b.k.c.l.d0.a.w0;
import com.facebook.internal.t_2;
import java.io.UnsupportedEncodingException;

final class FirebaseStorageInlineSdk {

    static b.k.c.a0.b_2 getInstance() {
        b.k.c.d app = b.k.c.d.c();
        t_2.e(true, "You must call FirebaseApp.initialize() first.");
        t_2.e(true, "Null is not a valid value for the FirebaseApp.");
        app.a();
        String bucket = app.c_3.f;
        b.k.c.a0.b_2 firebaseStorage;
        if (bucket == null) {
            firebaseStorage = b.k.c.a0.b_2.a(app, null);
        } else {
            try {
                app.a();
                // The bucket is read again from app.c_3.f for the Uri rather than taken from the
                // local bucket.
                firebaseStorage = b.k.c.a0.b_2.a(app, w0.c0(app, "gs://" + app.c_3.f));
            } catch (UnsupportedEncodingException exception) {
                // A bucket name that cannot be parsed becomes IllegalArgumentException, so the
                // activity cannot be constructed.
                Log.e("FirebaseStorage", "Unable to parse bucket:" + bucket, exception);
                throw new IllegalArgumentException("The storage Uri could not be parsed.");
            }
        }
        return firebaseStorage;
    }
}
