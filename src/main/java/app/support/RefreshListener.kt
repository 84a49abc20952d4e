/*
 * Reloads the member screen's profile and history on a pull-to-refresh gesture by launching
 * fetchUserProfile on a background dispatcher.
 */
package app.support

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.locator.UserLocationFragment
import app.locator.fetchUserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The member screen pulled down (kind 6): the profile and the history are fetched again;
 * loadProfileData ends the spinner.
 */
class RefreshListener(val fragment: UserLocationFragment, val kind: Int) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        // Each pull gets a new scope that is not tied to the fragment's lifecycle, so closing the
        // screen does not cancel the fetch. param1 must be set before a pull.
        CoroutineScope(Dispatchers.IO).launch { fetchUserProfile(fragment, fragment.param1!!) }
    }
}
