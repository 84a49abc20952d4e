// Stand-in for the ZipoApps premium helper (its billing, ads and remote settings need Google Play
// and the maker's servers): the user is never premium, no ad or rate/paywall screen ever shows.
package com.zipoapps.premiumhelper

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity

class PremiumHelper private constructor() {
    val analytics = Analytics()
    val preferences = Preferences()

    /** Would keep the next return to the app from showing an app-open ad; none shows here. */
    fun ignoreNextAppStart() {}

    /** Would show a rate dialog or an interstitial; a free user with no ad loaded sees nothing. */
    fun onHappyMoment(activity: AppCompatActivity, rateRequestCode: Int = -1, delay: Int = 0) {}

    companion object {
        private val instance = PremiumHelper()

        @JvmStatic
        fun getInstance(): PremiumHelper = instance
    }
}

/** Events go to the log only. */
class Analytics internal constructor() {
    fun sendEvent(name: String, vararg params: Bundle?) {
        Log.d("PremiumHelper", "event $name ${params.toList()}")
    }
}

/** The helper's own settings; nothing here reads them back. */
class Preferences internal constructor() {
    /**
     * Would store a flag under [key] (the app stores "intro_complete"). The call site names this member
     * only by its obfuscated name, and the real name cannot be told from it, so it keeps that name.
     */
    fun o(value: Boolean, key: String) {}
}
