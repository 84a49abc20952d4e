/*
 * Runs the screen that asks for fine location permission before the user moves on to
 * JoinCreateActivity, and holds the shared routine that publishes a device location. The switch
 * and the "later" dialog's enable button both start the same Dexter permission request. A grant
 * reaches the screen either through onRequestPermissionsResult or through onResume when
 * pendingSettingsCheck is set, and both paths unlock the continue button the same way. The
 * companion's updateLocation posts the location on EventBus and then writes encrypted coordinates,
 * a server timestamp, the encrypted battery level and a geocoded address line under
 * users/<user_id>. The geocoder and the address list it returns are kept on the activity instance
 * between calls.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.BatteryManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.profile.UserUtils
import com.dev.bytes.adsmanager.ADUnitPlacements
import com.dev.bytes.adsmanager.loadNativeAd
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.event.LocationEvent
import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.LocationPermissionRequestListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper
import com.google.android.gms.location.LocationRequest
import com.karumi.dexter.Dexter
import com.rm.rmswitch.RMSwitch
import java.io.IOException
import java.util.Locale
import kotlinx.android.synthetic.main.activity_permission.*
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class PermissionActivity : BaseActivity() {
    /**
     * Starts true and is set false once a grant is seen; the switch asks for permission only while
     * this is still true.
     */
    var needsPermission: Boolean = true
    val updateIntervalMillis = 10000L
    val minDisplacement = 15f

    private val database = FirebaseDatabase.getInstance()
    /**
     * Every write in updateLocation goes to a child of this node, keyed by the "user_id" string
     * from default shared preferences.
     */
    private val usersReference = database.getReference("users")

    companion object {

        // Called from both the switch and the dialog's enable button, so the two entry points
        // share one request path and one result handler.
        private fun requestLocationPermission(activity: PermissionActivity) {
            Dexter.withActivity(activity)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(
                    LocationPermissionRequestListener(activity)
                ).check()
        }

        // Posting the event comes first, so subscribers get the location even if a later write or
        // the geocoder fails. Each write below reads "user_id" from preferences again rather than
        // once. Latitude and longitude are encrypted separately, each with that id passed to
        // UserUtils, and go to their own child keys.
        fun updateLocation(activity: PermissionActivity, location: Location) {
            EventBus.getDefault().post(LocationEvent(location))

            activity.usersReference.child(
                PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("user_id", "")!!
            )
                .child("latitude").setValue(
                    UserUtils.encryptDouble(
                        PreferenceManager.getDefaultSharedPreferences(
                            activity
                        ).getString("user_id", "")!!, location.latitude
                    )
                )

            activity.usersReference.child(
                PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("user_id", "")!!
            )
                .child("longitude").setValue(
                    UserUtils.encryptDouble(
                        PreferenceManager.getDefaultSharedPreferences(
                            activity
                        ).getString("user_id", "")!!, location.longitude
                    )
                )

            // ServerValue.TIMESTAMP is replaced by the database server's clock at write time, so
            // last_updated does not depend on the device clock.
            activity.usersReference.child(
                PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("user_id", "")!!
            )
                .child("last_updated").setValue(ServerValue.TIMESTAMP)

            val bm = activity.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a whole percentage, which is
            // logged and then encrypted with the user id.
            val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            Timber.tag(LocationUpdatesService.TAG).e("batLevel: $batLevel")

            activity.usersReference.child(
                PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("user_id", "")!!
            )
                .child("battery_percent")
                .setValue(
                    UserUtils.encryptBatteryLevel(
                        batLevel, PreferenceManager.getDefaultSharedPreferences(
                            activity
                        ).getString("user_id", "")!!
                    )
                )

            // The geocoder is created on first use and then reused by later calls on the same
            // activity.
            if (activity.geocoder == null) {
                activity.geocoder = Geocoder(activity, Locale.getDefault())
            }

            val lat: Double = location.latitude
            val lon: Double = location.longitude
            try {
                // The call asks for at most one result and runs synchronously on the calling
                // thread. Only the first address is read below.
                activity.addresses = activity.geocoder?.getFromLocation(lat, lon, 1)
                if (activity.addresses != null) {
                    if (activity.addresses!!.size > 0) {
                        val address = activity.addresses!![0].getAddressLine(0)
                        val city = activity.addresses!![0].locality
                        val state = activity.addresses!![0].adminArea
                        val country = activity.addresses!![0].countryName
                        val postal = activity.addresses!![0].postalCode
                        val knownName = activity.addresses!![0].featureName
                        // Of the fields read from the address, only address, city and country
                        // reach the log. Only the address line is written to the database.
                        Timber.tag(LocationUpdatesService.TAG).d("$address - $city - $country")

                        // A missing or empty address line ends the call without touching
                        // user_address, so the value stored earlier stays as it was.
                        if (address == null || address.isEmpty()) return

                        val locDb = activity.usersReference
                            .child(
                                PreferenceManager.getDefaultSharedPreferences(activity)
                                    .getString("user_id", "")!!
                            )
                            .child("user_address")
                        locDb.setValue(address)
                    }
                }

            } catch (e: IOException) {
                // A geocoder IOException is only printed. The coordinate, timestamp and battery
                // writes were already issued before the lookup, so they are not undone.
                e.printStackTrace()

            }
        }
    }

    override fun onBackPressed() {
        // Closes this activity and every activity below it in the task, so back leaves the app
        // instead of returning to an earlier screen.
        finishAffinity()
    }

    var geocoder: Geocoder? = null
    var addresses: List<Address>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        // Users without the premium flag get a native ad loaded into the container; premium users
        // get the container hidden instead.
        if (!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.is_premium), false)
        )  loadNativeAd(
            this,
            findViewById<FrameLayout>(R.id.native_admob_container),
            R.layout.ad_unfied_medium,
            ADUnitPlacements.ADJUST_NATIVE_AM,
            true,
            null,
            null,
            null,
            "native_ads"
        )
        else findViewById<FrameLayout>(R.id.native_admob_container).visibility = View.GONE

        // The index tells ClickListener which action to run: 0 for the permission switch, 1 for
        // the continue button.
        findViewById<RMSwitch>(R.id.checkbox_stop).setOnClickListener(ClickListener(0, this))
        findViewById<Button>(R.id.btn_continue).setOnClickListener(ClickListener(1, this))
        // "Later" opens a dialog whose skip link goes straight on without permission and whose
        // enable button dismisses it and requests permission.
        findViewById<TextView>(R.id.tv_later).setOnClickListener {
            dialogHelper.create(R.layout.dialog_location, R.style.CustomDialogWithMargin)
            dialogHelper.show()

            val skipDrawable = dialogHelper.dialog?.findViewById<TextView>(R.id.tv_skip)
            skipDrawable?.setOnClickListener(DialogClickListener(0, this))

            val enableDrawable = dialogHelper.dialog?.findViewById<Button>(R.id.btn_enable)
            enableDrawable?.setOnClickListener(DialogClickListener(1, this))
        }
    }

    /**
     * onResume re-checks permission only while this is true and clears it once it has acted, so
     * its UI update runs at most once per setting.
     */
    var pendingSettingsCheck = false

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.tag("main_activity--").e("onRequestPermissionResult")
        // Only results for request code 34 change the screen (LocationPermissionRequestListener
        // hands the permission's grant on under it). Results for any other code are
        // passed to super and otherwise ignored.
        if (requestCode == 34) {
            // Only one permission is requested, so only grantResults[0] is checked. On a denial
            // nothing changes and needsPermission stays true, so the switch can ask again.
            if (grantResults.size <= 0) {
                // If user interaction was interrupted, the permission request is cancelled
                // and you receive empty arrays.
                Timber.tag("main_activity--").e("User interaction was cancelled.")
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                checkbox_stop.isChecked = true
                // The next steps unlock and restyle the continue button, hide the "later" link and
                // stop the animation, leaving continue as the only way forward.
                needsPermission = false
                btn_continue.setBackgroundResource(R.drawable.btn_rect_curve)
                btn_continue.setTextColor(ContextCompat.getColor(this, R.color.purple_dark))
                btn_continue.isEnabled = true
                btn_continue.isClickable = true
                tv_later.visibility = View.INVISIBLE
                animation_view.visibility = View.GONE
                animation_view.cancelAnimation()


            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Mirrors the grant branch above for a grant that happened outside the in-app request,
        // checked again when the screen comes back to the foreground.
        if (pendingSettingsCheck && LocationShareHelper.hasLocationPermission(this)) {
            pendingSettingsCheck = false

            checkbox_stop.isChecked = true
            needsPermission = false
            btn_continue.setBackgroundResource(R.drawable.btn_rect_curve)
            btn_continue.setTextColor(ContextCompat.getColor(this, R.color.purple_dark))
            btn_continue.isEnabled = true
            btn_continue.isClickable = true
            tv_later.visibility = View.INVISIBLE
            animation_view.visibility = View.GONE
            animation_view.cancelAnimation()

        }
    }

    /**
     * Built with this activity at construction. The "later" click and DialogClickListener share
     * it, so dismiss acts on the dialog that click created.
     */
    val dialogHelper = DialogHelper(this)

    override fun onStart() {
        // Each start sets profile_activity_flag to true and login_flag to false, using a new
        // FlagStore for each write.
        super.onStart()
        FlagStore(this).putBoolean("profile_activity_flag", true)
        FlagStore(this).putBoolean("login_flag", false)

    }

    /**
     * Index 0 is the switch: when permission is still needed, it stops the animation and then
     * requests permission. Index 1 is continue: it opens JoinCreateActivity and finishes this
     * screen so back does not return here.
     */
    class ClickListener(val index: Int, private val activity: PermissionActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (index) {
                0 -> {
                    if (activity.needsPermission) {
                        activity.animation_view.visibility = View.GONE
                        activity.animation_view.cancelAnimation()

                        requestLocationPermission(activity)
                    }
                }
                1 -> {
                    val intent = Intent(activity, JoinCreateActivity::class.java)
                    activity.startActivity(intent)
                    activity.finish()
                }

                else -> throw NullPointerException()
            }


        }

    }

    /**
     * Both actions dismiss the shared dialog first. Index 0 skips to JoinCreateActivity and
     * finishes this screen, and index 1 starts the same permission request as the switch.
     */
    class DialogClickListener(val index: Int, private val activity: PermissionActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (index) {
                0 -> {
                    activity.dialogHelper.dismiss()
                    val intent = Intent(activity, JoinCreateActivity::class.java)
                    activity.startActivity(intent)
                    activity.finish()
                }
                1 -> {
                    activity.dialogHelper.dismiss()
                    requestLocationPermission(activity)
                }
                else -> throw NullPointerException()
            }


        }

    }

    private var locationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null

}
