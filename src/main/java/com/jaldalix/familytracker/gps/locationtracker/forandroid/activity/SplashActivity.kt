/*
 * Passes straight through to the language screen: onCreate sets start_flag in the default
 * preferences, opens LanguageActivity and finishes itself so back does not return here. Its
 * companion object also holds the app-wide interstitial.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import com.dev.bytes.adsmanager.InterAdPair
import com.jaldalix.familytracker.gps.locationtracker.forandroid.language.LanguageActivity

/**
 * The step after the start screen: marks the start screen as passed ("start_flag", which
 * StartActivity reads) and opens the language screen.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // apply() writes to disk asynchronously, but the in-memory value is visible at once to the
        // next screen's reads.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("start_flag", true).apply()
        startActivity(Intent(this, LanguageActivity::class.java))
        finish()
    }

    companion object {
        /** The interstitial HomeActivity shows; null until one is loaded. */
        @JvmStatic
        var interAdPair: InterAdPair? = null
    }
}
