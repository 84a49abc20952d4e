/*
 * Turns the family-code lookup's Boolean into closing the add-member dialog.
 */
package app.member

import android.app.Dialog

/**
 * Told by BeLocatedFragment.joinFamilyByCode whether the typed code was found: a found code closes
 * the add-member [dialog]; otherwise it stays open for another try.
 */
class AddMemberQuickAction(private val dialog: Dialog, private val kind: Int) : (Boolean) -> Unit {
    override fun invoke(found: Boolean) {
        // If this dialog came from addPerson, dismissing it (rather than cancelling) makes its
        // dismiss listener report true.
        if (found) dialog.dismiss()
    }
}
