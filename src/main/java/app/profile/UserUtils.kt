/*
 * A process-wide singleton of helpers that the app's screens call directly, with no setup call
 * needed first. The largest piece, setUserInfo, builds a bottom sheet for editing a member's name
 * and photo. It hands shared mutable holders to separate listener classes so the watcher, photo
 * picker and save button all see the same values. Other methods encrypt and decrypt per-user
 * values through CipherHelper and keyed by the user id. They also merge incoming location
 * snapshots into the local DAO, push the name and photo to Firestore, and wrap dialogs, analytics,
 * power, network and permission checks. The public var fields are global callback slots: assigning
 * one replaces whatever another screen set before.
 */
package app.profile

import android.Manifest
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatDelegate
import com.bumptech.glide.Glide
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService
import com.google.android.gms.maps.model.LatLng
import com.zipoapps.premiumhelper.PremiumHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import crypto.CipherHelper
import dao.LocationDao
import de.hdodenhof.circleimageview.CircleImageView
import app.logging.ErrorLogger
import timber.log.Timber
import com.zipoapps.permissions.PermissionUtils
import com.google.firebase.firestore.FirebaseFirestore
import theme.ThemeUtils
import java.io.File
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * UserUtils is a utility object that provides a collection of
 * reusable helper functions used throughout the app.
 *
 * Included categories:
 * - UI and dialog builders (bottom dialogs, markers, alerts)
 * - Location helpers (distance calculations, coordinate encryption/decryption)
 * - File and image utilities (cache files, Glide integration)
 * - Firestore user updates
 * - Analytics and logging wrappers
 * - System and permission utilities
 */

