/*
 * Passes a row tap to the adapter's listener. Flag 0 sends the user to UserLocationAdapter's
 * switch handler, and any other flag sends it to FamilyMembersAdapter's row handler; position is
 * accepted but not kept.
 */
package app.location

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

class UserClickListener(
    val adapter: RecyclerView.Adapter<*>,
    position: Int,
    val user: FLUser,
    val flag: Int
) : View.OnClickListener {

    override fun onClick(view: View) {

        when (flag) {
            0->
            {
                val adapter = adapter as UserLocationAdapter
                adapter.listener.onSwitchClick( user)
            }

            else -> {
                val adapter = adapter as FamilyMembersAdapter
                val user = user
                adapter.callback.onMemberRowClick(user)
            }
        }
    }
}
