// Stand-in for Firebase Auth (com.google.firebase.auth), which needs Google's servers: a provider
// credential as GoogleAuthProvider / FacebookAuthProvider make it.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String idToken;
    final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }
}
