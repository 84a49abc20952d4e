/*
 * openFamilyCodeScreen is a nullable hook, so a click does nothing until something sets it.
 */
package app.locator

import android.view.View
import app.profile.UserUtils

/** The Locator page's share bar: opens the family-code screen over the pager (MainActivity's UserUtils.openFamilyCodeScreen). */
class ShareBarClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        UserUtils.openFamilyCodeScreen?.invoke()
    }
}
