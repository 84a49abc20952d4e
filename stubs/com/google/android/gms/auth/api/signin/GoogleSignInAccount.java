// Stand-in for Google Sign-In (play-services-auth), whose sign-in screen lives in the Google Play
// services app, which is not here: a signed-in Google account. A test makes one with the
// constructor and puts it in the result Intent under the extra "googleSignInAccount".
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String idToken;

    /**
     * Public for tests; the library's account has no public constructor.
     */
    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
