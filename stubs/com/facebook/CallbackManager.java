// Stand-in for the Facebook SDK (com.facebook), whose login needs Facebook's app or servers: no
// Facebook screen runs here, so no activity result is Facebook's and onActivityResult answers false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {}

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
