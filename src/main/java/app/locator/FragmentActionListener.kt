package app.locator

import android.view.View

/**
 * Simple click listener that forwards button presses to [LocatorFragment].
 *
 * The [actionType] parameter selects the operation:
 * - `0`: [LocatorFragment.showAutoStartDialog].
 * - any other value: [LocatorFragment.requestLastLocation].
 */
class FragmentActionListener(
    private val locatorFragment: LocatorFragment,
    private val actionType: Int
) : View.OnClickListener {

    /**
     * Every actionType other than 0 requests the last location, so an unknown value triggers that
     * rather than being ignored.
     */
    override fun onClick(v: android.view.View) {
        when (actionType) {
            0 -> {
                locatorFragment.showAutoStartDialog()
            }
            else -> {
                locatorFragment.requestLastLocation()
            }
        }
    }
}
