/*
 * Shows a settings screen that reads the stored user and the location-sharing and premium flags
 * from default shared preferences to set up its header, checkbox and rows, and routes every row
 * tap to a listener object. Location sharing is switched through a confirmation dialog that may
 * first ask for fine location permission, then saves the flag and fires a callback on
 * LocationShareHelper. A billing processor is created in onCreate and receives activity results.
 * onDestroy closes the dialogs and clears the sharing callback that onCreate installed.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.profile.UserUtils
import com.anjlab.android.iab.v3.BillingProcessor
import com.dev.bytes.adsmanager.AdHelpers
import com.dev.bytes.adsmanager.BannerPlacement
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import java.util.Locale

import kotlinx.android.synthetic.main.activity_setting.*

import timber.log.Timber

import unnamed.MenuClickListener

/**
 * Most row taps go to MenuClickListener with an index from 0 to 6; logout and rate use their own
 * listeners.
 */
class SettingActivity : BaseActivity() {
    private var user: FLUser? = null
    var billingProcessor: BillingProcessor? = null
    private var flag: Boolean = false
    /**
     * The three dialog helpers are fields so that onDestroy can dismiss each one; the sharing
     * dialog in this class uses dialogHelper.
     */
    val logoutDialog: DialogHelper = DialogHelper(this)
    val dialogTwo: DialogHelper = DialogHelper(this)
    private val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    private val myRef = database.getReference("users")
    private val dialogHelper: DialogHelper = DialogHelper(this)

    /**
     * billingProcessor is set in onCreate, so a result must not arrive before onCreate has run. If
     * handleActivityResult returns false, the result was not for billing and goes to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass on the activity result to the helper for handling
        if (!billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The stored user is needed here. If Gson gives null for the saved fl_user JSON, the non-null
     * assertion on user throws and the screen does not open.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_color_map)
        val frameLayoutParent: FrameLayout = findViewById(R.id.banner)
        AdHelpers.loadBanner(frameLayoutParent, BannerPlacement.BANNER_AD)
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = sharedPrefs.getString("fl_user", "")
        val value = Gson().fromJson(gson, FLUser::class.java)

        Timber.tag("profile_activity-").d("value $value")
        Timber.tag("profile_activity-")
            .d("gson ${Gson().fromJson(gson, FLUser::class.java)}")

        user = value!!
        Timber.tag("profile_activity-").d("circle code $user")
        Timber.tag("setting_activity-").d(
            "checkbox%s",
            PreferenceManager.getDefaultSharedPreferences(this@SettingActivity).getBoolean("location_share_flag", false)
        )

        // choosing the on off of checkbox depending upon stop flag in shared pref
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("location_share_flag", false)) {
            checkbox_stop.isChecked = true
        } else {
            checkbox_stop.isChecked = false
        }

        // A premium user never sees the upgrade row, because it is hidden; non-premium users keep
        // it and can tap it (index 6).
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.is_premium), false)
        ) {
            constraintLayout_pro.visibility = View.GONE
        }

        // handling click for manage circle
        tv_circle_management.setOnClickListener(MenuClickListener(0, this))

        tv_account.setOnClickListener(MenuClickListener(1, this))

        tv_privacy.setOnClickListener(MenuClickListener(2, this))

        // handling click for setting back icon
        iv_back.setOnClickListener(MenuClickListener(3, this))

        // change text if guest login
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("guest_login", false)) {
            tv_logout.text = getString(R.string.sign_in)
        } else {
            tv_logout.text = getString(R.string.logout)
        }
        tv_logout.setOnClickListener(LogoutClickListener(activity = this))
        checkbox_stop.setOnClickListener(MenuClickListener(4, this))
        constraintLayout_rate.setOnClickListener(RateClickListener(activity = this))
        constraintLayout_share.setOnClickListener(MenuClickListener(5, this))
        constraintLayout_pro.setOnClickListener(MenuClickListener(6, this))

        // The processor gets the license key, the merchant id and a PaymentListener bound to this
        // activity, and onActivityResult depends on it.
        billingProcessor =
            BillingProcessor(
                this,
                getString(R.string.license_key),
                getString(R.string.merchant_id),
                PaymentListener(this)
            )

        // This callback rereads "location_share_flag" so the checkbox follows changes to the flag
        // made after this screen was built. It captures this activity, so onDestroy drops it.
        LocationShareHelper.onAlways = {
            if (PreferenceManager.getDefaultSharedPreferences(this@SettingActivity).getBoolean("location_share_flag", false)) {
                checkbox_stop.isChecked = true
            } else {
                checkbox_stop.isChecked = false
            }
        }
    }

    /**
     * Each dialog is dismissed so none stays attached to the window of a destroyed activity, and
     * the sharing callback no longer reaches its views.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialogHelper.dismiss()
        logoutDialog.dismiss()
        dialogTwo.dismiss()
        LocationShareHelper.onAlways = null
    }

    /**
     * The user is parsed again on every resume, so the header follows a stored user that changed
     * while this screen was in the background, with the same non-null requirement as in onCreate.
     */
    override fun onResume() {
        super.onResume()
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = sharedPrefs.getString("fl_user", "")
        val value = Gson().fromJson(gson, FLUser::class.java)

        Timber.tag("profile_activity-").d("value $value")
        Timber.tag("profile_activity-")
            .d("gson ${Gson().fromJson(gson, FLUser::class.java)}")

        user = value!!

        // The name is decrypted from the user id and stored name, joined to the settings label,
        // and uppercased in the default locale. For example, if decryptMessage gives Ann and
        // settings_menu is Settings, the header reads ANN SETTINGS.
        tv_name_setting.text = "${UserUtils.decryptMessage(user?.user_id.toString(), user?.user_name.toString())} ${getString(R.string.settings_menu)}".uppercase(Locale.getDefault())
    }

