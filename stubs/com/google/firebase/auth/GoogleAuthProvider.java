// Stand-in for Firebase Auth (com.google.firebase.auth), which needs Google's servers: wraps a
// Google ID token (and access token) as a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Both tokens may be null here, whereas the real provider throws IllegalArgumentException.
        return new AuthCredential(PROVIDER_ID, idToken, accessToken);
    }
}
