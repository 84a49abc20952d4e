package databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

/** The instructions screen's views (InstructionsActivity binds them by hand). */
class InstructionsBinding(
    val root: ConstraintLayout,
    val closeImage: AppCompatImageView,
    val firstTab: TextView,
    val btnNext: TextView,
    val secondTab: TextView,
    val secondButton: TextView,
    val vIndicatorStep1: View,
    val vIndicatorStep2: View,
    val vIndicatorStep3: View,
    val vIndicatorStep4: View,
    val vIndicatorStep5: View,
    val vIndicatorStep6: View,
    val vIndicatorStep7: View,
    val viewPager: ViewPager,
)
