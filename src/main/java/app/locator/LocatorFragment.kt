/*
 * Shows the family locator map screen: it loads the signed-in user's member list from Firestore,
 * shows markers on a GoogleMap, runs a step-by-step location permission flow and can start
 * location sharing. onCreateView builds the view, wires the click listeners and stores callbacks
 * that hold this fragment in static UserUtils fields. onViewCreated adds the location listener and
 * the bottom sheet behaviour, and onDestroy clears all four static callbacks and stops updates.
 * onResume reads permissionStage to choose the next permission dialog or location fetch. Location
 * fixes from Locus flow into UserUtils.locationListener, which redraws the current-position
 * marker, while updateUserLocation writes a user's fields to Firestore and then runs a local save
 * task.
 */
package app.locator

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.MemberInfoEditedCallback
import app.logging.ErrorLogger
import app.common.ActivityResultLogger
import dao.LocationDao
import com.google.firebase.firestore.FirebaseFirestore
import app.guest.ActivityClickListener
import app.listeners.TaskSuccessListener
import app.location.ActionClickListener
import app.location.FamilyMembersAdapter
import timber.log.Timber
import app.observers.DataChangeHandler
import com.zipoapps.permissions.PermissionUtils
import app.profile.AutoStartPermissionHelper
import app.profile.SmallMarkerBitmapTask
import app.profile.PrefsHelper
import app.profile.UserUtils
import app.results.BooleanResultCallback
import theme.ThemeUtils
import app.ui.ClickDispatcher
import app.viewmodel.MainViewModel
import app.wrapper.AdapterWrapper
import com.birjuvachhani.locus.Locus
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.firestore.FieldPath
import com.google.gson.Gson
import com.yalantis.ucrop.UCrop
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Hosts the map, the member bottom sheet and the permission dialogs. The host must be a
 * MainActivity, because usefulContext, onAttach and the lazy permission fields all cast the
 * activity to that type.
 */
class LocatorFragment : Fragment() {
    var status_text: TextView? = null
    var myLocationButton: CardView? = null
    var northButton: CardView? = null
    var mapTypeButton: CardView? = null
    var locate_layout: ConstraintLayout? = null
    var settings_text: TextView? = null
    var shareLocationCard: CardView? = null
    var checklistButton: CardView? = null
    var share_bar: LinearLayout? = null
    /**
     * The update interval requested in startLocationSharing: 60000 ms, one minute between fixes.
     */
    val updateIntervalMs: Long = 60000
    /**
     * Minimum movement in metres before the fused provider delivers a new update; here 100 m.
     */
    val smallestDisplacement = 100f
    /**
     * startLocationSharing sets these three fields together and stopLocationUpdates clears them
     * together. A non-null locationCallback is what stopLocationUpdates checks before removing
     * updates.
     */
    var fusedLocationClient: FusedLocationProviderClient? = null
    var locationCallback: LocationCallback? = null
    var locationRequest: LocationRequest? = null
    var geocoder: Geocoder? = null
    var addresses: List<Address>? = null
    /**
     * The device's own position marker. The locationListener removes the previous one before it
     * builds a new bitmap, so an old marker is not left behind.
     */
    var currentMarker: Marker? = null
    /**
     * Replaced in onCreateView by the map_type_flag preference, which defaults to false, before
     * getMapAsync is called, so the initial true never reaches the map callback.
     */
    var satelliteMode = true
    /**
     * Member markers on the map. clearMarkers empties this list before it removes each marker.
     */
    val markers = ArrayList<Marker?>()
    val TAG = "LocatorFragment"
    /**
     * Member documents are read from this collection by document id, and updateUserLocation writes
     * to it.
     */
    val usersCollection = FirebaseFirestore.getInstance().collection("users")

    /**
     * While false, showLocatedUsers resizes the bottom sheet on every refresh; once true, later
     * refreshes leave the size alone.
     */
    var listLoaded: Boolean = false
    var membersList: RecyclerView? = null
    var membersAdapter: FamilyMembersAdapter? = null
    /**
     * Created in onViewCreated, so it is still null during onCreateView. When the empty-member
     * paths there call hideDataViewBottom, the behaviour calls are skipped through the safe calls
     * and only share_bar is changed.
     */
    var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null

    /**
     * Parsed from the current_user JSON in PrefsHelper, but only when shouldFetchMembers is set.
     * It stays null, or keeps its old value, if parsing fails.
     */
    var currentUser: FLUser? = null