object UserUtils {
    var lastPhotoClickTime: Long = 0
    var onBooleanResult: Function1<Boolean, Unit>? = null
    var openMemberDetails: Function2<String, String, Unit>? = null
    var openFamilyCodeScreen: Function0<Unit>? = null
    var backPressCallback: Function0<Unit>? = null
    var onMemberInfoEdited: Function0<Unit>? = null
    var refreshNotification: Function0<Unit>? = null
    var onUsersLoaded: Function2<List<FLUser?>, List<Boolean?>, Unit>? = null
    var locationListener: Function1<Location?, Unit>? = null
    /**
     * Set on each setUserInfo call, so only the most recently opened sheet can receive a picked or
     * captured photo. The sheet's dismiss listener sets it back to null.
     */
    var profileUpdateAction: ProfileImageResultHandler? = null
    /**
     * Shows the profile sheet and prefills the name and avatar from flUser, choosing sources by
     * mode. If isVisible is not true, the name comes only from flUser. If isVisible is true,
     * locally saved overrides in PrefsHelper are read first: keys with the "Be_Found" suffix when
     * isBeFound is true, plain user-id keys otherwise. Saving and photo picking are delegated to
     * listener objects built here. Any exception is logged, and the sheet may then stay unshown.
     */
    @JvmStatic
    fun setUserInfo(
        fragment: Fragment, activity: FragmentActivity, flUser: FLUser?,
        isVisible: Boolean? = false,
        isBeFound: Boolean? = false,
        showProgress: (Boolean, Boolean, String, File, Boolean) -> Unit,
        hideProgress: Function0<Unit>
    ) {
        //here we init the UI for bottom sheet
        val bottomDialog: Dialog = createBottomDialog(activity, R.layout.bottom_sheet_user)
        try {
            // These Ref holders are passed by reference to HintColorTextWatcher,
            // ProfileImageResultHandler and ProfileSaveClickListener. A value written by one of
            // them later (name, chosen URI, changed flag, target file) is what the others read.
            var isUserName = Ref.ObjectRef<String>()
            isUserName.element = ""
            var localPhotoPath = Ref.ObjectRef<String>()
            localPhotoPath.element = ""

            val imageUri = Ref.ObjectRef<Uri?>()

            val photoChanged = Ref.BooleanRef()
            val bottomSheetCamera: ImageView? = bottomDialog.findViewById<ImageView>(R.id.viewCameraIcon)
            val bottomSheetProfileFrame: FrameLayout? =
                bottomDialog.findViewById<FrameLayout>(R.id.viewProfileFrame)
            val bottomSheetProfileImage: CircleImageView? =
                bottomDialog.findViewById<CircleImageView>(R.id.viewProfileImage)
            val mCardView: CardView? = bottomDialog.findViewById<CardView>(R.id.viewProfileOverlay)
            val bottomSheetLetter: TextView? = bottomDialog.findViewById<TextView>(R.id.viewLetter)
            val bottomSheetSave: TextView? = bottomDialog.findViewById<TextView>(R.id.viewSave)
            val bottomSheetCancel: TextView? = bottomDialog.findViewById<TextView>(R.id.viewCancel)
            val userNameEt: EditText? = bottomDialog.findViewById<EditText>(R.id.viewUserNameEt)
            var profilePath: String? = ""
            val hintWatcher = HintColorTextWatcher(bottomSheetCamera, fragment, isVisible, userNameEt, isUserName)
            userNameEt?.addTextChangedListener(hintWatcher)
            if (flUser != null) {
                profilePath = flUser.user_profile
                // A failed decryption returns "", so the raw stored name is kept in that case, as
                // if it were never encrypted.
                isUserName.element = decryptMessage(flUser.user_id!!, flUser.user_name!!)
                if (isUserName.element.isEmpty()) {
                    isUserName.element = flUser.user_name!!
                }
                //if Loading member data
                if (isVisible == true) {
                    //if accept share dialog
                    if (isBeFound == true) {
                        profilePath = PrefsHelper.getInstance(fragment.requireContext())
                            .getString(flUser.user_id + "Be_Found_Id")
                        val userLocalName: String = PrefsHelper.getInstance(fragment.requireContext())
                            .getString(flUser.user_id + "Be_Found_Name")
                        if (userLocalName.isNotEmpty()) {
                            isUserName.element = userLocalName
                        } else {
                            isUserName.element = decryptMessage(flUser.user_id!!, flUser.user_name!!)
                            if (isUserName.element.isEmpty()) {
                                isUserName.element = flUser.user_name!!
                            }
                        }
                        localPhotoPath.element = profilePath!!

                        if (profilePath.isEmpty()) {
                            profilePath = flUser.user_profile
                        }
                    }
                    //if not accept share dialog
                    else{
                        profilePath = PrefsHelper.getInstance(fragment.requireContext())
                            .getString(flUser.user_id)
                        val userLocalName: String = PrefsHelper.getInstance(fragment.requireContext())
                            .getString(flUser.user_id + "Name")
                        if (userLocalName.isNotEmpty()) {
                            isUserName.element = userLocalName
                        } else {
                            isUserName.element = decryptMessage(flUser.user_id!!, flUser.user_name!!)
                            if (isUserName.element.isEmpty()) {
                                isUserName.element = flUser.user_name!!
                            }
                        }
                        localPhotoPath.element = profilePath!!

                        if (profilePath.isEmpty()) {
                            profilePath = flUser.user_profile
                        }
                    }
                }
                else{
                    isUserName.element = decryptMessage(flUser.user_id!!, flUser.user_name!!)
                    if (isUserName.element.isEmpty()) {
                        isUserName.element = flUser.user_name!!
                    }
                }


                // Names under 30 characters put the cursor at their end (for example "Anna" gives
                // 4). Longer names put it at position 0.
                val len = if(isUserName.element.length < 30) isUserName.element.length else 0
                userNameEt?.setText(isUserName.element)
                userNameEt?.requestFocus()
                userNameEt?.setSelection(len)

                // The avatar letter is the first character of the name. An empty name makes
                // substring throw here, which the catch logs, and the sheet is then not shown.
                bottomSheetLetter?.text = isUserName.element.substring(0, 1).uppercase(Locale.ROOT)
                val bgColorLetter = ThemeUtils.letterColors
                // The card colour is looked up by the lowercased first character in
                // ThemeUtils.letterColors. Characters without an entry get the fixed fallback
                // colour.
                val color = if (bgColorLetter.containsKey(isUserName.element.lowercase(Locale.getDefault())[0])) bgColorLetter[isUserName.element.lowercase(Locale.getDefault())[0]]!!
                                  else -11316396
                mCardView?.setCardBackgroundColor(color)
                // Only an empty path shows the letter card. Any other value, null included, goes
                // to Glide, with PlaceholderImageListener given both the card and the image view.
                if (profilePath != null && profilePath.isEmpty()) {
                    mCardView?.visibility = View.VISIBLE
                    bottomSheetProfileImage?.visibility = View.GONE
                } else {
                    Glide.with(activity)
                        .load(profilePath)
                        .listener(PlaceholderImageListener(mCardView, bottomSheetProfileImage))
                        .into(bottomSheetProfileImage!!)
                }
            }
            var picUri = Ref.ObjectRef<File>()
            picUri.element = File(activity.cacheDir, "userProfile" + System.currentTimeMillis() + ".jpeg")
            // Chooses the cache file a new photo is written to. Its name carries the mode and the
            // current millis, so each sheet opening gets a distinct file. For example, with
            // isVisible true, isBeFound false and user_id "u1", the name is
            // "userProfile_u1_<millis>.jpeg".
            picUri.element = if(isVisible == true) {
                if (isBeFound == true)
                    File(activity.cacheDir, "userProfile_" + flUser?.user_id + "_Be_Found_Id_" + System.currentTimeMillis() + ".jpeg")
                else
                    File(activity.cacheDir, "userProfile_" + flUser?.user_id + "_" + System.currentTimeMillis() + ".jpeg")
            } else
                File(activity.cacheDir, "userProfile" + System.currentTimeMillis() + ".jpeg")

            // The handler is published through this object field so the activity-result path
            // elsewhere can reach this sheet's views and holders.
            profileUpdateAction =  ProfileImageResultHandler(imageUri, activity, bottomSheetProfileImage, mCardView, photoChanged, flUser, picUri, fragment)
            val profileImageClickListener: View.OnClickListener =
                ProfilePictureClickListener(picUri, isVisible, isBeFound, activity, flUser, fragment, hideProgress)
            bottomSheetProfileFrame?.setOnClickListener(profileImageClickListener)
            //here we save the bottom sheet
            bottomSheetSave?.let {
                val bottomSheetSaveClickListener: View.OnClickListener =
                    ProfileSaveClickListener(activity, photoChanged, isVisible, isBeFound, fragment, flUser, picUri, imageUri, bottomDialog, showProgress, localPhotoPath, userNameEt, isUserName)
                it.setOnClickListener(bottomSheetSaveClickListener)
            }

            bottomSheetCancel?.let {
                it.setOnClickListener { bottomDialog.dismiss() }
            }

            // Dismissing also detaches the hint watcher, so it stops holding this sheet's views
            // and Ref holders.
            var onDismissListener = DialogInterface.OnDismissListener {
                // The closed sheet's photo action no longer holds this activity and its views.
                profileUpdateAction = null
                userNameEt?.let { editText ->
                    hideKeyboard(editText.context, editText)
                    editText.removeTextChangedListener(hintWatcher)
                }
            }

            // The camera icon clears the typed name
            bottomSheetCamera?.let {
                it.setOnClickListener { userNameEt?.setText("") }
            }

            if (!bottomDialog.isShowing) {
                bottomDialog.show()
            }
            // The listener is attached after show(). It covers every later dismissal: cancel,
            // back, outside touch or save.
            bottomDialog.setOnDismissListener(onDismissListener)
        } catch (e: Exception) {
            ErrorLogger.logError(
                "setUserInfo: ",
                e.message,
                "TAG"
            )
        }
    }

