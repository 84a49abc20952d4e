package app.location

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(val holder: UserLocationAdapter.UserViewHolder) :
    RequestListener<Drawable> {


    /**
     * INVISIBLE hides the placeholder but keeps its space in the layout, so the row does not shift
     * when the photo appears. Returning false lets Glide set the drawable itself.
     */
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        holder.profileImage.visibility = View.VISIBLE
        holder.placeholderCard.visibility = View.INVISIBLE
        return false
    }

    /**
     * On failure the photo leaves the layout (GONE) and the placeholder card takes its place.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        holder.profileImage.visibility = View.GONE
        holder.placeholderCard.visibility = View.VISIBLE
        return false
    }
}
