// Stand-in for the Facebook SDK's login (com.facebook.login), which needs Facebook's app or
// servers: the result of a login. No login succeeds here, so none is ever made.
package com.facebook.login;

import com.facebook.AccessToken;

public abstract class LoginResult {
    private LoginResult() {}

    public abstract AccessToken getAccessToken();
}
