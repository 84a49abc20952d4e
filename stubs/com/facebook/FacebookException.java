// Stand-in for the Facebook SDK (com.facebook), whose login needs Facebook's app or servers: the
// SDK's error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
