/*
 * Runs a paged tutorial whose pages depend on whether the user locates others ("locate") or is
 * being located ("BeLocated"). onCreate inflates the layout by hand and checks that every expected
 * view exists. It then wraps the views in a LocateGuideBinding and fills the intro page for the
 * chosen user type. The shared step counter records which page is showing; onBackPressed reads it,
 * moves back one page and rewrites that page's title, description, highlighted hint and Lottie
 * animation. Click handlers on the arrows and text buttons receive this activity plus an integer
 * code, so they share step, userType and binding with it.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.airbnb.lottie.LottieAnimationView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import databinding.LocateGuideBinding
import app.guest.ActivityClickListener
import app.guest.LocateGuideClickListener
import app.profile.UserUtils
import theme.ThemeUtils
import app.ui.ActionClickDispatcher
import app.ui.ActionClickListener
import util.ViewUtils

class LocateGuideActivity : BaseActivity() {

    companion object {
        /**
         * Step 0 is the intro page, where layoutIntro is visible and layoutSteps is hidden; back
         * navigation sets step to this value whenever it shows the intro again.
         */
        const val DEFAULT_STEP = 0
    }

    /**
     * Assigned in onCreate before any listener is attached, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: LocateGuideBinding
    private val TAG = "LocateGuideActivity"

    /**
     * Current page index, shared with the click handlers; onBackPressed handles 1 to 4 for
     * "locate" and 1 to 3 for "BeLocated", and sends any other value to the inherited back
     * handling.
     */
    var step = DEFAULT_STEP
    /**
     * Set from the "is_from_settings" extra; false when the extra or the whole extras bundle is
     * absent.
     */
    var isFromSettings = false

    /**
     * Chooses the page script; onCreate and onBackPressed match only the exact, case-sensitive
     * strings "locate" and "BeLocated".
     */
    var userType = "locate"
    /**
     * Each branch moves one page back by decrementing step and restoring that page's views. For
     * example, back on step 3 of the "locate" flow sets step to 2 and shows the paste-code title
     * with the invite_code animation.
     */
    override fun onBackPressed() {
        if (userType == "locate") {
            when (step) {
                // Leaving step 1 returns to the intro by swapping which of the two containers is
                // visible; the step texts inside layoutSteps are left as they were.
                1 -> {
                    step = 0

                    binding.layoutIntro.visibility = View.VISIBLE
                    binding.layoutSteps.visibility = View.GONE
                    binding.tvNext.text = getString(R.string.txt_next)
                }

                2 -> {
                    step = 1
                    binding.tvStepTitle.text = getString(R.string.txt_install_app)
                    binding.tvStepDescription.text = getString(R.string.txt_add_member_text)
                    // The hint is built from the full sentence, the substring to emphasise and
                    // R.color.app_color as the accent, and the result goes straight into tvHint.
                    val dynamicContent = UserUtils.highlightSubstring(
                        this,
                        getString(R.string.on_your_locator_page),
                        getString(R.string.highlight_locator),
                        R.color.app_color
                    )

                    binding.tvHint.text = dynamicContent
                    binding.tvHint.visibility = View.VISIBLE

                    binding.tvNext.text = getString(R.string.txt_next)
                    // Each Lottie asset has a light and a dark file, the dark one named with a
                    // _dark suffix; playAnimation follows setAnimation so the newly loaded
                    // composition actually runs.
                    if (ThemeUtils.isDarkMode(this)) {
                        binding.animationView.setAnimation("add_member_dark.json")
                    } else {
                        binding.animationView.setAnimation("add_member.json")
                    }
                    binding.animationView.playAnimation()
                }

                3 -> {
                    step = 2
                    binding.tvStepTitle.text = getString(R.string.txt_paste_code)
                    binding.tvStepDescription.text = getString(R.string.txt_install_content)
                    val dynamicContent = UserUtils.highlightSubstring(
                        this,
                        getString(R.string.with_your_location_sharing),
                        getString(R.string.highlight_location_sharing),
                        R.color.app_color
                    )
                    binding.tvHint.text = dynamicContent
                    binding.tvHint.visibility = View.VISIBLE

                    binding.tvNext.text = getString(R.string.txt_next)
                    if (ThemeUtils.isDarkMode(this)) {
                        binding.animationView.setAnimation("invite_code_dark.json")
                    } else {
                        binding.animationView.setAnimation("invite_code.json")
                    }
                    binding.animationView.playAnimation()
                }

                // Step 4 exists only in the "locate" flow; the "BeLocated" flow below stops at
                // step 3, so step 4 there reaches its default branch.
                4 -> {
                    step = 3
                    binding.tvStepTitle.text = getString(R.string.txt_add_member)
                    binding.tvStepDescription.text = getString(R.string.txt_join_txt)
                    val dynamicContent = UserUtils.highlightSubstring(
                        this,
                        getString(R.string.on_their_be_located_page),
                        getString(R.string.highlight_be_located),
                        R.color.app_color
                    )
                    binding.tvHint.text = dynamicContent
                    binding.tvHint.visibility = View.VISIBLE

                    binding.tvNext.text = getString(R.string.txt_next)
                    if (ThemeUtils.isDarkMode(this)) {
                        binding.animationView.setAnimation("paste_code_dark.json")
                    } else {
                        binding.animationView.setAnimation("paste_code.json")
                    }
                    binding.animationView.playAnimation()
                }

                else -> {
                    // Reached on step 0, the intro, and on any step value outside this flow's
                    // range.
                    super.onBackPressed()
                }
            }
        } else if (userType == "BeLocated") {
            // Same back-stepping with the be-located texts; the invite_code and paste_code
            // animations are reused but paired with different titles and hints.
            when (step) {
                1 -> {
                    step = 0

                    binding.layoutIntro.visibility = View.VISIBLE
                    binding.layoutSteps.visibility = View.GONE
                    binding.tvNext.text = getString(R.string.txt_next)
                }

                2 -> {
                    step = 1
                    binding.tvStepTitle.text = getString(R.string.txt_share_code)
                    binding.tvStepDescription.text = getString(R.string.group_name_code)
                    val dynamicContent = UserUtils.highlightSubstring(
                        this,
                        getString(R.string.on_their_locator_page),
                        getString(R.string.highlight_locator),
                        R.color.app_color
                    )
                    binding.tvHint.text = dynamicContent
                    binding.tvHint.visibility = View.VISIBLE

                    binding.tvNext.text = getString(R.string.txt_next)
                    if (ThemeUtils.isDarkMode(this)) {
                        binding.animationView.setAnimation("invite_code_dark.json")
                    } else {
                        binding.animationView.setAnimation("invite_code.json")
                    }
                    binding.animationView.playAnimation()
                }

                3 -> {
                    step = 2
                    binding.tvStepTitle.text = getString(R.string.txt_copy_your_group_code)
                    binding.tvStepDescription.text = getString(R.string.txt_step_1)
                    val dynamicContent = UserUtils.highlightSubstring(
                        this,
                        getString(R.string.onto_your_be_located_page),
                        getString(R.string.highlight_be_located),
                        R.color.app_color
                    )
                    binding.tvHint.text = dynamicContent
                    binding.tvHint.visibility = View.VISIBLE

                    binding.tvNext.text = getString(R.string.txt_next)
                    if (ThemeUtils.isDarkMode(this)) {
                        binding.animationView.setAnimation("paste_code_dark.json")
                    } else {
                        binding.animationView.setAnimation("paste_code.json")
                    }
                    binding.animationView.playAnimation()
                }

                else -> {
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Views are found, bound and set as content before the click handlers are created, because
     * those handlers are given this activity and work through its binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.setStatusBarColor(this, R.color.status_bar_color)
        // Inflated with no parent and attachToRoot false; the tree is attached only by
        // setContentView below.
        val view = layoutInflater.inflate(R.layout.activity_locate_guide, null, false)

        // Aborts on the first view the layout lacks, naming its resource
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup casts the found view to its expected type: an absent view reaches
        // missingView and throws, while a view of the wrong type makes the cast throw
        // ClassCastException.
        val layoutIntro = ViewUtils.findChildViewById(R.id.layoutIntro, view) as ConstraintLayout?
            ?: missingView(R.id.layoutIntro)
        val layoutSteps = ViewUtils.findChildViewById(R.id.layoutSteps, view) as ConstraintLayout?
            ?: missingView(R.id.layoutSteps)
        // The guidelines, the logo and the scroll view are looked up only to confirm they exist;
        // their results are discarded and not passed to the binding.
        ViewUtils.findChildViewById(R.id.guidelineBottom, view) as Guideline?
            ?: missingView(R.id.guidelineBottom)
        ViewUtils.findChildViewById(R.id.guidelineEnd, view) as Guideline?
            ?: missingView(R.id.guidelineEnd)
        ViewUtils.findChildViewById(R.id.guidelineStart, view) as Guideline?
            ?: missingView(R.id.guidelineStart)
        val ivBack = ViewUtils.findChildViewById(R.id.ivBack, view) as ImageView?
            ?: missingView(R.id.ivBack)
        val ivNext = ViewUtils.findChildViewById(R.id.ivNext, view) as ImageView?
            ?: missingView(R.id.ivNext)
        ViewUtils.findChildViewById(R.id.ivLogo, view) as ImageView?
            ?: missingView(R.id.ivLogo)
        ViewUtils.findChildViewById(R.id.guidelineAnimationTop, view) as Guideline?
            ?: missingView(R.id.guidelineAnimationTop)
        val animationView = ViewUtils.findChildViewById(R.id.animationView, view) as LottieAnimationView?
            ?: missingView(R.id.animationView)
        ViewUtils.findChildViewById(R.id.guidelineAnimationBottom, view) as Guideline?
            ?: missingView(R.id.guidelineAnimationBottom)
        val tvPrevious = ViewUtils.findChildViewById(R.id.tvPrevious, view) as TextView?
            ?: missingView(R.id.tvPrevious)
        val tvDescription = ViewUtils.findChildViewById(R.id.tvDescription, view) as TextView?
            ?: missingView(R.id.tvDescription)
        val tvStepDescription = ViewUtils.findChildViewById(R.id.tvStepDescription, view) as TextView?
            ?: missingView(R.id.tvStepDescription)
        ViewUtils.findChildViewById(R.id.scrollView, view) as ScrollView?
            ?: missingView(R.id.scrollView)
        val tvHint = ViewUtils.findChildViewById(R.id.tvHint, view) as TextView?
            ?: missingView(R.id.tvHint)
        val tvDone = ViewUtils.findChildViewById(R.id.tvDone, view) as TextView?
            ?: missingView(R.id.tvDone)
        ViewUtils.findChildViewById(R.id.guidelineTop, view) as Guideline?
            ?: missingView(R.id.guidelineTop)
        val tvNext = ViewUtils.findChildViewById(R.id.tvNext, view) as TextView?
            ?: missingView(R.id.tvNext)
        val tvStepTitle = ViewUtils.findChildViewById(R.id.tvStepTitle, view) as TextView?
            ?: missingView(R.id.tvStepTitle)
        val tvTitle = ViewUtils.findChildViewById(R.id.tvTitle, view) as TextView?
            ?: missingView(R.id.tvTitle)

        // The inflated root must itself be a ConstraintLayout, or this cast throws.
        val root = view as ConstraintLayout
        // Views are passed by position, fourteen in all with the root first.
        binding = LocateGuideBinding(
            root, layoutIntro, layoutSteps, ivBack, ivNext, animationView, tvPrevious,
            tvDescription, tvStepDescription, tvHint, tvDone, tvNext, tvStepTitle, tvTitle
        )
        setContentView(root)
        // Logged every time onCreate runs, including when the activity is recreated after a
        // configuration change.
        UserUtils.logAnalyticsEvent(
            this,
            "OnTutorialScreenStarts",
            "When User opens tutorial screens"
        )

        intent?.let { data ->
            userType = data.extras?.getString("user_type", "locate") ?: "locate"
            // Comparing with true turns the null from a missing bundle into false.
            isFromSettings = data.extras?.getBoolean("is_from_settings", false) == true
            ("userType = " + userType).apply {
                Log.e(TAG, this)
            }
        }

        // Only the intro texts are set here; the texts for later pages are written when step
        // changes, as onBackPressed does.
        if (userType == "locate") {
            binding.tvTitle.text = getString(R.string.txt_share_loc)
            binding.tvDescription.text = getString(R.string.txt_track_your_frd_msg)
        } else if (userType == "BeLocated") {
            binding.tvTitle.text = getString(R.string.txt_follow_them)
            binding.tvDescription.text = getString(R.string.txt_track_your_location)
        }



        // Each handler gets this activity and an integer code. ivNext and tvPrevious share
        // LocateGuideClickListener with codes 0 and 1, while tvDone and tvNext both use code 3
        // through different listener classes, so the same number need not mean the same action.
        binding.ivNext.setOnClickListener(LocateGuideClickListener(this, 0))
        binding.ivBack.setOnClickListener(ActivityClickListener(this, 1))
        binding.tvDone.setOnClickListener(ActionClickDispatcher(this, 3))
        binding.tvNext.setOnClickListener(ActionClickListener(this, 3))
        binding.tvPrevious.setOnClickListener(LocateGuideClickListener(this, 1))

    }

}
