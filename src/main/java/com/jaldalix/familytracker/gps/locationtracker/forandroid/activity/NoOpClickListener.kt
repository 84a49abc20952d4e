/*
 * Stateless click listener whose onClick does nothing, so a view takes clicks without acting on
 * them.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) = Unit
}
