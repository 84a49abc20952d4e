// Stand-in for the Facebook SDK (com.facebook), whose login needs Facebook's app or servers: an
// access token. No Facebook login succeeds here, so no token is ever made and there is no current
// one; the class only gives the app's calls their type.
package com.facebook;

public abstract class AccessToken {
    private AccessToken() {}

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public abstract String getToken();

    public abstract String getUserId();

    public abstract boolean isExpired();
}
