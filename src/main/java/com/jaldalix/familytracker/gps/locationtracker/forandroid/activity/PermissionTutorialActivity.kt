/*
 * Shows a permission tutorial screen and logs an analytics event when it opens. onCreate inflates
 * the layout, checks that each needed view exists and packs the views into a PermissionBinding. It
 * then fills the image, description and button by device brand, makes the status bar transparent
 * and moves the header below it. Last, it wires a pager, its dot indicator and two click
 * listeners. Every later step reads views through binding, so binding has to be assigned before
 * anything else uses it.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.make.dots.dotsindicator.DotsIndicator
import databinding.PermissionBinding
import app.guest.ActivityClickListener
import guest.TutorialPageListener
import app.location.TutorialPagerAdapter
import app.profile.UserUtils
import app.ui.ActionClickDispatcher
import util.ViewUtils

class PermissionTutorialActivity : AppCompatActivity() {
    lateinit var binding: PermissionBinding
    /**
     * Starts empty and is replaced in onCreate by Build.BRAND, with two brand names rewritten to
     * other brand names before the brand check that picks the screen text.
     */
    var brand: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bind the layout's views by hand; any missing view is fatal
        val view = layoutInflater.inflate(R.layout.activity_permission_tutorial, null, false)
        // Each lookup casts to a nullable type, so a missing id gives null and the elvis throws
        // the NullPointerException built by missingView. A view that has the id but a different
        // type throws ClassCastException instead.
        val actionButton = ViewUtils.findChildViewById(R.id.btnAction, view) as AppCompatButton?
            ?: throw missingView(view, R.id.btnAction)
        val dotsIndicator = ViewUtils.findChildViewById(R.id.dotsPermission, view) as DotsIndicator?
            ?: throw missingView(view, R.id.dotsPermission)
        val linkText = ViewUtils.findChildViewById(R.id.tvPermissionLink, view) as TextView?
            ?: throw missingView(view, R.id.tvPermissionLink)
        val tutorialImage = ViewUtils.findChildViewById(R.id.ivTutorial, view) as ImageView?
            ?: throw missingView(view, R.id.ivTutorial)
        val headerView = ViewUtils.findChildViewById<View>(R.id.permissionHeader, view)
            ?: throw missingView(view, R.id.permissionHeader)
        val descriptionText = ViewUtils.findChildViewById(R.id.tvPermissionDescription, view) as TextView?
            ?: throw missingView(view, R.id.tvPermissionDescription)
        val viewPagerX = ViewUtils.findChildViewById(R.id.vpPermissions, view) as ViewPager?
            ?: throw missingView(view, R.id.vpPermissions)
        // The inflated root itself must be a ConstraintLayout, or this cast throws.
        val root = view as ConstraintLayout
        binding = PermissionBinding(root, actionButton, dotsIndicator, linkText, tutorialImage, headerView, descriptionText, viewPagerX)
        setContentView(root)

        UserUtils.logAnalyticsEvent(this,"OnAutoStartPermissionTutorialScreen")
        intent?.getStringExtra("activityName")
        brand = Build.BRAND
        // All comparisons ignore case, so any capitalization that Build.BRAND reports still
        // matches.
        if(brand.equals("realme",true)){
            brand = "oppo"
        }
        if(brand.equals("redmi",true)){
            brand = "xiaomi"
        }


        // For this one brand the description is built from three coloured words and the button
        // gets its own label, while every other brand gets the HTML description. Both branches set
        // the same image.
        if(brand.equals("tecno",true)){
            binding.tutorialImage.setImageDrawable(
                ContextCompat.getDrawable(this@PermissionTutorialActivity,
                    R.drawable.phone_location_permission))
            val redColor = resources.getColor(R.color.logoRed)
            val orangeColor = resources.getColor(R.color.yellowColor)
            // The words are joined with single spaces, and each span covers its whole word because
            // the range runs from 0 to the word's length. For example, if the first string has 6
            // characters, the middle word's span starts at index 7 in the builder. The first and
            // third words take yellowColor and the middle word takes logoRed.
            val builder = SpannableStringBuilder()
            val enable = SpannableString(getString(R.string.oEnable))
            enable.setSpan(ForegroundColorSpan(orangeColor), 0, enable.length, 0)
            builder.append(enable)
            builder.append(" ")

            val autoLaunch = SpannableString(getString(R.string.oAuto_Launch))
            autoLaunch.setSpan(ForegroundColorSpan(redColor), 0, autoLaunch.length, 0)
            builder.append(autoLaunch)
            builder.append(" ")

            val forWord = SpannableString(getString(R.string.oFor))
            forWord.setSpan(ForegroundColorSpan(orangeColor), 0, forWord.length, 0)
            builder.append(forWord)
            binding.descriptionText.text = builder

            val mirror = getString(R.string.oMirror)
            binding.actionButton.text = mirror
        } else {
            binding.tutorialImage.setImageDrawable(
                ContextCompat.getDrawable(this@PermissionTutorialActivity,
                    R.drawable.phone_location_permission
                ))

            // API 24 and up goes through HtmlCompat. Older releases use the single-argument
            // Html.fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                binding.descriptionText.text = HtmlCompat.fromHtml(getString(R.string.auto_start_desc), HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                binding.descriptionText.text = Html.fromHtml(getString(R.string.auto_start_desc))
            }
        }


        // Transparent status bar with the layout drawn behind the system bars
        window.apply {
            // statusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // FLAG_TRANSLUCENT_STATUS cleared. LAYOUT_FULLSCREEN lets the content start under the
            // status bar, which is why the header margin below is needed.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    )
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = android.graphics.Color.TRANSPARENT
            navigationBarColor = resources.getColor(R.color.splashNavigationBarColor)
        }

        // Get status bar height
        val resources = this@PermissionTutorialActivity.resources
        var statusBarHeight = 0
        // getIdentifier returns 0 when the system dimen is absent, which leaves the margin at 0
        // and the header at the top edge. For example, a 24dp dimen at density 2.75 gives 66 px.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }

        // Set top margin on the header view to avoid content passing behind status bar
        val layoutParams = binding.headerView.layoutParams as ViewGroup.MarginLayoutParams
        // Only the top margin is set. Left, right and bottom are reset to 0, which discards any
        // margins from the layout XML.
        layoutParams.setMargins(0, statusBarHeight, 0, 0)
        binding.headerView.layoutParams = layoutParams

        // The adapter is assigned before the indicator is attached and the page listener is added,
        // so both attach to a pager that already has its adapter.
        val pagerAdapter = TutorialPagerAdapter(this, 1)
        binding.viewPagerX.adapter = pagerAdapter
        binding.dotsIndicator.setViewPager(binding.viewPagerX)

        binding.viewPagerX.addOnPageChangeListener(TutorialPageListener(this))

        // The link and button listeners receive this activity, so they can reach the public
        // binding and brand fields.
        binding.linkText.setOnClickListener(ActivityClickListener(this, 2))

        binding.actionButton.setOnClickListener(ActionClickDispatcher(this, 5))
    }

    /**
     * Returns the exception rather than throwing it, so each lookup can throw it after its elvis.
     * getResourceName turns the id into its full resource name for the message.
     */
    private fun missingView(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
