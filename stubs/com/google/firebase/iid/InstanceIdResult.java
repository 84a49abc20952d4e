// Stand-in for Firebase Instance ID (com.google.firebase.iid), which needs Google's servers: the
// instance's token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    /**
     * Firebase's InstanceIdResult also has getId.
     */
    String getToken();
}
