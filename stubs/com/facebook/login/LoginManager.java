// Stand-in for the Facebook SDK's login (com.facebook.login), which needs Facebook's app or
// servers, neither of which is here: a login attempt reaches the registered callback's onError
// on the main thread; as no login succeeds, logOut has no token to clear.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {}

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callbackManager is ignored, unlike the SDK, which registers the callback with it; a
        // later call replaces the kept callback.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> cb.onError(new FacebookException("Facebook login is not available on this device")));
        }
    }

    public void logOut() {}
}
