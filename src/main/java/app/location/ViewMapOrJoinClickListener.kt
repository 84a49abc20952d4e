/*
 * Routes clicks from two unrelated places through one listener, chosen by mode. In mode 0, a
 * history row opens its inline map: the row's buttons and map change visibility, and the MapView
 * is asked for a GoogleMap that ViewMapReadyCallback hands back to the row. In any other mode, the
 * join dialog's family code and a quick action go to BeLocatedFragment.joinFamilyByCode on an IO
 * coroutine. The three constructor values carry no types, so each branch casts them back to what
 * its caller packed.
 */
package app.location

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.EditText
import app.locator.BeLocatedFragment
import app.member.AddMemberQuickAction
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles both click sites with one class; mode 0 expects a UserViewHolder, its adapter and an
 * FLUser, while any other mode expects a BeLocatedFragment, an EditText and a Dialog, so other
 * types throw ClassCastException on click.
 */
class ViewMapOrJoinClickListener(
    val source: Any,
    val parent: Any,
    val payload: Any,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // These casts sit outside the try, so a wrong type escapes onClick instead of
                // being logged.
                val holder = source as LocationHistoryAdapter.UserViewHolder
                val adapter = parent as LocationHistoryAdapter
                val user = payload as FLUser
                try {
                    // The hide button and map become visible before the map is ready, so the row
                    // expands at once.
                    holder.hideMapButton.visibility = View.VISIBLE
                    holder.mapView.visibility = View.VISIBLE
                    holder.viewMapButton.visibility = View.INVISIBLE
                    // The MapView needs onCreate before getMapAsync; null restores no saved map
                    // state.
                    holder.mapView.onCreate(null)
                    holder.mapView.getMapAsync(ViewMapReadyCallback(adapter, holder, user))
                } catch (e: Exception) {
                    // A failure here is only logged, and the visibility changes already made above
                    // stay as they are.
                    Log.e(
                        "TAG",
                        "getMapAsync: "
                    )
                }
            }

            else -> {
                val fragment = source as BeLocatedFragment
                val addMemberDialog = payload as Dialog
                val familyCodeEt = parent as EditText
                val quickAction = AddMemberQuickAction(addMemberDialog, 3)

                // The join runs on an IO thread in a scope made per click and bound to no
                // lifecycle.
                CoroutineScope(Dispatchers.IO).launch {
                    fragment.joinFamilyByCode(
                        familyCodeEt,
                        quickAction
                    )
                }
            }
        }
    }
}
