/*
 * Shows the first screen: a privacy line whose link part opens the policy URL, and a start button
 * that opens SplashActivity and closes this screen. Each onStart creates a new BillingProcessor
 * and reads the "start_flag" preference; when the flag is already true, it goes straight on to
 * SplashActivity. onActivityResult gives each result to that processor first and passes it to the
 * superclass only when the processor does not handle it, so it depends on the field that onStart
 * assigns.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.billing.StartBillingHandler;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.util.RemoteConfigHelper;

import timber.log.Timber;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;

public class StartActivity extends BaseActivity {

    public BillingProcessor billingProcessor;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The field is assigned in onStart, not in onCreate.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        RemoteConfigHelper remoteConfig = new RemoteConfigHelper(this);
        remoteConfig.fetch();

        Timber.tag("remoteconfig").d("start: %s", remoteConfig.getValue());

        TextView privacy = findViewById(R.id.tv_privacy);
        Button start = findViewById(R.id.btn_start);
        String text = getString(R.string.privacy_start);
        SpannableString ss = new SpannableString(text);

        // Runs when the user taps the span set just below; it opens the URL from the policy_link
        // resource.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                LocationShareHelper.openUrl(
                        StartActivity.this,
                        getString(R.string.policy_link)
                );
            }

        };

        // Characters 27 to 41 of privacy_start become the tappable link, so the string must be at
        // least 41 characters long or setSpan throws.
        ss.setSpan(clickableSpan, 27, 41, 0);

        // show both parts of the text in white
        ForegroundColorSpan linkColorSpan =
                new ForegroundColorSpan(getResources().getColor(android.R.color.white));
        ForegroundColorSpan textColorSpan =
                new ForegroundColorSpan(getResources().getColor(android.R.color.white));
        ss.setSpan(linkColorSpan, 27, 41, 1);
        // Characters 0 to 27 are the plain lead-in before the link.
        ss.setSpan(textColorSpan, 0, 27, 1);
        privacy.setText(ss);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight means a tap on the link shows no coloured selection behind it.
        privacy.setHighlightColor(getResources().getColor(android.R.color.transparent));
        start.setOnClickListener(v -> {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new processor is built on every onStart, replacing the one from the previous start.
        billingProcessor = new BillingProcessor(
                StartActivity.this, getString(R.string.license_key),
                getString(R.string.merchant_id),
                new StartBillingHandler(this)
        );

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
        // Defaults to false, so this screen shows until SplashActivity, its next screen, has set it.
        boolean start = prefs.getBoolean("start_flag", false);
        if (start) {
            startActivity(
                    new Intent(
                            StartActivity.this,
                            SplashActivity.class
                    )
            );
            // finish() removes this screen, so Back from SplashActivity does not return to it.
            finish();
        }
    }
}
