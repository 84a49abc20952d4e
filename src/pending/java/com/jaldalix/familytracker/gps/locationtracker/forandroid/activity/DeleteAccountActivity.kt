package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ads.config.ids.AdUnit
import b.k.b.c.m.f
import b.k.c.o.a
import b.k.c.o.b_2
import b.k.c.o.d
import b.k.c.o.g
import b.k.c.o.s_2
import b.k.d.j
import com.dev.bytes.adsmanager.AdHelpers
import com.facebook.login.t_2
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.google.firebase.auth.FirebaseAuth
import com.wang.avi.AVLoadingIndicatorView

class DeleteAccountActivity : BaseActivity() {

    private val database: g = g.a()
    private val usersRef: d
    private val circlesRef: d
    var currentUser: FLUser? = null


    init {
        usersRef = database.b("users")
        circlesRef = database.b("circles")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)

        val contentPref: String? =
            PreferenceManager.getDefaultSharedPreferences(this)
                .getString("fl_user", "")

        val value: FLUser? = j().b(contentPref, FLUser::class.java)
        b0.a.a.a("profile_activity-")
            .a("value $value")
        b0.a.a.a("profile_activity-")
            .a(
                "gson " + j()
                    .b(
                        contentPref,
                        FLUser::class.java
                    )
            )

        // Throws if the stored fl_user did not yield an FLUser. From here on currentUser is
        // non-null, even though later calls read it with ?.
        currentUser = value!!

        val bannerContainer  =findViewById<FrameLayout>(R.id.banner)
        AdHelpers.loadBanner(bannerContainer, AdUnit.BANNER_AD)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            onBackPressed()
        }

        // A clickable overlay swallows taps, so the screen underneath cannot be used while the
        // overlay is visible.
        findViewById<ConstraintLayout>(R.id.constraintLayout_avi).setOnClickListener(
            NoOpClickListener)

        findViewById<Button>(R.id.btn_delete_account).setOnClickListener {


            // The overlay is hidden again only in the success callback inside signOutAndRestart.
            findViewById<ConstraintLayout>(R.id.constraintLayout_avi).visibility = View.VISIBLE
            findViewById<AVLoadingIndicatorView>(R.id.avi).show()

            val userId = PreferenceManager
                .getDefaultSharedPreferences(this).getString("user_id", "")

            usersRef.e(userId).e("circles").b(object : s_2 {
                override fun a(databaseError: b_2) {
                    b0.a.a.a("create_circle_activity-")
                        .a(
                            "random string %s",
                            databaseError
                        )
                }

                override fun b(dataSnapshot: a) {

                    b0.a.a.a("create_circle_activity-")
                        .a(
                            "random string %s",
                            dataSnapshot
                        )
                    if (dataSnapshot.a()) {
                        if (dataSnapshot.a_5.f.C() > 0) {
                            // Removes the user from each of their circles, then signs out
                            val i = dataSnapshot.b().iterator()
                            while (i.hasNext()) {
                                val singleSnapshot = i.next()
                                // The cast throws if the key is not a String.
                                val key = singleSnapshot.d() as String
                                // Each circle is touched on both paths: circles/key/members/userId
                                // and users/userId/circles/key.
                                circlesRef.e(key).e("members").e(currentUser?.user_id.toString())
                                    .g()
                                usersRef.e(currentUser?.user_id.toString()).e("circles").e(key)
                                    .g()

                            }
                            // Reached once, after the calls for every circle have been issued.
                            signOutAndRestart()
                        }
                    } else {
                        b0.a.a.a("create_circle_activity-")
                            .a(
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

        // The sign-out steps below run only when this callback fires, not straight after this
        // call.
        usersRef.e(currentUser?.user_id.toString()).e("account_status").h(1).h(object :
            f<Void> {
            override fun a(result: Void?) {
                if (t_2.b() != null) {
                    t_2.b().e()
                }
                FirebaseAuth.getInstance().e()



                // Each line makes a new FlagStore. Together they reset five flags to false and
                // three circle values to empty.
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
                com.facebook.internal.t_2.c?.invoke()
                val i = Intent(this@DeleteAccountActivity, StartActivity::class.java)
                // CLEAR_TASK with NEW_TASK leaves StartActivity as the only activity in its task,
                // so Back cannot return here. finishAffinity also closes this activity and those
                // beneath it with the same affinity.
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(i)
                finishAffinity()
            }

        })



    }


}
