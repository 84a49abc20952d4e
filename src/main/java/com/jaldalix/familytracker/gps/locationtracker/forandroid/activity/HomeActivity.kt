/*
 * Runs the home screen. It builds a list of the signed-in user's circles and their members from
 * the Realtime Database. While location sharing is on, it writes the device's location and battery
 * level under the user's node. Loading goes from users/<id>/circles to one listener per
 * circles/<circleId>, then one per users/<memberId>. The counters and lists in the fields are
 * reset on each load, and rows are built only when every circle and every member has answered
 * once. onCreate sets up dialogs, ads, billing and the intro, then posts a one-second delayed
 * start for the first load and location updates; onDestroy removes every listener.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.dev.bytes.adsmanager.ADUnitPlacements
import com.dev.bytes.adsmanager.loadNativeAd
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.adapter.CircleAdapter
import com.jaldalix.familytracker.gps.locationtracker.forandroid.event.LocationEvent
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLCircle
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.RVModel
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.TempModel
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.FcmFireBaseMessagingService
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.willy.ratingbar.ScaleRatingBar
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder
import com.elconfidencial.bubbleshowcase.BubbleShowCaseSequence
import app.profile.UserUtils

import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

import java.util.Collections
import java.util.Locale

/**
 * Every database path here is keyed by the "user_id" string in default shared preferences, with an
 * empty string when it is missing. This screen registers itself as the swipe-refresh callback only
 * inside the delayed start in onCreate, so onRefresh cannot run before the first load has begun.
 */
