package bindings

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

/** The guest sign-in screen's views (GuestLogin binds them by hand). */
class GuestLoginBinding(
    val root: ConstraintLayout,
    val loginButton: TextView,
    val editText: AppCompatEditText,
    val backButton: AppCompatImageView,
    val clearButton: AppCompatImageView,
    val loadingLayout: ConstraintLayout,
    val divider: View,
) {
    /** The guest name field under the name the clear button's listener uses. */
    val etGuestId: AppCompatEditText
        get() = editText
}
