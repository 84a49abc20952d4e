/*
 * Draws a small view into a bitmap for a compact marker and passes it to the callback. The view is
 * measured at an exact square size from UserUtils.dpToPxWithContext for 45 on each side, laid out
 * from the origin and drawn onto an ARGB_8888 canvas. The result goes into the shared bitmapRef
 * first. invoke then returns whatever onBitmapReady returns, or null when no callback is given.
 */
package app.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import kotlin.jvm.internal.Ref

class SmallMarkerBitmapTask(
    activity: Context,
    private val view: View?,
    private val bitmapRef: Ref.ObjectRef<Bitmap?>,
    private val onBitmapReady: ((Bitmap) -> Unit)?
) : () -> Unit? {
    private val context: Context = activity
    override fun invoke(): Unit? {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            (UserUtils.dpToPxWithContext(45, context)),
            View.MeasureSpec.EXACTLY
        )
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            (UserUtils.dpToPxWithContext(45, context)),
            View.MeasureSpec.EXACTLY
        )
        // Layout relies on the sizes this measure call sets; drawing before both steps would give
        // a zero-sized bitmap request.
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
