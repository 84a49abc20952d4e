/*
 * Forwards a row's edit or remove tap, with its position and user, to the owning adapter's
 * callback; kind 0 expects a UserLocationAdapter and every other kind a FamilyMembersAdapter.
 */
package app.location

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

class LocatorClickListener(
    val adapter: RecyclerView.Adapter<*>,
    val position: Int,
   val user: FLUser,
    val kind: Int
) : View.OnClickListener
{
    override fun onClick(view: View) {

        when (kind) {
            0 -> {
                val adapter = adapter as UserLocationAdapter
                val user = user
                adapter.listener.onEditClick(position, user)
            }

            else -> {
                // A mismatched adapter throws ClassCastException on click.
                val adapter = adapter as FamilyMembersAdapter
                val user = user
                adapter.callback.onMemberRemoveClick(position, user)
            }
        }
    }
}
