package app.location

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.yandex.mobile.ads.impl.eu
import com.yandex.mobile.ads.impl.j8_2
import com.yandex.mobile.ads.impl.x_2
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity
import com.zipoapps.premiumhelper.ui.startlikepro.`StartLikeProActivity$a`
import coroutines.CoroutineBuilders
import app.locator.SettingsFragment
import scopes.LifecycleScopes
import app.profile.UserUtils

/**
 * Kind selects the branch, and owner and payload must have the types that branch casts to. Kinds
 * above 5 all fall to the last branch.
 */
class MultiClickListener(
    val kind: Int,
    val owner: Any,
    val payload: Any,
) : View.OnClickListener {

    constructor(adapter: RecyclerView.Adapter<*>, position: Int, user: FLUser, kind: Int) : this(kind, adapter, user)

    override fun onClick(view: View) {

        when (kind) {
            0 -> {
                val adapter = owner as UserLocationAdapter
                val user = payload
                adapter.listener.onRemoveClick(user as FLUser)
            }
            1 -> {
                val adapter = owner as FamilyMembersAdapter
                val user = payload
                adapter.callback.onMemberRemoveClick(user as FLUser)
            }
            2 -> {
                // Copies the label's text into the field. Nothing happens when there is no field,
                // and a missing label passes null text.
                val editText = owner as EditText?
                if (editText != null) {
                    val userNameTextView = payload as TextView?
                    val userName = userNameTextView?.text?.toString()
                    editText.setText(userName)
                }
            }
            3 -> {
                val dialog = owner as Dialog
                val fragment = payload as SettingsFragment
                // The dialog closes before the startup flags are reset.
                dialog.dismiss()
                UserUtils.resetStartupFlags(fragment.getMainActivity())
            }
            4 -> j8_2.b(owner as j8_2, payload as eu.a_2, view)
            5 -> x_2.b(owner as x_2, payload as eu.c_2, view)
            else -> {
                val activity = owner as StartLikeProActivity
                val premiumHelper = payload as d_2
                val offer = activity.c_5
                // Without a selected offer the click does nothing.
                if (offer != null) {
                    // In debug mode an offer without a product id skips the purchase flow
                    if (premiumHelper.i.b.isDebugMode() && offer.productId().length == 0) {
                        activity.l()
                    } else {
                        premiumHelper.j.m("onboarding", offer.productId())
                        // Runs in the activity's lifecycle scope.
                        CoroutineBuilders.launch(
                            LifecycleScopes.lifecycleScope(activity),
                            null,
                            null,
                            `StartLikeProActivity$a`(premiumHelper, activity, offer, null),
                            3
                        )
                    }
                }
            }

        }
    }
}
