package app.profile

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.cardview.widget.CardView
import de.hdodenhof.circleimageview.CircleImageView
import N1.e_2
import O1.g_2
import v1.a_2

/**
 * Glide outcome for the marker image. On failure the card fallback is shown. On success the
 * drawable goes into the circle view and onLoaded is called.
 */
class MarkerImageRequestListener(
    private val cardView: CardView?,
    private val circleImageView: CircleImageView?,
    private val onLoaded: () -> Unit?
) : e_2<Drawable> {

    override fun a(
        model: Any,
        target: g_2
    ) {
        // INVISIBLE keeps the circle view's space, so the marker size stays the same.
        Log.e("TAG", "prepareCustomMarker onLoadFailed")

        cardView?.visibility = View.VISIBLE
        circleImageView?.visibility = View.INVISIBLE
    }

    override fun b(
        resource: Drawable?,
        model: Any,
        target: g_2,
        dataSource: a_2
    ) {
        Log.e("TAG", "prepareCustomMarker onResourceReady")

        cardView?.visibility = View.INVISIBLE
        circleImageView?.visibility = View.VISIBLE
        circleImageView?.invalidate()
        circleImageView?.setImageDrawable(resource)
        // Only the success path calls onLoaded.
        onLoaded()
    }
}
