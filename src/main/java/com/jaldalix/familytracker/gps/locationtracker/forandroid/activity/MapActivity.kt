/*
 * Shows the members of the selected circle on a Google map and in a bottom-sheet list, and keeps
 * both in step with Firebase. onCreate and onResume take the circle from the "current_circle"
 * preference and call reloadCircleMembers, which listens on circles/<id>/members. Each membership
 * snapshot rebuilds one listener per user on users/<userId>, and those listeners fill users,
 * userIds and markers and place or move member markers. The signed-in user's own marker is built
 * by addUserMarker and moved by animateMarker, fed both by that user's Firebase record and by
 * LocationEvent posts received through EventBus between onStart and onStop. Back presses step
 * through the bottom sheet, the arc menu and an optional interstitial before the activity
 * finishes.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder
import com.elconfidencial.bubbleshowcase.BubbleShowCaseSequence
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.dev.bytes.adsmanager.ADUnitPlacements
import com.dev.bytes.adsmanager.InterAdPair
import com.dev.bytes.adsmanager.getFullAd
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.adapter.MembersAdapter
import com.jaldalix.familytracker.gps.locationtracker.forandroid.avatar.AvatarGenerator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.event.LocationEvent
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper
import app.profile.UserUtils
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.wang.avi.AVLoadingIndicatorView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import unnamed.ViewClickListener

@Suppress("DEPRECATION")
class MapActivity : BaseActivity(), OnMapReadyCallback, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Listener on circles/<id>/members. reloadCircleMembers replaces it, and onResume and
     * onDestroy detach it by rebuilding that path, so it must match the circle it was attached to.
     */
    var membersListener: ValueEventListener? = null
    var circleName: String? = null
    /**
     * Set in onMapReady and null until then. Every use goes through ?., so map calls made before
     * the map is ready do nothing.
     */
    var googleMap: GoogleMap? = null
    /**
     * True while the members bottom sheet is open. onBackPressed reads it to collapse the sheet
     * before anything else, and onResume reads it to leave the toolbar title alone.
     */
    var bottomSheetOpen: Boolean = false
    /**
     * Assigned in onCreate from the bottomSheet view. Reading it before that line runs throws.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>
    /**
     * Shared by every MemberEventListener. It is set from one member's snapshot and read later in
     * the same call to decide whether that member's marker icon is rebuilt.
     */
    var iconChanged: Boolean = false
    var defaultLatitude: Double = 0.0
    var defaultLongitude: Double = 0.0
    /**
     * The interstitial that getFullAd hands back in onCreate. It stays null for premium users and
     * on the first launch, and a null value makes back press finish at once.
     */
    var interAd: InterAdPair? = null

    var introMenuShowcase: BubbleShowCaseBuilder? = null
    var addMemberShowcase: BubbleShowCaseBuilder? = null
    /**
     * Last known own position, taken from a LocationEvent or from the user's own Firebase record.
     * onBackPressed recentres the camera on it.
     */
    var currentLatLng = LatLng(0.0, 0.0)
    /**
     * The circle whose members are shown. onResume compares it with the preference to detect a
     * circle switch.
     */
    var currentCircleId: String = ""
    val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    val circlesRefDb: DatabaseReference = database.getReference("circles")
    val usersRef: DatabaseReference = database.getReference("users")
    /**
     * Member markers keyed by user_id. The own marker is kept apart in userMarker.
     */
    val markers = HashMap<String, Marker?>()
    /**
     * users and userIds change together, so index i of one matches index i of the other. An update
     * finds a member's list row with userIds.indexOf for this reason.
     */
    val users = ArrayList<FLUser>()
    val userIds = ArrayList<String>()
    /**
     * One listener per member on users/<userId>, keyed by user id, so each can be removed before
     * the member set is rebuilt or the activity is destroyed.
     */
    val memberListeners = HashMap<String, ValueEventListener?>()
    /**
     * The adapter shares the users list itself. Every change to users must be followed by a notify
     * call on this adapter.
     */
    val membersAdapter = MembersAdapter(users, "main_activity--")
    val dialogHelper: DialogHelper = DialogHelper(this)
    var userMarker: Marker? = null
    /**
     * Holds the last MemberEventListener created in CircleMembersListener. The per-user listeners
     * are tracked in memberListeners.
     */
    var memberChildListener: ValueEventListener? = null
    /** The marker animation under way: a new one cancels it and goes on from where it stopped. */
    var markerAnimator: ValueAnimator? = null
    /**
     * Kept as a field so that onDestroy can detach the same instance from .info/connected.
     */
    val connectionListener = ConnectionStateListener()

    /**
     * Builds the signed-in user's marker from view_custom_marker. The avatar is loaded into the
     * view, the view is drawn into a bitmap, and that bitmap becomes the marker icon. Callers do
     * this only while userMarker is null; a load that ends after another made the marker replaces it.
     */
    fun addUserMarker(latLng: LatLng) {
        // Inflated without a parent, so the view has no size until it is measured and laid out in
        // onResourceReady.
        val view: View = layoutInflater.inflate(R.layout.view_custom_marker, null)
        val image = view.findViewById<View>(R.id.profile_image) as ImageView

        // Reads the signed-in user saved as JSON in the preferences
        fun storedUser(): FLUser {
            val userJson = PreferenceManager.getDefaultSharedPreferences(this).getString("fl_user", "")
            val user = Gson().fromJson(userJson, FLUser::class.java)
            Timber.tag("profile_activity-").d("value $user")
            Timber.tag("profile_activity-").d("gson " + Gson().fromJson(userJson, FLUser::class.java))
            // Gson returns null for an empty string, so this !! throws unless fl_user holds a
            // user. Each call to storedUser reads the preference and parses it again.
            return user!!
        }

        Timber.tag("main_activity--").d(storedUser().user_profile)
        // The stored name is decrypted with the user id as the first argument, the same pairing
        // used for member records in MemberEventListener.
        val userName = UserUtils.decryptMessage(storedUser().user_id.toString(), storedUser().user_name.toString())
        // The avatar colour is looked up by the first letter of the lower-cased name; for example,
        // a name beginning with "M" looks up 'm'. Letters missing from letterColorMap fall back to
        // the fixed ARGB value below. An empty name throws at [0].
        val color = if (MyApplication.letterColorMap.containsKey(userName.toLowerCase()[0])) {
            MyApplication.letterColorMap[userName.toLowerCase()[0]]!!
        } else {
            0xFF535354.toInt()
        }
        // A finishing activity starts no image load, so no own marker is built while it finishes.
        if (!this@MapActivity.isFinishing
        ) {
            // Both callbacks return false, so Glide still puts the loaded or error drawable into
            // image. Only onResourceReady builds the marker, so a failed load leaves no own
            // marker.
            val listener = object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    val drawable = resource
                    // The view is measured at exactly map_marker_diameter in both directions and
                    // laid out at that size. The bitmap below therefore has the marker's diameter.
                    val markerImageSize =
                        resources.getDimensionPixelSize(R.dimen.map_marker_diameter)
                    image.setImageDrawable(drawable)
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            markerImageSize,
                            View.MeasureSpec.EXACTLY
                        ),
                        View.MeasureSpec.makeMeasureSpec(
                            markerImageSize,
                            View.MeasureSpec.EXACTLY
                        )
                    )
                    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
                    // ARGB_8888 keeps an alpha channel. With the transparent fill, the area
                    // outside the circle-cropped avatar stays see-through on the map.
                    val bitmap = Bitmap.createBitmap(
                        view.width,
                        view.height,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap)
                    canvas.drawColor(Color.TRANSPARENT)
                    view.draw(canvas)
                    userMarker?.remove()
                    userMarker =
                        googleMap?.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
                    // The camera pans to the own position each time the own marker is rebuilt.
                    googleMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
                    return false
                }
            }

            // With no profile URL, the generated avatar serves as the image, the placeholder and
            // the error image. Otherwise the URL is loaded, with the avatar shown while it loads
            // or if it fails. override(100, 100) requests the image at 100 by 100 pixels before
            // the circle crop.
            if (storedUser().user_profile.toString().isEmpty()) {
                Glide.with(this@MapActivity)
                    .load(AvatarGenerator.avatarImage(this, 200, 1, userName, color))
                    .override(100, 100)
                    .placeholder(AvatarGenerator.avatarImage(this, 200, 1, userName, color))
                    .error(AvatarGenerator.avatarImage(this, 200, 1, userName, color))
                    .apply(RequestOptions.circleCropTransform())
                    .listener(listener)
                    .into(image)
            } else {
                Glide.with(this@MapActivity)
                    .load(storedUser().user_profile)
                    .override(100, 100)
                    .placeholder(AvatarGenerator.avatarImage(this, 200, 1, userName, color))
                    .error(AvatarGenerator.avatarImage(this, 200, 1, userName, color))
                    .apply(RequestOptions.circleCropTransform())
                    .listener(listener)
                    .into(image)
            }
        }
    }

    /**
     * true shows the direction button and hides the arc menu. false reverses that and also
     * restores the circle name from preferences and the purple_dark toolbar colour; onBackPressed
     * uses false when it closes the sheet.
     */
    fun setMapControlsVisible(visible: Boolean) {
        if (visible) {
            findViewById<FloatingActionButton>(R.id.floating_btn_direction).visibility = View.VISIBLE
            findViewById<FloatingActionMenu>(R.id.arcMenu).visibility = View.INVISIBLE
        } else {
            findViewById<FloatingActionButton>(R.id.floating_btn_direction).visibility = View.INVISIBLE
            findViewById<FloatingActionMenu>(R.id.arcMenu).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_circle_name).text = PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle_name","")
            findViewById<ConstraintLayout>(R.id.constraintLayout_toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.purple_dark))
        }
    }

    /**
     * Keeps the map for later calls. If LocationShareHelper reports permission but neither fine
     * nor coarse location is granted, the method returns before the UI settings and camera are
     * set. Otherwise the map's own my-location layer and button stay off, because userMarker shows
     * the own position, and the camera starts at a fixed point at zoom 12.
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        if (LocationShareHelper.hasLocationPermission(this)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            googleMap?.isMyLocationEnabled = false

        }
        googleMap?.uiSettings?.isMyLocationButtonEnabled = false
        val startPosition = LatLng(-34.0, 151.0)
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, 12f))
        googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
    }
    @Override
    override fun onBackPressed() {
        // An open bottom sheet is closed first. The arc menu, settings icon and every member
        // marker become visible again, and when an own marker exists the camera moves back to
        // currentLatLng.
        if (bottomSheetOpen) {
            setMapControlsVisible(false)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            bottomSheetOpen = false
            findViewById<ImageView>(R.id.iv_settings_top).visibility = View.VISIBLE
            for (marker in markers) {
                marker.value?.isVisible = true
            }

            if (userMarker != null) {
                googleMap?.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng))
            }

        } else if (!findViewById<FloatingActionMenu>(R.id.arcMenu).isOpened) {
            // Reached with the sheet closed and the arc menu shut. A loaded interstitial is shown
            // instead of finishing; the second callback given to getFullAd in onCreate calls
            // finish(). With no ad, or an ad not yet loaded, the activity finishes at once.
            if (interAd != null) {
                if (interAd?.isLoaded()!!) {
                    interAd?.showAd(this)
                } else {
                    finish()
                }
            } else {
                finish()
            }
        } else {
            // With the arc menu open, back only closes the menu.
            findViewById<FloatingActionMenu>(R.id.arcMenu).close(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_color_map)
        // The "" default means a missing key gives an empty id; onResume treats an empty id as "no
        // circle" and finishes.
        currentCircleId = PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle","")!!
        // Interstitials are requested only for non-premium users who have already seen the map
        // tour. On the first launch map_intro_flag is still false at this point, because it is
        // written further down.
        if(!(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString( R.string.is_premium),false) )){
            if( PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("map_intro_flag", false)){
                this@MapActivity.let {

                    // The first callback keeps the loaded ad for onBackPressed. The second
                    // callback finishes the activity.
                    it.getFullAd(
                        ADUnitPlacements.INTER_ON_ACTION_AD,
                        false,
                        { ad ->
                            interAd = ad
                        },
                        {
                            finish()
                        })
                }
            }
        }
        // ".info/connected" is a Firebase path that reports whether this client is connected to
        // the database. The listener only logs the state, until onDestroy.
        val connectedRef = database.getReference(".info/connected")
        connectedRef.addValueEventListener(connectionListener)
        // Stores login_flag as true each time this screen is created.
        FlagStore(this).putBoolean("login_flag", true)
        // activity_map must contain the map fragment, or the !! throws. onMapReady runs once the
        // map has loaded.
        val mapFragment = (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?)!!
        mapFragment.getMapAsync(this)
        // A loading overlay covers the map until the own user's Firebase record arrives.
        // MemberEventListener hides it at that point.
        findViewById<ConstraintLayout>(R.id.constraintLayout_avi).visibility = View.VISIBLE
        findViewById<AVLoadingIndicatorView>(R.id.avi).show()
        findViewById<TextView>(R.id.tv_circle_name).text = PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle_name","")
        // The circle name is fetched once from circles/<id>/circle_name through
        // CircleNameListener, but only when no name is cached.
        if( PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle_name","")!!.isEmpty() ){
            circlesRefDb.child(currentCircleId).child("circle_name").addListenerForSingleValueEvent(CircleNameListener(this))
        }
        // Fine location is requested through Dexter when LocationShareHelper reports it missing.
        // LocationPermissionListener receives the answer.
        if (!LocationShareHelper.hasLocationPermission(this)) {
            Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(LocationPermissionListener(this))
                .check();
        }
        // Both showcase bubbles are built on every create, one aimed at arcMenuIntro and one at
        // the add button. They are shown only through the sequence below, and the add-member
        // bubble also carries its own showOnce id.
        val introMenuBuilder = BubbleShowCaseBuilder(this)
        introMenuBuilder.title(getString(R.string.arc_map_title))
        introMenuBuilder.c = getString(R.string.next)
        introMenuBuilder.description(getString(R.string.arc_map_desc))
        introMenuBuilder.listener(ArcMenuShowCaseListener(this))
        introMenuBuilder.targetView(findViewById<FloatingActionMenu>(R.id.arcMenuIntro))
        introMenuShowcase = introMenuBuilder

        val addMemberBuilder = BubbleShowCaseBuilder(this)
        addMemberBuilder.title(getString(R.string.add_circle_menu))
        addMemberBuilder.c = getString(R.string.next)
        addMemberBuilder.description(getString(R.string.add_member_desc))
        addMemberBuilder.showOnce("ADD_MEMBER_MAP_BUBBLE_SHOW_CASE_ID")
        addMemberBuilder.listener(AddMemberShowCaseListener(this))
        addMemberBuilder.targetView(findViewById<FloatingActionButton>(R.id.iv_add))
        addMemberShowcase = addMemberBuilder
        // The tour runs once, because map_intro_flag is written right after it. The same flag
        // switches on interstitial loading from the next launch.
        if (!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("map_intro_flag", false)){
            val sequence = BubbleShowCaseSequence()
            sequence.addShowCase(introMenuShowcase!!)
            sequence.addShowCase(addMemberShowcase!!)
            sequence.show()
            FlagStore(this).putBoolean("map_intro_flag", true)
        }
        // Each button gets a ViewClickListener built with a distinct index from 0 to 5 and this
        // activity.
        findViewById<FloatingActionButton>(R.id.iv_join_circle).setOnClickListener(ViewClickListener(0, this))
        findViewById<ImageView>(R.id.imageView7).setOnClickListener(ViewClickListener(1, this))
        findViewById<FloatingActionButton>(R.id.floating_btn_direction).setOnClickListener(ViewClickListener(2, this) )
        findViewById<ImageView>(R.id.iv_settings_top).setOnClickListener(ViewClickListener(3, this) )
        findViewById<FloatingActionButton>(R.id.iv_add).setOnClickListener(ViewClickListener(4, this) )
        findViewById<FloatingActionButton>(R.id.iv_create).setOnClickListener(ViewClickListener(5, this) )
        // This must run before any back press, because onBackPressed writes
        // bottomSheetBehavior.state.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.bottomSheet))
        bottomSheetBehavior.addBottomSheetCallback(MembersSheetCallback(this))
        findViewById<TextView>(R.id.tv_add_new_member).setOnClickListener(AddNewMemberClickListener(this))
        findViewById<RecyclerView>(R.id.recyclerView_members).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView_members).adapter = membersAdapter
        // Taps on member rows go to MemberItemClickListener, and the rows come from the shared
        // users list.
        membersAdapter.itemClickListener =
            MemberItemClickListener(this)
        // Attaches the members listener for the circle saved in current_circle. The map may not be
        // ready yet; markers requested before onMapReady are skipped because googleMap is still
        // null.
        reloadCircleMembers ()
        // Ask for GPS when no location provider is enabled
        val service = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gps_enabled = false
        var network_enabled = false
        // Each provider is checked in its own try, so an exception from one still leaves the
        // other's result. A check that throws counts as disabled.
        try {
            gps_enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        try {
            network_enabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The GPS dialog appears only when both providers are off. EnableGpsClickListener handles
        // its enable button.
        if (!gps_enabled && !network_enabled) {
            // notify user
            dialogHelper.createDialog(R.layout.dialog_gps, R.style.CustomDialogWithMargin)
            dialogHelper.showDialog()
            dialogHelper.dialog?.findViewById<Button>(R.id.btn_enable)?.setOnClickListener(EnableGpsClickListener(this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This empties the HashMap only; markers are not removed from the map here.
        markers.clear()
        // Frees Glide's in-memory cache of decoded images.
        Glide.get(applicationContext).clearMemory()
        database.getReference(".info/connected").removeEventListener(connectionListener)
        if(membersListener!= null){
            // The path is rebuilt from the current_circle preference, so the members listener is
            // found only if the preference still names the circle it was attached to.
            circlesRefDb.child(PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")!! ).child("members")
                .removeEventListener(membersListener!!)
        }
        // Every per-member listener is detached from users/<userId>, so Firebase stops calling
        // back into this activity.
        for (key in memberListeners) {
            if (key.value!= null) {
                Timber.tag("key--").d("key ${key.key}")
                usersRef.child(key.key.toString()).removeEventListener(key.value!!)
            }
        }
    }

    /**
     * Called on the main thread for each posted LocationEvent while the activity sits between
     * onStart and onStop. A null event or location makes the !! throw. The position is always
     * stored, but the own marker moves only once the own user id is in userIds, which happens when
     * MemberEventListener has seen the user's own record; an existing marker is animated,
     * otherwise one is built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LocationEvent?) {
        Timber.tag("main_activity--").d("location %s", event?.location?.longitude)
        currentLatLng= LatLng(event?.location?.latitude!!, event.location?.longitude!!)
        if (userIds.contains(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id",""))) {
            if (userMarker != null) {
                animateMarker(userMarker, currentLatLng)
            } else {
                addUserMarker(currentLatLng)
            }
        }
    }

    /**
     * Moves the marker to newLatLng over 1500 ms. The animator runs from 0 to 100. On each frame
     * the marker takes the share of the total offset that the value advanced since the last frame,
     * so the steps add up to the full offset. Example: moving from latitude 10.0 to 10.5 gives a
     * latitudeOffset of 0.5, and a frame where the value goes from 40 to 55 adds 0.5 * 15 / 100 = 0.075.
     */
    fun animateMarker(marker: Marker?, newLatLng: LatLng) {
        // A null marker leaves any running animation untouched.
        if (marker == null) return
        markerAnimator?.cancel()
        val animator = ValueAnimator.ofFloat(0f, 100f)
        markerAnimator = animator
        var fraction = 0.0f
        // Offsets are taken once, from the marker's position at this call. Each frame adds its
        // share to the marker's current position, so the run ends at newLatLng only if nothing
        // else moves the marker meanwhile.
        val latitudeOffset = newLatLng.latitude - marker.position.latitude
        val longitudeOffset = newLatLng.longitude - marker.position.longitude
        val duration: Long = 1500
        animator.duration = duration
        animator.addUpdateListener { animation ->
            val step = animation.animatedValue as Float - fraction
            fraction = animation.animatedValue as Float
            marker.position = LatLng(
                marker.position.latitude + latitudeOffset * step * 1 / 100,
                marker.position.longitude + longitudeOffset * step * 1 / 100
            )
        }
        animator.start()
    }

    /**
     * The arc menu is closed so it is not still open when the activity comes back.
     */
    override fun onPause() {
        super.onPause()
        if (findViewById<FloatingActionMenu>(R.id.arcMenu).isOpened) {
            findViewById<FloatingActionMenu>(R.id.arcMenu).close(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.tag("main_activity--").i("onRequestPermissionResult")
        // Only request code 34 is handled. The empty-array branch is tested first, so
        // grantResults[0] is read only when a result exists. On a grant, the same fine-or-coarse
        // check as in onMapReady guards isMyLocationEnabled, which is kept false.
        if (requestCode == 34) {
            when {
                grantResults.size <= 0 -> {
                    // If user interaction was interrupted, the permission request is cancelled and you
                    // receive empty arrays.
                    Timber.tag("main_activity--").i("User interaction was cancelled.")
                }
                grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    googleMap?.isMyLocationEnabled = false

                }
                else -> {
                    // Permission denied.
                }
            }
        }
    }
    @Override
    override fun onResume() {
        super.onResume()
        // An empty current_circle finishes the activity. finish() does not return, so the lines
        // after this if-else still run.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle","")!!.isEmpty())
            finish()
        else if (currentCircleId != PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle","")) {
            if(membersListener!=null){
                circlesRefDb.child(PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")!!).child("members")
                    .removeEventListener(membersListener!!)
            }

            if(membersListener!=null){
                circlesRefDb.child(currentCircleId).child("members").removeEventListener(membersListener!!)
            }
            currentCircleId = PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle","")!!
            reloadCircleMembers ()
        }

        // currentCircleId is set from the preference on every resume, even when no switch
        // happened.
        currentCircleId = PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle","")!!
        // The circle title is updated only while the bottom sheet is closed.
        if(!bottomSheetOpen)
            findViewById<TextView>(R.id.tv_circle_name).text = PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle_name","")
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "requesting_locaction_updates") {
            sharedPreferences?.getBoolean("requesting_locaction_updates", false)?.let { }
        }
    }
    @Override
    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so onMessageEvent runs only while the activity is
        // started.
        EventBus.getDefault().register(this)
    }
    @Override
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this)
        super.onStop()
    }

    /**
     * Clears all state for the previous circle, then listens to the current one. Firebase delivers
     * the current members to a newly added ValueEventListener, and that delivery refills the
     * emptied lists and the map.
     */
    fun reloadCircleMembers() {
        for (key in memberListeners) {
            if (key.value!= null) {
                Timber.tag("key--").d("key ${key.key}")
                usersRef.child(key.key.toString()).removeEventListener(key.value!!)
            }
        }
        // The members listener is detached at the path of the circle now saved in current_circle.
        if( PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle","")!!.isNotEmpty() ){
            if(membersListener!=null){
                circlesRefDb.child(PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")!! ).child("members")
                    .removeEventListener(membersListener!!)
            }
        }
        for (marker in markers) {
            if (marker.value!= null) {
                marker.value!!.remove()
            }
        }
        // users and userIds are cleared together so their indices stay matched.
        users.clear()
        userIds.clear()
        markers.clear()
        memberListeners.clear()
        membersAdapter.notifyDataSetChanged()
        // googleMap.clear removes every marker on the map, the own one included. userMarker is
        // therefore reset, and the next location builds a fresh marker through addUserMarker.
        googleMap?.clear()
        userMarker = null

        // A new listener is created on every call. With no circle saved, it is created but not
        // attached.
        membersListener = CircleMembersListener()
        if( PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle","")!!.isNotEmpty() ){
            if(membersListener!=null){
                circlesRefDb.child(PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")!! ).child("members").addValueEventListener(membersListener!!)
            }
        }
    }

    /**
     * Runs for every change under circles/<id>/members. Each call drops all per-member listeners,
     * markers and list rows, then attaches one MemberEventListener per member key. Any membership
     * change therefore rebuilds the whole map and list from the users records that follow.
     */
    inner class CircleMembersListener : ValueEventListener {
        override fun onCancelled(firebaseError: DatabaseError) {
            Timber.tag("main_activity--").d("members %s", firebaseError)
        }

        override fun onDataChange(members: DataSnapshot) {

            for (key in memberListeners) {
                if (key.value!= null) {
                    Timber.tag("key--").d("key ${key.key}")
                    usersRef.child(key.key.toString()).removeEventListener(key.value!!)
                }
            }
            for (marker in markers) {
                if (marker.value!= null) {
                    marker.value!!.remove()
                }
            }
            users.clear()
            userIds.clear()
            markers.clear()
            memberListeners.clear()
            membersAdapter.notifyDataSetChanged()
            googleMap?.clear()
            userMarker = null
            if (members.exists()) {
                Timber.tag("main_activity--").d("members %s", members)
                // The members node is read as a map whose keys are user ids, and only the keys are
                // used. For example, a node with three keys attaches three listeners and stores
                // three entries in memberListeners.
                val map = members.value as HashMap<String, String>
                Timber.tag("main_activity--").d("members %s", map.size)
                for (entry in map) {
                    val userId = entry.key
                    memberChildListener = MemberEventListener(userId, entry)
                    val memberListener = memberChildListener
                    if (memberListener != null) {
                        // Firebase calls the new listener with that user's current record, and
                        // that call adds the member to users and the map.
                        usersRef.child(userId.toString()).addValueEventListener(memberListener)
                        memberListeners.put(userId.toString(), memberListener)
                    }
                }
            }
        }

        /**
         * Listens to one users/<userId> record. The first snapshot for an id adds the member;
         * later snapshots update the stored copy and the marker. entry.key is compared with the
         * signed-in user_id preference to tell the own record from other members.
         */
        inner class MemberEventListener(private val key: String, private val entry: Map.Entry<String, String>) :
            ValueEventListener {

            override fun onCancelled(firebaseError: DatabaseError) {
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Timber.tag("main_activity--").d("onChildAdded %s", dataSnapshot)
                if (dataSnapshot.exists()) {
                    // userIds, checked against the snapshot key (the user id), decides whether
                    // this is a first snapshot or an update.
                    if( !userIds.contains(dataSnapshot.key.toString()) ){
                        val user = dataSnapshot.getValue(FLUser::class.java)
                        val userName = UserUtils.decryptMessage(user?.user_id.toString(),user?.user_name.toString())
                        // Battery text is decrypted and parsed as an integer, and anything that is
                        // not an integer becomes 0: "87" gives 87, and an empty or non-numeric
                        // result gives 0. The decrypted values are written back, so users holds
                        // plain names and battery strings.
                        val percent = (UserUtils.decryptMessage(user?.user_id.toString(),user?.battery_percent.toString()).toIntOrNull() ?: 0)
                        user?.user_name = userName
                        user?.battery_percent = percent.toString()
                        // The snapshot must parse to an FLUser; a null value makes this !! throw.
                        users.add(user!!)
                        Timber.tag("key--").d("key ${key}")
                        // users and userIds grow together, so index i of both refers to the same
                        // member.
                        userIds.add(dataSnapshot.key.toString())
                        membersAdapter.notifyDataSetChanged()
                        Timber.tag("main_activity--").d("user_name %s", user.user_name)
                        // Other members get a marker of their own; the own record drives
                        // userMarker in the else branch.
                        if (entry.key != PreferenceManager.getDefaultSharedPreferences(this@MapActivity).getString("user_id", "")) {
                            // A marker is built only when none is stored for this user_id.
                            // Coordinates are decrypted with the user id, and the Glide listeners
                            // receive the view, image, position and user to turn the loaded avatar
                            // into a marker.
                            if (!markers.containsKey(user.user_id)) {
                                val lat = UserUtils.decryptCoordinate(user.user_id!!,user.latitude!!)
                                val lng = UserUtils.decryptCoordinate(user.user_id!!,user.longitude!!)
                                val latLng = LatLng(lat, lng)
                                Timber.tag("main_activity--").d("DataSnapshot $lat -- $lng")
                                val activity = this@MapActivity
                                val view: View = activity.layoutInflater.inflate(R.layout.view_custom_marker, null)
                                val image = view.findViewById<View>(R.id.profile_image) as ImageView
                                Timber.tag("main_activity--").d(user.user_profile)
                                val name = user.user_name.toString()
                                val color = if (MyApplication.letterColorMap.containsKey(name.toLowerCase()[0])) {
                                    MyApplication.letterColorMap[name.toLowerCase()[0]]!!
                                } else {
                                    0xFF535354.toInt()
                                }
                                if (!activity.isFinishing) {
                                    // Same image rule as addUserMarker: without a profile URL the
                                    // generated avatar is loaded; otherwise the URL is loaded,
                                    // with the avatar as placeholder and error image.
                                    if (user.user_profile.toString().isEmpty()) {
                                        Glide.with(activity)
                                            .load(AvatarGenerator.avatarImage(activity, 200, 1, name, color))
                                            .placeholder(AvatarGenerator.avatarImage(activity, 200, 1, name, color))
                                            .error(AvatarGenerator.avatarImage(activity, 200, 1, name, color))
                                            .override(100, 100)
                                            .apply(RequestOptions.circleCropTransform())
                                            .listener(NewMemberAvatarMarkerListener(activity, image, view, latLng, user))
                                            .into(image)
                                    } else {
                                        Glide.with(activity)
                                            .load(user.user_profile)
                                            .placeholder(AvatarGenerator.avatarImage(activity, 200, 1, name, color))
                                            .error(AvatarGenerator.avatarImage(activity, 200, 1, name, color))
                                            .override(100, 100)
                                            .apply(RequestOptions.circleCropTransform())
                                            .listener(NewMemberPhotoMarkerListener(activity, image, view, latLng, user))
                                            .into(image)
                                    }
                                }
                            } else {
                                // An already stored marker jumps to the new position without
                                // animation, but only when its tag equals the user_id. The !!
                                // needs both the marker and its tag to be present.
                                val marker = markers.get(user.user_id)
                                if (marker?.tag?.equals(user.user_id)!!) {
                                    val lat = UserUtils.decryptCoordinate(user.user_id!!,user.latitude!!)
                                    val lng = UserUtils.decryptCoordinate(user.user_id!!,user.longitude!!)
                                    val latLng = LatLng(lat, lng)
                                    Timber.tag("main_activity--").d("DataSnapshot $lat -- $lng")
                                    Timber.tag("main_activity--").d("DataSnapshot ${marker.tag} -- ${user.user_id}")
                                    marker.position = latLng
                                }
                            }

                        } else {
                            // The own record hides the loading overlay shown in onCreate and sets
                            // currentLatLng. It then moves or builds the own marker the same way
                            // onMessageEvent does.
                            val activity = this@MapActivity
                            activity.findViewById<ConstraintLayout>(R.id.constraintLayout_avi).visibility = View.GONE
                            activity.findViewById<AVLoadingIndicatorView>(R.id.avi).hide()
                            val lat = UserUtils.decryptCoordinate(user.user_id!!,user.latitude!!)
                            val lng = UserUtils.decryptCoordinate(user.user_id!!,user.longitude!!)
                            val latLng = LatLng(lat, lng)
                            activity.currentLatLng = latLng
                            if (activity.userMarker != null) {
                                activity.animateMarker(activity.userMarker, latLng)
                            } else {
                                activity.addUserMarker(latLng)
                            }
                        }
                    }else{
                        // Updates for a known member are applied only while the activity is not
                        // finishing.
                        if( !this@MapActivity.isFinishing ){
                            val index = userIds.indexOf(dataSnapshot.key.toString())
                            if (dataSnapshot.exists()) {
                                val user = dataSnapshot.getValue(FLUser::class.java)
                                // index is -1 when the id is not in userIds. In that case the list
                                // is left alone, iconChanged keeps its previous value, and only
                                // the marker step below runs.
                                if (index >-1) {
                                    val userName = UserUtils.decryptMessage(user?.user_id.toString(),user?.user_name.toString())
                                    val percent = (UserUtils.decryptMessage(user?.user_id.toString(),user?.battery_percent.toString()).toIntOrNull() ?: 0)
                                    // The marker is redrawn only when the name or photo changed
                                    iconChanged = !( users[index].user_name.equals(userName) && users[index].user_profile.equals(user?.user_profile))
                                    user?.user_name = userName
                                    user?.battery_percent = percent.toString()
                                    // The stored user is replaced in place, and only its row is
                                    // refreshed.
                                    users[index] = user!!
                                    membersAdapter.notifyItemChanged(index)
                                    Timber.tag("main_activity--").d("user_name %s", user.user_name)
                                }
                                // For other members, the stored marker jumps to the decrypted
                                // position, again only when its tag matches the user_id.
                                if (entry.key != PreferenceManager.getDefaultSharedPreferences(this@MapActivity).getString("user_id", "")) {
                                    if (markers.containsKey(user?.user_id)) {
                                        val marker = markers.get(user?.user_id)
                                        if (marker?.tag?.equals(user?.user_id)!!) {
                                            val lat = UserUtils.decryptCoordinate(user?.user_id!!, user?.latitude!!)
                                            val lng = UserUtils.decryptCoordinate(user?.user_id!!, user.longitude!!)
                                            val latLng = LatLng(lat, lng)
                                            Timber.tag("main_activity--").d("DataSnapshot $lat -- $lng")
                                            Timber.tag("main_activity--").d("DataSnapshot ${marker.tag} -- ${user.user_id}")
                                            marker.position = latLng
                                            val activity = this@MapActivity
                                            // The icon is rebuilt only when iconChanged is true,
                                            // through MemberAvatarUpdateListener or
                                            // MemberPhotoUpdateListener. These listeners receive
                                            // the existing marker rather than a position.
                                            if(activity.iconChanged){
                                                val view: View = activity.layoutInflater.inflate(R.layout.view_custom_marker, null)
                                                val image = view.findViewById<View>(R.id.profile_image) as ImageView
                                                Timber.tag("main_activity--").d(user.user_profile)
                                                val name = user.user_name.toString()
                                                val color = if (MyApplication.letterColorMap.containsKey(name.toLowerCase()[0])) {
                                                    MyApplication.letterColorMap[name.toLowerCase()[0]]!!
                                                } else {
                                                    0xFF535354.toInt()
                                                }
                                                if (!activity.isFinishing) {
                                                    if (user.user_profile.toString().isEmpty()) {
                                                        Glide.with(activity)
                                                            .load(AvatarGenerator.avatarImage(activity, 200, 1, name, color))
                                                            .placeholder(AvatarGenerator.avatarImage(activity, 200, 1, name, color))
                                                            .error(AvatarGenerator.avatarImage(activity, 200, 1, name, color))
                                                            .override(100, 100)
                                                            .apply(RequestOptions.circleCropTransform())
                                                            .listener(MemberAvatarUpdateListener(activity, image, view, marker, user))
                                                            .into(image)
                                                    } else {
                                                        Glide.with(activity)
                                                            .load(user.user_profile)
                                                            .placeholder(AvatarGenerator.avatarImage(activity, 200, 1, name, color))
                                                            .error(AvatarGenerator.avatarImage(activity, 200, 1, name, color))
                                                            .override(100, 100)
                                                            .apply(RequestOptions.circleCropTransform())
                                                            .listener(MemberPhotoUpdateListener(activity, image, view, marker, user))
                                                            .into(image)
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }

                        }
                    }
                }
            }

        }

    }
    /**
     * A nested class, not an inner one, so it holds no reference to the activity. A missing value
     * at .info/connected counts as not connected, and both states are only logged.
     */
    class ConnectionStateListener : ValueEventListener {
        override fun onCancelled(firebaseError: DatabaseError) {
            Timber.tag("main_activity--").w("Listener was cancelled")
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            val connected = dataSnapshot.getValue(Boolean::class.java)
                ?: false
            if (connected) {
                Timber.tag("main_activity--").d("dasdconnected")
            } else {
                Timber.tag("main_activity--").d("not connected")
            }
        }

    }

}
