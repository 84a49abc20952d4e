/*
 * Runs the welcome screen. On creation it tints the status bar, sets a stored sharing flag,
 * inflates and checks the layout, then picks the logo and group images by theme. An
 * is_from_settings extra decides whether the back button and header text show. Three views get
 * click listeners, each built from this activity and an integer. When a result for request code 20
 * comes back as RESULT_OK, the screen finishes.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import databinding.WelcomeBinding
import app.guest.ActivityClickListener
import app.profile.PrefsHelper
import theme.ThemeUtils
import app.ui.ActionClickListener
import app.ui.ClickDispatcher
import util.ViewUtils

class WelcomeActivity : BaseActivity() {
    lateinit var binding: WelcomeBinding
    /**
     * Stays false unless the launching intent carries is_from_settings set to true.
     */
    var isFromSettings = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results for any other request code, and non-OK results for 20, leave the screen open.
        when (requestCode) {
            20 -> if (resultCode == RESULT_OK) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyStatusBarColor(this, R.color.colorPrimary)
        // Set on every creation: sharing starts on with onboarding (the locator screen starts
        // it only while this flag is set).
        PrefsHelper.getInstance(this).setFlag("location_share_flag")

        // Bind the layout's views by hand; any missing view is fatal
        val view = layoutInflater.inflate(R.layout.activity_welcome, null, false)
        // Views are found by raw numeric resource ids, and each null result throws through
        // missingView.
        val primaryOption = ViewUtils.findChildViewById(2131362037, view) as ConstraintLayout?
            ?: throw missingView(view, 2131362037)
        val secondaryOption = ViewUtils.findChildViewById(2131362056, view) as ConstraintLayout?
            ?: throw missingView(view, 2131362056)
        val backButton = ViewUtils.findChildViewById(2131362340, view) as AppCompatImageView?
            ?: throw missingView(view, 2131362340)
        val groupImage = ViewUtils.findChildViewById(2131362344, view) as ImageView?
            ?: throw missingView(view, 2131362344)
        val logoImage = ViewUtils.findChildViewById(2131362371, view) as ImageView?
            ?: throw missingView(view, 2131362371)
        // These lookups keep no reference. They only make onCreate fail early if the layout lacks
        // any of these ids.
        ViewUtils.findChildViewById(2131362403, view) as AppCompatImageView?
            ?: throw missingView(view, 2131362403)
        ViewUtils.findChildViewById(2131362881, view) as TextView?
            ?: throw missingView(view, 2131362881)
        ViewUtils.findChildViewById(2131362890, view) as TextView?
            ?: throw missingView(view, 2131362890)
        ViewUtils.findChildViewById(2131362891, view) as TextView?
            ?: throw missingView(view, 2131362891)
        ViewUtils.findChildViewById(2131362892, view) as TextView?
            ?: throw missingView(view, 2131362892)
        val headerText = ViewUtils.findChildViewById(2131362904, view) as TextView?
            ?: throw missingView(view, 2131362904)
        ViewUtils.findChildViewById(2131362914, view) as TextView?
            ?: throw missingView(view, 2131362914)
        ViewUtils.findChildViewById(2131362925, view) as TextView?
            ?: throw missingView(view, 2131362925)
        ViewUtils.findChildViewById(2131362926, view) as TextView?
            ?: throw missingView(view, 2131362926)
        ViewUtils.findChildViewById(2131362957, view) as TextView?
            ?: throw missingView(view, 2131362957)
        // The binding takes the root and the six views used below. The root must be a
        // ConstraintLayout, or the cast throws.
        val root = view as ConstraintLayout
        binding = WelcomeBinding(root, primaryOption, secondaryOption, backButton, groupImage, logoImage, headerText)
        setContentView(root)

        // Handle logo image based on theme
        if (ThemeUtils.isDarkTheme(this)) {
            binding.logoImage.setImageResource(R.drawable.welcome_logo)
            binding.groupImage.setImageResource(R.drawable.group_icon)
        } else {
            binding.logoImage.setImageResource(R.drawable.welcome_logo_dark)
            binding.groupImage.setImageResource(R.drawable.group_icon_dark)
        }

        // Handle activity launch flags
        try {
            // If extras is null, the cast of null to Boolean throws and the catch sets the flag to
            // false. A launch with no extras therefore behaves as not coming from settings.
            intent?.let {
                isFromSettings = it.extras?.getBoolean("is_from_settings", false) as Boolean
            }
        } catch (e: Exception) {
            isFromSettings = false
        }

        // The back button and header text appear together or not at all. GONE also removes their
        // space from the layout.
        if (isFromSettings) {
            binding.backButton?.visibility = View.VISIBLE
            binding.headerText?.visibility = View.VISIBLE
        } else {
            binding.backButton?.visibility = View.GONE
            binding.headerText?.visibility = View.GONE
        }

        // The back button's listener is set even when the button is hidden, but a GONE view
        // receives no clicks.
        binding.secondaryOption.setOnClickListener(ActionClickListener(this, 5))

        binding.primaryOption.setOnClickListener(ClickDispatcher(this, 4))

        binding.backButton.setOnClickListener(ActivityClickListener(this, 3))
    }

    /**
     * getResourceName turns the numeric id into its full resource name, so the error names the
     * missing view.
     */
    private fun missingView(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
