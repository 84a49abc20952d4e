/*
 * Shows the instructions screen, a swipeable tutorial drawn edge to edge in immersive mode.
 * onCreate logs an analytics event, checks the layout's views by raw id, builds the binding, picks
 * the close icon for the night or day theme, and attaches shared click listeners with indices 0
 * and 2. It also sets up the ViewPager with TutorialPagerAdapter and
 * InstructionsPageChangeListener, and mirrors the pager for one stored language. selectFirstTab
 * and selectSecondTab move the active style between the two tab views and flip isStartSelected.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import app.location.TutorialPagerAdapter
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.guest.ActivityClickListener
import app.guest.InstructionsPageChangeListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.make.dots.dotsindicator.DotsIndicator
import databinding.InstructionsBinding
import app.profile.PrefsHelper
import app.profile.UserUtils
import app.ui.ActionClickDispatcher
import app.ui.ActionClickListener
import app.ui.ClickDispatcher
import theme.ThemeUtils
import util.ViewUtils

class InstructionsActivity : BaseActivity() {

    /**
     * Starts as true. selectFirstTab sets it to false and selectSecondTab sets it back to true.
     */
    var isStartSelected = true
    lateinit var binding: InstructionsBinding

    companion object {
        const val defaultCode = Activity.RESULT_CANCELED
    }

    /**
     * Gives the first tab the active background and white text, and resets the second tab to the
     * primary text color. Background resource 0 removes the second tab's drawable.
     */
    fun selectFirstTab() {
        isStartSelected = false
        binding.firstTab.setBackgroundResource(R.drawable.background_fake_tab_left_active)
        binding.firstTab.setTextColor(ContextCompat.getColor(this, R.color.white))
        binding.secondTab.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary))
        binding.secondTab.setBackgroundResource(0)
    }

    /**
     * Mirrors selectFirstTab with the roles swapped. Both tabs use the same left-active drawable
     * when selected.
     */
    fun selectSecondTab() {
        isStartSelected = true
        binding.secondTab.setBackgroundResource(R.drawable.background_fake_tab_left_active)
        binding.secondTab.setTextColor(ContextCompat.getColor(this, R.color.white))
        binding.firstTab.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary))
        binding.firstTab.setBackgroundResource(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserUtils.logAnalyticsEvent(
            this,
            "OnInstructionsScreenStarts",
            "When User opens instructions screen from settings"
        )
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations.
        // IMMERSIVE_STICKY brings the hidden navigation bar back only briefly after an edge swipe.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        val root = layoutInflater.inflate(R.layout.activity_instructions, null, false)
        // Every view of the layout must be present, otherwise inflation fails with the missing id
        fun requireView(id: Int): View = ViewUtils.findChildViewById(id, root)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        // The lookups use raw integer ids. Some views are only checked for presence and dropped;
        // the close image, tabs, buttons, step views and pager are kept for the binding.
        requireView(2131362038) as ConstraintLayout
        requireView(2131362047) as ConstraintLayout
        requireView(2131362057) as ConstraintLayout
        requireView(2131362161) as DotsIndicator
        requireView(2131362260) as Guideline
        requireView(2131362261) as Guideline
        val closeImage = requireView(2131362366) as AppCompatImageView
        val firstTab = requireView(2131362880) as TextView
        val firstButton = requireView(2131362909) as TextView
        val secondTab = requireView(2131362914) as TextView
        val secondButton = requireView(2131362950) as TextView
        val stepView1 = requireView(2131362982)
        val stepView2 = requireView(2131362983)
        val stepView3 = requireView(2131362984)
        val stepView4 = requireView(2131362985)
        val stepView5 = requireView(2131362986)
        val stepView6 = requireView(2131362987)
        val stepView7 = requireView(2131362988)
        val viewPager = requireView(2131363020) as ViewPager
        // The argument order has to match InstructionsBinding's constructor, because it is
        // positional. Swapping the two tab or button views would silently rewire their click
        // handlers.
        binding = InstructionsBinding(
            root as ConstraintLayout,
            closeImage,
            firstTab,
            firstButton,
            secondTab,
            secondButton,
            stepView1,
            stepView2,
            stepView3,
            stepView4,
            stepView5,
            stepView6,
            stepView7,
            viewPager
        )
        // The close icon comes from isNightMode, checked once at creation. A theme change while
        // the screen is open does not update it here.
        if (ThemeUtils.isNightMode(this)) {
            binding.closeImage.setImageResource(R.drawable.close_events_layout_dark_bg)
        } else {
            binding.closeImage.setImageResource(R.drawable.close_events_layout_light_bg)
        }
        setContentView(binding.root)

        // Each control gets its own listener class with an index: 2 for the second tab, second
        // button and next button, and 0 for the first tab.
        binding.secondTab.setOnClickListener(ClickDispatcher(this,2))
        binding.firstTab.setOnClickListener(ActivityClickListener(this,0))

        binding.secondButton.setOnClickListener(ActionClickDispatcher(this,2))
        binding.btnNext.setOnClickListener(ActionClickListener(this,2))

        // Pages come from TutorialPagerAdapter created with 0. Page changes are reported to
        // InstructionsPageChangeListener, which holds this activity.
        binding.viewPager.adapter = TutorialPagerAdapter(this, 0)
        binding.viewPager.addOnPageChangeListener(InstructionsPageChangeListener(this))
        val preferences = PrefsHelper.getInstance(this)
        // Mirror the pager for right-to-left Arabic layout
        if (preferences.getString("dl_language") == "ar") {
            // Rotating 180 degrees around the Y axis draws the pager and all its pages mirrored.
            // Any other stored language value, or none, leaves the pager unrotated.
            binding.viewPager.rotationY = 180f
        }
    }
}
