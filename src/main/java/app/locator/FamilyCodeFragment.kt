/*
 * Builds the family-code screen. onCreateView finds the views and attaches listeners for back,
 * copy, contacts, SMS, share and WhatsApp. It also observes the activity-scoped MainViewModel, so
 * the code text follows the current user. The listeners call back into this fragment for the code,
 * the share message, the phone number and the contact picker. The picker's result fills the same
 * phone field that the SMS button reads.
 */
package app.locator

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.ui.ClickDispatcher
import app.viewmodel.MainViewModel
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/**
 * The family-code screen, shown over the pager (UserUtils.openFamilyCodeScreen): my code (my current_circle),
 * copy it, share it by SMS to a typed or picked number, by WhatsApp or through the share chooser.
 */
class FamilyCodeFragment : Fragment() {
    var currentUser: FLUser? = null
    var contentView: ViewGroup? = null
    var headerView: View? = null
    private var codeText: TextView? = null
    private var phoneInput: EditText? = null

    // The picked phone row's number goes into the phone field.
    private val contactPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data ?: return@registerForActivityResult
        // Only the number column is requested, so column 0 is that number; use closes the cursor,
        // and a null cursor skips the update.
        requireContext().contentResolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)?.use {
            if (it.moveToFirst()) phoneInput?.setText(it.getString(0))
        }
    }

    /**
     * Both this and hostContext throw if the fragment is not attached.
     */
    val safeContext: Context
        get() = requireContext()

    fun hostContext(): Context = requireContext()

    fun getHostActivity(): FragmentActivity = requireActivity()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_family_code, container, false)
        headerView = view.findViewById(R.id.family_code_header)
        contentView = view.findViewById(R.id.family_code_scroll)
        codeText = view.findViewById(R.id.family_code_text)
        phoneInput = view.findViewById(R.id.family_code_phone)
        view.findViewById<View>(R.id.family_code_back).setOnClickListener(FamilyCodeClickListener(this, 0))
        view.findViewById<View>(R.id.family_code_copy).setOnClickListener(CopyCodeClickListener(this, 0))
        view.findViewById<View>(R.id.family_code_contacts).setOnClickListener(CopyCodeClickListener(this, 1))
        view.findViewById<View>(R.id.family_code_send_sms).setOnClickListener(FamilyCodeClickListener(this, 1))
        view.findViewById<View>(R.id.family_code_share).setOnClickListener(ClickDispatcher(this, ClickDispatcher.TYPE_FAMILY_CODE_SHARE))
        view.findViewById<View>(R.id.family_code_whatsapp).setOnClickListener(app.ui.ActionClickListener(this, 6))
        // Views accept scroll-change listeners only from API 23, so older devices get no elevation
        // change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentView?.setOnScrollChangeListener(ScrollElevationListener(this, 0))
        }
        // observe with viewLifecycleOwner stops updates once this view is destroyed, and a null
        // liveData means no observation, so the code text stays blank.
        ViewModelProvider(requireActivity())[MainViewModel::class.java].liveData?.observe(viewLifecycleOwner) { user ->
            currentUser = user as FLUser?
            codeText?.text = familyCode()
        }
        return view
    }

    /**
     * An empty circle counts as no code, which also makes the share message null.
     */
    fun familyCode(): String? = currentUser?.current_circle?.takeIf { it.isNotEmpty() }

    /** The text shared with the code in it, or null while I have no code. */
    fun getShareMessage(): String? = familyCode()?.let { getString(R.string.family_code_share_message, it) }

    /** The typed or picked number, or null when the field is empty. */
    fun getPhoneNumber(): String? = phoneInput?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }

    fun pickContact() {
        contactPicker.launch(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
    }
}
