/*
 * Holds the locate guide's views as the activity passes them in. Read-only aliases return these
 * same instances under the names the step listeners use, so text or visibility set through an
 * alias shows on the underlying view.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView

/**
 * The locate guide's views (LocateGuideActivity binds them by hand). The step listeners name some
 * of them otherwise; those names point at the same views below.
 */
class LocateGuideBinding(
    val root: ConstraintLayout,
    val layoutIntro: ConstraintLayout,
    val layoutSteps: ConstraintLayout,
    val ivBack: ImageView,
    val ivNext: ImageView,
    val animationView: LottieAnimationView,
    val tvPrevious: TextView,
    val tvDescription: TextView,
    val tvStepDescription: TextView,
    val tvHint: TextView,
    val tvDone: TextView,
    val tvNext: TextView,
    val tvStepTitle: TextView,
    val tvTitle: TextView,
) {
    /**
     * title and tvGuideTitle both return tvStepTitle, and subtitle and tvLocateGuideContent1 both
     * return tvStepDescription, so writes through either name overwrite each other.
     */
    val title: TextView get() = tvStepTitle
    val subtitle: TextView get() = tvStepDescription
    val hint: TextView get() = tvHint
    val actionButton: TextView get() = tvNext
    val tvGuideTitle: TextView get() = tvStepTitle
    val tvLocateGuideContent1: TextView get() = tvStepDescription
    val lottieLocate: LottieAnimationView get() = animationView
    /** The intro panel, which the first step hides. */
    val ivLocateGuideNext: View get() = layoutIntro
    /** The steps panel, which the first step shows. */
    val vSpace: View get() = layoutSteps
}
