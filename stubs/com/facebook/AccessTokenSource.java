// Stand-in for the Facebook SDK (com.facebook), whose login needs Facebook's app or servers: where
// an access token came from.
package com.facebook;

public enum AccessTokenSource {
    NONE,
    TEST_USER
}
