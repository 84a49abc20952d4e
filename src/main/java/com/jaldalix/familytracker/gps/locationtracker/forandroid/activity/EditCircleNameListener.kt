/*
 * Opens a dialog to edit the current circle's name. On save, it writes the name to the database,
 * the pref and the title.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore

/** tv_edit_circle_name: renames the current circle (circles/<id>/circle_name and the prefs). */
class EditCircleNameListener(private val activity: CircleSettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val circleId = prefs.getString("current_circle", "") ?: ""
        // Without a current circle, no dialog opens.
        if (circleId.isEmpty()) return
        val helper = activity.circleDialog
        // The dialog is created anew on each click, so its listeners are bound fresh each time.
        helper.create(R.layout.dialog_edit_name, R.style.CustomDialogWithMargin)
        val dialog = helper.dialog
        dialog?.findViewById<TextView>(R.id.textView7)?.text = activity.getString(R.string.edit_circle_name)
        val input = dialog?.findViewById<EditText>(R.id.et_circle_name)
        // Prefilled from the current_circle_name pref, not from the database.
        input?.setText(prefs.getString("current_circle_name", ""))
        dialog?.findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener { helper.dismiss() }
        dialog?.findViewById<TextView>(R.id.btn_save)?.setOnClickListener {
            val name = input?.text.toString()
            // The write is not awaited. The pref and the title change at once, and
            // CircleValueListener sets the title again when the change arrives.
            activity.circlesRef.child(circleId).child("circle_name").setValue(name)
            FlagStore(activity).putString("current_circle_name", name)
            activity.findViewById<TextView>(R.id.tv_circle_name).text = name
            helper.dismiss()
        }
        helper.show()
    }
}
