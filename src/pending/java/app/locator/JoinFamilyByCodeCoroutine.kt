package app.locator

import android.widget.EditText
import android.widget.TextView
import app.member.AddMemberQuickAction
import app.profile.UserUtils
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Joins by the family code typed in [codeInput]: the code is looked up in tokens
 * (verifyFamilyCode) and its creator's user doc read. An empty or unknown code is told with the
 * add-member error dialog; a found one closes the add-member dialog ([quickAction]) and asks to
 * confirm sharing my location with the creator (AddUserClickListener).
 */
suspend fun BeLocatedFragment.joinFamilyByCode(codeInput: EditText, quickAction: AddMemberQuickAction) {
    val code = withContext(Dispatchers.Main) { codeInput.text.toString().trim() }
    var creator: FLUser? = null
    if (code.isNotEmpty()) {
        withContext(Dispatchers.Main) { showOverlay() }
        val creatorId = verifyFamilyCode(code)
        if (creatorId != null) {
            try {
                val data = usersCollection.document(creatorId).get().await().data
                val gson = Gson()
                creator = gson.fromJson(gson.toJsonTree(data), FLUser::class.java)
            } catch (e: Exception) {
                creator = null
            }
        }
    }
    val found = creator
    withContext(Dispatchers.Main) {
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
            dialog.findViewById<TextView>(R.id.ok).setOnClickListener(AddUserClickListener(dialog, this@joinFamilyByCode, found))
            dialog.findViewById<TextView>(R.id.help).setOnClickListener { dialog.dismiss() }
            dialog.show()
        }
    }
}
