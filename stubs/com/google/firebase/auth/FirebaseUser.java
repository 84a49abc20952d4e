// Stand-in for Firebase Auth (com.google.firebase.auth), which needs Google's servers: the signed-in
// user. Profile fields come from the Google ID token's claims (email, name, picture) when the
// credential carries a JWT; a Facebook token carries none.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private boolean anonymous = true;
    private String displayName;
    private String email;
    private String photoUrl;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    void apply(AuthCredential credential) {
        anonymous = false;
        email = credential.claims.optString("email", email);
        displayName = credential.claims.optString("name", displayName);
        photoUrl = credential.claims.optString("picture", photoUrl);
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /** Fails, as with Firebase, unless this user is anonymous and the credential's account has no user yet. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }
}
