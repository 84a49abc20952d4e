/*
 * Dispatches a view click on type, casting context to what each branch needs. Type 0 shows
 * error-log details, 9 toggles password masking on a text field and keeps its cursor, and 10
 * records a negative rating and closes the sheet. Every other type, 11 among them, finishes the
 * relaunch activity.
 */
package app.ui

// Click branches that R8 merged into ActionClickDispatcher: DivKit's error-log details (0), the
// Material text field's password toggle (9), the premium helper's rate sheet (10) and its relaunch
// screen's close (every other type), with their tags. Taken out of the app's class; nothing in the
// app builds them: they stay out of the build (see README).

import android.text.method.PasswordTransformationMethod
import android.view.View
import com.google.android.material.textfield.q_2
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity

/**
 * context must match type, or the cast in onClick throws ClassCastException.
 */
class ActionClickDispatcherSdk(
    val context: Any,
    val type: Int,
) {
    fun onClick(view: View) {
        when (type) {
            TYPE_ERROR_LOG_DETAILS -> {
                // The state is read and replaced in one step, so a state change made elsewhere
                // between the read and setState could be overwritten.
                val logState = (context as ErrorLogOwner).errorLogState
                // copy changes only showDetails and keeps counts and texts, and setState then
                // notifies every observer.
                logState.setState(logState.state.copy(showDetails = true))
            }
            TYPE_PASSWORD_TOGGLE -> {
                val delegate = context as q_2
                // With no edit text attached, the click does nothing and q() is not called.
                val editText = delegate.f
                if (editText != null) {
                    // Saved because changing the transformation can move the cursor. selectionEnd
                    // is -1 when there is no selection, so it is restored only when it is
                    // non-negative.
                    val cursor = editText.selectionEnd
                    val current = delegate.f
                    // Password masking switches to plain text. Any other state, including none,
                    // switches to masked, so each click toggles.
                    if (current != null && current.transformationMethod is PasswordTransformationMethod) {
                        // Setting the transformation to null shows the text as it was typed.
                        delegate.f.transformationMethod = null
                    } else {
                        delegate.f.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    // For example, a cursor at 4 is put back at 4, and -1 is skipped.
                    if (cursor >= 0) delegate.f.setSelection(cursor)
                    // q() runs after every toggle, but only when an edit text is present.
                    delegate.q()
                }
            }
            TYPE_RATE_NEGATIVE -> {
                val sheet = context as com.zipoapps.premiumhelper.ui.rate.e_2
                // The "negative" choice is recorded before the sheet is dismissed.
                com.zipoapps.premiumhelper.d_2.a_2.a().h.n("negative")
                // Allows the dismissal even after the host state has been saved, instead of
                // throwing IllegalStateException.
                sheet.dismissAllowingStateLoss()
            }
            else -> {
                (context as RelaunchPremiumActivity).finish()
            }
        }
    }

    /**
     * TYPE_PREMIUM_CLOSE is declared, but no branch is labelled with it; 11 reaches finish only
     * through the else branch.
     */
    companion object {
        const val TYPE_ERROR_LOG_DETAILS = 0
        const val TYPE_PASSWORD_TOGGLE = 9
        const val TYPE_RATE_NEGATIVE = 10
        const val TYPE_PREMIUM_CLOSE = 11
    }
}
