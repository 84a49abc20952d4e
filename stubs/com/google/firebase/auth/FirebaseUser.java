// Stand-in for Firebase Auth (com.google.firebase.auth), which needs Google's servers: the signed-in
// user. Profile fields come from the Google ID token's claims (email, name, picture) when the
// credential carries a JWT; a Facebook token carries none.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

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
        try {
            String[] parts = credential.idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            email = claims.optString("email", email);
            displayName = claims.optString("name", displayName);
            photoUrl = claims.optString("picture", photoUrl);
        } catch (Exception notAJwt) {
            // No readable ID token: the profile stays as it was.
        }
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

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        apply(credential);
        return Tasks.forResult(() -> this);
    }

    public Task<Void> delete() {
        auth.remove(this);
        return Tasks.forResult(null);
    }
}
