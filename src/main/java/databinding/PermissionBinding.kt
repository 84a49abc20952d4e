package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.make.dots.dotsindicator.DotsIndicator

/** The auto-start tutorial's views (PermissionTutorialActivity binds them by hand). */
class PermissionBinding(
    val root: ConstraintLayout,
    val actionButton: AppCompatButton,
    val dotsIndicator: DotsIndicator,
    val linkText: TextView,
    val tutorialImage: ImageView,
    val headerView: View,
    val descriptionText: TextView,
    val viewPagerX: ViewPager,
) {
    /** The pager under the name the action button's listener uses. */
    val vpPermissions: ViewPager
        get() = viewPagerX
}
