// Stand-in for the Facebook SDK's login button (com.facebook.login.widget), whose login needs
// Facebook's app or servers: a plain Button; a click starts a login through LoginManager (which
// answers onError here) and then runs the app's own click listener, as the real button does.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.Collections;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        if (c instanceof Activity) {
            LoginManager.getInstance().logInWithReadPermissions((Activity) c, Collections.singletonList("public_profile"));
        }
        return super.performClick();
    }
}