    var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Read in onResume to pick the next step: 0 with foreground location missing asks for that
     * permission, 1 runs showPermissionFlow(false), and 2 or more runs it with true. Negative
     * values do nothing.
     */
    var permissionStage = 0

    var bottomSheetLayout: ConstraintLayout? = null
    var detailsLayout: ConstraintLayout? = null
    var arrowImage: ImageView? = null
    var frameContainer: FrameLayout? = null

    // Lazy initialization of notificationPermission
    val permissionManager by lazy {
        (requireActivity() as MainActivity).notificationPermission
    }

    // Lazy initialization of backgroundLocationPermission
    val backgroundLocationPermission by lazy {
        (requireActivity() as MainActivity).backgroundLocationPermission
    }

    // Lazy initialization of locationPermissions
    val locationPermissions by lazy {
        (requireActivity() as MainActivity).locationPermissions
    }

    /**
     * Kept so that showBackgroundPermissionDialog can dismiss a dialog that is still showing
     * before it builds a replacement.
     */
    var backgroundPermissionDialog: Dialog? = null

    lateinit var mContext: Context
    lateinit var mainActivity: MainActivity
    /**
     * Stays null if the map fragment is not found. onDestroy clears it only when it has been set.
     */
    var googleMap: GoogleMap? = null
    var titleUser: TextView? = null
    var imageUser: CircleImageView? = null
    var addressUser: TextView? = null

    /**
     * Stores the attach context for usefulContext and getLocationDao. mainActivity is assigned
     * only when the context is an Activity, and that cast throws ClassCastException for an
     * activity that is not a MainActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        if (context is Activity) {
            mainActivity = context as MainActivity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
        }
    }

    /**
     * Starts LocationUpdatesService as a plain started service, with the host activity as the
     * context. Within this file it is reached from requestNotificationPermission when notification
     * permission is granted or not needed.
     */
    fun startLocationService() {
        val locationIntent = Intent(usefulContext(), LocationUpdatesService::class.java)
        usefulContext().startService(locationIntent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_locator, container, false)
        // The map is a child fragment declared in the layout, so it is looked up in
        // childFragmentManager after inflation. If it is missing, getMapAsync is skipped and
        // googleMap stays null.
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        satelliteMode =
            PreferenceManager.getDefaultSharedPreferences(mainActivity)
                .getBoolean("map_type_flag", false)

        // The map arrives later through MapReadyListener, which gets this fragment. satelliteMode
        // has already been read from preferences by then.
        mapFragment?.getMapAsync(MapReadyListener(this))
        locate_layout = v.findViewById(R.id.locate_layout)
        titleUser = v.findViewById(R.id.title_user)
        imageUser = v.findViewById(R.id.avatar_profile)
        shareLocationCard = v.findViewById(R.id.layout_share_location)
        addressUser = v.findViewById(R.id.address_user)

        myLocationButton = v.findViewById(R.id.first)
        northButton = v.findViewById(R.id.second)
        mapTypeButton = v.findViewById(R.id.third)
        checklistButton = v.findViewById(R.id.profile_picker)
        share_bar = v.findViewById(R.id.share_bar)
        bottomSheetLayout = v.findViewById(R.id.status_layout)
        detailsLayout = v.findViewById(R.id.user_details)
        membersList = v.findViewById(R.id.members_list)
        settings_text = v.findViewById(R.id.settings_text)
        status_text = v.findViewById(R.id.status_text)
        arrowImage = v.findViewById(R.id.arrow_image)

        frameContainer = v.findViewById(R.id.frame_container)

        val viewModel =
            ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        // This fragment's view is the lifecycle owner, so the observer goes with the view.
        viewModel.liveData?.observe(
            viewLifecycleOwner,
            ObserverAdapter(DataChangeHandler(this, 9), 0)
        )

        // Members load only while the application-level shouldFetchMembers flag is true.
        // updateStatus(false) turns it off when there is nothing to show, and onDestroy turns it
        // back on so the next view fetches again.
        val locApp = usefulContext().applicationContext as MyApplication
        if (locApp.shouldFetchMembers) {
            try {
                try {
                    // A parse failure is only logged. currentUser then keeps its earlier value,
                    // possibly null, and the null branch below hides the sheet.
                    currentUser = Gson().fromJson(
                        PrefsHelper.getInstance(usefulContext()).getString("current_user"),
                        FLUser::class.java
                    )
                } catch (e: Exception) {
                    Log.e(TAG, e.message.toString())
                }

                // The property is copied into a local val so that the smart cast after the null
                // check holds, since the property itself is a mutable var.
                val currentUser = currentUser
                val users = currentUser?.members
                if (currentUser == null || users == null) {
                    updateStatus(false)
                    hideDataViewBottom()
                } else {
                    // All member ids go into a single whereIn on the document id, so one query
                    // returns every member document. The empty list is handled apart, because
                    // Firestore rejects an empty list for whereIn.
                    val userIds = users.map { it.user_id }
                    if (userIds.isNotEmpty()) {
                        // Success goes through TaskSuccessListener to UsersLoadedHandler, and
                        // failure goes to LoadFailureListener. Both hold this fragment.
                        usersCollection
                            .whereIn(FieldPath.documentId(), userIds)
                            .get()
                            .addOnSuccessListener(TaskSuccessListener(1, UsersLoadedHandler(this, 0)))
                            .addOnFailureListener(LoadFailureListener(this))
                    } else {
                        // Handle the case where there are no user IDs
                        updateStatus(false)
                        hideDataViewBottom()
                    }
                }
            } catch (e: Exception) {
                // Any exception in the member block is logged through ErrorLogger and not
                // rethrown, so onCreateView still returns the view.
                ErrorLogger.log("onChanged: ", e.message, TAG)
            }
        }
        // These callbacks are static in UserUtils and hold this fragment. onMemberInfoEdited, onUsersLoaded,
        // onBooleanResult and locationListener are cleared in onDestroy.
        UserUtils.onMemberInfoEdited = MemberInfoEditedCallback(this, 4)

        UserUtils.onUsersLoaded = UsersUpdateHandler(this)

        // Registered during onCreateView, before the fragment is started, as the Activity Result
        // API requires. The result goes only to ActivityResultLogger.
        activityResultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                ActivityResultLogger(16)
            )
        UserUtils.onBooleanResult = BooleanResultCallback(this, 7)
        // The same listener classes are reused with different numbers: FragmentActionListener
        // serves myLocationButton and checklistButton, and MapControlListener serves northButton
        // and detailsLayout.
        myLocationButton?.setOnClickListener(FragmentActionListener(this, 1))

