/*
 * Shows one member's location screen. onCreateView inflates the layout, raises the activity's
 * overlay as a progress indicator, starts a background profile fetch for param1, observes the
 * activity-wide MainViewModel and wires the buttons and refresh gesture to listener classes.
 * updateLocatedUserData fills the header from selectedUser with a name, a coloured initial and a
 * photo. The menu button opens a popup whose disconnect item leads to a confirmation dialog, and
 * disconnectSelectedUser does the disconnect off the main thread, then hides the overlay and
 * either goes back or shows a toast. Every member reaches the host through mainActivity, which
 * casts the context to MainActivity.
 */
package app.locator

import app.logging.ErrorLogger
import app.common.ActivityResultLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.database.LocationDatabase
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.yalantis.ucrop.UCrop
import app.callbacks.FragmentCallback
import dao.LocationDao
import app.location.LocationHistoryAdapter
import app.profile.UserUtils
import theme.ThemeUtils
import app.support.RefreshListener
import app.profile.PlaceholderImageListener
import app.viewmodel.MainViewModel
import com.google.firebase.firestore.FirebaseFirestore
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserLocationFragment : Fragment()
{
    /**
     * Read from the fragment arguments in onCreate and passed to fetchUserProfile in onCreateView,
     * which requires it to be set by then.
     */
    var param1: String? = null
    var recyclerView: RecyclerView? = null
    var adapter: LocationHistoryAdapter? = null
    var personImageCard: CardView? = null
    var firstLetterTv: TextView? = null
    var nameTv: TextView? = null
    var personImage: CircleImageView? = null
    var mainContainer: FrameLayout? = null
    var topParent: ConstraintLayout? = null
    var bottomParent: ConstraintLayout? = null
    var scrollUpButton: ImageView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var backButton: ImageView? = null
    var activityResultLauncher: ActivityResultLauncher<Intent>? = null

    var popupWindow: PopupWindow? = null

    /**
     * Read by updateLocatedUserData and disconnectSelectedUser; when it is null the first logs an
     * error and the second does nothing.
     */
    var selectedUser: FLUser? = null
    /**
     * Set to the selected user when a disconnect starts.
     */
    var otherUser: FLUser? = null
    /** The signed-in user, from the activity's current-user data (FragmentCallback kind 11). */
    var currentUser: FLUser? = null
    /**
     * Keeps the menu button from opening a second popup; it is set after the popup is shown and
     * cleared by the popup's dismiss listener.
     */
    var isPopupShowing = false
    /**
     * Set in onAttach; mainActivity falls back to it when requireContext cannot be used.
     */
    lateinit var mContext: Context
    /**
     * Resolved when the fragment instance is constructed, so Firestore must be usable before the
     * fragment is created.
     */
    val usersCollection = FirebaseFirestore.getInstance().collection("users")

    /**
     * Handles only the UCrop crop request. A successful crop with data passes the output Uri to
     * UserUtils.profileUpdateAction, and a cancel without data passes null. Every other result is
     * ignored, and the action runs only when it has been set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null)
        {
            UserUtils.profileUpdateAction?.invoke(UCrop.getOutput(data)!!, false)
        }
        else if (resultCode == Activity.RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP && data == null)
        {
            UserUtils.profileUpdateAction?.invoke(null, false)
        }
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        mContext = context
        if (context is Activity)
        {
            val activity = context as MainActivity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Arguments are optional; without them param1 stays null.
        if (arguments != null)
        {
            param1 = requireArguments().getString(ARG_PARAM1)
            requireArguments().getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view: View? = inflater.inflate(R.layout.fragment_user_location, container, false)
        // The overlay goes up before the views are looked up and stays visible until something
        // calls hideProgress.
        showProgress()
        backButton = view!!.findViewById(R.id.cancel_buttons)
        val menuButton: ImageView? = view.findViewById(R.id.select_map_type)
        recyclerView = view.findViewById(R.id.recyclerView)
        personImageCard = view.findViewById(R.id.person_image_card)
        firstLetterTv = view.findViewById(R.id.first_letter)
        nameTv = view.findViewById(R.id.person_name)
        val info = view.findViewById<TextView>(R.id.person_info)
        personImage = view.findViewById(R.id.person_image)
        mainContainer = view.findViewById(R.id.map_container)
        scrollUpButton = view.findViewById(R.id.scroll_up)
        topParent = view.findViewById(R.id.top_parent)
        bottomParent = view.findViewById(R.id.bottom_parent)
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout)

        // Scoped to the activity, so this fragment shares one view model instance with the host
        // and its other fragments.
        val mainViewModel: MainViewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        // This fragment's view is the lifecycle owner, so the observer goes with the view.
        mainViewModel.liveData?.observe(viewLifecycleOwner, ObserverAdapter(FragmentCallback(this, 11), 1))

        // launches the profile fetch for param1 in a new coroutine scope
        CoroutineScope(Dispatchers.IO).launch { fetchUserProfile(this@UserLocationFragment, param1!!) }

        // Registering here happens before the fragment is started, which the activity result API
        // requires; doing it in a later callback would throw.
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultLogger(17))

        recyclerView?.addOnScrollListener(UserListScrollListener(this))

        backButton?.setOnClickListener(PopupMenuClickListener(this, 0))
        mainContainer?.setOnClickListener(ClickListener(this, 0))
        scrollUpButton?.setOnClickListener(ScrollUpClickListener(this, 0))
        menuButton?.setOnClickListener { if (!isPopupShowing) showPopupMenu(it) }
        swipeRefreshLayout?.setOnRefreshListener(RefreshListener(this, 6))

        return view
    }

    override fun onResume()
    {
        super.onResume()
        // Applied on each resume, so the colour is set again whenever this screen returns to the
        // foreground.
        ThemeUtils.setStatusBarColor(mainActivity, R.color.blue_button)
    }

    /**
     * Needs selectedUser with a non-null id, profile and name. A null field, an empty name
     * (substring throws) or any other failure is caught and logged, and the views after the
     * failing step are left as they were.
     */
    fun updateLocatedUserData()
    {
        try
        {
            val personImageLink: String = UserUtils.getUserPhoto(mainActivity, selectedUser?.user_id!!, selectedUser?.user_profile!!, false)
            val name: String = UserUtils.getUserName(mainActivity, selectedUser?.user_id!!, selectedUser?.user_name!!, false)
            nameTv?.text = name
            firstLetterTv?.text = name.substring(0, 1).uppercase()

            // letters without an assigned colour fall back to grey
            val letterColors = ThemeUtils.letterColors
            // The colour is keyed by the first character of the lowercased name, so "Maria" and
            // "maria" both look up 'm'.
            val cardColor: Int = if (letterColors.containsKey(name.lowercase(Locale.getDefault())[0]))
                letterColors[name.lowercase(Locale.getDefault())[0]]!!
            else
                -11316396
            personImageCard?.setCardBackgroundColor(cardColor)

            // An empty link shows the coloured initial card and hides the photo view instead of
            // loading an image.
            if (personImageLink.isEmpty())
            {
                personImageCard?.visibility = View.VISIBLE
                personImage?.visibility = View.INVISIBLE
            }
            else
            {
                personImage?.invalidate()
                // Glide ties the load to the activity's lifecycle, and the listener is given both
                // the card and the image view for the load result.
                Glide.with(mainActivity).load(personImageLink).listener(PlaceholderImageListener(personImageCard, personImage)).into(personImage!!)
            }
        }
        catch (e: Exception)
        {
            ErrorLogger.logError("updateLocatedUserData: ", e.message, "TAG")
        }
    }

    /**
     * When isCurrentUser is true the dialog uses the account-deletion texts; otherwise the texts
     * name the member shown in nameTv.
     */
    fun showDeleteConfirmation(isCurrentUser: Boolean)
    {
        // Created outside the try, so a failure while building the dialog reaches the caller
        // instead of being logged.
        val dialog = UserUtils.createBottomDialog(mainActivity, R.layout.dialog_delete_confirmation)
        try
        {

            // Not cancelable, so the back key and outside touches leave it open and only its
            // buttons act on it.
            dialog.setCancelable(false)
            //title,message,ok btn,cancel btn
            val title = dialog.findViewById<TextView>(R.id.tv_title)
            val message = dialog.findViewById<TextView>(R.id.tv_message)
            val nextButton: View? = dialog.findViewById<TextView>(R.id.next_button)
            val button: View? = dialog.findViewById<TextView>(R.id.cancel_button)

            if (isCurrentUser)
            {
                title.text = getString(R.string.delete_account)
                message.text = getString(R.string.all_groups_deleted)
            }
            else
            {
                title.text = getString(R.string.remove_user)
                // Built as remove_selected + " " + name + from_this_group; for a member named Sam
                // this gives "<remove_selected> Sam<from_this_group>".
                message.text = getString(R.string.remove_selected) + " " + nameTv?.text?.toString() + getString(R.string.from_this_group)
            }
            // The confirm handler receives the dialog and the flag, so it decides which removal
            // runs; cancel only dismisses.
            nextButton?.setOnClickListener(DeleteConfirmClickListener(dialog, isCurrentUser, this))
            button?.setOnClickListener { view -> dialog.dismiss() }
            // Nothing is shown again if the dialog is already visible.
            if (!dialog.isShowing) dialog.show()
        }
        catch (e: Exception)
        {
            ErrorLogger.logError("onDeleteConfirmation: ", e.message, "TAG")
        }
    }

    /** A popup under the menu button with the action to disconnect from this member. */
    fun showPopupMenu(anchor: View)
    {
        val content = layoutInflater.inflate(R.layout.popup_user_location, null)
        // The last argument makes the popup focusable, so it takes input focus while it is open.
        popupWindow = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow?.setOnDismissListener { isPopupShowing = false }
        content.setOnClickListener(ClickListener(this, 1))
        // The popup closes before the confirmation opens, and false selects the member-removal
        // texts.
        content.findViewById<View>(R.id.menu_disconnect).setOnClickListener {
            popupWindow?.dismiss()
            showDeleteConfirmation(false)
        }
        popupWindow?.showAsDropDown(anchor)
        isPopupShowing = true
    }

    /** Stops the sharing between me and the selected user, then closes this screen. */
    fun disconnectSelectedUser()
    {
        // With no selection it returns before the overlay is raised, so nothing changes.
        val user = selectedUser ?: return
        otherUser = user
        showProgress()
        // lifecycleScope resumes on the main thread and is cancelled with the fragment. The UI
        // calls after the IO step therefore run on the main thread and are skipped if the fragment
        // is destroyed first.
        lifecycleScope.launch {
            // currentUser is passed even when null; the returned Boolean chooses between going
            // back and showing the failure toast.
            val done = withContext(Dispatchers.IO) { onDisconnectUserLocationAwait(user, currentUser) }
            hideProgress()
            // On success the screen is left through the activity's back handling.
            if (done) mainActivity.onBackPressed()
            else Toast.makeText(mainActivity, getString(R.string.disconnect_failed), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The overlay belongs to the activity, so this method and hideProgress toggle a view shared
     * with the host; a null overlay is ignored.
     */
    fun showProgress()
    {
        val progressBar = mainActivity.overlayView
        progressBar?.visibility = View.VISIBLE
    }

    fun hideProgress()
    {
        val progressBar = mainActivity.overlayView
        // GONE also removes the overlay from layout, unlike INVISIBLE.
        progressBar?.visibility = View.GONE
    }

    /**
     * Uses requireContext until onAttach has stored mContext, then uses mContext; if the first
     * path throws, it falls back to mContext. A host that is not a MainActivity makes the getter
     * throw.
     */
    val mainActivity: MainActivity
        get() = try
        {
            if (!this::mContext.isInitialized) requireContext() as MainActivity else mContext as MainActivity
        }
        catch (e: IllegalStateException) {
            mContext as MainActivity
        }
        catch (e: Exception)  {
            mContext as MainActivity
        }

    companion object
    {
        // Argument keys read in onCreate.
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }

    val locationDao: LocationDao?
        get()
        {
            // The cast throws ClassCastException unless the application is MyApplication; the
            // result is null when no database is available, so callers must handle null.
            val db: LocationDatabase? = (mainActivity.applicationContext as MyApplication).database
            return db?.getLocationDao()
        }
}
