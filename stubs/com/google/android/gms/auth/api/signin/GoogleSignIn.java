// Stand-in for Google Sign-In (play-services-auth), whose sign-in screen lives in the Google Play
// services app, which is not here: reads the account (a GoogleSignInAccount a test makes) from the
// result Intent's extra "googleSignInAccount"; without one the task fails with an ApiException, as
// a cancelled sign-in does.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Kept in memory only, so it is lost with the process, unlike the library, which keeps the
     * signed-in account across runs.
     */
    static volatile GoogleSignInAccount lastAccount;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        Object account = data.getSerializableExtra(EXTRA_ACCOUNT);
        if (!(account instanceof GoogleSignInAccount)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in was cancelled")));
        }
        lastAccount = (GoogleSignInAccount) account;
        return Tasks.forResult(lastAccount);
    }
}
