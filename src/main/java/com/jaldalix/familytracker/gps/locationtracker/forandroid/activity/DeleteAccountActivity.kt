/*
 * Screen that deletes the signed-in account. It reads the user's circle ids, removes the user from
 * each circle's members and drops those ids, then sets account_status to 1. After that it signs
 * out of Facebook and Firebase, resets the stored flags and restarts at StartActivity in a cleared
 * task. The node that is read is chosen by the user_id preference, while every write uses the user
 * cached as JSON under fl_user. A full-screen overlay with a spinner covers the screen from the
 * button press until the sign-out succeeds or the read is refused.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.dev.bytes.adsmanager.AdHelpers
import com.dev.bytes.adsmanager.BannerPlacement
import com.facebook.login.LoginManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper
import com.google.firebase.auth.FirebaseAuth
import com.wang.avi.AVLoadingIndicatorView
import timber.log.Timber

class DeleteAccountActivity : BaseActivity() {

    private val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    private val usersRef: DatabaseReference
    private val circlesRef: DatabaseReference
    /**
     * Parsed in onCreate; its user_id keys every removal and the account_status write.
     */
    var currentUser: FLUser? = null


    /**
     * Both root references are built once per activity instance.
     */
    init {
        usersRef = database.getReference("users")
        circlesRef = database.getReference("circles")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)

        // The screen needs a cached user: Gson gives null for the empty default, and the !! below
        // then throws.
        val contentPref: String? =
            PreferenceManager.getDefaultSharedPreferences(this)
                .getString("fl_user", "")

        val value: FLUser? = Gson().fromJson(contentPref, FLUser::class.java)
        Timber.tag("profile_activity-")
            .d("value $value")
        Timber.tag("profile_activity-")
            .d(
                "gson " + Gson()
                    .fromJson(
                        contentPref,
                        FLUser::class.java
                    )
            )

        currentUser = value!!

        val bannerContainer  =findViewById<FrameLayout>(R.id.banner)
        AdHelpers.loadBanner(bannerContainer, BannerPlacement.BANNER_AD)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            onBackPressed()
        }

        // The overlay takes clicks with a listener that does nothing, so the views under it can't
        // be pressed while it is shown.
        findViewById<ConstraintLayout>(R.id.constraintLayout_avi).setOnClickListener(
            NoOpClickListener)

        findViewById<Button>(R.id.btn_delete_account).setOnClickListener {


            // The overlay is hidden again in the success callback inside signOutAndRestart, or when
            // the read of my circles is refused.
            findViewById<ConstraintLayout>(R.id.constraintLayout_avi).visibility = View.VISIBLE
            findViewById<AVLoadingIndicatorView>(R.id.avi).show()

            val userId = PreferenceManager
                .getDefaultSharedPreferences(this).getString("user_id", "")

            // addValueEventListener delivers the current value first, and onDataChange detaches
            // the listener on that first call.
            usersRef.child(userId).child("circles").addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Timber.tag("create_circle_activity-")
                        .d(
                            "random string %s",
                            databaseError
                        )
                    findViewById<ConstraintLayout>(R.id.constraintLayout_avi).visibility = View.GONE
                    findViewById<AVLoadingIndicatorView>(R.id.avi).hide()
                    Toast.makeText(this@DeleteAccountActivity, databaseError.message, Toast.LENGTH_LONG).show()
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Fires once: the removals below change this node, which must not start the
                    // sign-out again.
                    dataSnapshot.ref.removeEventListener(this)

                    Timber.tag("create_circle_activity-")
                        .d(
                            "random string %s",
                            dataSnapshot
                        )
                    // With no circles node there is nothing to remove, so the account goes
                    // straight to sign-out.
                    if (dataSnapshot.exists()) {
                        if (dataSnapshot.childrenCount > 0) {
                            // Removes the user from each of their circles, then signs out
                            val circles = dataSnapshot.children.iterator()
                            while (circles.hasNext()) {
                                val singleSnapshot = circles.next()
                                val key = singleSnapshot.key as String
                                // Each removeValue is started without waiting for it to complete,
                                // so signOutAndRestart runs right after the loop issues them.
                                circlesRef.child(key).child("members").child(currentUser?.user_id.toString())
                                    .removeValue()
                                usersRef.child(currentUser?.user_id.toString()).child("circles").child(key)
                                    .removeValue()

                            }
                            signOutAndRestart()
                        }
                    } else {
                        Timber.tag("create_circle_activity-")
                            .d(
                                "random string %s",
                                dataSnapshot
                            )

                        signOutAndRestart()

                    }
                }


            })

        }



    }


    fun signOutAndRestart(){

        // Everything in onSuccess runs only after the account_status write succeeds.
        usersRef.child(currentUser?.user_id.toString()).child("account_status").setValue(1).addOnSuccessListener(object :
            OnSuccessListener<Void> {
            override fun onSuccess(result: Void?) {
                if (LoginManager.getInstance() != null) {
                    LoginManager.getInstance().logOut()
                }
                FirebaseAuth.getInstance().signOut()



                // Resets each stored flag to false and the current circle values to empty strings
                // before the restart.
                FlagStore(this@DeleteAccountActivity).putBoolean("permission_activity_flag", false)
                FlagStore(this@DeleteAccountActivity).putBoolean("profile_activity_flag", false)
                FlagStore(this@DeleteAccountActivity).putBoolean("login_flag", false)
                FlagStore(this@DeleteAccountActivity).putBoolean("start_flag", false)
                FlagStore(this@DeleteAccountActivity).putBoolean("location_share_flag", false)
                FlagStore(this@DeleteAccountActivity).putString("current_circle", "")
                FlagStore(this@DeleteAccountActivity).putString("current_circle_code", "")
                FlagStore(this@DeleteAccountActivity).putString("current_circle_name", "")

                findViewById<ConstraintLayout>(R.id.constraintLayout_avi).visibility =
                    View.GONE
                findViewById<AVLoadingIndicatorView>(R.id.avi).hide()
                // onDisable is nullable, and the safe call skips it when no handler is set.
                LocationShareHelper.onDisable?.invoke()
                val restartIntent = Intent(this@DeleteAccountActivity, StartActivity::class.java)
                // CLEAR_TASK with NEW_TASK opens StartActivity in a fresh task, and finishAffinity
                // then closes this activity and the ones below it in the task.
                restartIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(restartIntent)
                finishAffinity()
            }

        })



    }


}
