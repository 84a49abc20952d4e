/*
 * A Glide listener that switches between a card fallback and a circular image view based on how
 * the load ends. On failure the card is shown and the circle view is set to GONE, so it takes no
 * layout space. On success the circle view is shown and the card is hidden but keeps its space.
 * Both callbacks return false, so Glide still applies the drawable or error to the target.
 */
package app.profile

import android.graphics.drawable.Drawable
import android.view.View
import androidx.cardview.widget.CardView
import de.hdodenhof.circleimageview.CircleImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class PlaceholderImageListener(
    private val cardView: CardView?,
    private val circleImageView: CircleImageView?
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        cardView?.visibility = View.VISIBLE
        circleImageView?.visibility = View.GONE
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        cardView?.visibility = View.INVISIBLE
        circleImageView?.visibility = View.VISIBLE
        return false
    }
}
