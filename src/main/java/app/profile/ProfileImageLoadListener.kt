/*
 * A Glide listener for a newly picked profile image that swaps the card fallback and the circle
 * view, as the other listeners do. It also records the outcome in the shared changedFlag box: true
 * once the image is ready, false if loading fails. Any code holding the same box can later tell
 * whether a new photo is actually shown. Returning false leaves Glide's normal handling of the
 * target in place.
 */
package app.profile

import android.graphics.drawable.Drawable
import android.view.View
import androidx.cardview.widget.CardView
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.jvm.internal.Ref
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ProfileImageLoadListener(
    private val cardView: CardView?,
    private val circleImageView: CircleImageView?,
    private val changedFlag: Ref.BooleanRef
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        cardView?.visibility = View.VISIBLE
        circleImageView?.visibility = View.GONE
        changedFlag.element = false
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        changedFlag.element = true
        cardView?.visibility = View.INVISIBLE
        circleImageView?.visibility = View.VISIBLE
        return false
    }
}
