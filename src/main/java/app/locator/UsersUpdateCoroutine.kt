/*
 * Rebuilds the watched-user list from a Firestore snapshot. Each document's fields are sent
 * through a Gson round trip to become an FLUser. Only documents whose user_id appears in the
 * current user's be_located list are kept, in that list's order, with connectivity taken from the
 * matching entry. Then, on the main dispatcher, either the list or the empty layout is shown.
 * Parsing runs on whatever dispatcher the caller uses.
 */
package app.locator

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.location.UserLocationAdapter
import app.listeners.UserClickListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateUsers(
    snapshot: QuerySnapshot?,
    fragment: BeLocatedFragment
) {
    val users = ArrayList<FLUser?>()
    snapshot?.documents?.forEach { document ->
        Log.e("TAG", "onChanged: " + document?.reference?.path)
        // The map is written to JSON and read back as FLUser, so Gson fills the FLUser fields from
        // the document's keys.
        val map = document.data as Map<String, Any>
        val gson = Gson()
        val user = gson.fromJson(
            gson.toJson(map),
            FLUser::class.java
        )
        users.add(user)
    }
    val list: MutableList<FLUser?> = ArrayList()
    list.addAll(users)
    users.clear()
    // Requires currentUser and its be_located list to be non-null, because the !! throws
    // otherwise. Order follows be_located: with be_located [B, A] and documents A, B and C, the
    // result is [B, A], and C is dropped.
    for (i in 0 until fragment.currentUser?.be_located?.size!!) {
        for (j in list.indices) {
            if (list[j]?.user_id == fragment.currentUser?.be_located?.get(i)?.user_id!!) {
                val user = list[j]
                // An offline entry copies false and its own last_updated onto the document's user.
                // An online entry sets true and keeps the document's last_updated.
                if (!fragment.currentUser?.be_located?.get(i)?.user_connectivity!!) {
                    user?.userConnectivity = fragment.currentUser?.be_located?.get(i)?.user_connectivity!!
                    user?.last_updated = (fragment.currentUser?.be_located?.get(i)?.last_updated!!)
                } else {
                    user?.userConnectivity = true
                }
                users.add(user)
            }
        }
    }
    // Views and the adapter are only touched on the main thread.
    withContext(Dispatchers.Main) {
        if (users.isNotEmpty()) {
            fragment.emptyLayout?.visibility = View.GONE
            fragment.frameContainer?.visibility = View.VISIBLE
            // An existing adapter is given the new list. The first call creates the adapter and
            // attaches it with a layout manager.
            fragment.userAdapter?.let {
                it.beLocatedList = users
                it.notifyDataSetChanged()
            } ?: run {
                fragment.userAdapter = UserLocationAdapter(
                    fragment.mainActivity,
                    users,
                    UserClickListener(fragment)
                )
                fragment.userList?.layoutManager = LinearLayoutManager(fragment.mainActivity)
                fragment.userList?.adapter = fragment.userAdapter
            }
            // showLocationStatus runs in both branches, whether or not the list has users.
            fragment.showLocationStatus()
        } else {
            fragment.emptyLayout?.visibility = View.VISIBLE
            fragment.frameContainer?.visibility = View.GONE
            fragment.showLocationStatus()
        }
    }
}
