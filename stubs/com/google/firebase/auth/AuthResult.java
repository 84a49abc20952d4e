// Stand-in for Firebase Auth (com.google.firebase.auth), which needs Google's servers: the result
// of a sign-in or link.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
