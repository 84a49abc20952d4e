/*
 * Signs a guest in anonymously, then creates the guest's records. It stores the uid in the default
 * preferences and writes a token document keyed by a new token. It builds an FLUser whose name,
 * device name and battery level are encrypted with the uid, saves that user locally, and then
 * writes it to users/{uid}. The loading layout is shown first and hidden on every failure path. As
 * an extension on GuestLogin, it reaches that activity's binding, auth, collections and tokens
 * directly.
 */
package app.guest

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLBeLocated
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLLocator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLToken
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.firebase.Timestamp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Calendar

/**
 * Must run in a coroutine. Views are touched only inside the withContext(Dispatchers.Main) blocks,
 * so the other steps may run on any dispatcher.
 */
internal suspend fun GuestLogin.login() {
    try {
        withContext(Dispatchers.Main) {
            binding.loadingLayout.visibility = View.VISIBLE
            UserUtils.hideKeyboard(this@login, binding.editText)
        }
        // await suspends without blocking a thread until the task finishes, and then returns its
        // result.
        val authResult = auth.signInAnonymously().await()
        if (authResult == null) {
            withContext(Dispatchers.Main) {
                binding.loadingLayout.visibility = View.GONE
            }
        } else {
            try {
                Timber.tag("fb--").d("signInAnonymously:success")
                val userId = auth.currentUser?.uid
                val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
                // Throws when sign-in left no current user; the inner catch then hides the loading
                // layout.
                editor.putString("user_id", userId!!)
                editor.apply()
                // The token is used both as the document id and inside the FLToken stored there.
                val userToken = generateFreeToken()
                // apply() updates the in-memory preferences at once, so this reads back the id
                // stored just above even before it reaches disk.
                val token = FLToken(
                    userToken,
                    "",
                    PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("user_id", ""),
                    Calendar.getInstance().timeInMillis
                )
                // The write is not awaited, so login goes on whether or not the token is saved.
                tokensCollection.document(userToken).set(token)
                val brand = Build.BRAND
                val model = Build.MODEL
                // Fall back to the device's brand and model when no name was typed
                val userName: String = if (binding.editText.text?.trim()?.isEmpty() == true) {
                    "$brand $model"
                } else {
                    // A typed name is stored trimmed, so "  Ann " becomes "Ann".
                    binding.editText.text?.trim().toString()
                }
                // The name, device name and battery level are each encrypted with the user id as
                // the key.
                val name = UserUtils.encryptMessage(userId.toString(), userName)
                val modelName = UserUtils.encryptMessage(userId.toString(), deviceName.toString())
                val batteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                // The capacity property is the charge level as an integer percent.
                val batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                val encryptedBattery = UserUtils.encryptBatteryLevel(batteryLevel, userId.toString())
                val locators = ArrayList<FLLocator>()
                val beLocated = ArrayList<FLBeLocated>()
                // Both lists start empty, and the time is in milliseconds rounded down to whole
                // seconds.
                val user = FLUser(
                    name,
                    modelName,
                    userId,
                    "",
                    locators,
                    beLocated,
                    "",
                    messagingToken,
                    "0.0",
                    "0.0",
                    encryptedBattery,
                    Timestamp.now().seconds * 1000,
                    userToken
                )
                // A value of 0 makes the location-history list show a single time for this entry
                // instead of a range.
                user.previously_last_updated = 0L
                // The application must be MyApplication; otherwise ClassCastException lands in the
                // inner catch.
                val application = applicationContext as MyApplication
                // Without a database, the local save is skipped and the remote write still
                // happens.
                val userDao = application.database?.getLocationDao()
                if (userDao != null) {
                    // The local copy is stored before the remote write and stays even if that
                    // write fails.
                    userDao.saveUser(user)
                }

                // Firebase task listeners run on the main thread, and on this path they, not this
                // block, hide the loading layout.
                withContext(Dispatchers.Main) {
                    val task = if (userId != null) {
                        // set replaces the whole users/{uid} document with this user.
                        usersCollection.document(userId).set(user)
                            .addOnSuccessListener { UserWriteCallback(this@login, user)(it) }
                            .addOnFailureListener(TaskFailureHandler(this@login, 0))
                    } else {
                        null
                    }
                    if (task == null) {
                        binding.loadingLayout.visibility = View.GONE
                        loginPending = false
                    }
                }
            } catch (e: Exception) {

                withContext(Dispatchers.Main) {
                    // Any failure after sign-in, including a missing uid or a bad cast, hides the
                    // layout and logs the message.
                    binding.loadingLayout.visibility = View.GONE
                    Log.e("TAG", "login: " + e.message)
                }
            }
        }
    } catch (e: Exception) {

        // Covers a failed anonymous sign-in and any error thrown on the main-thread steps.
        withContext(Dispatchers.Main) {
            binding.loadingLayout.visibility = View.GONE
            Log.e("TAG", "login: " + e.message)
        }
    }
}
