/*
 * Builds a dark overlay bar entirely in code, with no layout file. A fixed-width column holds a
 * close icon above a save icon, and white message text sits to its right. Each icon gets a
 * listener object that holds this bar and a type tag, so click handling happens outside the bar.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.common.ViewUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

/**
 * Bar with a close and a save button stacked on the left and a message text on the right.
 */
class FloatingActionBar(
    context: Context,
    val onClose: Function0<Unit>,
    val onSave: Function0<Unit>,
) : LinearLayout(context) {

    /**
     * This view is public so callers can set the message shown beside the buttons.
     */
    val messageView: AppCompatTextView = AppCompatTextView(context, null).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.LEFT
    }

    init {
        // The name says density, but the value is 8dp in pixels. It is used as the bar's padding
        // and as the gap between the button column and the message.
        val density = ViewUtils.dpToPx(8, resources.displayMetrics)
        setPadding(density, density, density, density)
        orientation = HORIZONTAL
        // This sets black with alpha 186 of 255, which gives a semi-transparent background.
        setBackgroundColor(Color.argb(186, 0, 0, 0))
        elevation = resources.getDimension(R.dimen.widget_margin_padding)

        val buttonColumn = LinearLayout(context).apply {
            setPadding(0, 0, density, 0)
            orientation = LinearLayout.VERTICAL
        }
        val closeButton = ImageView(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setOnClickListener(ClickRouter(this@FloatingActionBar, 0))
        }
        val saveButton = ImageView(context).apply {
            setImageResource(android.R.drawable.ic_menu_save)
            setOnClickListener(ClickDispatcher(this@FloatingActionBar, ClickDispatcher.TYPE_FAB_SAVE))
        }
        buttonColumn.addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        buttonColumn.addView(saveButton,  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The button column is fixed at 32dp wide, and the message wraps its content.
        addView(buttonColumn, LayoutParams(ViewUtils.dpToPx(32, resources.displayMetrics), LayoutParams.WRAP_CONTENT))
        addView(messageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
