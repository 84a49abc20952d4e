/*
 * Runs the sign-in screen, where a Google or Facebook credential becomes a Firebase Auth sign-in
 * and the signed-in user becomes an FLUser record saved under "users". Google results arrive in
 * onActivityResult and go to firebaseAuthWithGoogle, which first tries to link the credential to a
 * Firebase user already signed in and otherwise signs in afresh. Facebook tokens enter through the
 * companion's handleFacebookAccessToken. Each success branch shown here encrypts the display name
 * and battery level with the uid, clears guest_login and calls saveUserToDatabase. onCreate must
 * assign auth before any of this runs, and onStart may leave the screen at once based on stored
 * flags.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.dev.bytes.adsmanager.ADUnitPlacements
import com.dev.bytes.adsmanager.showNativeAd
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.wang.avi.AVLoadingIndicatorView
import timber.log.Timber

import app.profile.UserUtils

import java.security.MessageDigest

import unnamed.LoginClickListeners

class LoginActivity : BaseActivity() {
    /**
     * Copied into user_address of each FLUser built here; this class itself never changes it from
     * the empty string.
     */
    var userAddress = ""
    /**
     * Built in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Created in onCreate and registered with LoginManager; null before that, which is why
     * onActivityResult reaches it with ?.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Assigned first thing in onCreate. The companion reads it through activity.auth, which works
     * because a companion may touch private members of its enclosing class.
     */
    private lateinit var auth: FirebaseAuth
    private val database = FirebaseDatabase.getInstance()
    /**
     * Root reference for user records; saveUserToDatabase adds one child per uid.
     */
    private val usersRef = database.getReference("users")

    companion object {
        // Turns the Facebook token into a Firebase credential. If a Firebase user is already
        // signed in, the credential is linked to that user and LinkCompleteListener gets the
        // result; otherwise it goes straight to a plain sign-in.
        fun handleFacebookAccessToken(activity: LoginActivity, token: AccessToken) {
            Timber.tag("fb--").d("handleFacebookAccessToken$token")
            val credential = FacebookAuthProvider.getCredential(token.token)

            if (activity.auth.currentUser != null) {
                // The !! relies on currentUser still being non-null after the check one line
                // above.
                activity.auth.currentUser!!.linkWithCredential(credential)
                    .addOnCompleteListener(activity, LinkCompleteListener(activity, token, credential))
            } else {
                signInWithFacebookFallback(activity, token, credential)
            }
        }

        // These wrappers let companion code reach the activity's private sign-in methods.
        fun signInWithFacebookFallback(activity: LoginActivity, token: AccessToken, credential: AuthCredential) {
            activity.firebaseAuthWithFacebook( token, credential)
        }

        private fun signInWithGoogleFallback(activity: LoginActivity, acct: GoogleSignInAccount, credential: AuthCredential) {
            activity.signInWithGoogleCredential(acct, credential)
        }

        // Used inside the completion lambdas to read the current Firebase user after sign-in
        // finishes.
        private fun getAuth(activity: LoginActivity): FirebaseAuth {
            return activity.auth
        }

        fun proceedToHome(activity: LoginActivity) {
            activity.goToHome()
        }

        // Clears the in-progress flag and hides the overlay before leaving. fl_user travels as the
        // "fl_user" extra, and finish removes this screen from the back stack.
        fun openProfile(activity: LoginActivity, fl_user: FLUser) {
            FlagStore.get(activity).putBoolean("sign_in_click_flag", false)
            activity.hideLoading()
            val profile = Intent(activity, ProfileActivity::class.java)
            profile.putExtra("fl_user", fl_user)
            activity.startActivity(profile)
            activity.finish()
        }

        internal fun saveUserToDatabase(activity: LoginActivity, userId: String?, fl_user: FLUser) {
            // Users are stored under "users", keyed by the Firebase uid, the key every screen reads
            // back (the database accepts no '.' in a key, so never the email).
            activity.usersRef.child(userId.toString())
                .addListenerForSingleValueEvent(SaveUserListener(activity, userId, fl_user))
        }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        // acct.id!! throws if the account has no id, even though it is only logged.
        Timber.tag("fb--").w("firebaseAuthWithGoogle:" + acct.id!!)

        // Only the id token is passed, with null for the access token; it exists because onCreate
        // requested it through requestIdToken.
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)

        if (auth.currentUser != null) {
            auth.currentUser!!.linkWithCredential(credential).addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Timber.tag("fb--").w("linkWithCredential:success")
                    val user = task.result?.user
                    val uid = user?.uid
                    val email = getAuth(this@LoginActivity).currentUser?.email
                    // The uid goes first and the display name second; a null name is encrypted as
                    // the text "null".
                    val name = UserUtils.encryptMessage(uid.toString(), user?.displayName.toString())
                    // A missing photo URL becomes the string "null" rather than null.
                    val userPhoto = task.result?.user?.photoUrl.toString()

                    Timber.tag("fb--").w("google $name -- $email -- $uid")

                    val bm = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                    // Remaining charge as a whole percentage, e.g. 57 for 57%, which is then
                    // encrypted with the uid.
                    val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                    Timber.tag("fb--").d("batLevel: $batLevel")

                    // Keyed by the new user's id, as every reader decrypts it (the stored user_id is
                    // written only once the user is saved).
                    var user_id = uid.toString()
                    val encryptedBattery = UserUtils.encryptBatteryLevel(batLevel, user_id)

                    // Coordinates start as the strings "0.0", last_updated as 0 and current_circle
                    // as empty.
                    val fl_user =
                        FLUser(
                            user_name = name,
                            user_id = uid,
                            user_profile = userPhoto,
                            user_address = userAddress,
                            latitude = "0.0",
                            longitude = "0.0",
                            battery_percent = encryptedBattery,
                            last_updated = 0,
                            current_circle = ""
                        )
                    // Written before saveUserToDatabase starts its asynchronous read, so the flag
                    // is already false when the save listener runs.
                    FlagStore(this).putBoolean("guest_login", false)
                    saveUserToDatabase(this, uid, fl_user)

                } else {
                    Timber.tag("fb--").w("linkWithCredential:failure%s", task.exception)
                    // A failed link is retried as a plain sign-in with the same credential.
                    signInWithGoogleFallback(this, acct, credential)

                }
            }
        } else {

            // No Firebase user yet, so there is nothing to link to.
            signInWithGoogleCredential(acct, credential)

        }
    }

    /**
     * Plain Firebase sign-in with a Facebook credential. On success it builds the FLUser from
     * auth.currentUser, the user the sign-in just established; on failure it shows a toast and
     * calls signInFailed.
     */
    private fun firebaseAuthWithFacebook( token: AccessToken, credential: AuthCredential) {
        auth.signInWithCredential(credential).addOnCompleteListener(
            this
        ) { task ->
            if (task.isSuccessful) {
                Timber.tag("fb--").d("signInWithCredential:success" + token.userId)
                val user = getAuth(this).currentUser
                Timber.tag("fb--").d("signInWithCredential:success" + user?.email)
                val uid = getAuth(this).currentUser?.uid
                val email = getAuth(this).currentUser?.email
                val userPhoto = getAuth(this).currentUser?.photoUrl
                // Name and battery are encrypted exactly as in the Google paths, keyed by the uid.
                val name = UserUtils.encryptMessage(uid.toString(), getAuth(this).currentUser?.displayName.toString())

                val bm = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                Timber.tag("fb--").d("batLevel: $batLevel")


                var user_id = uid.toString()
                val encryptedBattery = UserUtils.encryptBatteryLevel(batLevel, user_id)

                val fl_user =
                    FLUser(
                        user_name = name,
                        user_id = uid,
                        user_profile = userPhoto.toString(),
                        user_address = userAddress,
                        latitude = "0.0",
                        longitude = "0.0",
                        battery_percent = encryptedBattery,
                        last_updated = 0,
                        current_circle = ""
                    )
                FlagStore(this).putBoolean("guest_login", false)
                saveUserToDatabase(this, uid,fl_user)

            } else {
                Timber.tag("fb--").d("signInWithCredential:failure" + task.exception)
                // Uses baseContext for the toast; the overlay is left for signInFailed to handle.
                Toast.makeText(baseContext, "Authentication failed.", Toast.LENGTH_SHORT).show()
                signInFailed()

            }
        }
    }

    /**
     * Used when no Firebase user exists or when linking failed. The record it builds matches the
     * one from the link path, but every field is read from auth.currentUser rather than from the
     * task result.
     */
    private fun signInWithGoogleCredential(acct: GoogleSignInAccount, credential: AuthCredential) {
        // Sign in with the new credential
        auth.signInWithCredential(credential).addOnCompleteListener(
            this
        ) { task ->
            if (task.isSuccessful) {
                Timber.tag("fb--").d("signInWithCredential:success")
                val user = getAuth(this).currentUser
                Timber.tag("fb--").d("signInWithCredential:success" + user?.email)
                val uid = getAuth(this).currentUser?.uid
                val email = getAuth(this).currentUser?.email
                val name = UserUtils.encryptMessage(uid.toString(), getAuth(this).currentUser?.displayName.toString())

                Timber.tag("fb--").w("google $name -- $email -- $uid")

                val bm = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                Timber.tag("fb--").d("batLevel: $batLevel")

                var user_id = uid.toString()
                val encryptedBattery = UserUtils.encryptBatteryLevel(batLevel, user_id)
                val userPhoto = getAuth(this).currentUser?.photoUrl.toString()


                val fl_user =
                    FLUser(
                        user_name = name,
                        user_id = uid,
                        user_profile = userPhoto,
                        user_address = userAddress,
                        latitude = "0.0",
                        longitude = "0.0",
                        battery_percent = encryptedBattery,
                        last_updated = 0,
                        current_circle = ""
                    )

                FlagStore(this).putBoolean("guest_login", false)

                saveUserToDatabase(this, uid, fl_user)

            } else {
                // Logged untagged, unlike the other "fb--" messages.
                Timber.w("signInWithCredential:failure" + task.exception)
                signInFailed()

            }
        }
    }

    /**
     * Runs the stop-sharing hook if one is set, then clears the in-progress flag before opening
     * home.
     */
    private fun goToHome() {
        // Does nothing when no hook is set.
        LocationShareHelper.onDisable?.invoke()

        FlagStore.get(this).putBoolean("sign_in_click_flag", false)

        hideLoading()

        val homeIntent = Intent(this, HomeActivity::class.java)
        startActivity(homeIntent)
        // Finishing keeps Back on the home screen from returning to login.
        finish()
    }

    /**
     * Internal so the companion's openProfile can hide the overlay and the indicator together.
     */
    internal fun hideLoading() {
        findViewById<ViewGroup>(R.id.constraintLayout_avi).visibility = View.GONE
        findViewById<AVLoadingIndicatorView>(R.id.avi).hide()
    }

    @Deprecated("Deprecated in Java")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result of the Google sign-in intent
        if (requestCode == 1122) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, which routes
                // to signInFailed.
                val account = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account!!)
            } catch (e: ApiException) {
                Timber.tag("fb--").w("Google sign in failed$e")
                signInFailed()
            }

        } else {
            // The Facebook SDK delivers login results to FacebookLoginCallback only when they are
            // forwarded here.
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
        // super runs after either branch, so fragments still receive the result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is not called, so BackPressHandler alone decides whether the screen closes; the
     * in-progress flag is cleared afterwards either way.
     */
    override fun onBackPressed() {
        BackPressHandler.handle(this)
        FlagStore.get(this).putBoolean("sign_in_click_flag", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance()

        // Fetches the instance id asynchronously; TokenListener receives it once it is ready.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(TokenListener(this))

        val gso = GoogleSignInOptions.DEFAULT_SIGN_IN
        val webClientId = getString(R.string.default_web_client_id)
        // requestIdToken is what makes acct.idToken non-null later; without it
        // GoogleAuthProvider.getCredential would get no token.
        val gsoNew = GoogleSignInOptions.Builder(gso)
            .requestIdToken(webClientId)
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gsoNew)
        Timber.tag("fb--").i("google ${GoogleSignIn.getLastSignedInAccount(this)}")


        callbackManager = CallbackManager.Factory.create()

        Timber.i("AppLog ${FacebookSdk.getApplicationSignature(this)}")

        val accessToken = AccessToken.getCurrentAccessToken()
        // Computed only for the log line; an existing token does not skip this screen.
        val isLoggedIn = accessToken != null && !accessToken.isExpired
        Timber.tag("fb--").i("$isLoggedIn")

        LoginManager.getInstance()
            .registerCallback(callbackManager, FacebookLoginCallback(this))



        // Strips the Facebook logo drawable from the login button.
        findViewById<LoginButton>(R.id.login_button)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        findViewById<Button>(R.id.login_button_temp).setOnClickListener(LoginClickListeners.loginTempClick)

        findViewById<LoginButton>(R.id.login_button).setOnClickListener(LoginClickListeners.loginButtonClick)

        findViewById<Button>(R.id.sign_in_button).setOnClickListener(SignInClickListener(this))

        findViewById<ConstraintLayout>(R.id.constraintLayout_avi).setOnClickListener(LoginClickListeners.loadingOverlayClick)

        findViewById<TextView>(R.id.tv_guest).setOnClickListener(GuestLoginListener(this))




        try {
                // For each signing certificate, logs its SHA digest in Base64. Base64 flag 0 is
                // DEFAULT, so the text ends with a line break. Any failure is only logged, and the
                // rest of onCreate still runs.
                val info = packageManager.getPackageInfo( packageName, PackageManager.GET_SIGNATURES)
                for (signature in info.signatures ){

                    val md=MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    val hashKey=String(Base64.encode(md.digest(),0), Charsets.UTF_8)
                    Timber.d("printHashKey() Hash Key: $hashKey")
                }

        }catch (e : Exception){
            Timber.e(e.message)
        }


        // The key name comes from a string resource. When the value is unset it defaults to false,
        // so the native ad is shown.
        val isAdsRemoved =
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                this.getString(
                    R.string.is_premium
                ), false
            )
        if (!isAdsRemoved) {

            val ad_native_container = findViewById<FrameLayout>(R.id.native_admob_container)
            showNativeAd(
                ad_native_container,
                R.layout.ad_unified_login,
                ADUnitPlacements.ADJUST_NATIVE_AM,
                false,
                null,
                null,
                null,
                "native_ads"
            )

        } else {
            // With ads removed, the empty container is collapsed so it takes no space.
            findViewById<FrameLayout>(R.id.native_admob_container).visibility =
                View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the in-progress flag, so a sign-in abandoned by destroying the screen does not
        // block the onStart routing next time.
        FlagStore.get(this).putBoolean("sign_in_click_flag", false)

    }

    override fun onStart() {
        super.onStart()

        // Set on every start, before any routing below.
        FlagStore(this).putBoolean("location_share_flag", true)

        // While a sign-in is in progress, routing is skipped so the pending result can come back
        // to this screen.
        if (!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("sign_in_click_flag", false)
        ) {

            // Flags are checked from the latest step backwards. With login_flag false,
            // permission_activity_flag true and profile_activity_flag true, the user lands in
            // JoinCreateActivity, not PermissionActivity. With all three false, the login screen
            // stays.
            if (PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("login_flag", false)
            ) {

                goToHome()
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("permission_activity_flag", false)
                ) {
                    FlagStore.get(this).putBoolean("sign_in_click_flag", false)
                    val joinCreateIntent = Intent(this, JoinCreateActivity::class.java)
                    startActivity(joinCreateIntent)
                    finish()
                } else {

                    if (PreferenceManager.getDefaultSharedPreferences(this)
                            .getBoolean("profile_activity_flag", false)
                    ) {
                        FlagStore.get(this).putBoolean("sign_in_click_flag", false)
                        val permissionIntent = Intent(this, PermissionActivity::class.java)
                        startActivity(permissionIntent)
                        finish()
                    }
                }
            }
        }
        // auth is initialized by now because onCreate always runs before onStart.
        Timber.tag("fb--").i("current user ${auth.currentUser}")

    }


}
