/*
 * Holds the signed-in user in a LiveData that the pages of MainActivity observe through the shared
 * view model.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/**
 * MainActivity's view model, shared by its pages (each asks for it with the activity as owner):
 * the signed-in user as the live users/{user_id} document gives it.
 */
class MainViewModel : ViewModel() {
    /**
     * Starts with no value, so observers get nothing until the first user is posted.
     */
    val liveData = MutableLiveData<FLUser>()
}
