// Stand-in for the Facebook SDK's app events (com.facebook.appevents), which send to Facebook's
// servers: accepts the calls and sends nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private AppEventsLogger() {}

    public static void activateApp(Application application) {}
}
