/*
 * Keeps an edit field's icon tint and hint in step with its text on every change. Non-empty text
 * tints the icon black. Empty text tints it with the hint color and restores a hint. That hint is
 * read from the shared hintRef box at each change, unless showDeviceHint is exactly false, when
 * the device brand and model are used.
 */
package app.profile

import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import kotlin.jvm.internal.Ref

class HintColorTextWatcher(
    private val imageView: ImageView?,
    private val fragment: Fragment,
    private val showDeviceHint: Boolean?,
    private val editText: EditText?,
    private val hintRef: Ref.ObjectRef<String>
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val hostFragment = fragment
        val icon = imageView
        val charSequence = s?.toString()
        if (charSequence?.isNotEmpty() == true) {
            icon?.setColorFilter(ContextCompat.getColor(hostFragment.requireContext(), R.color.black))
        } else {
            // Empty input: put a hint back and dim the icon
            if (showDeviceHint == false) {
                // Example: a null showDeviceHint fails the `== false` test and takes the else
                // branch, so only an explicit false picks this device label.
                val hint = "${Build.BRAND} ${Build.MODEL}"
                editText?.hint = hint
            } else {
                editText?.hint = hintRef.element
            }
            icon?.setColorFilter(ContextCompat.getColor(hostFragment.requireContext(), R.color.hint))
        }
    }
}