        northButton?.setOnClickListener(MapControlListener(this, 1))

        locate_layout?.setOnClickListener(ClickDispatcher(this, 7))

        mapTypeButton?.setOnClickListener(ActivityClickListener(this, 4))

        share_bar?.setOnClickListener(ShareBarClickListener())

        settings_text?.setOnClickListener(SettingsClickListener())

        checklistButton?.setOnClickListener(FragmentActionListener(this, 0))

        detailsLayout?.setOnClickListener(MapControlListener(this, 0))
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lambda captures this fragment, which is why onDestroy clears it. A null location
        // throws at it!!; requestLastLocation only passes non-null fixes. Each fix removes the old
        // marker, inflates current_location_marker and gives it to SmallMarkerBitmapTask together
        // with CurrentMarkerCallback, which receives the new LatLng.
        UserUtils.locationListener = {
            UserUtils.logAnalyticsEvent(
                usefulContext(),
                "OnCurrentLocationChanges",
                "When user's current location changes"
            )

            val currentLatLng =
                LatLng(
                    it!!.latitude,
                    it.longitude
                )
            currentMarker?.remove()
            val activity = usefulContext()
            val markerCallback = CurrentMarkerCallback(currentLatLng, this)
            // Holds the marker built from the inflated view
            val markerRef = Ref.ObjectRef<Bitmap?>()
            val markerView =
                LayoutInflater.from(activity).inflate(R.layout.current_location_marker, null)
            val markerBuilder = SmallMarkerBitmapTask(activity, markerView, markerRef, markerCallback)
            if (markerView != null) {
                markerBuilder.invoke()
            }
        }

