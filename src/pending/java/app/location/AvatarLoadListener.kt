package app.location

import android.graphics.drawable.Drawable
import android.view.View

/**
 * a hides the photo and shows the letter placeholder; b reverses this, leaving the placeholder
 * INVISIBLE so it keeps its space.
 */
class AvatarLoadListener(val holder: FamilyMembersAdapter.UserViewHolder) :
    N1.e_2<Drawable?> {
    override fun a(model: Any, target: O1.g_2<Drawable?>) {
        holder.profileImage.setVisibility(View.GONE)
        holder.placeholderCard.visibility = View.VISIBLE
    }

    override fun b(resource: Drawable?, model: Any, target: O1.g_2<Drawable?>, dataSource: v1.a_2) {
        holder.profileImage.setVisibility(View.VISIBLE)
        holder.placeholderCard.visibility = View.INVISIBLE
    }
}
