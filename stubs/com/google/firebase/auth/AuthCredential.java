// Stand-in for Firebase Auth (com.google.firebase.auth), which needs Google's servers: a provider
// credential as GoogleAuthProvider / FacebookAuthProvider make it.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

public class AuthCredential {
    final String provider;
    final String token;
    /** The Google ID token's claims (email, name, picture); empty when the token is no JWT. */
    final JSONObject claims;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        token = idToken != null ? idToken : accessToken;
        JSONObject read = new JSONObject();
        try {
            read = new JSONObject(new String(Base64.decode(token.split("\\.")[1],
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
        } catch (Exception notAJwt) {
            // No readable ID token: no profile and no e-mail.
        }
        claims = read;
    }

    /** The account the credential names: the provider and its e-mail, else its token. */
    String account() {
        return provider + ":" + claims.optString("email", token);
    }
}
