package app.profile

import android.graphics.drawable.Drawable
import android.view.View
import androidx.cardview.widget.CardView
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.jvm.internal.Ref
import N1.e_2
import O1.g_2
import v1.a_2

/**
 * Glide outcome for a newly picked image. changedFlag is true only after a successful load.
 */
class ProfileImageLoadListener(
    private val cardView: CardView?,
    private val circleImageView: CircleImageView?,
    private val changedFlag: Ref.BooleanRef
) : e_2<Drawable> {

    override fun a(
        model: Any,
        target: g_2
    ) {
        cardView?.visibility = View.VISIBLE
        circleImageView?.visibility = View.GONE
        // A failed load means no new image is available to save.
        changedFlag.element = false
    }

    override fun b(
        resource: Drawable?,
        model: Any,
        target: g_2,
        dataSource: a_2
    ) {
        changedFlag.element = true
        cardView?.visibility = View.INVISIBLE
        circleImageView?.visibility = View.VISIBLE
    }
}
