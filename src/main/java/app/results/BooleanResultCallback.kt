/*
 * Bridges a Boolean result into a fresh last-location request on the locator fragment.
 */
package app.results

import app.locator.LocatorFragment

/**
 * UserUtils.onBooleanResult for the Locator tab: the service reports true for each new fix, and the
 * current-location marker is fetched and drawn again.
 */
class BooleanResultCallback(
    private val fragment: LocatorFragment,
    private val kind: Int
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        // A false result does nothing.
        if (result) fragment.requestLastLocation()
    }
}
