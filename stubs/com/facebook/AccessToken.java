// Stand-in for the Facebook SDK (com.facebook), whose login needs Facebook's app or servers: an
// access token. The current one is null until one is set (setCurrentAccessToken, as a login result
// does); LoginManager.logOut clears it.
package com.facebook;

import java.util.Collection;
import java.util.Date;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String accessToken, String applicationId, String userId,
            Collection<String> permissions, Collection<String> declinedPermissions,
            Collection<String> expiredPermissions, AccessTokenSource accessTokenSource,
            Date expirationTime, Date lastRefreshTime, Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.userId = userId;
        this.expires = expirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** A token without an expiration time never expires. */
    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
