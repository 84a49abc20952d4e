/*
 * Draws a view off screen into a bitmap and passes it to the callback. The view is measured at
 * exact sizes from UserUtils.dpToPxWithContext for 100 and 110, laid out at the origin, and drawn
 * into a new ARGB_8888 bitmap. The bitmap is stored in the shared bitmapRef before the callback
 * runs, so callers can read it even when onBitmapReady is null and invoke returns null.
 */
package app.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import kotlin.jvm.internal.Ref

class MarkerBitmapTask(
    activity: Context,
    private val view: View?,
    private val bitmapRef: Ref.ObjectRef<Bitmap?>,
    private val onBitmapReady: ((Bitmap) -> Unit)?
) : () -> Unit? {

    private val context: Context = activity

    override fun invoke(): Unit? {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            (UserUtils.dpToPxWithContext(100, context)),
            View.MeasureSpec.EXACTLY
        )
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            (UserUtils.dpToPxWithContext(110, context)),
            View.MeasureSpec.EXACTLY
        )
        // Measure, then layout, then draw: without measuring, measuredWidth stays 0 and
        // Bitmap.createBitmap rejects a zero size.
        view?.measure(widthSpec, heightSpec)
        view?.layout(0, 0, view.measuredWidth, view.measuredHeight)

        bitmapRef.element = Bitmap.createBitmap(
            view?.measuredWidth!!, view.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmapRef.element!!)
        view.draw(canvas)
        Log.e("TAG", "prepareCustomMarker returnedBitmap")
        return onBitmapReady?.invoke(bitmapRef.element!!)
    }
}