    /**
     * When sharing is true, agreeing stops sharing. When it is false, agreeing starts sharing, and
     * the location permission is asked for first if it is not granted.
     */
    fun showLocationSharingDialog(sharing: Boolean) {
        // The logout dialog layout is reused, and its title, message and both buttons are given
        // new text. Each call rebuilds the dialog through the same helper.
        dialogHelper.create(R.layout.dialog_logout, R.style.CustomDialogWithMargin)

        val dialog = dialogHelper.dialog

        dialog?.findViewById<TextView>(R.id.textView10)?.text = getString(R.string.location_sharing)
        dialog?.findViewById<TextView>(R.id.btn_no)?.text = getString(R.string.disagree)
        dialog?.findViewById<TextView>(R.id.btn_yes)?.text = getString(R.string.agree)

        if (sharing) {
            dialog?.findViewById<TextView>(R.id.textView11)?.text = getString(R.string.location_sharing_alert)
        } else {
            // The start-sharing alert is built as HTML so the caution word shows in red above its
            // description.
            dialog?.findViewById<TextView>(R.id.textView11)?.text = Html.fromHtml(getString(R.string.location_sharing_on_alert) + "<br /> <br />" + "<font color=#cc0025>" + getString(R.string.caution) +"</font> " + getString(R.string.share_circle_alert_desc))
        }

        // Disagreeing only closes the dialog, so the checkbox and the stored flag stay as they
        // were.
        dialog?.findViewById<TextView>(R.id.btn_no)?.setOnClickListener {
            dialogHelper.dismiss()
        }

        // When permission must be requested, the dialog is dismissed right after the request
        // starts. The Dexter listener then sets the checkbox and flag later, when the user answers
        // the system prompt.
        dialog?.findViewById<TextView>(R.id.btn_yes)?.setOnClickListener {
            if (sharing) {
                checkbox_stop.isChecked = false
                setLocationSharing(false)
            } else {
                if (LocationShareHelper.hasLocationPermission(this)) {
                    checkbox_stop.isChecked = true
                    setLocationSharing(true)
                } else {
                    Dexter.withActivity(this)
                        .withPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(object : PermissionListener {
                            // The outcome is the same as when permission was already held: the box
                            // is checked and sharing is turned on.
                            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                checkbox_stop.isChecked = true
                                setLocationSharing(true)
                            }

                            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                                // check for permanent denial of any permission
                                Timber.tag("permission_activity-").e("Response %s", response?.isPermanentlyDenied)
                                checkbox_stop.isChecked = false
                                // This branch only runs when sharing is false, so the flag is
                                // stored as false, which matches the unchecked box.
                                FlagStore(this@SettingActivity).saveBoolean("location_share_flag", sharing)
                            }

                            // No rationale UI is shown here. Continuing the token lets the system
                            // permission prompt go ahead at once.
                            override fun onPermissionRationaleShouldBeShown(
                                permission: PermissionRequest,
                                token: PermissionToken?
                            ) {
                                token?.continuePermissionRequest()
                                Timber.tag("permission_activity-").e("Response %s", token.toString())
                            }
                        })
                        .check()
                }
            }

            dialogHelper.dismiss()
        }

        dialogHelper.show()
    }

    /**
     * The flag is written first, and then the enable or disable callback runs if one is set. If
     * none is set, only the stored flag changes. For example, setLocationSharing(false) stores
     * false and then calls onDisable when it is present.
     */
    fun setLocationSharing(flag: Boolean) {
        FlagStore(this).saveBoolean("location_share_flag", flag)
        if (flag) {
            LocationShareHelper.onEnable?.invoke()
        } else {
            LocationShareHelper.onDisable?.invoke()
        }
    }

}
