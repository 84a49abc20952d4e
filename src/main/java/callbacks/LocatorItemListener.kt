/*
 * Callback interface called by the Be-Located list rows; each method receives the row's user.
 */
package callbacks

import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/**
 * The row callbacks of UserLocationAdapter (the Be-Located list): the menu button, the visibility
 * switch, the edit button and, on a disconnected row, the remove button.
 */
interface LocatorItemListener {
    fun onMenuClick(view: View, user: FLUser)
    fun onSwitchClick(user: FLUser)
    /**
     * Only the edit callback also gets the adapter position of the row.
     */
    fun onEditClick(position: Int, user: FLUser)
    fun onRemoveClick(user: FLUser)
}
