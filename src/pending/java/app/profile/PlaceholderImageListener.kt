package app.profile

import android.graphics.drawable.Drawable
import android.view.View
import androidx.cardview.widget.CardView
import de.hdodenhof.circleimageview.CircleImageView
import N1.e_2
import O1.g_2
import v1.a_2

/**
 * Avatar load outcome. The failure path uses GONE, which removes the circle view from layout
 * entirely.
 */
class PlaceholderImageListener(
    private val cardView: CardView?,
    private val circleImageView: CircleImageView?
) : e_2<Drawable> {

    override fun a(
        model: Any,
        target: g_2
    ) {
        cardView?.visibility = View.VISIBLE
        circleImageView?.visibility = View.GONE
    }

    override fun b(
        resource: Drawable?,
        model: Any,
        target: g_2,
        dataSource: a_2
    ) {
        // Success only swaps visibility; Glide itself sets the drawable.
        cardView?.visibility = View.INVISIBLE
        circleImageView?.visibility = View.VISIBLE
    }
}
