// Stand-in for Firebase Auth (com.google.firebase.auth), which needs Google's servers: the accounts
// live as long as the process. An anonymous sign-in while nobody is signed in makes a new account
// with a new random uid; a credential sign-in gets the uid of the account its credential names (the
// same account the same uid again, another account a new one). signOut clears the current user.
// Tasks complete at once; their listeners run on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** The uid of each account that a credential has signed in or been linked to. */
    private final Map<String, String> uids = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Keeps a signed-in anonymous user, as the real SDK does; otherwise makes a new account. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) currentUser = new FirebaseUser(this, newUid());
        FirebaseUser user = currentUser;
        return Tasks.forResult(() -> user);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String uid = uids.get(credential.account());
        if (uid == null) uids.put(credential.account(), uid = newUid());
        FirebaseUser user = new FirebaseUser(this, uid);
        user.apply(credential);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        // Real Firebase also links a further provider to a user who is not anonymous, and it
        // reports a collision as FirebaseAuthUserCollisionException rather than a plain Exception.
        if (!user.isAnonymous() || uids.containsKey(credential.account())) {
            return Tasks.forException(new Exception("Only an anonymous user links, and only an account that has no user yet."));
        }
        uids.put(credential.account(), user.getUid());
        user.apply(credential);
        return Tasks.forResult(() -> user);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
