package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseActivity extends AppCompatActivity {
    @Override
    public void attachBaseContext(Context context) {
        // Wrapping here, before any layout inflates, lets ViewPump intercept every view this
        // activity creates, in the language the user chose.
        super.attachBaseContext(ViewPumpContextWrapper.Companion.wrap(MyApplication.localeManager.setLocale(context)));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_color_map));
        // Every subclass is locked upright.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
