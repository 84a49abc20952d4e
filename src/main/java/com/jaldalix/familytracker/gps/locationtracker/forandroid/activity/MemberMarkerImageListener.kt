/*
 * Base Glide listener that turns a member's marker layout into a marker bitmap. Either callback
 * renders the view with markerBitmap and gives the bitmap to place, which subclasses implement to
 * update an existing marker or add a new one; no rendering happens once the map screen is
 * finishing.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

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
        // The drawable is set on the image view before rendering so the bitmap includes it;
        // returning false lets Glide also deliver it to its target.
        if (!activity.isFinishing) place(activity.markerBitmap(view))
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        // Posting defers the render until after Glide has applied the error drawable to the view,
        // which returning false lets it do.
        image.post { if (!activity.isFinishing) place(activity.markerBitmap(view)) }
        return false
    }
}

/** Draws a marker view (its image loaded) at the marker diameter into a bitmap. */
private fun MapActivity.markerBitmap(view: View): Bitmap {
    // The view is measured and laid out by hand at exactly size by size, e.g. a 120 px diameter
    // gives a 120x120 bitmap, because it is not attached to a window; without layout its width and
    // height would be 0 and createBitmap would throw.
    val size = resources.getDimensionPixelSize(R.dimen.map_marker_diameter)
    view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Clearing to transparent keeps every pixel the view does not paint see-through on the map.
    canvas.drawColor(Color.TRANSPARENT)
    view.draw(canvas)
    return bitmap
}
