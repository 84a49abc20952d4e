/*
 * Builds the settings screen: onCreateView inflates the layout, caches its views in fields,
 * observes the activity-scoped MainViewModel to show the user's photo and name, turns the stored
 * theme and language preferences into labels, and gives each row its screen, dialog or intent. The
 * theme row opens a bottom sheet that stores the chosen theme key and recreates the activity.
 * onResume refreshes the rows that depend on purchases and permissions, because these can change
 * while the screen is away. Profile edits report back through UserUtils.profileUpdateAction, from
 * the picker launcher and from onActivityResult for crops. Every route to the activity casts it to
 * MainActivity.
 */
package app.locator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.profile.AutoStartPermissionHelper
import app.profile.PrefsHelper
import app.profile.UserUtils
import theme.ThemeUtils
import app.viewmodel.MainViewModel
import com.bumptech.glide.Glide
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.PermissionTutorialActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.language.LanguageActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.yalantis.ucrop.UCrop
import com.zipoapps.premiumhelper.Premium
import de.hdodenhof.circleimageview.CircleImageView

@Suppress("DEPRECATION")
class SettingsFragment : Fragment() {
    /**
     * Set in onAttach. Reading it before attach throws, so getMainActivity checks isInitialized
     * first.
     */
    lateinit var mContext: Context
    /**
     * Stays null until onAttach receives an Activity. The code calls it with ?. where it uses it,
     * so those calls do nothing while it is null.
     */
    private var mainActivity: MainActivity? = null
    private var currentUser: FLUser? = null
    /**
     * Created in onCreateView and passed to AppUtil.cropUserProfile by the edit sheet. Its
     * callback passes the picked Uri with true.
     */
    private var cropResultLauncher: ActivityResultLauncher<Intent>? = null
    // Views
    private var themeRow: ConstraintLayout? = null
    var themeValue: TextView? = null
    private var languageRow: ConstraintLayout? = null
    private var premiumRow: ConstraintLayout? = null
    private var adsRow: ConstraintLayout? = null
    private var adsSeparator: View? = null
    private var contactFrame: FrameLayout? = null
    private var avatarImage: CircleImageView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // A context that is not an Activity leaves mainActivity null. An Activity other than
        // MainActivity makes the cast throw ClassCastException.
        if (context  is Activity) {
            mainActivity = context as MainActivity
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful crop passes its output Uri with false, where the picker launcher passes
        // true. The !! throws if a RESULT_OK crop carries no EXTRA_OUTPUT_URI.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            UserUtils.profileUpdateAction
                ?.invoke(data.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!, false)
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP && data == null) {
            // Only a cancelled crop that has no data reports null. A cancel that carries data, and
            // any other result code, is ignored.
            UserUtils.profileUpdateAction?.invoke(null, false)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is the inflated root View, not a generated binding class. Every view lookup
        // below searches it.
        val binding = inflater.inflate(R.layout.fragment_settings, container, false)

        themeRow = binding.findViewById(R.id.theme)
        themeValue = binding.findViewById(R.id.theme_value)
        languageRow = binding.findViewById(R.id.language)
        premiumRow = binding.findViewById(R.id.premium)
        adsRow = binding.findViewById(R.id.ads_free)
        adsSeparator = binding.findViewById(R.id.ads_free_separator)
        contactFrame = binding.findViewById(R.id.contact_us)
        avatarImage = binding.findViewById(R.id.avatar)
        premiumCard = binding.findViewById(R.id.premium_card)
        emailText = binding.findViewById(R.id.email)
        logoutText = binding.findViewById(R.id.logout)
        languageValue = binding.findViewById(R.id.language_value)
        settingsScroll = binding.findViewById(R.id.settings_scroll)
        editIcon= binding.findViewById(R.id.edit)
        shareRow=binding.findViewById(R.id.share)
        upgradeRow=binding.findViewById(R.id.upgrade)
        premiumBadge=binding.findViewById(R.id.premiumBadge)
        rateRow=binding.findViewById(R.id.rate)
        // Both purchase rows hide once Premium reports an active purchase. onResume repeats this
        // check.
        upgradeRow?.visibility = if (Premium.hasActivePurchase()) GONE else VISIBLE
        premiumBadge?.visibility = if (Premium.hasActivePurchase()) GONE else VISIBLE


        // The model is scoped to the activity, and the observer uses this view as lifecycle
        // owner, so it goes with the view and a new view adds the only one.
        val userViewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        // If liveData is null, no observer is added and the avatar and name stay empty. The cast
        // throws if the LiveData emits something other than an FLUser. When user_name is
        // non-empty, the !! on user_id throws if the id is null.
        userViewModel.liveData?.observe(viewLifecycleOwner) { user ->
            this.currentUser = user as FLUser?
            avatarImage?.let {
                // Glide.with(View) ties the request to this view, so a pending load stops with the
                // view.
                Glide.with(binding)
                    .load(currentUser?.user_profile)
                    .into(it)
            }

            // The display name (stored encrypted) falls back to the device name when the name is
            // null or empty.
            emailText?.setText(
                if (currentUser?.user_name.isNullOrEmpty()) currentUser?.device_name
                else UserUtils.getUserName(mContext, currentUser?.user_id!!, currentUser?.user_name!!, false)
            )
        }
        // Registration has to happen before the fragment is STARTED, which onCreateView satisfies.
        // A picked image goes to the edit sheet, which crops it; crop results are read in
        // onActivityResult.
        cropResultLauncher = registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) UserUtils.profileUpdateAction?.invoke(result.data?.data, true)
        }





    // The code assumes getString returns a non-null string, because isEmpty is called on it
    // directly. "" and "systemDefault" both give the system-default label, and "darkMode" gives
    // the dark label. Any other stored value leaves themeLabel at its field default, "System
    // Default".
    var theme = PrefsHelper.getPrefs(mContext).getString("selectedTheme")
        if (theme.isEmpty()){
            themeLabel = getString(R.string.system_default)
        }
        if (theme == "systemDefault") {
            themeLabel = getString(R.string.system_default)
        } else if (theme == "darkMode") {
            themeLabel = getString(R.string.dark_mode)
        } else if (theme == "lightMode") {
            themeLabel = getString(R.string.light_mode)
        }

        // themeLabel is a localized string, and openBottomSheet compares it with the same strings.
        themeValue?.text = themeLabel
     // A stored language is shown exactly as stored, without translation. Only an empty value
     // shows the localized system-default label.
     var currentLanguage = PrefsHelper.getPrefs(mContext).getString("current_language")

       if (currentLanguage.isEmpty() ){
           languageValue?.text = getString(R.string.system_default)
       }else{
           languageValue?.text = currentLanguage
       }

        // View.setOnScrollChangeListener exists from API 23, so older devices get no scroll
        // listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsScroll?.setOnScrollChangeListener(ScrollElevationListener(this, 1))
        }
        // Theme row
     themeRow?.setOnClickListener(View.OnClickListener { Handler(Looper.getMainLooper()).postDelayed({ openBottomSheet(themeLabel) }, 100) })
        rateRow?.setOnClickListener(View.OnClickListener {
            // Uses the host's supportFragmentManager. getMainActivity throws if the host is not
            // MainActivity.
            Premium.showRateDialog(getMainActivity().supportFragmentManager)

        })
        upgradeRow?.setOnClickListener(View.OnClickListener {
            // "settings" is passed as the source of the premium offering.
            Premium.showPremiumOffering(getMainActivity(), "settings")
        })
        // Language row
        languageRow?.setOnClickListener(View.OnClickListener {
          // The language screen preselects the stored language itself; from settings it returns
          // here when done.
            startActivity(Intent(requireActivity(), LanguageActivity::class.java).putExtra("is_from_settings", true))
        })

        // Premium row
        premiumRow?.setOnClickListener(View.OnClickListener { Constant.isVipPremium(requireActivity()) { } })
        // Ads free row: opens the auto-start screen
        adsRow?.setOnClickListener(View.OnClickListener {
            // The from_settings flag tells PermissionTutorialActivity it was opened from this
            // screen.
            val args = Bundle()
            args.putBoolean("from_settings", true)
            startActivity(Intent(requireActivity(), PermissionTutorialActivity::class.java).putExtras(args))
        })
