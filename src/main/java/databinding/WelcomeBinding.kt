package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

/** The welcome screen's views (WelcomeActivity binds them by hand). */
class WelcomeBinding(
    val root: ConstraintLayout,
    val primaryOption: ConstraintLayout,
    val secondaryOption: ConstraintLayout,
    val backButton: AppCompatImageView,
    val groupImage: ImageView,
    val logoImage: ImageView,
    val headerText: TextView,
)