class HomeActivity : BaseActivity(), SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Counts the members whose first answer has arrived in the current load; the rows are built
     * when it equals memberIds.size.
     */
    private var userLoadCount = 0
    /**
     * False until the first onResume after onCreate; that resume skips reloading because the
     * delayed start in onCreate does the first load.
     */
    private var hasResumed = false
    /**
     * Created in onCreate; onActivityResult and the remove-ads button both go through it.
     */
    private var billingClient: BillingProcessor? = null
    /**
     * Set once the billing processor reports that it is initialized.
     */
    private var billingReady = false

    // Location fields
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Kept so that stopLocationUpdates removes exactly the updates that the last start registered.
     */
    private var locationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null
    private var geocoder: Geocoder? = null
    /**
     * Set from a background coroutine in onLocationReceived, with at most one address for the
     * latest fix; stays null until a lookup succeeds.
     */
    private var addresses: List<Address>? = null
    private var createCircleShowcase: BubbleShowCaseBuilder? = null
    private var arcIntroShowcase: BubbleShowCaseBuilder? = null
    private var joinCircleShowcase: BubbleShowCaseBuilder? = null
    /**
     * Set when the location dialog asks for the permission; onResume clears it and starts updates
     * once it finds the permission granted.
     */
    private var locationPending = false
    /**
     * The listener on users/<id>/circles, kept so that the next load and onDestroy can detach it.
     */
    private var circlesListener: ValueEventListener? = null
    /**
     * One minute between requested location updates.
     */
    private val REFRESH_INTERVAL_MS: Long = 60000
    /**
     * Updates are dropped while the device has moved less than this many meters.
     */
    private val MIN_DISTANCE_METERS: Float = 200f

    val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    val usersRef: DatabaseReference = database.getReference("users")
    val circlesRef: DatabaseReference = database.getReference("circles")

    /**
     * Listeners at circles/<circleId> and users/<memberId>, keyed by their database path; through
     * listen, each path holds at most one listener of this screen.
     */
    private val circleListeners: HashMap<String, ValueEventListener> = HashMap()
    /**
     * Circles of the current load in arrival order, each with its member map; reversed before the
     * rows are built.
     */
    private val tempModels = ArrayList<TempModel>()
    /**
     * Distinct member ids across all circles plus the user's own id; each one gets a user
     * listener.
     */
    private val memberIds = ArrayList<String>()
    /**
     * Users loaded in the current pass, by id, with names already decrypted; a member whose node
     * is missing has no entry, so looking it up gives null.
     */
    private val usersById = HashMap<String, FLUser?>()

    /**
     * Rows shown by rvAdapter; every change to this list is followed by a notify call on the
     * adapter.
     */
    private val rvModels: ArrayList<RVModel> = ArrayList()
    private val rvAdapter = CircleAdapter(rvModels, "home_activity-")

    /**
     * Created with the activity but laid out only by setup calls in onCreate or onResume;
     * onDestroy dismisses all six.
     */
    private val exitDialog: DialogHelper = DialogHelper(this)
    private val secondaryDialog: DialogHelper = DialogHelper(this)
    private val gpsDialog: DialogHelper = DialogHelper(this)
    private val removeAdsDialog: DialogHelper = DialogHelper(this)
    private val locationDialog: DialogHelper = DialogHelper(this)
    private val notifyDialog: DialogHelper = DialogHelper(this)
    /**
     * Last seen value of the "current_circle" preference; onResume reloads the list when the
     * stored value differs from it.
     */
    private var currentCircleId: String? = ""
    private var firstLoad = true
    /**
     * Adapter position of the last clicked row; -1 until a row is clicked.
     */
    private var selectedIndex = -1


    /**
     * Opens the start drawer when it is closed and closes it when it is open.
     */
    private fun toggleDrawer() {
        if (!drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.openDrawer(GravityCompat.START)
        } else {
            drawer_layout.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * Handles one fix from the location callback. It posts the fix on EventBus, writes the
     * coordinates and a server timestamp under users/<id>, refreshes the battery level and starts
     * a reverse geocode.
     */
    private fun onLocationReceived(location: Location) {
        Timber.tag("home_activity-").i(LocationUpdatesService.TAG, "New location: ${location.describeContents()}")
        Timber.tag("home_activity-").i(LocationUpdatesService.TAG, "New location: ${location.latitude} --- ${location.longitude}")
        Timber.tag("home_activity-").i(
            LocationUpdatesService.TAG,
            "TIMESTAMP: ${ServerValue.TIMESTAMP[".sv"]!!.indexOf("increment")}"
        )

        // Subscribers on the default EventBus receive each fix as a LocationEvent.
        val event = LocationEvent(location)
        EventBus.getDefault().post(event)

        // The values written are whatever UserUtils.encryptDouble returns for the user id and each
        // coordinate.
        val encryptedLatitude = UserUtils.encryptDouble(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: "", location.latitude)
        val encryptedLongitude = UserUtils.encryptDouble(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: "", location.longitude)

        // Latitude, longitude and last_updated are three separate writes, so a reader can briefly
        // see one coordinate updated before the other.
        val latitudeRef = usersRef
            .child(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: "")
            .child("latitude")
        latitudeRef.setValue(encryptedLatitude)

        val longitudeRef = usersRef
            .child(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: "")
            .child("longitude")
        longitudeRef.setValue(encryptedLongitude)

        val lastUpdatedRef = usersRef
            .child(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: "")
            .child("last_updated")
        // ServerValue.TIMESTAMP is replaced by the database server's clock when the write lands,
        // so the stored time does not depend on the device clock.
        lastUpdatedRef.setValue(ServerValue.TIMESTAMP)

        // Update battery level along with location
        updateBatteryLevel()

        // Created lazily on the first fix and reused afterwards; addresses are produced in the
        // device's default locale.
        if (geocoder == null) geocoder = Geocoder(this, Locale.getDefault())

        val latitude = location.latitude
        val longitude = location.longitude
        // Geocoder.getFromLocation blocks, so it runs on the IO dispatcher. A failure, such as
        // having no network, is printed and leaves addresses unchanged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                addresses = geocoder?.getFromLocation(latitude, longitude, 1)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Starts a fresh load: clears the state of any earlier load, removes its listeners and
     * attaches a new listener to users/<id>/circles, which answers at once with the current data.
     * Example: user u1 has circle A with members u1,u2 and circle B with u2,u3. If A answers
     * before B, tempModels ends as [B,A] and memberIds as [u3,u2,u1]. Once all three users answer,
     * the rows are header, B, A, then the fixed rows.
     */
    private fun loadUserCircles() {

        userLoadCount = 0
        tempModels.clear()
        memberIds.clear()
        usersById.clear()
        // Remove previous listeners
        removeCircleListeners()
        // Without this removal, each reload would stack another listener on the same node, and the
        // list would be built once per stacked listener.
        circlesListener?.let { circleListener ->
            usersRef.child(
                PreferenceManager.getDefaultSharedPreferences(this).getString(
                    "user_id",
                    ""
                ) ?: ""
            ).child("circles")
                .removeEventListener(circleListener)
        }

        // Fires once on attach and again whenever the user's list of circle ids changes.
        val userCirclesValueEventListener = object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Timber.tag("home_activity-")
                    .d(
                        "onCancelled userCirclesValueEventListener %s",
                        error.message
                    )
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                Timber.tag("home_activity-")
                    .d(
                        "onDataChange userCirclesValueEventListener %s",
                        snapshot
                    )
                // A change of circle ids restarts the pass from scratch, so no state from the
                // previous answer mixes in.
                if (snapshot.exists()) {
                    userLoadCount = 0
                    tempModels.clear()
                    memberIds.clear()
                    usersById.clear()
                    removeCircleListeners()

                    // Counts the circles that have answered at least once in this pass; shared by
                    // all circle listeners made here and compared with snapshot.childrenCount.
                    var count = 0L
                    // Each child's value must be a String circle id; any other type throws
                    // ClassCastException on the cast below.
                    snapshot.children.forEach { circles ->
                        val circleId = circles.value as String
                        if (circleId.isNotEmpty()) {
                            Timber.tag("home_activity-")
                                .d("data found %s", circleId)
                            Timber.tag("home_activity-").d(
                                "data found %s",
                                snapshot.childrenCount
                            )


                            val circleValueEventListener = object : ValueEventListener {
                                // Per circle listener; becomes true once this listener has given
                                // its first answer.
                                var answered = false

                                override fun onCancelled(error: DatabaseError) {
                                    Timber.tag("home_activity-")
                                        .d(
                                            "onCancelled circleValueEventListener %s",
                                            error
                                        )
                                }

                                override fun onDataChange(circleSnapshot: DataSnapshot) {
                                    // A circle's first answer counts toward the total, also when its
                                    // node is gone (it adds no row); a later change of the circle (its
                                    // name, its members) loads the list again.
                                    if (!answered) {
                                        answered = true
                                        count++
                                        val flCircle = circleSnapshot.getValue(FLCircle::class.java)

                                        Timber.tag("home_activity-")
                                            .d(
                                                "onDataChange circleValueEventListener %s",
                                                circleSnapshot
                                            )
                                        if (flCircle != null) tempModels.add(TempModel(flCircle, flCircle.getMembers()))

                                        val memberHashMap = flCircle?.getMembers()
                                        Timber.tag("home_activity-")
                                            .d("random string %s", memberHashMap?.size)
                                        // The contains check keeps one id per member, so a user
                                        // who is in several circles is loaded only once.
                                        memberHashMap?.values?.forEach { memberId ->
                                            if (!memberIds.contains(memberId)) {
                                                memberIds.add(memberId)
                                                Timber.tag("home_activity-")
                                                    .d("random string %s", memberId)
                                            }
                                        }

                                        Timber.tag("home_activity-")
                                            .d("random string %s", memberIds.size)

                                        // True only for the circle whose first answer is the last
                                        // one outstanding, so the member listeners are attached
                                        // once per pass.
                                        if (count == snapshot.childrenCount) {
                                            // I am waited for too, so the list is built (and the loader
                                            // goes) even when none of my circles is left.
                                            val myId = PreferenceManager.getDefaultSharedPreferences(this@HomeActivity).getString("user_id", "") ?: ""
                                            if (!memberIds.contains(myId)) memberIds.add(myId)

                                            // Both lists are reversed, so the circle that answered
                                            // last is shown first after the header.
                                            Collections.reverse(tempModels)
                                            Collections.reverse(memberIds)

                                            // listen replaces any listener still at the same users
                                            // path, so each member has exactly one active
                                            // listener.
                                            memberIds.forEach { userId ->
                                                listen("users/$userId", object : ValueEventListener {
                                                        var answered = false

                                                        override fun onCancelled(error: DatabaseError) {}

                                                        override fun onDataChange(userSnapshot: DataSnapshot) {
                                                            // Only a member's first answer counts: the list is
                                                            // built once all have answered, and building it
                                                            // writes my battery, which answers again.
                                                            if (answered) return
                                                            answered = true
                                                            // Counted even when the user node is missing, so a
                                                            // deleted member cannot hold up the build.
                                                            userLoadCount++
                                                            if (userSnapshot.exists()) {
                                                                Timber.tag("home_activity-")
                                                                    .d("onChildAdded %s", userSnapshot.value)

                                                                val flUser = userSnapshot.getValue(FLUser::class.java)
                                                                // The stored user_name is passed, with the user's
                                                                // id, through UserUtils.decryptMessage, and the
                                                                // result is written back before the user is stored
                                                                // by id.
                                                                val modUserName =
                                                                    UserUtils.decryptMessage(
                                                                        flUser?.user_id
                                                                            .toString(), flUser?.user_name.toString()
                                                                    )
                                                                flUser?.user_name = modUserName
                                                                usersById[flUser?.user_id.toString()] = flUser

                                                            }

                                                            // Reached once per pass, by whichever member answers
                                                            // last; the whole list is then rebuilt from the
                                                            // header down.
                                                            if (userLoadCount == memberIds.size) {

                                                                // Clearing and notifying first means the inserts
                                                                // below are reported against an empty adapter.
                                                                rvModels.clear()
                                                                rvAdapter.notifyDataSetChanged()
                                                                rvModels.add(
                                                                    RVModel(
                                                                        null,
                                                                        null,
                                                                        viewType = 1,
                                                                        title = "",
                                                                        description = ""
                                                                    )
                                                                )

                                                                tempModels.forEachIndexed { index, item ->
                                                                    val flUsers =
                                                                        ArrayList<FLUser?>()
                                                                    val memberHashMap =
                                                                        item.memberHashMap

                                                                    // Members are looked up in usersById in the map's
                                                                    // value order. A member with no loaded user adds a
                                                                    // null entry, so the circle's member list keeps its
                                                                    // full length.
                                                                    memberHashMap?.values?.forEach { memberId ->

                                                                        val user = usersById[memberId.toString()]
                                                                        flUsers.add(user)
                                                                        Timber.tag("home_activity-")
                                                                            .d(
                                                                                "rv list size %s",
                                                                                user?.user_id
                                                                            )

                                                                    }

                                                                    Timber.tag("home_activity-")
                                                                        .d("member size %s", flUsers.size)

                                                                    rvModels.add(
                                                                        RVModel(
                                                                            item.flCircle,
                                                                            flUsers,
                                                                            viewType = 0,
                                                                            title = "",
                                                                            description = ""
                                                                        )
                                                                    )

                                                                    rvAdapter.notifyItemInserted(index + 1) // row 0 is the header

                                                                }

                                                                // After the circle rows come a viewType 2 row and
                                                                // the viewType 3 menu rows; each insert is reported
                                                                // at the new last index.
                                                                rvModels.add(
                                                                    RVModel(
                                                                        null,
                                                                        null,
                                                                        viewType = 2,
                                                                        title = "",
                                                                        description = ""
                                                                    )
                                                                )
                                                                rvAdapter.notifyItemInserted(rvModels.size - 1)
                                                                rvModels.add(
                                                                    RVModel(
                                                                        null,
                                                                        null,
                                                                        viewType = 3,
                                                                        title = getString(R.string.settings_menu),
                                                                        description = getString(
                                                                            R.string.settings_des
                                                                        )
                                                                    )
                                                                )
                                                                rvAdapter.notifyItemInserted(rvModels.size - 1)
                                                                rvModels.add(
                                                                    RVModel(
                                                                        null,
                                                                        null,
                                                                        viewType = 3,
                                                                        title = getString(R.string.share_home),
                                                                        description = getString(
                                                                            R.string.share_des
                                                                        )
                                                                    )
                                                                )
                                                                rvAdapter.notifyItemInserted(rvModels.size - 1)

                                                                // The remove-ads row is added only while the
                                                                // is_premium preference is false, so it disappears
                                                                // at the first build after a purchase.
                                                                if (!PreferenceManager.getDefaultSharedPreferences(this@HomeActivity).getBoolean(
                                                                        getString(R.string.is_premium),
                                                                        false
                                                                    )
                                                                ) {
                                                                    rvModels.add(
                                                                        RVModel(
                                                                            null,
                                                                            null,
                                                                            viewType = 3,
                                                                            title = getString(R.string.pro),
                                                                            description = getString(
                                                                                R.string.rid_ads
                                                                            )
                                                                        )
                                                                    )
                                                                    rvAdapter.notifyItemInserted(rvModels.size - 1)
                                                                }

                                                                // Hides the loading overlay that the delayed start
                                                                // in onCreate shows.
                                                                hideLoader()

                                                                Timber.tag("home_activity-")
                                                                    .d(
                                                                        "rv list size %s",
                                                                        rvModels.size
                                                                    )

                                                                updateBatteryLevel()

                                                                // Ends the pull-to-refresh spinner that onRefresh
                                                                // turned on.
                                                                swipeRefreshLayout.isRefreshing =
                                                                    false


                                                            }

                                                        }
                                                    })
                                            }
                                        }
                                    } else loadUserCircles()
                                }
                            }
                            // Keyed by path, so a second listener for the same circle id replaces
                            // the first instead of adding to it.
                            listen("circles/$circleId", circleValueEventListener)
                        }
                    }
                } else {

                    // No circle ids are stored for the user. The fixed rows are built at once,
                    // with no listeners to wait for, and the whole list is reported in one
                    // notifyDataSetChanged.
                    removeCircleListeners()
                    rvModels.clear()
                    rvAdapter.notifyDataSetChanged()
                    rvModels.add(RVModel(null, null, viewType = 1, title = "", description = ""))
                    if (!rvModels.contains(RVModel(null, null, viewType = 2, title = "", description = ""))) {
                        rvModels.add(RVModel(null, null, viewType = 2, title = "", description = ""))
                    }
                    rvModels.add(
                        RVModel(
                            null,
                            null,
                            viewType = 3,
                            title = getString(R.string.settings_menu),
                            description = getString(R.string.settings_des)
                        )
                    )
                    rvModels.add(
                        RVModel(
                            null,
                            null,
                            viewType = 3,
                            title = getString(R.string.share_home),
                            description = getString(R.string.share_des)
                        )
                    )

                    if (!PreferenceManager.getDefaultSharedPreferences(this@HomeActivity).getBoolean(
                            getString(R.string.is_premium),
                            false
                        )
                    ) {
                        rvModels.add(
                            RVModel(
                                null,
                                null,
                                viewType = 3,
                                title = getString(R.string.pro),
                                description = getString(R.string.rid_ads)
                            )
                        )
                    }
                    rvAdapter.notifyDataSetChanged()
                    hideLoader()
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        }
        // Stored before attaching, so the next load or onDestroy can detach it.
        circlesListener = userCirclesValueEventListener
        usersRef.child(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: "")
            .child("circles").addValueEventListener(userCirclesValueEventListener)

    }

    /** Listens at [path] (from the database root), replacing a listener this screen had there. */
    private fun listen(path: String, listener: ValueEventListener) {
        // Removing first means a reload or a repeated member id never leaves an old listener still
        // receiving changes at the same node.
        circleListeners.remove(path)?.let { database.getReference(path).removeEventListener(it) }
        database.getReference(path).addValueEventListener(listener)
        // Remembered by path so that removeCircleListeners can detach it later.
        circleListeners[path] = listener
    }

    /** Removes the listeners of the circles and their members, keyed by their paths. */
    private fun removeCircleListeners() {
        // Detaches every circle and member listener of this screen; runs at the start of each
        // load, when circle ids change, and in onDestroy.
        circleListeners.forEach { (path, listener) ->
            database.getReference(path).removeEventListener(listener)
        }
        circleListeners.clear()
    }

    /**
     * Callers check LocationShareHelper.hasLocationPermission first; a SecurityException from a
     * revoked permission is caught below.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val isSharing = sharedPref.getBoolean("location_share_flag", false)
        // Nothing starts while the location_share_flag preference is false, even when the
        // permission is granted.
        if (!isSharing) return

        // A start replaces the updates of an earlier one, which only the callback kept here can end.
        stopLocationUpdates()
        // Each start uses a new client and a new callback; the stop just above has already removed
        // the old callback's updates.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Only the newest location in each delivered result is handled.
                onLocationReceived(locationResult.lastLocation)
            }
        }

        // Updates come about once a minute at high accuracy and are dropped while the device has
        // moved less than 200 m.
        locationRequest = LocationRequest().apply {
            setInterval(REFRESH_INTERVAL_MS)
            setSmallestDisplacement(MIN_DISTANCE_METERS)
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }

        try {
            // Looper.myLooper() delivers the callback on the looper of the thread that calls this
            // method.
            fusedLocationClient?.requestLocationUpdates(locationRequest!!, locationCallback!!, Looper.myLooper())
        } catch (unlikely: SecurityException) {
            Timber.tag("home_activity-").e(
                LocationUpdatesService.TAG,
                "Lost location permission. Could not request updates. $unlikely"
            )
        }
    }

    /**
     * Removes the updates tied to the current callback; before any start, the client is null and
     * this does nothing.
     */
    private fun stopLocationUpdates() {
        Timber.tag("home_activity-").i("Removing location updates")
        try {
            fusedLocationClient?.removeLocationUpdates(locationCallback)
        } catch (unlikely: SecurityException) {
            Timber.tag("home_activity-").e("Lost location permission. Could not remove updates. $unlikely")
        }
    }

    /**
     * Hides the loading overlay together with its progress indicator.
     */
    private fun hideLoader() {
        constraintLayout_avi.visibility = View.GONE
        avi.hide()
    }

    /**
     * Reads the remaining battery capacity as a percentage from BatteryManager. It writes that
     * value, passed through UserUtils.encryptBatteryLevel with the user id, to
     * users/<id>/battery_percent. Called after every location fix and after each list build.
     */
    private fun updateBatteryLevel() {
        val bm = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        Timber.tag("home_activity-").i(LocationUpdatesService.TAG, "batLevel: $batLevel")

        val batteryPercent = usersRef
            .child(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: "")
            .child("battery_percent")
        val encryptedBattery = UserUtils.encryptBatteryLevel(batLevel, PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: "")
        batteryPercent.setValue(encryptedBattery)
    }

    /**
     * Shows the spinner and restarts the whole load; both the list build and the no-circles branch
     * turn the spinner off.
     */
    override fun onRefresh() {
        Timber.tag("home_activity-").d("onRefresh")
        swipeRefreshLayout.isRefreshing = true
        loadUserCircles()
    }

    /**
     * The billing processor sees every result first; only results it does not claim reach the
     * default handling. billingClient is assigned in onCreate before any result can arrive.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!billingClient?.handleActivityResult(requestCode, resultCode, data)!!) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back closes the drawer first, then the arc menu, and only when both are closed does it show
     * the exit dialog.
     */
    override fun onBackPressed() {
        when {
            drawer_layout.isDrawerOpen(GravityCompat.START) -> {
                drawer_layout.closeDrawer(GravityCompat.START)
            }

            arcMenu.isOpened -> {
                arcMenu.close(true)
                shadow_view_menu.visibility = View.GONE
            }

            else -> {
                // Resetting the bar to 0 makes each showing start empty; the rating listener
                // ignores 0, so the reset itself opens no store page.
                exitDialog.dialog?.findViewById<ScaleRatingBar>(R.id.dialog_rating_rating_bar)
                    ?.rating = 0f

                // Premium users see the exit dialog without the ad area, even if an ad had loaded
                // into it earlier.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.is_premium), false)) {
                    exitDialog.dialog?.findViewById<FrameLayout>(R.id.native_admob_container)?.visibility = View.GONE
                    exitDialog.dialog?.findViewById<ConstraintLayout>(R.id.cl_ad)?.visibility = View.GONE
                }

                exitDialog.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.is_premium), false)) {
            FcmFireBaseMessagingService.setupForFreeUser()
        }
        hasResumed = false
        // These callbacks are stored on LocationShareHelper and capture this activity. Turning
        // sharing off stores the flag, stops updates, reports the stop and writes online_status 1.
        LocationShareHelper.onDisable = {
            FlagStore(this).putBoolean("location_share_flag", false)
            stopLocationUpdates()
            LocationShareHelper.notifySharingStopped(this)
            usersRef.child(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: "")
                .child("online_status").setValue(1)
        }
        // Turning sharing on stores the flag first. It writes online_status 0 and starts updates
        // only when the permission is already held; otherwise the dialog button below asks for it.
        LocationShareHelper.onEnable = {
            FlagStore(this).putBoolean("location_share_flag", true)
            if (LocationShareHelper.hasLocationPermission(this@HomeActivity)) {
                usersRef.child(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: "")
                    .child("online_status").setValue(0)
                startLocationUpdates()
            }
        }

        locationDialog.setup(R.layout.dialog_gps, R.style.CustomDialogWithMargin)

        locationDialog.dialog?.findViewById<TextView>(R.id.textView)?.text = getString(R.string.turn_on_location)
        locationDialog.dialog?.findViewById<TextView>(R.id.textView1)?.text =
            getString(R.string.description_dialog_location)
        // onEnable runs before the permission check, so when the permission arrives,
        // startLocationUpdates already finds sharing on.
        locationDialog.dialog?.findViewById<Button>(R.id.btn_enable)?.setOnClickListener {
            locationDialog.dismiss()
            LocationShareHelper.onEnable?.invoke()
            if (!LocationShareHelper.hasLocationPermission(this)) {
                locationPending = true
                // Request code 34 is matched in onRequestPermissionsResult; locationPending also
                // lets onResume start updates if it notices the grant first.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 34)
            }
        }

        currentCircleId = PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")

        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.is_premium), false)) {
            // An interstitial that SplashActivity loaded is shown 700 ms after creation. The
            // shadow view stays over the screen until the ad closes, and only then can the
            // location dialog appear.
            val pair = SplashActivity.interAdPair
            if (pair != null && pair.isLoaded()) {
                // Show interstitial ad here.
                Handler().postDelayed(
                    { SplashActivity.interAdPair?.interAM?.show() },
                    700
                )

                // Replaces the ad's listener, so closing the ad uncovers the screen and offers
                // sharing if it is off.
                SplashActivity.interAdPair?.interAM?.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        shadowView.visibility = View.GONE
                        if (!PreferenceManager.getDefaultSharedPreferences(this@HomeActivity).getBoolean(
                                "location_share_flag", false)) locationDialog.show()
                    }
                }
            } else {
                // With no loaded ad, the screen is uncovered at once.
                shadowView.visibility = View.GONE
                if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                        "location_share_flag", false)) locationDialog.show()
            }
        } else {
            // Premium user, just show the home layout
            shadowView.visibility = View.GONE
            iv_pro_home.visibility = View.GONE
            nav_item_pro.visibility = View.GONE
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                    "location_share_flag", false)) locationDialog.show()
        }

        // The empty click handler makes the shadow view consume taps, so the views under it cannot
        // be clicked while it is shown.
        shadowView.setOnClickListener { Unit }
        // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0), so
        // pulling down to expand the app bar does not start a reload.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            swipeRefreshLayout.isEnabled = verticalOffset == 0
        })
        recyclerView_home.layoutManager = LinearLayoutManager(this)
        recyclerView_home.adapter = rvAdapter

        arcIntroShowcase = BubbleShowCaseBuilder(this).apply {
            title(getString(R.string.arc_home_title))
            c = getString(R.string.next)
            description(getString(R.string.arc_home_desc))
            // Finishing this step opens the arc menu, so the next two steps can point at the
            // create and join buttons inside it; the join step closes the menu again.
            listener(ShowCaseDoneListener { arcMenu.open(true) })
            targetView(arcMenuIntro)
        }

        createCircleShowcase = BubbleShowCaseBuilder(this).apply {
            title(getString(R.string.create_circle_menu))
            c = getString(R.string.next)
            description(getString(R.string.create_circle_desc))
            showOnce("FIRST_BUBBLE_SHOW_CASE_ID")
            targetView(iv_create)
        }

        joinCircleShowcase = BubbleShowCaseBuilder(this).apply {
            title(getString(R.string.join_circle_menu))
            c = getString(R.string.next)
            description(getString(R.string.join_circle_desc))
            showOnce("SECOND_BUBBLE_SHOW_CASE_ID")
            listener(ShowCaseDoneListener { arcMenu.close(true) })
            targetView(iv_join_circle)
        }

        // The three steps run in order once. home_intro_flag is stored as soon as the sequence
        // starts, so leaving partway through does not bring it back.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("home_intro_flag", false)) {
            val showcaseSequence = BubbleShowCaseSequence()
            showcaseSequence.addShowCase(arcIntroShowcase!!)
            showcaseSequence.addShowCase(createCircleShowcase!!)
            showcaseSequence.addShowCase(joinCircleShowcase!!)
            showcaseSequence.show()
            FlagStore(this).putBoolean("home_intro_flag", true)
        }

        // --- Guest Settings ---
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("guest_login", false)) {
            nav_item_sign_in.visibility = View.VISIBLE
        }

        nav_item_sign_in.setOnClickListener {
            // The sign-in screen links this guest account; the flag keeps its start-up routing
            // from sending the user straight back here.
            FlagStore(this).putBoolean("sign_in_click_flag", true)
            startActivity(Intent(this, LoginActivity::class.java))
        }

        imageView4.setOnClickListener { toggleDrawer() }

        nav_item_privacy.setOnClickListener {
            val url = "https://privacy.example/policy"
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            startActivity(intent)
        }

        iv_join_circle.setOnClickListener {

            startActivity(Intent(this, JoinCircleActivity::class.java))
        }


        iv_create.setOnClickListener {

            startActivity(Intent(this, CreateCircleActivity::class.java))
        }

        nav_item_rate.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        }

        nav_item_share.setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.share_text) + "http://play.google.com/store/apps/details?id=$packageName"
                )
                type = "text/plain"
            }
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
        }

        nav_item_settings.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        // Records the clicked position in selectedIndex.
        rvAdapter.onItemClick = { position ->
            selectedIndex = position
        }

        // The shadow behind the arc menu is shown and hidden together with the menu, both here and
        // in onBackPressed and onPause.
        arcMenu.setOnMenuButtonClickListener {
            if (arcMenu.isOpened) {
                arcMenu.close(true)
                shadow_view_menu.visibility = View.GONE
            } else {
                arcMenu.open(true)
                shadow_view_menu.visibility = View.VISIBLE
            }
        }

        shadow_view_menu.setOnClickListener { Unit }

        removeAdsDialog.setup(R.layout.dialog_remove_ads, R.style.CustomDialogWithMargin)
        removeAdsDialog.dialog?.findViewById<ImageView>(R.id.dialog_iv_cross)?.setOnClickListener {
            removeAdsDialog.dismiss()
        }

        removeAdsDialog.dialog?.findViewById<Button>(R.id.btn_remove)?.setOnClickListener {
            // Product id of the one-time remove-ads purchase; the flow returns through
            // onActivityResult and then onProductPurchased.
            billingClient?.purchase(this, "remove_ads_forever")
        }

        billingClient = BillingProcessor(
            this, getString(R.string.license_key),
            getString(R.string.merchant_id), object : BillingProcessor.IBillingHandler {
                override fun onProductPurchased(productId: String, details: TransactionDetails?) {
                    // A completed purchase sets is_premium. The list and the back handler read
                    // that preference each time, so ads and the remove-ads row drop out from the
                    // next build or showing.
                    FlagStore(this@HomeActivity).putBoolean(getString(R.string.is_premium), true)
                    removeAdsDialog.dismiss()
                }

                override fun onPurchaseHistoryRestored() {}

                override fun onBillingError(errorCode: Int, error: Throwable?) {}

                override fun onBillingInitialized() {
                    billingReady = true
                }
            }
        )

        iv_pro_home.setOnClickListener {
            removeAdsDialog.show()
        }

        nav_item_pro.setOnClickListener {

            removeAdsDialog.show()
        }

        exitDialog.setup(R.layout.dialog_exit, R.style.CustomDialogWithMargin)

        // The exit dialog's native ad is loaded once here. On success its container is shown; on
        // failure both the container and the ad frame are hidden.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.is_premium), false)) {
            loadNativeAd(
                this,
                exitDialog.dialog?.findViewById<FrameLayout>(R.id.native_admob_container),
                R.layout.ad_unified_exit, ADUnitPlacements.EXIT_NATIVE_AD, true,
                {
                    exitDialog.dialog?.findViewById<FrameLayout>(R.id.native_admob_container)?.visibility = View.VISIBLE
                },
                {
                    exitDialog.dialog?.findViewById<FrameLayout>(R.id.native_admob_container)?.visibility = View.GONE
                    exitDialog.dialog?.findViewById<ConstraintLayout>(R.id.cl_ad)?.visibility = View.GONE
                }
            )
        } else {
            exitDialog.dialog?.findViewById<FrameLayout>(R.id.native_admob_container)?.visibility = View.GONE
            exitDialog.dialog?.findViewById<ConstraintLayout>(R.id.cl_ad)?.visibility = View.GONE
        }

        exitDialog.dialog?.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            exitDialog.dismiss()
        }


        exitDialog.dialog?.findViewById<TextView>(R.id.tv_rate)?.setOnClickListener {
            exitDialog.dismiss()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        }

        // Any rating above zero closes the dialog and opens the store page, the same as the rate
        // button.
        exitDialog.dialog?.findViewById<ScaleRatingBar>(R.id.dialog_rating_rating_bar)
            ?.setOnRatingChangeListener { _, rating ->
                if (rating > 0) {
                    exitDialog.dismiss()
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                }
            }

        // Runs one second after creation on the main thread. It shows the loader, warns when both
        // GPS and network providers are off, then starts the first load and location updates.
        Handler().postDelayed(
            {
                // A screen closed within this second starts nothing: its onDestroy has run.
                if (isDestroyed) return@postDelayed
                constraintLayout_avi.visibility = View.VISIBLE
                avi.show()

                val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager

                var is_gps_enabled = false
                var is_nw_enabled = false
                try {
                    // Each provider check is wrapped on its own, so a failure leaves that provider
                    // counted as off without skipping the other check.
                    is_gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                try {
                    is_nw_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                // Shown only when neither provider is on; its button opens the system location
                // settings and leaves the dialog open.
                if (!is_gps_enabled && !is_nw_enabled) {

                    gpsDialog.setup(R.layout.dialog_gps, R.style.CustomDialogWithMargin)
                    gpsDialog.show()
                    gpsDialog.dialog?.findViewById<Button>(R.id.btn_enable)?.setOnClickListener {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }

                }
                loadUserCircles()
                // The refresh listener is set after the first load starts, so a pull cannot begin
                // a second load ahead of it.
                swipeRefreshLayout.setOnRefreshListener(this)
                if (LocationShareHelper.hasLocationPermission(this)) {
                    startLocationUpdates()
                }
            }, 1000
        )

    }

    /**
     * Ends sharing through LocationShareHelper and stops updates. It then detaches the circle-ids
     * listener and every circle and member listener, and dismisses all dialogs so none outlives
     * the window.
     */
    override fun onDestroy() {
        LocationShareHelper.notifySharingStopped(this)
        stopLocationUpdates()


        circlesListener?.let {
            usersRef.child(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: "")
                .child("circles")
                .removeEventListener(it)
        }

        removeCircleListeners()

        locationDialog.dismiss()
        gpsDialog.dismiss()
        exitDialog.dismiss()
        secondaryDialog.dismiss()
        removeAdsDialog.dismiss()
        notifyDialog.dismiss()
        Timber.tag("home_activity-").d("onDEstroy")
        super.onDestroy()
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen closes the arc menu and its shadow, so the menu is closed on return.
        if (arcMenu.isOpened) {
            arcMenu.close(true)
            shadow_view_menu.visibility = View.GONE
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.tag("main_activity--").i("onRequestPermissionResult")
        // 34 is the code used by the location dialog; an empty result array means the request was
        // interrupted. startLocationUpdates ends earlier updates first, so a later start from
        // onResume does not add a second stream.
        if (requestCode == 34) {
            if (grantResults.size <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you receive empty arrays.
                Timber.tag("main_activity--").i("User interaction was cancelled.")
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) startLocationUpdates()
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.tag("home_activity-").d("${PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")} circle id")

        // The first resume after onCreate is skipped because the delayed start loads the list.
        // Later resumes reload only when current_circle changed while the screen was away.
        if (hasResumed) {
            val id = PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")

            if (!currentCircleId.equals(id)) {
                currentCircleId = PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")
                loadUserCircles()

            }

        } else {
            hasResumed = true
        }
        // Starts updates for a permission granted while the screen was away, which
        // onRequestPermissionsResult may not have handled.
        if (locationPending && LocationShareHelper.hasLocationPermission(this)) {
            locationPending = false
            startLocationUpdates()
        }

        Timber.tag("home_activity-").i("onNewIntent")
        // The flag is cleared before the dialog is built, so the notice shows once each time the
        // flag is set; showing it also turns sharing off through onDisable.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NOTIFICATION_INTENT", false)) {
            FlagStore(this).putBoolean("NOTIFICATION_INTENT", false)
            Timber.tag("home_activity-").i("NOTIFICATION_INTENT")

            notifyDialog.setup(R.layout.dialog_gps, R.style.CustomDialogWithMargin)
            notifyDialog.dialog?.findViewById<TextView>(R.id.textView)?.text = "Location Turned OFF"
            notifyDialog.dialog?.findViewById<Button>(R.id.btn_enable)?.text = "OK"
            // The body combines three strings, with the tip label in a colored font, and is parsed
            // as HTML.
            notifyDialog.dialog?.findViewById<TextView>(R.id.textView1)?.text =
                Html.fromHtml(getString(R.string.description_dialog_gps_notify) + "<br /> <br /><font color=#cc0025>" + getString(R.string.tip_) + "</font> " + getString(R.string.tip_dialog_gps_notify))

            notifyDialog.dialog?.findViewById<Button>(R.id.btn_enable)?.setOnClickListener {
                notifyDialog.dismiss()
            }
            LocationShareHelper.onDisable?.invoke()
            notifyDialog.show()


        }

        // With sharing on, a location dialog still open from onCreate is dismissed.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("location_share_flag", false)) {
            locationDialog.dismiss()

        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "requesting_locaction_updates" && sharedPreferences != null) {
            sharedPreferences.getBoolean("requesting_locaction_updates", false)
        }
    }

    /**
     * Runs before every onResume and marks the session through login_flag.
     */
    override fun onStart() {
        super.onStart()
        FlagStore(this).putBoolean("login_flag", true)
        Timber.tag("home_activity-").d("onStart ${PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "")}")
        // join_circle_start is cleared before MapActivity opens, so the map opens once each time
        // the flag is set.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("join_circle_start", false)) {
            FlagStore(this).putBoolean("join_circle_start", false)
            startActivity(Intent(this, MapActivity::class.java))
        }

        // Without location permission the sharing flag is forced off, so startLocationUpdates
        // returns at once until sharing is turned on again.
        if (!LocationShareHelper.hasLocationPermission(this)) {
            FlagStore(this).putBoolean("location_share_flag", false)
        }

    }
}
