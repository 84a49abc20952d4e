// Stand-in for the Facebook SDK (com.facebook), whose login needs Facebook's app or servers: the
// callback a login result reaches.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
