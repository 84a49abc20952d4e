/*
 * On a failed task, sets the locator's status to false and hides its bottom data view.
 */
package app.locator

import com.google.android.gms.tasks.OnFailureListener

class LoadFailureListener(private val fragment: LocatorFragment) : OnFailureListener {
    override fun onFailure(e: Exception) {
        fragment.updateStatus(false)
        fragment.hideDataViewBottom()
    }
}
