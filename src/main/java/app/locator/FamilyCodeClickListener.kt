/*
 * Serves the family-code screen's back button and its send-SMS button, chosen by the action
 * FamilyCodeFragment passes when it wires its views.
 */
package app.locator

import android.view.View
import android.widget.Toast
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity

/**
 * Action 0 goes back. Any other value shares the family code by SMS.
 */
class FamilyCodeClickListener(private val fragment: FamilyCodeFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // Back button
            0 -> {
                (fragment.getHostActivity() as MainActivity).onBackPressed()
            }

            else -> {
                // Without a phone number nothing is sent, and a long toast tells the user the
                // number was not found. The SMS goes to that number with the family code in its text.
                val phoneNumber = fragment.getPhoneNumber()
                if (phoneNumber != null) {
                    UserUtils.shareFamilyCodeBySms(fragment.requireActivity(), "smsto:$phoneNumber", fragment.getShareMessage() ?: "")
                } else Toast.makeText(fragment.getHostActivity(), fragment.getString(R.string.phone_not_found), Toast.LENGTH_LONG).show()
            }
        }
    }
}
