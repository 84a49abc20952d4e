/*
 * Routes the member list's row actions to the LocatorFragment held in payload, which every method
 * casts to. A row click logs an analytics event and adds a map marker for the member. A remove
 * click logs an event and builds a bottom dialog whose confirm and cancel views get
 * DeleteConfirmClickListener and DismissDialogListener. invokeUserCallback passes the member's id
 * and the fragment's current user id to UserUtils.openMemberDetails.
 */
package app.wrapper

import android.widget.TextView

import app.locator.DeleteConfirmClickListener
import app.locator.DismissDialogListener
import app.locator.LocatorFragment

import app.profile.UserUtils

import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

import app.logging.ErrorLogger

/**
 * The Locator member list's callback (FamilyMembersAdapter.callback, type 8): [payload] is the
 * LocatorFragment.
 */
class AdapterWrapper(@JvmField val payload: Any?, @JvmField val type: Int) {

    /**
     * Does nothing when openMemberDetails is unset; otherwise both ids must be non-null, or the !!
     * checks throw.
     */
    fun invokeUserCallback(user: FLUser) {
        val callback = UserUtils.openMemberDetails
        if (callback != null) {
            callback.invoke(
                user.user_id!!,
                (payload as LocatorFragment).currentUser?.user_id!!
            )
        }
    }

    fun navigateToLocatedUser(user: FLUser) {
        val f = payload as LocatorFragment
        UserUtils.logAnalyticsEvent(
            (f.usefulContext()),
            "OnNavigateLocatedUser",
            "When user click on member card to view location"
        )
        f.addUserMarker(user, true)
    }

    fun showRemoveUserDialog(index: Int,user: FLUser) {
        val fragment = payload as LocatorFragment

        UserUtils.logAnalyticsEvent(
            (fragment.usefulContext()),
            "OnRemoveLocatedUserFromLocateScreen",
            "When user remove user from history on Map screen"
        )
        val dialog = UserUtils.createBottomDialog(fragment.usefulContext(), R.layout.dialog_remove_user)
        // Any exception from the view lookups, the !! checks or show() is caught and only logged,
        // so no dialog appears and the caller sees no error.
        try {
            // Not cancelable, so a back press or an outside touch leaves it open.
            dialog.setCancelable(false)
            val tv_title =
                dialog.findViewById<TextView>(R.id.tv_remove_user_title)
            val tv_msg =
                dialog.findViewById<TextView?>(R.id.tv_remove_user_msg)
            val tv_ok =
                dialog.findViewById<TextView?>(R.id.tv_confirm_dialog)
            val tv_cancel =
                dialog.findViewById<TextView?>(R.id.tv_dialog_cancel)
            tv_title!!.text = fragment.getString(R.string.remove_user)
            // The text is the result of decryptMessage on the member's id and name, a space, then
            // the sure_want_remove string.
            tv_msg!!.text = UserUtils.decryptMessage(user.user_id!!, user.user_name!!)
                .plus(" ")
                .plus(fragment.getString(R.string.sure_want_remove))
            // Ok and cancel views may be missing from the layout; the null checks leave that
            // button without a listener instead of failing.
            if (tv_ok != null) {
                tv_ok.setOnClickListener(
                    DeleteConfirmClickListener(
                        dialog,
                        fragment,
                        user,
                        index
                    )
                )
            }
            if (tv_cancel != null) {
                tv_cancel.setOnClickListener(
                    DismissDialogListener(
                        dialog,
                        2
                    )
                )
            }
            // Avoids calling show() again on a dialog that is already showing.
            if (!dialog.isShowing) {
                dialog.show()
            }
        } catch (e: Exception) {
            ErrorLogger.logError("onDeleteConfirmation: ", e.message, "TAG")
        }
    }

    // The row callbacks of FamilyMembersAdapter's click classes, matched to the views that call
    // them: the row (cl_topView) shows the member on the map, and the remove icon (iv_RemoveUser)
    // asks before removing the member. The arrow (fl_openUserDetail) calls invokeUserCallback.
    fun onMemberRowClick(user: FLUser) = navigateToLocatedUser(user)

    /**
     * The adapter position is passed on as the index given to DeleteConfirmClickListener.
     */
    fun onMemberRemoveClick(position: Int, user: FLUser) = showRemoveUserDialog(position, user)
}