        // bottomSheetLayout is the ConstraintLayout inside a CoordinatorLayout
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout!!)

        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

        })
    }

    /**
     * Stops the fused updates first, then clears the four static UserUtils callbacks so they no
     * longer hold this instance. It also clears the map and sets shouldFetchMembers back to true,
     * so a later instance reloads the members.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
        UserUtils.onMemberInfoEdited = null
        UserUtils.onUsersLoaded = null
        UserUtils.onBooleanResult = null
        UserUtils.locationListener = null

        googleMap?.clear()
        updateStatus(true)
    }

    override fun onResume() {
        super.onResume()
        ThemeUtils.setStatusBarColor(
            usefulContext(),
            R.color.status_bar_color
        )

        // The checklist button is hidden only when auto-start is unavailable and notification
        // permission is granted.
        checklistButton?.visibility =
            if (!AutoStartPermissionHelper.isAutoStartSettingAvailable(usefulContext()) && UserUtils.hasNotificationPermission(usefulContext())) {
                View.GONE
            } else {
                View.VISIBLE
            }

        // Example: with permissionStage 1, the background dialog appears in its short form if
        // background location is missing. With 0 and only coarse location granted,
        // handleLocationPermissionMissing runs.
        if (permissionStage in 1..1) {
            // Trying to show background permission dialog
            showPermissionFlow(false)
        } else if (permissionStage >= 2) {
            // Trying to show background permission dialog
            showPermissionFlow(true)
        } else if (!hasLocationPermission && permissionStage == 0) {
            handleLocationPermissionMissing()
        }
    }

    /**
     * Sets the isOutside flag in PrefsHelper before it asks for foreground location.
     * PermissionRetryListener receives the outcome.
     */
    fun handleLocationPermissionMissing() {
        PrefsHelper.getInstance(usefulContext()).setFlag("isOutside")
        locationPermissions.requestWithCallback(PermissionRetryListener(this))
    }

    /**
     * True only when both fine and coarse are granted. A user who picks approximate location gets
     * coarse only, so this stays false.
     */
    val hasLocationPermission: Boolean
        get() = PermissionUtils.hasPermission(
            usefulContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) && PermissionUtils.hasPermission(
            usefulContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

    /**
     * Background location is a separate permission only from Android 10 (API 29, Q). Below that it
     * is treated as granted.
     */
    val hasBackgroundLocationPermission: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) PermissionUtils.hasPermission(
            usefulContext(),
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
        else true

    /**
     * Advances one step per call. On Q and up, missing background location shows the background
     * dialog first. Otherwise the auto-start dialog is shown once on devices that have that
     * setting. Failing that, with foreground permission, it refreshes the service notification if
     * the service runs and fetches one current location. Below Q the background step is skipped.
     * isLocationDialogShown only changes which version of the background dialog appears.
     */
    fun showPermissionFlow(isLocationDialogShown: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!hasBackgroundLocationPermission) {
                showBackgroundPermissionDialog(isLocationDialogShown, true)
            } else if (!PrefsHelper.getInstance(usefulContext()).getBoolean("is_auto_start_enabled_showed")
                && AutoStartPermissionHelper.isAutoStartSettingAvailable(usefulContext())) {
                // The flag is set before the dialog shows and only where auto-start exists, so the
                // dialog appears at most once; without auto-start the location fetch below runs.
                PrefsHelper.getInstance(usefulContext())
                    .setFlag("is_auto_start_enabled_showed")
                showAutoStartDialog()
            } else if (hasLocationPermission) {
                if (UserUtils.isLocationServiceRunning(usefulContext()))
                    UserUtils.refreshNotification?.invoke()
                requestLastLocation()
            }
        } else {
            if (!PrefsHelper.getInstance(usefulContext()).getBoolean("is_auto_start_enabled_showed")
                && AutoStartPermissionHelper.isAutoStartSettingAvailable(usefulContext())) {
                PrefsHelper.getInstance(usefulContext())
                    .setFlag("is_auto_start_enabled_showed")
                showAutoStartDialog()
            } else if (hasLocationPermission) {
                if (UserUtils.isLocationServiceRunning(usefulContext()))
                    UserUtils.refreshNotification?.invoke()
                requestLastLocation()
            }
        }
    }

    /**
     * With isDialogShowed false, the step list is hidden and the button reads allow. With true,
     * the step list shows and the button reads open_settings, because the inner array check tests
     * the same background permission that was just found missing. openSettings is passed on to
     * LocationPermissionListener.
     */
    fun showBackgroundPermissionDialog(isDialogShowed: Boolean, openSettings: Boolean) {
        try {
            // Ensure at most one non-fragment dialog is visible at a time
            if (backgroundPermissionDialog != null && backgroundPermissionDialog!!.isShowing) {
                backgroundPermissionDialog?.dismiss()
            }
            // A new dialog is built on every call, and this reference is replaced. The dialog
            // dismissed above is not reused.
            backgroundPermissionDialog =
                UserUtils.createBottomDialog(usefulContext(), R.layout.gallery_permission_dialog)
            val window = backgroundPermissionDialog!!.window
            window?.setGravity(Gravity.CENTER)
            val permissionButton =
                backgroundPermissionDialog!!.findViewById<TextView>(R.id.permission_button)
            val backgroundSteps =
                backgroundPermissionDialog!!.findViewById<ConstraintLayout>(R.id.background_steps)
            if (isDialogShowed) {
                if (hasLocationPermission) {
                    if (!hasBackgroundLocationPermission) {
                        if (!arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION).all {
                                PermissionUtils.hasPermission(usefulContext(), it)
                            }
                        ) {
                            backgroundSteps?.visibility = View.VISIBLE
                            permissionButton?.setText(R.string.open_settings)
                        } else {
                            backgroundSteps?.visibility = View.GONE
                            permissionButton?.setText(R.string.allow)
                        }
                    } else {
                        backgroundSteps?.visibility = View.VISIBLE
                        permissionButton?.setText(R.string.open_settings)
                    }
                } else {
                    backgroundSteps?.visibility = View.VISIBLE
                    permissionButton?.setText(R.string.open_settings)
                }
            } else {
                backgroundSteps?.visibility = View.GONE
                permissionButton?.setText(R.string.allow)
            }
            // Both step texts get a substring highlighted in blue_2980ff. A missing view or any
            // failure here is only logged, and the dialog still shows without those texts.
            try {
                val firstStepText =
                    backgroundPermissionDialog!!.findViewById<TextView>(R.id.first_step_text)
                val secondStepText =
                    backgroundPermissionDialog!!.findViewById<TextView>(R.id.second_step_text)
                firstStepText!!.text = UserUtils.highlightSubstring(
                    usefulContext(), getString(R.string.navigate_to_settings_permission_for_family_locator),
                    getString(R.string.highlight_all_time_location_permission), R.color.blue_2980ff
                )
                secondStepText!!.text = UserUtils.highlightSubstring(
                    usefulContext(), getString(R.string.navigate_to_location_and_choose_allow_all_the_time),
                    getString(R.string.allow_all_the_time), R.color.blue_2980ff
                )
            } catch (e: Exception) {
                Log.e(TAG, "showBackgroundPermissionDialog: " + e.message)
            }
            // Not cancelable, so the back key and touches outside the dialog do not close it.
            backgroundPermissionDialog!!.setCancelable(false)
            // Handle permission button click
            permissionButton?.setOnClickListener(LocationPermissionListener(this, openSettings))
            // Shown only if not already visible. Any exception from building or showing the dialog
            // is caught by the outer handler and logged.
            if (backgroundPermissionDialog != null && !backgroundPermissionDialog!!.isShowing) {
                backgroundPermissionDialog?.show()
            }
        } catch (e: Exception) {
            ErrorLogger.log("showBackgroundPermissionDialog: ", e.message, TAG)
        }
    }


    /**
     * Builds a fresh status dialog on each call. Each of the three rows reads enabled or granted
     * on the orange background, or enable on switch_button, based on the is_auto_start_enabled
     * preference, the battery-optimization exemption and notification permission. The location
     * feature block shows only where auto-start settings exist, the auto-start row is always
     * hidden, and the background location row shows only while notification permission is missing.
     */
    fun showAutoStartDialog() {
        val dialog =
            UserUtils.createBottomDialog(usefulContext(), R.layout.auto_start_dialog)
        try {
            val autoStartStatus =
                dialog.findViewById<TextView>(R.id.auto_start_status)
            val backgroundPermissionStatus =
                dialog.findViewById<TextView>(R.id.background_permission_status)
            val notificationPermissionStatus =
                dialog.findViewById<TextView>(R.id.notification_permission_status)
            val locationFeatureLayout =
                dialog.findViewById<ConstraintLayout>(R.id.location_feature_id)
            val autoStartLayout =
                dialog.findViewById<ConstraintLayout>(R.id.auto_start_id)
            val backgroundLocationLayout =
                dialog.findViewById<ConstraintLayout>(R.id.background_location_id)

            if (PrefsHelper.getInstance(usefulContext())
                    .getBoolean("is_auto_start_enabled")
            ) {
                autoStartStatus?.text = usefulContext().getString(R.string.enabled)
                autoStartStatus?.setBackgroundResource(R.drawable.button_gradient_orange)
            } else {
                autoStartStatus?.text = usefulContext().getString(R.string.enable)
                autoStartStatus?.setBackgroundResource(R.drawable.switch_button)
            }

            if (UserUtils.isIgnoringBatteryOptimizations(usefulContext())) {
                backgroundPermissionStatus?.text = usefulContext().getString(R.string.enabled)
                backgroundPermissionStatus?.setBackgroundResource(R.drawable.button_gradient_orange)
            } else {
                backgroundPermissionStatus?.text = usefulContext().getString(R.string.enable)
                backgroundPermissionStatus?.setBackgroundResource(R.drawable.switch_button)
            }
            if (UserUtils.hasNotificationPermission(usefulContext())) {
                notificationPermissionStatus?.text = usefulContext().getString(R.string.granted)
                notificationPermissionStatus?.setBackgroundResource(R.drawable.button_gradient_orange)
            } else {
                notificationPermissionStatus?.text = usefulContext().getString(R.string.enable)
                notificationPermissionStatus?.setBackgroundResource(R.drawable.switch_button)
            }
            locationFeatureLayout?.visibility =
                if (AutoStartPermissionHelper.isAutoStartSettingAvailable(usefulContext())) View.VISIBLE else View.GONE
            autoStartLayout?.visibility = View.GONE
            backgroundLocationLayout?.visibility =
                if (UserUtils.hasNotificationPermission(usefulContext())) View.GONE else View.VISIBLE
            // Each status view gets its own listener, and each receives the dialog.
            // DialogClickListener also receives the notification status TextView.
            autoStartStatus?.setOnClickListener(DialogActionListener(dialog, this, 0))
            backgroundPermissionStatus?.setOnClickListener(
                ActionClickListener(
                    dialog,
                    this,
                    3
                )
            )
            notificationPermissionStatus?.setOnClickListener(DialogClickListener(
                this,
                notificationPermissionStatus,
                dialog
            ))
            if (!dialog.isShowing) dialog.show()

        } catch (e: Exception) {
            // show is the last step in the try, so a failure in any lookup or listener step is
            // logged and the dialog never appears.
            Log.e(
                TAG,
                "onClickListeners: " + e.message
            )
        }
    }


    /**
     * Does nothing unless location_share_flag is true. If the service is not running, it asks for
     * notification permission, which can lead to starting the service, and also registers its own
     * fused updates on the main looper. If the service is already running, it only fetches one
     * current location.
     */
    fun startLocationSharing() {
        val sharedBefore =
            PreferenceManager.getDefaultSharedPreferences(
                mainActivity
            ).getBoolean("location_share_flag", false)
        if (sharedBefore) {
            if (!UserUtils.isLocationServiceRunning(usefulContext())) {
                requestNotificationPermission()

                fusedLocationClient =
                    mainActivity?.let {
                        LocationServices.getFusedLocationProviderClient(it)
                    }
                locationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        super.onLocationResult(locationResult)
                        val lastLocation = locationResult.lastLocation
                        // Each fix is handed to LocationUpdateBlock in a coroutine on
                        // Dispatchers.IO. The scope is created per result and is not cancelled by
                        // this fragment.
                        CoroutineScope(Dispatchers.IO).launch(
                            block = LocationUpdateBlock(lastLocation, this@LocatorFragment, null)
                        )
                    }
                }
                // With a 60000 ms interval, 100 m displacement and high accuracy, a device
                // standing still gets no new fixes, and one that moves gets at most about one per
                // minute.
                locationRequest = LocationRequest()
                locationRequest?.setInterval(updateIntervalMs)
                locationRequest?.setSmallestDisplacement(smallestDisplacement)
                locationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                // requestLocationUpdates throws SecurityException when permission is missing. Only
                // a log line is written then, and the callback and request stay set, so
                // stopLocationUpdates still tries to remove them later.
                try {
                    fusedLocationClient?.requestLocationUpdates(
                        locationRequest!!, locationCallback!!,
                        Looper.getMainLooper()
                    )
                } catch (unlikely: SecurityException) {
                    Timber.tag(TAG).e("Lost location permission. Could not request updates. $unlikely")
                }
            } else {
                requestLastLocation()
            }
        }
    }

    /**
     * From Android 13 (API 33), POST_NOTIFICATIONS is a runtime permission. If it is missing, the
     * rationale and result listeners are set before the request, and the service is not started
     * from here. If it is granted, or below 33, the service starts at once.
     */
    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtils.hasPermission(
                    usefulContext(),
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                permissionManager.setRationaleListener(PermissionRequestListener(this))
                permissionManager.setResultListener(PermissionRetryListener(this))
                permissionManager.requestWithCallback(MarkerClickListener(this))
            } else {
                startLocationService()
            }
        } else {
            startLocationService()
        }
    }

    /**
     * Both branches of the service check ask Locus for one current location and forward a non-null
     * result to UserUtils.locationListener. That listener is null before onViewCreated and after
     * onDestroy, so a fix arriving then is dropped.
     */
    fun requestLastLocation() {
        try {
            if (!UserUtils.isLocationServiceRunning(usefulContext())) {
                Locus.getCurrentLocation(usefulContext()) { result ->
                    val location = result.location
                    if (location != null) {
                        UserUtils.locationListener?.invoke(location)
                    }
                }
            } else {
                Locus.getCurrentLocation(usefulContext()) { result ->
                    val location = result.location
                    if (location != null) {
                        UserUtils.locationListener?.invoke(location)
                    }
                }
            }

        } catch (unlikely: SecurityException) {
            Timber.tag(TAG).e("Lost location permission.$unlikely")
        }
    }

    /**
     * Returns null when mContext is not set yet, when the application database is null, or when
     * any exception occurs, such as the application not being a MyApplication.
     */
    fun getLocationDao(): LocationDao? {
        try {
            if (::mContext.isInitialized) {
                val app = usefulContext().applicationContext as MyApplication
                val db = app.database
                if (db != null) {
                    return db.getLocationDao()
                }
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }


    /**
     * Removes the fused updates only if a callback was registered, then clears all three fields so
     * a second call does nothing. On SecurityException the fields are cleared anyway.
     */
    fun stopLocationUpdates() {
        Log.e(
            TAG,
            "Removing location updates fragment"
        )
        try {
            if (locationCallback != null) {
                fusedLocationClient?.removeLocationUpdates(locationCallback!!)
                locationCallback = null
                locationRequest = null
                fusedLocationClient = null
            }
        } catch (unlikely: SecurityException) {
            Timber.tag(TAG).e(
                "Lost location permission. Could not remove updates. $unlikely"
            )
            fusedLocationClient = null
            locationCallback = null
            locationRequest = null
        }
    }


    /**
     * Handles UCrop results. An OK crop with data passes the com.yalantis.ucrop.OutputUri extra
     * and false to profileUpdateAction, and the !! throws if that extra is absent. A cancel passes
     * null. UCrop.RESULT_ERROR, checked without the request code, shows a toast and passes null.
     * Other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            UserUtils.profileUpdateAction?.invoke(
                data.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")!!,
                false
            )
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP) {
            // Handle cancellation
            UserUtils.profileUpdateAction?.invoke(null, false)
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Handle error
            Toast.makeText(
                usefulContext(), getString(R.string.crop_failed_please_try_again), Toast.LENGTH_SHORT
            ).show()
            UserUtils.profileUpdateAction?.invoke(null, false)
        }
    }

    /**
     * The document id comes from the user_id preference, and currentUser supplies only the values.
     * A null currentUser, address, battery, latitude or longitude throws NullPointerException
     * before anything is written. await throws if the Firestore update fails; otherwise
     * SaveLocationTask then runs on Dispatchers.IO with this fragment and the user.
     */
    suspend fun updateUserLocation(context: FragmentActivity, currentUser: FLUser?) {
        val userId = PrefsHelper.getInstance(context).getString("user_id")
        val docRef = usersCollection.document(userId)
        // Create a map to update Firestore document
        val updates = HashMap<String, Any>()
        updates["user_address"] = currentUser?.user_address!!
        updates["battery_percent"] = currentUser!!.battery_percent!!
        updates["latitude"] = currentUser.latitude!!
        updates["longitude"] = currentUser.longitude!!
        updates["last_updated"] = currentUser.last_updated
        docRef.update(updates).await()
        withContext(Dispatchers.IO, SaveLocationTask(null, this, currentUser))
    }

    /**
     * Returns mContext once onAttach has run, and otherwise requireContext. mContext is never
     * cleared, so after detach this still returns the last attached activity. If the fragment was
     * never attached, both paths fail and the fallback throws
     * UninitializedPropertyAccessException.
     */
    fun usefulContext(): MainActivity {
        var mainActivity: MainActivity
        try {
            mainActivity = if (!::mContext.isInitialized) {
                requireContext() as MainActivity
            } else {
                mContext as MainActivity
            }
        } catch (e: IllegalStateException) {
            mainActivity = mContext as MainActivity
        } catch (e: Exception) {
            mainActivity = mContext as MainActivity
        }
        return mainActivity
    }

    /**
     * The first call builds the adapter with a copy of the list, a vertical LinearLayoutManager
     * and AdapterWrapper(this, 8) as its callback, then sizes the sheet. Later calls swap in a new
     * copy and redraw all rows. Example: one member gives a 203 dp sheet, and three members give
     * 303 dp.
     */
    fun showLocatedUsers(friends: List<FLUser>) {
        if (membersAdapter == null) {
            val context: Context = usefulContext()
            val clickListener =
                AdapterWrapper(this, 8)
            membersAdapter = FamilyMembersAdapter()
            membersAdapter?.context = context
            membersAdapter?.users = ArrayList(friends)
            membersAdapter?.callback = clickListener
            membersList?.layoutManager = LinearLayoutManager(
                usefulContext(),
                RecyclerView.VERTICAL,
                false
            )
            membersList?.adapter = membersAdapter
            adjustBottomSheetHeight(friends)
        } else {
            if (listLoaded) {
            } else {
                adjustBottomSheetHeight(friends)
            }
            membersAdapter!!.users = ArrayList(friends)
            membersAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Builds the marker asynchronously. The coordinates, the photo from getUserPhoto and the name
     * from getUserName go to createCustomMarker, and placing the marker and any camera move are
     * left to UserMarkerCallback, which receives the LatLng, the user and moveCamera.
     */
    fun addUserMarker(user: FLUser, moveCamera: Boolean) {
        // Stored coordinates go through UserUtils.decryptCoordinate, keyed by user_id, before use.
        // user_id, latitude, longitude, user_profile and user_name must all be non-null.
        val latLng = LatLng(
            UserUtils.decryptCoordinate(
                user.user_id!!,
                user.latitude!!
            ),
            UserUtils.decryptCoordinate(
                user.user_id!!,
                user.longitude!!
            )
        )

        val profileImageUrl =
            UserUtils.getUserPhoto(
                usefulContext(),
                user.user_id!!, user.user_profile!!, false
            )
        val markerName =
            UserUtils.getUserName(usefulContext(), user.user_id!!, user.user_name!!, false)
        UserUtils.createCustomMarker(
            usefulContext(),
            user.user_id!!,
            markerName,
            profileImageUrl,
            UserMarkerCallback(latLng, this, user, moveCamera)
        )
    }

    /**
     * Scaling the arrow by -1 on both axes turns it 180 degrees; it is set each call, not toggled.
     * Peek height and layout height get the same pixel value and the sheet expands. Exactly one
     * user gives 203 dp; zero or several give 303 dp, converted by UserUtils.dpToPx.
     */
    fun adjustBottomSheetHeight(users: List<FLUser>) {
        arrowImage?.setScaleX(-1f)
        arrowImage?.setScaleY(-1f)
        var height: Int
        val layoutParams = bottomSheetLayout?.layoutParams
        if (users.size == 1) {
            height = UserUtils.dpToPx(203)
            bottomSheetBehavior?.peekHeight = height
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED

            layoutParams?.height = height
        } else {
            height = UserUtils.dpToPx(303)
            bottomSheetBehavior?.peekHeight = height
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            layoutParams?.height = height
        }

        // The params object was changed in place, and setting it again makes the layout pick up
        // the new height.
        bottomSheetLayout?.setLayoutParams(layoutParams)
    }


    /**
     * A 0 dp peek height in the collapsed state leaves nothing of the sheet peeking, and share_bar
     * is shown in its place.
     */
    fun hideDataViewBottom() {
        Log.e(
            TAG,
            "hideDataViewBottom: "
        )
        bottomSheetBehavior?.peekHeight = UserUtils.dpToPx(0)
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetLayout?.invalidate()

        share_bar?.visibility = View.VISIBLE
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    // Marks whether the member list is fetched the next time the view is created
    fun updateStatus(isShow : Boolean) {
        (usefulContext().applicationContext as MyApplication).shouldFetchMembers = isShow
    }

    /**
     * The list is emptied before any map removal, so it is already empty even if a remove call
     * throws partway. Null entries are skipped by the safe call.
     */
    fun clearMarkers() {
        val markerSnapshot = ArrayList(markers)
        markers.clear()
        for (marker in markerSnapshot) {
            marker?.remove()
        }
    }
}
