/*
 * Shows the users listed in my be_located entries with a search filter, a family-code row filled
 * from the clipboard, a profile-photo editor and an account menu. The activity-scoped
 * MainViewModel delivers my user document. Each value is stored in currentUser and triggers
 * loadUsers, which replaces the Firestore snapshot listener and passes every snapshot to
 * updateUsers on the IO dispatcher. Long actions (profile save, joining by code, changing location
 * visibility) are bracketed by showOverlay and hideOverlay on MainActivity's overlay view. The
 * fragment sets or invokes callbacks held in UserUtils, and onDestroy clears the back-press
 * callback and removes the listener.
 */
package app.locator

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import app.member.AddMemberQuickAction
import com.google.gson.Gson
import kotlinx.coroutines.tasks.await
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import app.location.UserLocationAdapter
import app.profile.UserUtils
import app.profile.addPerson
import app.profile.loadImage
import app.profile.showInfoDialog
import app.ui.ClickDispatcher
import theme.ThemeUtils
import app.viewmodel.MainViewModel
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.yalantis.ucrop.UCrop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BeLocatedFragment : Fragment() {

    /**
     * Holds the account menu built by the last menu click; each click builds a new popup and
     * overwrites this reference.
     */
    var popupWindow: PopupWindow? = null

    /**
     * Users collection shared by the be_located listener in loadUsers and the creator lookup in
     * joinFamilyByCode.
     */
    val usersCollection = FirebaseFirestore.getInstance().collection("users")

    // The listener on the users docs of my be_located entries (loadUsers).
    var usersListener: ListenerRegistration? = null

    /**
     * Assigned in onCreateView, so pickProfileImage must not be called before the view has been
     * created.
     */
    lateinit var cropResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Used to filter by the search text and to redraw rows after a profile save; both calls are
     * skipped while it is null.
     */
    var userAdapter: UserLocationAdapter? = null

    /**
     * Null until the view model's first delivery; click handlers that need it return early while
     * it is null.
     */
    var currentUser: FLUser? = null

    var titleView: TextView? = null
    var infoView: TextView? = null
    var codeText: TextView? = null
    var copyIcon: ImageView? = null
    var iconView: ImageView? = null

    var codeLayout: ConstraintLayout? = null
    var userList: RecyclerView? = null
    var contentLayout: ConstraintLayout? = null
    var emptyLayout: ConstraintLayout? = null
    var footerLayout: LinearLayout? = null

    var searchInput: EditText? = null

    var menuIcon: ImageView? = null

    var frameContainer: FrameLayout? = null
    /**
     * onResume reads the clipboard only while this is false.
     */
    var clipboardChecked = false
    var isReady = false

    lateinit var mContext: Context

    // The attached context, else the fragment's own; a host other than MainActivity throws
    // ClassCastException here.
    val mainActivity: MainActivity
        get() = (if (::mContext.isInitialized) mContext else requireContext()) as MainActivity

    /**
     * mContext stays assigned after detach, so mainActivity keeps returning this host instead of
     * throwing the way requireContext would.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val param1 = it.getString("param1")
            val param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // container only supplies layout params.
        val fragmentLayout = inflater.inflate(R.layout.fragment_be_located, container, false)
        titleView = fragmentLayout.findViewById(R.id.top_title)
        codeText = fragmentLayout.findViewById(R.id.code_to_share)
        infoView = fragmentLayout.findViewById(R.id.icon_info_view)
        frameContainer = fragmentLayout.findViewById(R.id.frame_container)

        emptyLayout = fragmentLayout.findViewById(R.id.layout_empty)

        iconView = fragmentLayout.findViewById(R.id.icon_2)
        menuIcon = fragmentLayout.findViewById(R.id.setting_icon)

        userList = fragmentLayout.findViewById(R.id.users_list)
        footerLayout = fragmentLayout.findViewById(R.id.footer_layout)
        searchInput = fragmentLayout.findViewById(R.id.search_input)
        contentLayout = fragmentLayout.findViewById(R.id.content_layout)

        copyIcon = fragmentLayout.findViewById(R.id.copy_icon)
        codeLayout = fragmentLayout.findViewById(R.id.code_layout)

        searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Surrounding spaces never reach the filter, and clearing the box passes an empty
                // string.
                val query = s.toString().trim()
                userAdapter?.filterUsers(query)
            }

        })

        // UserUtils.backPressCallback holds one callback at a time. This fragment replaces it here and
        // clears it in onDestroy, and the context check skips hiding the overlay once the fragment
        // is detached.
        UserUtils.backPressCallback = {
            context?.let {
                hideOverlay()
            }
        }

        // Scoped to the activity, so every fragment in MainActivity that asks for MainViewModel
        // gets this same instance and live data.
        val viewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        // The view is the lifecycle owner, so updates stop with this fragment's view. Each new
        // value of my user doc reloads the list.
        viewModel.liveData?.observe(viewLifecycleOwner, { value: FLUser? ->
            currentUser = value
            loadUsers()
        })

        userList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(-1) is true once the list has moved away from the top, so
                // the menu icon is hidden while scrolled and returns at the top.
                menuIcon?.visibility = if (recyclerView.canScrollVertically(-1)) View.GONE else View.VISIBLE
            }
        })

        // registerForActivityResult must run before the fragment reaches STARTED, which
        // onCreateView satisfies.
        // A picked image goes to the edit sheet's handler, which starts the crop.
        cropResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The picked uri is passed with true; the UCrop results in onActivityResult are
                // passed with false.
                UserUtils.profileUpdateAction?.invoke(result.data?.data, true)
            }
        }

        infoView?.setOnClickListener { v ->
            if (ClickUtils.isFastClick(v)) return@setOnClickListener
            // The fast-click guard drops repeated taps so only one dialog opens.
            UserUtils.showInfoDialog(mainActivity)
        }
        // Copies whatever codeText currently shows, which checkClipboardCode may have filled from
        // the clipboard.
        copyIcon?.setOnClickListener { v ->
            if (ClickUtils.isFastClick(v)) return@setOnClickListener
            // Get the TextView containing the text
            val textView = codeText

            // Get the clipboard system service
            val clipboard = mainActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

            // Create a ClipData object with the text to copy
            val clip = android.content.ClipData.newPlainText("Copied Text", textView?.text)

            // Set the clipboard content
            clipboard?.setPrimaryClip(clip)

            Toast.makeText(requireActivity(), getString(R.string.code_copied), Toast.LENGTH_SHORT).show()

        }
        iconView?.setOnClickListener {
            if (ClickUtils.isFastClick(it)) return@setOnClickListener
            // Does nothing until the view model has delivered my user.
            UserUtils.setUserInfo(
                this,
                requireActivity(),
                currentUser ?: return@setOnClickListener,
                showProgress = { started, _, _, _, _ -> onProfileUpdate(started) },
                hideProgress = { pickProfileImage() }
            )
        }
        menuIcon?.setOnClickListener { v ->
            if (ClickUtils.isFastClick(v)) return@setOnClickListener
            // Popup menu with account and settings options
            val popupView = LayoutInflater.from(requireContext()).inflate(R.layout.menu_popup_layout, null)

            val changeAccount: LinearLayout = popupView.findViewById(R.id.menu_change_account)
            val profileName: TextView = popupView.findViewById(R.id.profile_name)
            val menuSettings: LinearLayout = popupView.findViewById(R.id.menu_app_settings)

            // Missing id or name is passed as an empty string, and a null currentUser leaves the
            // label empty.
            profileName.text = currentUser?.let { UserUtils.getUserName(requireContext(), it.user_id ?: "", it.user_name ?: "", false) } ?: ""
            UserUtils.loadImage(requireActivity(), popupView.findViewById(R.id.profile_icon), currentUser)

            // PopupWindow sizes are in pixels, so the menu is 780 px wide regardless of screen
            // density.
            val width = 780
            val height = WindowManager.LayoutParams.WRAP_CONTENT

            // The last argument makes the popup focusable, so it takes input focus and a back
            // press dismisses it.
            popupWindow = PopupWindow(popupView, width, height, true)

            // Close the popup when touched outside
            popupWindow?.apply {
                isOutsideTouchable = true
                elevation = 10f
            }

            // Changing account only dismisses the menu.
            changeAccount.setOnClickListener {
                popupWindow?.dismiss()
            }

            // App settings: the Settings page of the pager.
            menuSettings.setOnClickListener {
                ClickDispatcher(mainActivity, ClickDispatcher.TYPE_MAIN_SHOW_THIRD_PAGE).onClick(it)
                popupWindow?.dismiss()
            }

            // Anchors the menu below the tapped settings icon.
            popupWindow?.showAsDropDown(v)
        }
        footerLayout?.setOnClickListener {
            if (ClickUtils.isFastClick(it)) return@setOnClickListener
            // Does nothing until the view model has delivered my user.
            UserUtils.addPerson(requireActivity(), currentUser ?: return@setOnClickListener){ success: Boolean ->
                if (success) {
                    // On success the clipboard row is re-evaluated, and the fragment is popped
                    // only if the back stack has an entry.
                    checkClipboardCode()
                    if (parentFragmentManager.backStackEntryCount > 0) {
                        parentFragmentManager.popBackStack()
                    }
                }
            }
        }

        return fragmentLayout
    }

    /**
     * Reads the primary clip, trims characters at or below a space and keeps at most 8. For
     * example, "  ABCD12345 " trims to 9 characters and becomes "ABCD1234". The text is placed in
     * codeText, and any exception is logged without changing the views.
     */
    fun checkClipboardCode() {
        try {
            // Get the clipboard system service
            val clipboard = mainActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

            // Check if there is a clip
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                // The code is at most 8 characters long
                val pasteText = if (clipboard.text.toString().trim { it <= ' ' }.length > 8) {
                    clipboard.text.toString().trim { it <= ' ' }.substring(0, 8)
                } else {
                    clipboard.text.toString().trim { it <= ' ' }
                }

                codeText?.text = pasteText

                // The row is hidden only when the text equals my current_circle; with a null
                // currentUser nothing matches, so the row shows.
                codeLayout?.visibility = if (currentUser?.current_circle == pasteText) View.GONE else View.VISIBLE

            } else {
                // Clipboard is empty
                codeLayout?.visibility = View.GONE
            }

        } catch (e: Exception) {
            Log.e("TAG", "showClipBoardCode: " + e.message)
        }
    }

    /**
     * Only UCrop.REQUEST_CROP results are handled: OK with data passes the output uri, a cancel
     * without data passes null, and any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            UserUtils.profileUpdateAction?.invoke(data.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")!!, false)
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP && data == null) {
            UserUtils.profileUpdateAction?.invoke(null, false)

        }

    }

    /**
     * Called when the fragment is no longer in use. This is called after
     * [.onStop] and before [.onDetach].
     */
    override fun onDestroy() {
        super.onDestroy()
        UserUtils.backPressCallback = null
        // Removing the registration stops snapshots from calling updateUsers after the fragment is
        // destroyed.
        usersListener?.remove()
    }

    override fun onResume() {
        super.onResume()
        // Recolors the status bar on every resume, because the empty-state layout may have
        // changed.
        showLocationStatus()
        if (!clipboardChecked) {
            checkClipboardCode()
        }
        // Stays null when currentUser had not arrived or had no be_located ids, so every resume
        // retries the load.
        if (usersListener == null) {
            loadUsers()
        }
    }

    /**
     * Listens to the users docs of my be_located entries; each snapshot rebuilds the list
     * (updateUsers). Runs again whenever my own user doc changes.
     */
    fun loadUsers() {
        // The old listener is removed before the early returns below, so no listener keeps
        // watching an outdated id list.
        usersListener?.remove()
        usersListener = null
        // Returns when currentUser or be_located is null and leaves the list as it is; entries
        // without user_id are dropped.
        val ids = currentUser?.be_located?.mapNotNull { it.user_id } ?: return
        if (ids.isEmpty()) {
            // Firestore rejects an empty whereIn list, so an empty id list calls updateUsers with
            // a null snapshot instead.
            lifecycleScope.launch(Dispatchers.IO) { updateUsers(null, this@BeLocatedFragment) }
            return
        }
        // The error argument is ignored; a failed query reaches updateUsers as a null snapshot.
        usersListener = usersCollection.whereIn(FieldPath.documentId(), ids)
            .addSnapshotListener { snapshot, _ ->
                lifecycleScope.launch(Dispatchers.IO) { updateUsers(snapshot, this@BeLocatedFragment) }
            }
    }

    // The edit sheet's progress: true when the save starts, false when it ends.
    fun onProfileUpdate(started: Boolean) {
        if (started) {
            showOverlay()
        } else {
            hideOverlay()
            // Redraws every row once the save ends, so changed profile data appears in the list.
            userAdapter?.notifyDataSetChanged()
        }
    }

    // The edit sheet's photo frame: pick an image (the result goes to cropResultLauncher).
    fun pickProfileImage() {
        cropResultLauncher.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
    }

    /**
     * Joins by the family code typed in [codeInput]: the code is looked up in tokens
     * (verifyFamilyCode) and its creator's user doc read. An empty or unknown code is told with the
     * add-member error dialog; a found one closes the add-member dialog ([quickAction]) and asks to
     * confirm sharing my location with the creator (AddUserClickListener).
     */
    suspend fun joinFamilyByCode(codeInput: EditText, quickAction: AddMemberQuickAction) {
        // View text is read on Main because this suspend function may be called from a background
        // dispatcher.
        val code = withContext(Dispatchers.Main) { codeInput.text.toString().trim() }
        var creator: FLUser? = null
        // An empty code skips the overlay and the lookup, leaving creator null so the error dialog
        // appears.
        if (code.isNotEmpty()) {
            withContext(Dispatchers.Main) { showOverlay() }
            val creatorId = verifyFamilyCode(code)
            if (creatorId != null) {
                try {
                    // Any failure in the read or the conversion leaves creator null, which is
                    // handled the same way as an unknown code.
                    val data = usersCollection.document(creatorId).get().await().data
                    val gson = Gson()
                    // The Firestore map goes through a Gson tree so that its keys bind to FLUser's
                    // fields by name.
                    creator = gson.fromJson(gson.toJsonTree(data), FLUser::class.java)
                } catch (e: Exception) {
                    creator = null
                }
            }
        }
        // A val copy lets found be smart-cast inside the Main lambda.
        val found = creator
        withContext(Dispatchers.Main) {
            // hideOverlay runs even when no overlay was shown (empty code), which is harmless
            // because it only sets GONE.
            hideOverlay()
            quickAction(found != null)
            if (found == null) {
                UserUtils.showAddMemberErrorDialog(1, mainActivity)
            } else {
                val dialog = UserUtils.createBottomDialog(mainActivity, R.layout.settings_bottomsheet_dialog)
                dialog.findViewById<TextView>(R.id.dialog_title).text = getString(R.string.be_located_share_title)
                dialog.findViewById<TextView>(R.id.alert_text).text = getString(
                    R.string.be_located_share_message,
                    UserUtils.getUserName(mainActivity, found.user_id ?: "", found.user_name ?: "", true)
                )
                // Confirming hands the dialog and the found creator to AddUserClickListener; the
                // help button only dismisses.
                dialog.findViewById<TextView>(R.id.ok).setOnClickListener(AddUserClickListener(dialog, this@BeLocatedFragment, found))
                dialog.findViewById<TextView>(R.id.help).setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
        }
    }

    /**
     * Overlay calls do not count, so after nested show calls the first hideOverlay already hides
     * it.
     */
    fun showOverlay() {
        mainActivity.overlayView?.let { overlay: View ->
            overlay.visibility = View.VISIBLE
        }
    }

    fun hideOverlay() {
        mainActivity.overlayView?.let { overlay: View ->
            overlay.visibility = View.GONE
        }

    }

    fun showLocationStatus() {
        // Acts only while the pager is on page 1. The color depends on whether the empty-state
        // layout is visible.
        if (mainActivity.currentPage == 1) {
            if (emptyLayout?.visibility == View.VISIBLE) {
                ThemeUtils.setStatusBarColor(mainActivity, R.color.locator_green)
            } else {
                ThemeUtils.setStatusBarColor(mainActivity, R.color.locator_live_red)
            }
        }

    }

    /**
     * Builds a non-cancelable confirm sheet whose texts depend on makeVisible. If the user lacks
     * an id or name, the !! throws before show, the catch logs it, and no dialog appears.
     */
    fun showLocationVisibilityDialog(user: FLUser, makeVisible: Boolean) {
        val dialog = UserUtils.createBottomDialog(mainActivity, R.layout.settings_bottomsheet_dialog)
        try {
            dialog.setCancelable(false)
            val textView_title = dialog.findViewById<TextView>(R.id.dialog_title)
            val textView_alert = dialog.findViewById<TextView>(R.id.alert_text)
            val okTextView = dialog.findViewById<TextView>(R.id.ok)
            val cancelTextView = dialog.findViewById<TextView>(R.id.help)
            if (!makeVisible) {
                textView_title.text = getString(R.string.hide_location)
                textView_alert.text = getString(R.string.hide_location_message) + " " +
                        UserUtils.getUserName(mainActivity, user.user_id!!, user.user_name!!, true) + "?"
            } else {
                textView_title.text = getString(R.string.show_location)
                textView_alert.text = getString(R.string.show_location_message) + " " +
                        UserUtils.getUserName(mainActivity, user.user_id!!, user.user_name!!, true) + " " +
                        getString(R.string.show_location_suffix)
            }
            okTextView?.setOnClickListener {
                dialog.dismiss()
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        // The overlay is shown on Main before the update starts, and resultHandler
                        // hides it on Main whatever the result.
                        showOverlay()
                    }
                    val resultHandler: (Boolean) -> Unit = { _ ->
                        CoroutineScope(Dispatchers.Main).launch {
                            hideOverlay()
                        }
                    }
                    CoroutineScope(Dispatchers.IO).launch {
                        updateLocationVisibility(user, resultHandler, makeVisible)
                    }
                }
            }
            cancelTextView?.setOnClickListener {
                dialog.dismiss()
            }

            if (!dialog.isShowing) {
                dialog.show()
            }
        } catch (e: Exception) {
            Log.e("TAG", "showLocationVisibilityDialog: " + e.message)
        }
    }

}