    /**
     * Formats a timestamp (epoch millis) into a human-readable date/time string.
     * Behavior depends on [isLocationUpdate]:
     * - false: shows "MMM dd, yyyy" format.
     * - otherwise: shows "HH:mm" + relative date.
     */
    @JvmStatic
    fun formatLastUpdated(lastUpdated: Long, isLocationUpdate: Boolean?): String {
       // A null isLocationUpdate is treated like true, giving "HH:mm" plus a relative day. Only
       // false gives "MMM dd, yyyy". If formatting throws, the string built so far (possibly "")
       // is returned.
       var userTime = ""
       try {
            var sdf = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            if (isLocationUpdate == false)
                sdf = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getDefault()
            userTime = sdf.format(lastUpdated)
            if (isLocationUpdate != false)
                // With DAY_IN_MILLIS as the minimum resolution, the relative part is day-granular,
                // such as "Today" or "Yesterday", or a date for older times.
                userTime = userTime + " " + DateUtils.getRelativeTimeSpanString(lastUpdated, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString()
        } catch (ex: Exception) {
            Log.e("TAG", "userTime:")
        }
        return userTime
    }

    /**
     * Stores the theme key ("systemDefault", "lightMode" or "darkMode") in the app's preferences,
     * where the settings screen reads it back, and switches the app's night mode to it.
     */
    @JvmStatic
    fun applyTheme(theme: String) {
        MyApplication.localeManager.sharedPreferences.edit().putString("selectedTheme", theme).apply()
        // Any key other than "darkMode" or "lightMode" falls through to following the system
        // setting.
        AppCompatDelegate.setDefaultNightMode(
            when (theme) {
                "darkMode" -> AppCompatDelegate.MODE_NIGHT_YES
                "lightMode" -> AppCompatDelegate.MODE_NIGHT_NO
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    @JvmStatic
    fun hasNotificationPermission(activity: Context): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices always
        // report true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                PermissionUtils.hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
    }

    @JvmStatic
    fun decryptCoordinate(userId: String, value: String): Double {
        try {
            Timber.tag("main_activity--").d("encryptedMsg $value")
            val decryptedMsg = CipherHelper.decrypt(userId, value)
            Timber.tag("main_activity--").d("encryptedMsg ${decryptedMsg.toDouble()}")
            return decryptedMsg.toDouble()
        } catch (ex: Exception) {
            Timber.tag("main_activity--").d("decryptedMsg ${ex.message}")
        }
        return 0.0
    }

    @JvmStatic
    fun decryptMessage(userId: String, value: String): String {
        try {
            Timber.tag("main_activity--").d("encryptedMsg $value")
            val decryptedMsg = CipherHelper.decrypt(userId, value)
            Timber.tag("main_activity--").d("encryptedMsg $decryptedMsg")
            return decryptedMsg
        } catch (ex: Exception) {
            Timber.tag("main_activity--").d("decryptedMsg ${ex.message}")
        }
        return ""
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).toInt()
    }

    @JvmStatic
    fun dpToPxWithContext(dp: Int, context: Context): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    @JvmStatic
    fun resetStartupFlags(context: MainActivity) {
        PrefsHelper.getInstance(context).setFlag("is_auto_start_enabled")
        AutoStartPermissionHelper.openAutoStartSettings(context)
        PrefsHelper.getInstance(context).remove("isOutside")
    }

    @JvmStatic
    fun requestIgnoreBatteryOptimization(context: MainActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val packageName = context.packageName
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                    data = Uri.parse("package:$packageName")
                }
                context.startActivity(intent)
                PremiumHelper.getInstance()
                    .ignoreNextAppStart()
            }
        }
    }

    @JvmStatic
    fun encryptBatteryLevel(batteryLevel: Int, userId: String): String {
        try {
            Timber.tag("main_activity--").d("encryptedMsg $batteryLevel")
            val encryptedMsg = CipherHelper.encrypt(userId, "$batteryLevel")
            Timber.tag("main_activity--").d("encryptedMsg $encryptedMsg")
            return encryptedMsg
        } catch (ex: Exception) {
        }
        return "0.0"
    }

    @JvmStatic
    fun encryptDouble(userId: String, locationData: Double): String {
        try {
            Timber.tag("main_activity--").d("encryptedMsg $locationData")
            val encryptedMsg = CipherHelper.encrypt(userId, "$locationData")
            Timber.tag("main_activity--").d("encryptedMsg $encryptedMsg")
            return encryptedMsg
        } catch (ex: Exception) {
        }
        return "0.0"
    }

    @JvmStatic
    fun encryptMessage(userId: String, message: String): String {
        try {
            Timber.tag("main_activity--").d("encryptedMsg $message")
            val encryptedMsg = CipherHelper.encrypt(userId, message)
            Timber.tag("main_activity--").d("encryptedMsg $encryptedMsg")
            return encryptedMsg
        } catch (ex: Exception) {
        }
        return ""
    }

    @JvmStatic
    fun getBatteryLevel(context: Context): String? {
        return try {
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            val userId = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("user_id", "")!!
            val encryptedBatteryLevel = encryptBatteryLevel(batLevel, userId)

            encryptedBatteryLevel
        } catch (ex: Exception) {
            ErrorLogger.logError("updateBattery: ", ex.message, "TAG")
            null
        }
    }

    @JvmStatic
    fun getUserName(context: Context, userId: String, name: String, isId: Boolean): String {
        var userName = decryptMessage(userId,name)
        if (userName.isEmpty()){
            userName = name

        }
        var _userName: String?
        if (isId)
            _userName = PrefsHelper.getInstance(context)
                .getString(userId + "Be_Found_Name")
        else
            _userName = PrefsHelper.getInstance(context)
                .getString(userId + "Name")

        if (_userName!!.isNotEmpty()) {
            userName = _userName
        }
        return userName
    }

    @JvmStatic
    fun getUserPhoto(context: Context, userId: String, profilePhoto : String, isBeFound :  Boolean): String{
        var localPhoto: String?
        if (isBeFound)
            localPhoto = PrefsHelper.getInstance(context)
                .getString(userId + "Be_Found_Id")
        else
            localPhoto = PrefsHelper.getInstance(context)
                .getString(userId)

        if (localPhoto!!.isNotEmpty()) {
            return localPhoto
        }
        return profilePhoto
    }

    @JvmStatic
    fun hideKeyboard(context: Context, view: View): Boolean {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE)
        return (inputMethodManager as? InputMethodManager)!!
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun createBottomDialog(context: Context, layoutId: Int): Dialog {
        // custom dialog
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.setContentView(layoutId)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        return dialog
    }

    /**
     * Checks if the app is currently excluded from battery
     * optimizations (i.e., allowed to run in the background freely).
     */
    @JvmStatic
    fun isIgnoringBatteryOptimizations(context: MainActivity): Boolean {
        // Returns false below API 23, where the power manager has no optimization exemption to
        // report.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val packageName = context.packageName
            return powerManager.isIgnoringBatteryOptimizations(packageName)
        }
        return false
    }

    /**
     * Checks if the device currently has an active internet connection.
     * Useful for gating network-dependent actions and showing helpful messages.
     */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        // Uses the older activeNetworkInfo: no active network means false, otherwise its connected
        // state.
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNet: NetworkInfo? = connectivityManager.activeNetworkInfo
        if (activeNet != null) {
            return activeNet.isConnected
        }
        return false
    }
    @JvmStatic
    fun isLocationServiceRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (LocationUpdatesService::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    // ========== Analytics Utilities ==========

    /**
     * Logs an analytics event with optional string arguments.
     *
     * Example:
     * ```
     * UserUtils.logAnalyticsEvent(context, "button_click", "value")
     * ```
     *
     * @param eventName The event name.
     * @param args Values; the first is stored under [eventName], the next ones under "dev_param_<index>".
     */
    @JvmStatic
    fun logAnalyticsEvent(context: Any?, eventName: String, vararg args: String) {
        // Any failure is logged and swallowed, so analytics never breaks the caller. For example,
        // args ("a", "b") produce the bundle {eventName: "a", dev_param_1: "b"}.
        runCatching {
            Timber.d("Send Firebase event called")
            val bundle = Bundle().apply {
                args.forEachIndexed { index, value ->
                    val key = if (index == 0) eventName else "dev_param_${index}"
                    putString(key, value)
                }
            }
            PremiumHelper.getInstance()
                .analytics
                .sendEvent(eventName, bundle)
        }.onFailure { error ->
            Timber.d("on Event log $error")
        }
    }

    @JvmStatic
    fun createCustomMarker(
        context: Context,
        userId: String,
        userName: String,
        profile: String,
        onMarkerReady: ((Bitmap) -> Unit)?
    ) {
        // Create holder to store final bitmap
        val markerIconHolder = Ref.ObjectRef<Bitmap?>()

        // Inflate custom marker layout
        val marker: View =
            LayoutInflater.from(context).inflate(R.layout.profile_marker_item, null)

        // Trigger callback when everything is loaded
        val markerLoader = MarkerBitmapTask(context, marker, markerIconHolder, onMarkerReady)

        // If marker UI is available
        if (marker != null) {
            val profileImageView = marker.findViewById<CircleImageView>(R.id.markerProfileImage)
            val profileOverlay = marker.findViewById<CardView>(R.id.markerProfileOverlay)
            val userLetter = marker.findViewById<TextView>(R.id.viewUserLetter)
            val markerLayer = marker.findViewById<ConstraintLayout>(R.id.viewMarkerLayout)
            val markerCircle = marker.findViewById<ImageView>(R.id.imgCircle)

            // Get name (decrypted if possible)
            var name = decryptMessage(userId, userName)
            if (name.isEmpty()) name = userName

            // Set first letter of name to show avatar
            userLetter?.text = name.substring(0, 1).uppercase(Locale.ROOT)

            // Determine background color based on name
            val bgColorLetter = ThemeUtils.letterColors
            // Same lookup as in setUserInfo: the lowercased first character picks a colour, else
            // the fixed fallback. The colour tints the circle background, the ring image and the
            // letter alike.
            val color = if (bgColorLetter.containsKey(name.lowercase(Locale.getDefault())[0])) {
                bgColorLetter[name.lowercase(Locale.getDefault())[0]]!!
            } else {
                -11316396 // fallback color
            }

            // Apply marker UI changes
            markerLayer?.invalidate()
            markerLayer?.setBackgroundResource(R.drawable.ic_profile_circle)
            markerLayer?.background?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            markerCircle?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            userLetter?.setTextColor(color)

            // Handle no profile image
            if (profile == "") {
                Log.e("TAG", "prepareCustomMarker noProfileView")
                profileImageView?.visibility = View.INVISIBLE
                profileOverlay?.visibility = View.VISIBLE
                markerLoader.invoke() // Trigger callback when ready
            } else {
                // Load profile image using Glide
                Glide.with(context)
                    .load(profile)
                    .listener(MarkerImageRequestListener(profileOverlay, profileImageView, markerLoader))
                    .into(profileImageView!!)
            }
        }
    }
    @JvmStatic
    fun shareFamilyCodeBySms(activity: FragmentActivity, uri : String, messageBody  : String) {
        logAnalyticsEvent(activity, "OnFamilyCodeShareUsingMessages")
        val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(uri))
        // This if has no braces and guards only the sms_body line. compose_mode is always added.
        if(messageBody.isNotEmpty())

        smsIntent.putExtra("sms_body", messageBody)
        smsIntent.putExtra("compose_mode", true)
        try {
            // NEW_DOCUMENT opens the messaging screen as its own entry in recents instead of
            // inside this app's task.
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            activity.startActivity(smsIntent)
        } catch (e: ActivityNotFoundException) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.no_messenger_installed_title)
            builder.setMessage(R.string.no_messenger_installed_message)
            builder.setPositiveButton(R.string.ok, null)
            builder.show()
        }
        PremiumHelper.getInstance()
            .ignoreNextAppStart()
    }

    @JvmStatic
    fun showAddMemberErrorDialog(errorMode: Int, activity: MainActivity){
        val bottomDialog: Dialog = createBottomDialog(activity, R.layout.confirmation_dialog)

        try {
            logAnalyticsEvent(activity, "OnInvalidCodeWhileAddingMember")
            val btnContinue = bottomDialog.findViewById<TextView>(R.id.btnContinue)
            val tvMessage = bottomDialog.findViewById<TextView>(R.id.tvMessage)
            val tvTitle = bottomDialog.findViewById<TextView>(R.id.tvTitle)

            when (errorMode) {
                0 -> {
                    btnContinue?.text = activity.getString(R.string.ok)
                    tvTitle?.text = activity.getString(R.string.familyCodeFoundAlert)
                }
                1 -> {
                    btnContinue?.text = activity.getString(R.string.fl_notification_alert)
                    tvTitle?.text = activity.getString(R.string.invalidFamilyCodeAlert)
                }
                2 -> {
                    btnContinue?.text = activity.getString(R.string.fl_notification_alert)
                    tvTitle?.text = activity.getString(R.string.validFamilyCodeAlert)
                }
            }

            btnContinue?.setOnClickListener { bottomDialog.dismiss() }

            if (!bottomDialog.isShowing) {
                bottomDialog.show()
            }
        } catch (e: Exception) {
            ErrorLogger.logError(
                "showConfirmedDialog: ",
                e.message,
                "TAG"
            )
        }
    }

    @JvmStatic
    fun showNoInternetDialog(context: Context) {
        val bottomDialog: Dialog = createBottomDialog(context, R.layout.noconnection_dialog)

        try {
            logAnalyticsEvent(context, "OnNoInternetAvailable", "When no internet is available")
            val btnChange = bottomDialog.findViewById<TextView>(R.id.btnChange)
            btnChange?.setOnClickListener { bottomDialog.dismiss() }

            if (!bottomDialog.isShowing) {
                bottomDialog.show()
            }
        } catch (e: Exception) {
            ErrorLogger.logError(
                "showConfirmedDialog: ",
                e.message,
                "TAG"
            )
        }
    }

    @JvmStatic
    fun highlightSubstring(
        context: Context,
        fullString: String,
        substring: String,
        colorResId: Int
    ): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(fullString)
        // Only the first occurrence is coloured. For example, "Tap Join now" with "Join" spans
        // indices 4 to 8.
        val startIndex = fullString.indexOf(substring)
        val endIndex = startIndex + substring.length

        val foregroundColorSpan =
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    colorResId
                )
            )
        // A substring the text does not hold (a translation that words it otherwise) leaves the
        // text plain.
        if (startIndex >= 0) spannableString.setSpan(
            foregroundColorSpan,
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableString
    }

    /**
     * Merges a fresh snapshot of a member into the local store. Unknown members are saved as-is.
     * Known members are fully replaced only after a real move or a visibility change. Otherwise,
     * if the member is visible, only the metadata on the stored record is refreshed, so its
     * position stays put.
     */
    @JvmStatic
    @Synchronized // members snapshots are merged on background threads: one read-then-save at a time
    fun mergeUserLocation(locationDao : LocationDao, user : FLUser) {
        val latestLocationUser = locationDao.getUser(user.user_id)
        if (latestLocationUser != null) {
            val oldLatitude =
                decryptCoordinate(latestLocationUser.user_id!!, latestLocationUser.latitude!!)
            val oldLongitude =
                decryptCoordinate(latestLocationUser.user_id!!, latestLocationUser.longitude!!)
            val newLatitude =
                decryptCoordinate(user.user_id!!, user.latitude!!)
            val newLongitude =
                decryptCoordinate(user.user_id!!, user.longitude!!)
            val dateFormat: Format = SimpleDateFormat("MMMM,dd yyyy hh:mm a", Locale.getDefault())
            // Earth's mean radius in km, so distance comes out in km.
            val R = 6371

            // Haversine distance in km between the stored and the new position
            var latDistance = Math.toRadians(newLatitude - oldLatitude)
            var lonDistance = Math.toRadians(newLongitude - oldLongitude)
            var a = sin(latDistance / 2) * sin(latDistance / 2) +
                    cos(Math.toRadians(oldLatitude)) * cos(Math.toRadians(newLatitude)) *
                    sin(lonDistance / 2) * sin(lonDistance / 2)
            var c = 2 * atan2(sqrt(a), sqrt(1 - a))

            // For example, a latitude change of 0.01° gives about 0.000175 rad, and 6371 ×
            // 0.000175 ≈ 1.11 km, which passes the 0.5 km threshold. A 0.004° change gives about
            // 0.44 km, which does not. A coordinate that fails decryption becomes 0.0 and can make
            // the distance large.
            var distance = R * c

            if(distance >= 0.5 || latestLocationUser.userVisibility != user.userVisibility){
                if (dateFormat.format(latestLocationUser.last_updated) != (dateFormat.format(user.last_updated))) {
                    // Before saving, the stored record's time is carried into
                    // previously_last_updated, so the saved user remembers when the prior position
                    // was reported.
                    user.previously_last_updated = latestLocationUser.last_updated
                    locationDao.saveUser(user)
                }
            }
            else if(latestLocationUser.userVisibility == true) {
                // Small move while visible: the stored coordinates and previously_last_updated are
                // kept, and only time, battery, name and photo are taken from the snapshot. A
                // small move with visibility unchanged and not true saves nothing.
                latestLocationUser.last_updated = user.last_updated
                latestLocationUser.battery_percent = user.battery_percent
                latestLocationUser.user_name = user.user_name
                latestLocationUser.user_profile = user.user_profile
                locationDao.saveUser(latestLocationUser)
            }
        } else {
            // A first-seen member has no earlier report, so both timestamps start equal.
            user.previously_last_updated = user.last_updated
            locationDao.saveUser(user)
        }
    }

    @JvmStatic
    fun updateUserInFirestore(
        activity: FragmentActivity,
        compressUser: FLUser?,
        listener: Function1<Boolean?, Unit?>,
    ) {
        val dbFirestore = FirebaseFirestore.getInstance().collection("users")

        val familyAdminId = PrefsHelper.getInstance(activity).getString("user_id")!!
        // Firestore document ids cannot contain "/", which would be read as a path separator, so
        // slashes are stripped before the id is used.
        val docRef = familyAdminId.replace("/", "")
        var error: String? = null
        if (docRef.isEmpty())
            error = " The user id is empty."
        if (compressUser?.user_id.isNullOrEmpty() ||
            compressUser?.user_name.isNullOrEmpty())
            // Both checks can add text. With a blank id and missing data, the exception message
            // reads "Failed to update user. The user id is empty. The user data is absent."
            error =
                (error ?: "").let { it + " The user data is absent." }

        error?.let {
            val alertException = IllegalStateException("Failed to update user.$it")
            FirebaseCrashlytics.getInstance()
                .recordException(alertException)
            Timber.e(alertException)

            activity.runOnUiThread {
                listener.invoke(null)
            }
            return
        }
        val ref = dbFirestore.document(docRef)

        // The name is encrypted with the user's own id as key, matching decryptMessage(user_id,
        // user_name) on the reading side. A null profile is written as "".
        val encodedUserName =  encryptMessage(compressUser!!.user_id!!,compressUser.user_name!!)
        // Firestore update only modifies an existing document and fails if none exists. Only these
        // two fields are changed, and the rest of the document is left alone.
        ref.update(
            hashMapOf<String, Any>(
                "user_name" to encodedUserName,
                "user_profile" to (compressUser.user_profile ?: "")
            )
        )
            .addOnSuccessListener {
                activity.runOnUiThread {
                    listener.invoke(true)
                }
            }.addOnFailureListener(
                ActivityFailureListener(activity, listener)
            )
    }
}
