package app.binding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

/** The views of layout activity_main that MainActivity binds, in the order it passes them. */
class MainBinding(
    val root: ConstraintLayout,
    val bannerContainer: FrameLayout,
    val addMemberButton: ConstraintLayout,
    val locatorButton: ConstraintLayout,
    val beLocatedButton: ConstraintLayout,
    val bottomBar: ConstraintLayout,
    val beLocatedIcon: ImageView,
    val locateIcon: ImageView,
    val settingsIcon: ImageView,
    val fragmentContainer: FrameLayout,
    val beLocatedText: TextView,
    val locateText: TextView,
    val settingsText: TextView,
    val beLocatedIndicator: View,
    val locateIndicator: View,
    val viewPager: ViewPager2,
    val settingsIndicator: View,
)
