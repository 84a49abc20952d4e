/*
 * Runs the app's main screen: a three-page ViewPager2 holding LocatorFragment, BeLocatedFragment
 * and SettingsFragment above a bottom bar, plus a container that can cover the pager with a
 * FamilyCodeFragment or UserLocationFragment. onCreate builds MainBinding from the inflated layout
 * and attaches a Firestore snapshot listener to the user document whose id is stored under
 * "user_id", feeding a LiveData observed by UsersConsumer. It also places two lambdas in UserUtils
 * that set the screen flags and call showFragmentWithBackStack. onBackPressed reads those flags to
 * undo the steps in reverse, and onDestroy detaches the listener and clears the lambdas.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.binding.MainBinding
import app.common.UsersConsumer
import app.exit.ExitTimer
import app.guest.FirestoreEventListener
import app.location.FragmentListAdapter
import app.locator.BeLocatedFragment
import app.locator.FamilyCodeFragment
import app.locator.LocatorFragment
import app.locator.SettingsFragment
import app.locator.UserLocationFragment
import app.logging.ErrorLogger
import app.profile.PermissionHelper
import app.profile.PrefsHelper
import app.profile.UserUtils
import app.ui.ActionClickDispatcher
import app.ui.ActionClickListener
import app.ui.ClickDispatcher
import util.ViewUtils
import app.viewmodel.MainViewModel
import theme.ThemeUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.zipoapps.ads.PhShimmerBannerAdView
import com.zipoapps.premiumhelper.PremiumHelper

class MainActivity : BaseActivity() {

    /**
     * Assigned once in onCreate. Any access before that throws
     * UninitializedPropertyAccessException, so the other methods here rely on running after
     * onCreate.
     */
    lateinit var binding: MainBinding
    /**
     * Set in onCreate and reused for every opening of the add-member screen, so the same instance
     * is added and removed repeatedly.
     */
    private var addMemberFragment: FamilyCodeFragment? = null
    /**
     * Starts as an argument-less instance from onCreate. Each openMemberDetails call replaces it
     * with the fragment it just showed, so a back press removes the one on screen.
     */
    private var locationDetailsFragment: UserLocationFragment? = null
    /**
     * True while fragmentContainer covers the pager. It is set by showFragmentWithBackStack and
     * cleared only by onBackPressed.
     */
    private var isFragmentShown = false
    /**
     * This flag and isLocationDetailsScreen are set as an opposite pair by the two UserUtils
     * lambdas. onBackPressed checks them to pick which fragment to remove.
     */
    private var isAddMemberScreen = false
    private var isLocationDetailsScreen = false
    /**
     * Mirrors the pager position through onPageSelected. onBackPressed uses it to decide between
     * returning to page 0 and showing the exit prompt.
     */
    var currentPage = defaultIndex
    lateinit var viewModel: MainViewModel
    /**
     * Stays null if the Firestore setup in onCreate throws, which is why onDestroy removes it with
     * a safe call.
     */
    private var usersListener: ListenerRegistration? = null

    /**
     * Looked up in onCreate after setContentView. A visible overlay takes precedence over every
     * other back action.
     */
    var overlayView: ConstraintLayout? = null
    /**
     * Read only by onBackPressed. When set, a back press on a page other than 0 is handed to
     * UserUtils.backPressCallback instead of returning to page 0.
     */
    var hasBackCallback = false
    var isActive = true

    companion object {
        private const val defaultIndex = 0
    }

    private fun removeFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        // Skips the transaction when the activity is finishing or the fragment manager is
        // destroyed.
        if (!isFinishing && !fragmentManager.isDestroyed) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE)

            // Check if the fragment is still in the container
            val existingFragment = fragmentManager.findFragmentById(R.id.fragmentContainer)
            // The fragment is removed only when the container holds some fragment or this one is
            // attached; otherwise nothing is committed.
            if (existingFragment != null || fragment.isAdded) {
                // Remove the fragment that was shown over the pager
                fragmentTransaction.remove(fragment)

                // Commit the transaction.
                fragmentTransaction.commitAllowingStateLoss()
                // Drops the back-stack entries of the fragments shown, which would keep them.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
    }

    /**
     * Shows the given fragment over the pager and hides the bottom bar, so the pager's tabs cannot
     * be used until onBackPressed restores them.
     */
    private fun showFragmentWithBackStack(fragment: Fragment) {
        binding.fragmentContainer.visibility = View.VISIBLE
        binding.bottomBar.visibility = View.GONE
        isFragmentShown = true
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val existingFragment = fragmentManager.findFragmentById(R.id.fragmentContainer)
        // The fragment is added when the container is empty and the fragment is not attached.
        // Otherwise replace swaps out whatever the container holds, for example when the location
        // details screen is opened while the add-member screen is still showing.
        if (existingFragment == null && !fragment.isAdded) {
            fragmentTransaction.add(R.id.fragmentContainer, fragment, null)
        } else {
            fragmentTransaction.replace(R.id.fragmentContainer, fragment)
        }
        // onBackPressed hides the container itself and then drops the entries (removeFragment);
        // onDestroy pops one entry.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commitAllowingStateLoss()
    }

    // Back Press

    var backPressCount: Int = 0

    /**
     * Back is handled in priority order. An open overlay is closed first, then a fragment shown
     * over the pager is dismissed, then a page other than 0 returns to page 0 (or runs
     * UserUtils.backPressCallback when hasBackCallback is set). Only on page 0 does the exit prompt run.
     */
    override fun onBackPressed() {
        // A null overlayView compares unequal to VISIBLE, so a missing overlay simply falls
        // through to the next case.
        val overlayVisible = overlayView?.visibility == View.VISIBLE

        if (overlayVisible) {
            // Close the overlay
            overlayView?.visibility = View.GONE
        } else {
            if (isFragmentShown) {
                // The container is hidden and the flag cleared before the removal, so the UI
                // returns to the pager even when removeFragment skips its transaction.
                binding.fragmentContainer.visibility = View.GONE
                binding.bottomBar.visibility = View.VISIBLE
                isFragmentShown = false
                if (isLocationDetailsScreen) {
                    // The !! relies on onCreate having assigned both fragment fields. If neither
                    // screen flag is set, only the visibility changes.
                    removeFragment(locationDetailsFragment!!)
                } else if (isAddMemberScreen) {
                    removeFragment(addMemberFragment!!)
                }
            } else {
                if (currentPage != 0) {
                    if (hasBackCallback) {
                        // When backPressCallback is null the press is consumed with no page change.
                        UserUtils.backPressCallback?.invoke()
                    } else {
                        binding.viewPager.setCurrentItem(0, true)
                    }
                } else {
                    Log.e("TAG", "onBackPressed: Called")
                    // A press while backPressCount is 2 finishes the whole task. Every other press
                    // on page 0 shows the toast, sets the count to 2 and posts ExitTimer to run
                    // 2000 ms later.
                    if (backPressCount == 2) {
                        backPressCount = 0
                        // finish closes this activity, and finishAffinity also closes the
                        // activities of the same affinity below it in the task. The return skips
                        // the toast for this press.
                        finish()
                        finishAffinity()
                        return
                    }
                    Toast.makeText(
                        this,
                        getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT
                    ).show()


                    backPressCount = 2
                    // The no-argument Handler posts to the looper of the calling thread, which is
                    // the main thread here.
                    Handler().postDelayed(ExitTimer(this, 3), 2000)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this, R.color.themeColor)
        // Inflated without a parent so the root can be cast to ConstraintLayout and handed to
        // MainBinding before setContentView.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)

        // Every view of the layout is required
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // The banner and two layouts are only checked for presence. They do not go into
        // MainBinding.
        if (ViewUtils.findChildViewById(R.id.banner, view) as PhShimmerBannerAdView? == null) {
            missingView(R.id.banner)
        }
        val bannerContainer = ViewUtils.findChildViewById(R.id.bannerContainer, view) as FrameLayout?
            ?: missingView(R.id.bannerContainer)
        val addMemberButton = ViewUtils.findChildViewById(R.id.addMemberButton, view) as ConstraintLayout?
            ?: missingView(R.id.addMemberButton)
        val locatorButton = ViewUtils.findChildViewById(R.id.locatorButton, view) as ConstraintLayout?
            ?: missingView(R.id.locatorButton)
        if (ViewUtils.findChildViewById(R.id.overlayLayout, view) as ConstraintLayout? == null) {
            missingView(R.id.overlayLayout)
        }
        val beLocatedButton = ViewUtils.findChildViewById(R.id.beLocatedButton, view) as ConstraintLayout?
            ?: missingView(R.id.beLocatedButton)
        if (ViewUtils.findChildViewById(R.id.buttonsLayout, view) as ConstraintLayout? == null) {
            missingView(R.id.buttonsLayout)
        }
        val bottomBar = ViewUtils.findChildViewById(R.id.bottomBar, view) as ConstraintLayout?
            ?: missingView(R.id.bottomBar)
        val beLocatedIcon = ViewUtils.findChildViewById(R.id.beLocatedIcon, view) as ImageView?
            ?: missingView(R.id.beLocatedIcon)
        val locateIcon = ViewUtils.findChildViewById(R.id.locateIcon, view) as ImageView?
            ?: missingView(R.id.locateIcon)
        val settingsIcon = ViewUtils.findChildViewById(R.id.settingsIcon, view) as ImageView?
            ?: missingView(R.id.settingsIcon)
        // fragmentContainer is the id that showFragmentWithBackStack and removeFragment look up
        // with findFragmentById.
        val fragmentContainer = ViewUtils.findChildViewById(R.id.fragmentContainer, view) as FrameLayout?
            ?: missingView(R.id.fragmentContainer)
        val beLocatedText = ViewUtils.findChildViewById(R.id.beLocatedText, view) as TextView?
            ?: missingView(R.id.beLocatedText)
        val locateText = ViewUtils.findChildViewById(R.id.locateText, view) as TextView?
            ?: missingView(R.id.locateText)
        val settingsText = ViewUtils.findChildViewById(R.id.settingsText, view) as TextView?
            ?: missingView(R.id.settingsText)
        val beLocatedIndicator: View = ViewUtils.findChildViewById(R.id.beLocatedIndicator, view)
            ?: missingView(R.id.beLocatedIndicator)
        val locateIndicator: View = ViewUtils.findChildViewById(R.id.locateIndicator, view)
            ?: missingView(R.id.locateIndicator)
        val viewPager = ViewUtils.findChildViewById(R.id.viewPager, view) as ViewPager2?
            ?: missingView(R.id.viewPager)
        val settingsIndicator: View = ViewUtils.findChildViewById(R.id.settingsIndicator, view)
            ?: missingView(R.id.settingsIndicator)
        // A root that is not a ConstraintLayout throws ClassCastException here.
        val root = view as ConstraintLayout
        binding = MainBinding(
            root, bannerContainer, addMemberButton, locatorButton, beLocatedButton, bottomBar,
            beLocatedIcon, locateIcon, settingsIcon, fragmentContainer, beLocatedText, locateText,
            settingsText, beLocatedIndicator, locateIndicator, viewPager, settingsIndicator
        )

        setContentView(binding.root)

        // Found through the activity after setContentView, since MainBinding does not carry
        // overlayLayout.
        overlayView = findViewById<ConstraintLayout>(R.id.overlayLayout)

        // Scoped to this activity, so the same MainViewModel instance is returned across
        // configuration changes.
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]

        // Add the users live data observer
        try {
            val firestore = FirebaseFirestore.getInstance()
            // The document id comes from the stored "user_id" preference. Any exception from the
            // preference read or the Firestore calls is caught below, and the screen then runs
            // without the users listener.
            val db = firestore.collection("users")
                .document(PrefsHelper.getInstance(this).getString("user_id"))
            val usersLiveData = MutableLiveData<DocumentSnapshot>()

            // Add a snapshot listener to the user document
            usersListener = db.addSnapshotListener(FirestoreEventListener(usersLiveData))

            // Observing with this activity as lifecycle owner delivers snapshots to UsersConsumer
            // only while the activity is at least started.
            usersLiveData.observe(this, Observer(UsersConsumer(this, 4)))
        } catch (exe: Exception) {
            Log.e("TAG", "setupUsersLiveDataObserver: ", exe)
        }

        // The order of these three adds fixes the page indexes 0, 1 and 2 used by onPageSelected
        // and onBackPressed.
        pagerAdapter.fragments.add(LocatorFragment())
        pagerAdapter.fragments.add(BeLocatedFragment())
        pagerAdapter.fragments.add(SettingsFragment())
        addMemberFragment = FamilyCodeFragment()
        locationDetailsFragment = UserLocationFragment()

        binding.viewPager.adapter = pagerAdapter
        // Swiping is disabled, so pages change only through setCurrentItem calls.
        binding.viewPager.isUserInputEnabled = false
        // With a limit of 3 and three pages, every page stays created once the pager is laid out.
        binding.viewPager.offscreenPageLimit = 3
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPage = position
                // Each case highlights one tab: its indicator is visible and its text and icon are
                // tinted primary. The other two get INVISIBLE indicators, which keep their layout
                // space, and onSurface tints. Positions outside 0 to 2 change nothing.
                when (position) {
                    0 -> {
                        UserUtils.logAnalyticsEvent(
                            this,
                            "OnLocateUsersScreenStarts",
                            "When User click on locate button to view locatable members"
                        )
                        binding.locateIndicator.visibility = View.VISIBLE
                        binding.beLocatedIndicator.visibility = View.INVISIBLE
                        binding.settingsIndicator.visibility = View.INVISIBLE
                        binding.locateText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.primary))
                        binding.beLocatedText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.onSurface))
                        binding.settingsText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.onSurface))

                        binding.locateIcon.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.primary), PorterDuff.Mode.SRC_IN)
                        binding.beLocatedIcon.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.onSurface), PorterDuff.Mode.SRC_IN)
                        binding.settingsIcon.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.onSurface), PorterDuff.Mode.SRC_IN)
                    }
                    1 -> {
                        UserUtils.logAnalyticsEvent(
                            this,
                            "OnBeLocatedScreenStarts",
                            "When User click on be located button to view members whom location is being shared"
                        )
                        binding.locateIndicator.visibility = View.INVISIBLE
                        binding.beLocatedIndicator.visibility = View.VISIBLE
                        binding.settingsIndicator.visibility = View.INVISIBLE
                        binding.locateText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.onSurface))
                        binding.beLocatedText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.primary))
                        binding.settingsText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.onSurface))

                        binding.locateIcon.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.onSurface), PorterDuff.Mode.SRC_IN)
                        binding.beLocatedIcon.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.primary), PorterDuff.Mode.SRC_IN)
                        binding.settingsIcon.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.onSurface), PorterDuff.Mode.SRC_IN)
                    }
                    2 -> {
                        UserUtils.logAnalyticsEvent(
                            this,
                            "OnSettingsScreenStarts",
                            "When User click on settings button to view app settings"
                        )
                        binding.locateIndicator.visibility = View.INVISIBLE
                        binding.beLocatedIndicator.visibility = View.INVISIBLE
                        binding.settingsIndicator.visibility = View.VISIBLE
                        binding.locateText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.onSurface))
                        binding.beLocatedText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.onSurface))
                        binding.settingsText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.primary))

                        binding.locateIcon.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.onSurface), PorterDuff.Mode.SRC_IN)
                        binding.beLocatedIcon.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.onSurface), PorterDuff.Mode.SRC_IN)
                        binding.settingsIcon.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.primary), PorterDuff.Mode.SRC_IN)
                    }
                }
            }
        })
        // Each bottom-bar button gets a listener object built from this activity and an integer
        // argument.
        binding.locatorButton.setOnClickListener(ActionClickDispatcher(this, 4))
        binding.addMemberButton.setOnClickListener(ActionClickListener(this, 4))
        binding.beLocatedButton.setOnClickListener(ClickDispatcher(this, 3))

        // Global hook for other screens to open the add-member screen. It captures this activity,
        // and onDestroy sets it back to null.
        UserUtils.openFamilyCodeScreen = {
            UserUtils.logAnalyticsEvent(
                this@MainActivity,
                "OnAddMemberScreenStarts",
                "When User click on add member to view code to share with others"
            )
            isAddMemberScreen = true
            isLocationDetailsScreen = false
            showFragmentWithBackStack(addMemberFragment!!)
        }

        // Builds a new UserLocationFragment on each call, passing userId as "param1" and yourId as
        // "param2" in its arguments bundle.
        UserUtils.openMemberDetails = { userId, yourId ->
            UserUtils.logAnalyticsEvent(
                this@MainActivity,
                "OnLocationDetailsScreenStarts",
                "When User click on arrow of particular user to view location details"
            )
            isAddMemberScreen = false
            isLocationDetailsScreen = true

            // ---- Open user location fragment ---- //
            val fragment = UserLocationFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", userId)
                    putString("param2", yourId)
                }
            }
            locationDetailsFragment = fragment
            showFragmentWithBackStack(fragment)
        }

        // Passes true and the key "intro_complete" to the premium helper's preferences on every
        // creation of this screen.
        PremiumHelper.getInstance().preferences.o(true, "intro_complete")
        UserUtils.logAnalyticsEvent(this, "main_screen")
    }

    /**
     * Like the other PermissionHelper fields, this runs during construction, before onCreate.
     * Below API 33 it is given an empty list.
     */
    val notificationPermission = PermissionHelper(this).apply {
        requestPermissions(
            if (Build.VERSION.SDK_INT < 33) emptyList() else listOf(
                "android.permission.POST_NOTIFICATIONS"
            )
        )
    }
    /**
     * Given the background-location permission only on API 29 and above, and an empty list below
     * that.
     */
    val backgroundLocationPermission = PermissionHelper(this).apply {
        requestPermissions(
            if (Build.VERSION.SDK_INT >= 29) listOf(
                "android.permission.ACCESS_BACKGROUND_LOCATION"
            ) else emptyList()
        )
    }
    /**
     * Requested on every API level, with no version check.
     */
    val contactsPermission = PermissionHelper(this).apply {
        requestPermissions(
            listOf(
                "android.permission.READ_CONTACTS"
            )
        )
    }

    /**
     * Fine and coarse location are always requested, notifications from API 33. Background location
     * is asked for on its own afterwards: Android 11+ ignores a request holding it with these.
     */
    val locationPermissions = PermissionHelper(this).apply {
        // buildList yields two entries below API 33 and three from API 33 onward.
        requestPermissions(buildList {
            add("android.permission.ACCESS_FINE_LOCATION")
            add("android.permission.ACCESS_COARSE_LOCATION")
            if (Build.VERSION.SDK_INT >= 33) {
                add("android.permission.POST_NOTIFICATIONS")
            }
        })
    }


    /**
     * Although declared after onCreate, the property initializer runs at construction, so the
     * adapter exists when onCreate adds the pages.
     */
    private val pagerAdapter =
        FragmentListAdapter(this)

    //----- on destroy --- //

    override fun onDestroy() {
        // The listener removal and the clearing of both UserUtils lambdas run on every destroy,
        // including configuration changes, so the global hooks never point at a destroyed
        // activity.
        super.onDestroy()
        // Stop listening for changes to the user document
        usersListener?.remove()
        UserUtils.openMemberDetails = null
        UserUtils.openFamilyCodeScreen = null
        try {
            val fragmentManager = supportFragmentManager
            // Pops at most one back-stack entry, and only when the activity is not finishing. Any
            // exception is passed to ErrorLogger instead of being rethrown.
            if (!isFinishing && !fragmentManager.isDestroyed) {
                val backStackEntryCount = fragmentManager.backStackEntryCount
                if (backStackEntryCount > 0) {
                    fragmentManager.popBackStack()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log("clearBackStack: ",e.message,"TAG")
        }
    }

}
