package app.location

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * onLoadFailed hides the photo and shows the letter placeholder; onResourceReady reverses this,
 * leaving the placeholder INVISIBLE so it keeps its space. Both return false, so Glide still sets
 * the drawable (or the error placeholder) itself.
 */
class AvatarLoadListener(val holder: FamilyMembersAdapter.UserViewHolder) :
    RequestListener<Drawable?> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
        holder.profileImage.setVisibility(View.GONE)
        holder.placeholderCard.visibility = View.VISIBLE
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        holder.profileImage.setVisibility(View.VISIBLE)
        holder.placeholderCard.visibility = View.INVISIBLE
        return false
    }
}
