/*
 * A Glide listener for the user's stored avatar. On failure it shows the card fallback and sets
 * the circle view to INVISIBLE, which keeps its space, unlike the GONE used by the other
 * placeholder listener. On success it does the reverse. It leaves every changed flag alone, and
 * returning false still lets Glide deliver the result to the target.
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

class ProfileImagePlaceholderListener(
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
        circleImageView?.visibility = View.INVISIBLE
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
