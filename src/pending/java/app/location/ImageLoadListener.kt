package app.location

import android.graphics.drawable.Drawable
import android.view.View
import imagerequest.ImageRequestListener
import imagesource.ImageDataSource
import imagetarget.ImageTarget

class ImageLoadListener(val holder: UserLocationAdapter.UserViewHolder) :
    ImageRequestListener<Drawable> {


    /**
     * INVISIBLE hides the placeholder but keeps its space in the layout, so the row does not shift
     * when the photo appears.
     */
    override fun onResourceReady(
        resource: Drawable?,
        model: Any,
        target: ImageTarget<Drawable?>,
        dataSource: ImageDataSource,
    ) {
        holder.profileImage.visibility = View.VISIBLE
        holder.placeholderCard.visibility = View.INVISIBLE
    }

    /**
     * On failure the photo leaves the layout (GONE) and the placeholder card takes its place.
     */
    override fun onLoadFailed(
        model: Any,
        target: ImageTarget<Drawable?>,
    ) {
        holder.profileImage.visibility = View.GONE
        holder.placeholderCard.visibility = View.VISIBLE
    }
}
