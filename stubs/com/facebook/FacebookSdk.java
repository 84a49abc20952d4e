// Stand-in for the Facebook SDK (com.facebook), whose login needs Facebook's app or servers:
// initialisation is accepted; the application signature is worked out from the package's
// signing certificate as the SDK does (Base64 of its SHA-1).
package com.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

public final class FacebookSdk {
    private FacebookSdk() {}

    /**
     * Ignores the context and reads no app id, unlike the SDK, which sets itself up from the app's
     * settings.
     */
    public static void sdkInitialize(Context applicationContext) {}

    /** Null when the package carries no signature. */
    public static String getApplicationSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return null;
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(info.signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.URL_SAFE | Base64.NO_PADDING);
        } catch (Exception e) {
            return null;
        }
    }
}
