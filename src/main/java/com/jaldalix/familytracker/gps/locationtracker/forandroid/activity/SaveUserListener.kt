/*
 * Handles the one-time read of users/<uid> at the end of every sign-in path. A stored record wins
 * over the freshly built one and is cached as JSON in fl_user; a missing record is written from
 * the built FLUser and cached the same way. The file also holds signInFailed, the shared exit for
 * a sign-in that produced no user.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import timber.log.Timber

/**
 * users/<uid> read once: a known user goes home, a new one is written and goes on to the profile.
 * Either way the prefs the next screens read (user_id, fl_user) now hold this user.
 */
class SaveUserListener(
    private val activity: LoginActivity,
    private val userId: String?,
    private val flUser: FLUser
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val store = FlagStore(activity)
        store.putString("user_id", userId)
        if (snapshot.exists()) {
            // If the stored record cannot be mapped to FLUser, the built one is cached instead,
            // and nothing is written back.
            val saved = snapshot.getValue(FLUser::class.java) ?: flUser
            store.putString("fl_user", Gson().toJson(saved))
            LoginActivity.proceedToHome(activity)
        } else {
            // setValue is not awaited; openProfile runs before the write completes.
            snapshot.ref.setValue(flUser)
            store.putString("fl_user", Gson().toJson(flUser))
            LoginActivity.openProfile(activity, flUser)
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.tag("fb--").w("save user cancelled %s", error.message)
        activity.signInFailed()
    }
}

/** A sign-in that ended without a user: the loader goes and auto-routing is allowed again. */
internal fun LoginActivity.signInFailed() {
    FlagStore(this).putBoolean("sign_in_click_flag", false)
    hideLoading()
}
