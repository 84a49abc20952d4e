package app.locator

import android.view.View
import app.profile.UserUtils

/** The share bar shown while I have no member: opens the family-code screen (UserUtils.onCancel). */
class ShareBarClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        UserUtils.onCancel?.invoke()
    }
}
