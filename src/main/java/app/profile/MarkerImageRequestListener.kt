package app.profile

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.cardview.widget.CardView
import de.hdodenhof.circleimageview.CircleImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Glide outcome for the marker image. On failure the card fallback is shown. On success the
 * drawable goes into the circle view. Both paths then call onLoaded, so the marker is drawn.
 */
class MarkerImageRequestListener(
    private val cardView: CardView?,
    private val circleImageView: CircleImageView?,
    private val onLoaded: () -> Unit?
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // INVISIBLE keeps the circle view's space, so the marker size stays the same.
        Log.e("TAG", "prepareCustomMarker onLoadFailed")

        cardView?.visibility = View.VISIBLE
        circleImageView?.visibility = View.INVISIBLE
        onLoaded()
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        Log.e("TAG", "prepareCustomMarker onResourceReady")

        cardView?.visibility = View.INVISIBLE
        circleImageView?.visibility = View.VISIBLE
        circleImageView?.invalidate()
        circleImageView?.setImageDrawable(resource)
        onLoaded()
        return false
    }
}