// Contact us row
        contactFrame?.setOnClickListener(View.OnClickListener {
            // The subject and chooser title share the send_report string. The body is a fixed
            // prompt, then a divider line, then AppUtil.buildAppInfo for the activity.
            val email = Intent(Intent.ACTION_SEND)
            email.setType("plain/text")
            // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in one.
            email.putExtra(Intent.EXTRA_EMAIL, arrayOf(Constant.QUERY_MAIL))
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_report))
            email.putExtra(
                Intent.EXTRA_TEXT,
                """Please write your message here.
Do not change or erase anything below this line.<---------------------------------------------------------------------->
${AppUtil.buildAppInfo(requireActivity())}"""
            )
            // Launched through mainActivity with ?., so nothing opens while mainActivity is null.
            mainActivity?.startActivity(Intent.createChooser(email, getString(R.string.send_report)))
        })
        // The edit sheet for my name and photo; its photo frame opens the image picker.
        editIcon?.setOnClickListener(View.OnClickListener {
            // currentUser is still null if the LiveData has not emitted yet. The hideProgress
            // callback calls AppUtil.cropUserProfile with the launcher registered above, so the
            // picked image comes back to that launcher.
            UserUtils.setUserInfo(this, requireActivity(), currentUser, showProgress = UserInfoDialogCallback(this, 1),
                hideProgress = { AppUtil.cropUserProfile(requireActivity(), cropResultLauncher) })
        })
        logoutText?.setOnClickListener(View.OnClickListener {
            // Logged-in users get a logout confirmation. Everyone else is sent to the GuestLogin
            // screen.
            if (Constant.IS_LOGIN) {
                AppUtil.logoutUserConfirmation(mainActivity)
            } else {
                startActivity(Intent(requireActivity(), GuestLogin::class.java))
            }
        })
        // Each new view registers its own observer and its own result launcher, since both are set
        // up above in onCreateView.
        return binding
    }

    override fun onResume() {
        super.onResume()
        // Checked again on every resume, because a purchase made on another screen must hide these
        // rows when the user returns.
        upgradeRow?.visibility = if (Premium.hasActivePurchase()) GONE else View.VISIBLE
        premiumBadge?.visibility = if (Premium.hasActivePurchase()) GONE else VISIBLE

        // The settings status-bar colour is applied again on every resume, because other screens
        // may have changed it.
        ThemeUtils.applyTheme(getMainActivity(), R.color.settings_status_bar);
        val hasAutoStart = AutoStartPermissionHelper.isAutoStartSettingAvailable(getMainActivity())
        // The row hides only when there is no auto-start setting and notification permission is
        // already granted. Example: no auto-start and granted hides it; no auto-start and denied
        // shows it.
        adsRow?.visibility = if (!hasAutoStart && UserUtils.hasNotificationPermission(
                getMainActivity()
            )
        ) View.GONE else View.VISIBLE
        // This condition is the exact negation of the row's hide condition, so the separator is
        // visible exactly when the ads row is visible.
        adsSeparator?.visibility = if (hasAutoStart || !UserUtils.hasNotificationPermission(
                getMainActivity()
            )
        ) VISIBLE else GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    /**
     * name picks which option starts checked. A name other than the three theme labels leaves the
     * indicators and colours as the layout defines them.
     */
    private fun openBottomSheet(name: String) {
        // The theme row posts this call 100 ms after the tap and reads themeLabel when the call
        // runs. The dialog is never null here; the nullable type only turns the calls below into
        // ?. calls.
        val bottomSheetDialog: BottomSheetDialog? = BottomSheetDialog(requireActivity(), R.style.SheetDialog)
        bottomSheetDialog?.setContentView(R.layout.bottom_sheet_theme)
        val systemDefault = bottomSheetDialog?.findViewById<ConstraintLayout>(R.id.system_default)
        val plain = bottomSheetDialog?.findViewById<ConstraintLayout>(R.id.plain)
        val dark = bottomSheetDialog?.findViewById<ConstraintLayout>(R.id.dark)
        val systemDefaultValue =
            bottomSheetDialog?.findViewById<TextView>(R.id.theme_system_default_value)

        val darkValue = bottomSheetDialog?.findViewById<TextView>(R.id.theme_dark_value)
        val plainValue = bottomSheetDialog?.findViewById<TextView>(R.id.theme_plain_value)
        val systemChecked =
            bottomSheetDialog?.findViewById<ImageView>(R.id.theme_system_default_checked)
        val darkChecked = bottomSheetDialog?.findViewById<ImageView>(R.id.theme_dark_checked)
        val plainChecked = bottomSheetDialog?.findViewById<ImageView>(R.id.theme_plain_checked)

        // name is compared with localized strings, so it must be one of the labels onCreateView
        // puts in themeLabel.
        if (name == getString(R.string.dark_mode)) {
            systemChecked?.visibility = View.GONE
            darkChecked?.visibility = View.VISIBLE
            plainChecked?.visibility = View.GONE
            systemDefaultValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
            darkValue?.setTextColor(requireActivity().getColor(R.color.color_cta_text));
            plainValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
        } else if (name == getString(R.string.light_mode)) {
            systemChecked?.visibility = View.GONE
            darkChecked?.visibility = View.GONE
            plainChecked?.visibility = View.VISIBLE
            systemDefaultValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
            darkValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
            plainValue?.setTextColor(requireActivity().getColor(R.color.color_cta_text));
        } else if (name == getString(R.string.system_default)) {
            systemChecked?.visibility = View.VISIBLE
            darkChecked?.visibility = View.GONE
            plainChecked?.visibility = View.GONE
            systemDefaultValue?.setTextColor(requireActivity().getColor(R.color.color_cta_text));
            darkValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
            plainValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
        }





        // Each option sets its own indicator and colours, stores its key ("systemDefault",
        // "lightMode" or "darkMode") through UserUtils.applyTheme, and recreates the activity.
        // These are the same keys onCreateView reads back and maps to labels.
        systemDefault?.setOnClickListener(View.OnClickListener {
            systemChecked?.visibility = View.VISIBLE
            darkChecked?.visibility = View.GONE
            plainChecked?.visibility = View.GONE
            systemDefaultValue?.setTextColor(requireActivity().getColor(R.color.color_cta_text));
            darkValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
            plainValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
            UserUtils.applyTheme("systemDefault")
            bottomSheetDialog!!.dismiss()
            getMainActivity()!!.recreate()
        })
        plain?.setOnClickListener(View.OnClickListener {
            systemChecked?.visibility = View.GONE
            darkChecked?.visibility = View.GONE
            plainChecked?.visibility = View.VISIBLE
            systemDefaultValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
            darkValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
            plainValue?.setTextColor(requireActivity().getColor(R.color.color_cta_text));
            UserUtils.applyTheme("lightMode")
            bottomSheetDialog!!.dismiss()
            getMainActivity()!!.recreate()
        })
        dark?.setOnClickListener(View.OnClickListener {
            systemChecked?.visibility = View.GONE
            darkChecked?.visibility = View.VISIBLE
            plainChecked?.visibility = View.GONE
            systemDefaultValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
            darkValue?.setTextColor(requireActivity().getColor(R.color.color_cta_text));
            plainValue?.setTextColor(requireActivity().getColor(R.color.color_on_surface_tertiary));
            UserUtils.applyTheme("darkMode")
            bottomSheetDialog!!.dismiss()
            getMainActivity()!!.recreate()
        })




        // Shown only after all three option listeners are attached.
        bottomSheetDialog!!.show()
    }

    /**
     * Returns the same cast activity as getMainActivity, so it fails in the same cases.
     */
    fun getSafeContext(): Context = getMainActivity()

    /**
     * Returns mContext directly, so it throws before onAttach has run.
     */
    val hostContext: Context
        get() = mContext

    // Falls back to the attached context when the fragment has no context yet
    fun getMainActivity(): MainActivity {
        // Before attach, requireContext throws IllegalStateException, and the catch then reads
        // mContext, which is also unset at that point. Every path casts to MainActivity, so any
        // other host throws ClassCastException.
        return try {
            if (!::mContext.isInitialized) {
                requireContext() as MainActivity
            } else {
                mContext as MainActivity
            }
        } catch (e: IllegalStateException) {
            mContext as MainActivity
        } catch (e: Exception) {
            mContext as MainActivity
        }
    }

    private var premiumCard: CardView? = null
    private var emailText: TextView? = null
    private var logoutText: TextView? = null
    private var premiumBadge: View? = null
    private var languageValue: TextView? = null
    /**
     * Holds this field default until onCreateView replaces it with a localized label for an empty
     * or recognised theme value.
     */
    var themeLabel = "System Default"
    var settingsScroll: ScrollView? = null
    private var editIcon: ImageView? = null
    var shareRow: ConstraintLayout? = null
    private var upgradeRow: ConstraintLayout? = null
    private var rateRow: View? = null

}
