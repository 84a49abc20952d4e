package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.clans.fab.FloatingActionMenu
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.adapter.MembersAdapter
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import timber.log.Timber

// The circle map's callbacks: permission, showcases, the members sheet and the member markers.

/** Location granted on the map: sharing (HomeActivity's hook) starts again. */
class LocationPermissionListener(private val activity: MapActivity) : PermissionListener {
    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
        Timber.tag("main_activity--").d("location permission granted")
        activity.googleMap?.isMyLocationEnabled = false
        LocationShareHelper.onEnable?.invoke()
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        Timber.tag("main_activity--").d("location permission denied, for good: %s", response?.isPermanentlyDenied)
    }

    override fun onPermissionRationaleShouldBeShown(request: PermissionRequest?, token: PermissionToken?) {
        token?.continuePermissionRequest()
    }
}

/** The intro bubble opens the arc menu so the next bubble can point into it. */
class ArcMenuShowCaseListener(activity: MapActivity) :
    ShowCaseDoneListener({ activity.findViewById<FloatingActionMenu>(R.id.arcMenu).open(true) })

/** The last bubble closes the arc menu again. */
class AddMemberShowCaseListener(activity: MapActivity) :
    ShowCaseDoneListener({ activity.findViewById<FloatingActionMenu>(R.id.arcMenu).close(true) })

/** The members sheet pulled up: the map gives way to the list (back closes it). */
class MembersSheetCallback(private val activity: MapActivity) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            activity.bottomSheetOpen = true
            activity.setMapControlsVisible(true)
            activity.findViewById<ImageView>(R.id.iv_settings_top).visibility = View.INVISIBLE
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}

/** Adding a member means sharing the circle's invite code. */
class AddNewMemberClickListener(private val activity: MapActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, InviteCodeActivity::class.java))
    }
}

/**
 * A member picked in the list: only that member's marker stays, the camera goes to it and the
 * direction button shows; back brings the whole circle back.
 */
class MemberItemClickListener(private val activity: MapActivity) : MembersAdapter.ItemClickListener {
    override fun onItemClick(position: Int) {
        val user = activity.users.getOrNull(position) ?: return
        val own = user.user_id == PreferenceManager.getDefaultSharedPreferences(activity).getString("user_id", "")
        val focus = if (own) activity.userMarker else activity.markers[user.user_id]
        for (marker in activity.markers.values) marker?.isVisible = marker == focus
        if (focus != null) activity.googleMap?.animateCamera(CameraUpdateFactory.newLatLng(focus.position))
        activity.bottomSheetOpen = true
        activity.setMapControlsVisible(!own)
        activity.findViewById<ImageView>(R.id.iv_settings_top).visibility = View.INVISIBLE
        activity.findViewById<TextView>(R.id.tv_circle_name).text = user.user_name
        activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }
}

class EnableGpsClickListener(private val activity: MapActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.dialogHelper.dismiss()
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}

/** circles/<id>/circle_name, read once when no name was stored. */
class CircleNameListener(private val activity: MapActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val name = snapshot.getValue(String::class.java) ?: return
        activity.circleName = name
        FlagStore(activity).putString("current_circle_name", name)
        if (!activity.bottomSheetOpen) activity.findViewById<TextView>(R.id.tv_circle_name).text = name
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.tag("main_activity--").d("circle name %s", error.message)
    }
}

/** Draws a marker view (its image loaded) at the marker diameter into a bitmap. */
private fun MapActivity.markerBitmap(view: View): Bitmap {
    val size = resources.getDimensionPixelSize(R.dimen.map_marker_diameter)
    view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.TRANSPARENT)
    view.draw(canvas)
    return bitmap
}

/**
 * Glide's result for a member's marker image. When the photo fails, the marker is drawn once
 * Glide has put the error image (the letter avatar) into the view.
 */
abstract class MemberMarkerImageListener(
    protected val activity: MapActivity,
    private val image: ImageView,
    protected val view: View
) : RequestListener<Drawable> {
    abstract fun place(bitmap: Bitmap)

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        image.setImageDrawable(resource)
        if (!activity.isFinishing) place(activity.markerBitmap(view))
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        image.post { if (!activity.isFinishing) place(activity.markerBitmap(view)) }
        return false
    }
}

/** A member seen for the first time: a new marker, tagged and kept under the member's id. */
class NewMemberAvatarMarkerListener(
    activity: MapActivity,
    image: ImageView,
    view: View,
    private val latLng: LatLng,
    private val user: FLUser
) : MemberMarkerImageListener(activity, image, view) {
    override fun place(bitmap: Bitmap) {
        if (activity.markers.containsKey(user.user_id)) return
        val marker = activity.googleMap?.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
        marker?.tag = user.user_id
        activity.markers[user.user_id.toString()] = marker
    }
}

typealias NewMemberPhotoMarkerListener = NewMemberAvatarMarkerListener

/** A member whose name or photo changed: the marker gets the new icon. */
class MemberAvatarUpdateListener(
    activity: MapActivity,
    image: ImageView,
    view: View,
    private val marker: Marker,
    @Suppress("UNUSED_PARAMETER") user: FLUser
) : MemberMarkerImageListener(activity, image, view) {
    override fun place(bitmap: Bitmap) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
    }
}

typealias MemberPhotoUpdateListener = MemberAvatarUpdateListener
