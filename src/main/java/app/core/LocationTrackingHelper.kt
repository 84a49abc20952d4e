/*
 * Sends the user to this app's page in the system settings.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object LocationTrackingHelper {
    /**
     * Opens this app's page in the system settings, where location can be set to "Allow all the
     * time". Throws ActivityNotFoundException when no settings screen is there.
     */
    fun withdrawLocationTracking(context: Context) {
        // The "package:" URI selects this app's own page rather than the general list of apps.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        context.startActivity(intent)
    }
}
