package app.profile

import android.graphics.drawable.Drawable
import android.view.View
import androidx.cardview.widget.CardView
import de.hdodenhof.circleimageview.CircleImageView
import N1.e_2
import O1.g_2
import v1.a_2

/**
 * Outcome for the stored avatar. It never touches a changed flag, so showing the existing avatar
 * does not count as a change.
 */
class ProfileImagePlaceholderListener(
    private val cardView: CardView?,
    private val circleImageView: CircleImageView?
) : e_2<Drawable> {

    override fun a(
        model: Any,
        target: g_2
    ) {
        cardView?.visibility = View.VISIBLE
        // INVISIBLE keeps the avatar's layout space while the card shows.
        circleImageView?.visibility = View.INVISIBLE
    }

    override fun b(
        resource: Drawable?,
        model: Any,
        target: g_2,
        dataSource: a_2
    ) {
        cardView?.visibility = View.INVISIBLE
        circleImageView?.visibility = View.VISIBLE
    }
}
