/*
 * Refreshes the Locator tab's member list after a member was edited elsewhere.
 */
package app.callbacks

import app.locator.LocatorFragment

/**
 * UserUtils.onMemberInfoEdited for the Locator tab. The member screen calls it after a member's local name
 * or photo was edited, so the member rows are bound again with the new values.
 */
class MemberInfoEditedCallback(
    private val fragment: LocatorFragment,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        // Every row is rebound, because the callback is not told which member changed. A null
        // adapter leaves nothing to refresh.
        fragment.membersAdapter?.notifyDataSetChanged()
    }
}
