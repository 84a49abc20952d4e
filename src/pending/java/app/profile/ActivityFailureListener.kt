package app.profile

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.tasks.OnFailureListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ActivityFailureListener constructor(val activity: FragmentActivity, val callback: (Any?) -> Unit) :
    OnFailureListener {
    override fun onFailure(exception: Exception) {
        // The exception is ignored. The message is always shown from the main dispatcher,
        // whichever thread reports the failure.
        CoroutineScope(Dispatchers.Main).launch {
            showFailureMessage(activity, callback)
        }
    }
}
