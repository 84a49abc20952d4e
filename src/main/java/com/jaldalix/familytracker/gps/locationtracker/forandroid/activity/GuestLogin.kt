/*
 * Runs the guest sign-in screen. onCreate inflates the layout, checks that each expected view
 * exists, builds the binding, prefills the name hint with the device's brand and model, opens the
 * keyboard, and asks Firebase Messaging for a token through TokenStoreCallback. Clicks go to
 * shared listener classes created with index 1. onResume and onPause keep isResumed current, and
 * loginPending makes onResume call openMainScreen. generateFreeToken runs GuestTokenCoroutine on
 * the IO dispatcher.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import app.guest.GuestTokenCoroutine
import app.guest.TokenStoreCallback
import bindings.GuestLoginBinding
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import app.profile.UserUtils
import app.ui.ActionClickDispatcher
import app.ui.ActionClickListener
import app.ui.ClickDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import theme.ThemeUtils
import util.ViewUtils

class GuestLogin : BaseActivity() {

    var messagingToken = ""
    /**
     * Set in onCreate to Build.BRAND and Build.MODEL joined by one space. The same text becomes
     * the name field's hint.
     */
    var deviceName = ""
    /**
     * Both Firestore collection references are created when the activity object is constructed,
     * before onCreate runs.
     */
    val usersCollection = FirebaseFirestore.getInstance().collection("users")
    val tokensCollection = FirebaseFirestore.getInstance().collection("tokens")
    /**
     * Set to true in onResume and false in onPause. It starts as true, so any read before the
     * first onPause sees the screen as visible.
     */
    @get:JvmName("isScreenResumed") @set:JvmName("setScreenResumed")
    var isResumed = true // (JVM names differ from the platform's hidden Activity.isResumed())
    /**
     * While true, every onResume calls openMainScreen. This class only reads the flag.
     */
    var loginPending = false

    lateinit var binding: GuestLoginBinding
    lateinit var auth: FirebaseAuth

    companion object {
        /**
         * Equal to Activity.RESULT_CANCELED, which is 0.
         */
        const val defaultCode = Activity.RESULT_CANCELED
    }

    /**
     * Logs the analytics event, then starts MainActivity with is_from_settings set to false.
     * Calling finish() removes this screen, so Back from the main screen does not come back here.
     */
    fun openMainScreen() {
        UserUtils.logAnalyticsEvent(
            this,
            "OnSuccessfullyLoggedIn",
            "When user Successfully logged into the app and main screen starts"
        )
        val mainScreenIntent = Intent(this, MainActivity::class.java)
        mainScreenIntent.putExtra("is_from_settings", false)
        startActivity(mainScreenIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyStatusBarColor(this, R.color.colorPrimary)

        // The layout is inflated with no parent and not attached. It becomes the content view only
        // at setContentView below.
        val root = layoutInflater.inflate(R.layout.activity_guest_login, null, false)
        // Every view of the layout must be present, otherwise inflation fails with the missing id
        fun requireView(id: Int): View = ViewUtils.findChildViewById(id, root)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        val loginButton = requireView(R.id.btnLogin) as TextView
        val editText = requireView(R.id.etGuestName) as AppCompatEditText
        requireView(R.id.guidelineLoginStart) as Guideline
        requireView(R.id.guidelineLoginEnd) as Guideline
        val backButton = requireView(R.id.ivBackButton) as AppCompatImageView
        val clearButton = requireView(R.id.ivClearName) as AppCompatImageView
        val contentLayout = requireView(R.id.loadingLayout) as ConstraintLayout
        requireView(R.id.tvLoginTitle) as TextView
        requireView(R.id.tvLoginHint) as TextView
        requireView(R.id.tvLoginNameLabel) as TextView
        requireView(R.id.guidelineLoginTop) as Guideline
        val divider = requireView(R.id.vDivider)
        // Only the views passed here stay reachable through the binding. The guidelines and title
        // labels are checked for presence but not kept.
        binding = GuestLoginBinding(
            root as ConstraintLayout,
            loginButton,
            editText,
            backButton,
            clearButton,
            contentLayout,
            divider
        )
        setContentView(root)

        // Shows the clear icon while the field holds any text and hides it when the field is
        // empty. INVISIBLE keeps the icon's layout space, so the field does not shift.
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.toString()?.isNotEmpty() == true) {
                    binding.clearButton.visibility = View.VISIBLE
                } else {
                    binding.clearButton.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        auth = FirebaseAuth.getInstance()
        // The token request runs asynchronously. TokenStoreCallback is called only on success, so
        // a failure reaches no listener here.
        FirebaseMessaging.getInstance().token.addOnSuccessListener(
            TokenStoreCallback(
                this
            )
        )
        deviceName = Build.BRAND + " " + Build.MODEL
        binding.editText.hint = deviceName
        binding.editText.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        // The safe cast followed by !! throws if the input method service is missing. SHOW_FORCED
        // keeps the keyboard open for the focused name field.
        imm!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        // The clear, login and back buttons each get a different listener class, all created with
        // index 1.
        binding.clearButton.setOnClickListener(ActionClickDispatcher(this, 1))
        binding.loginButton.setOnClickListener(ActionClickListener(this, 1))
        binding.backButton.setOnClickListener(ClickDispatcher(this, 1))
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        if (loginPending) {
            openMainScreen()
        }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    /**
     * The suspend call moves to Dispatchers.IO, runs GuestTokenCoroutine as the block with this
     * activity, and returns the String it produces.
     */
    suspend fun generateFreeToken(): String {
        return withContext(Dispatchers.IO, GuestTokenCoroutine(this))
    }
}
