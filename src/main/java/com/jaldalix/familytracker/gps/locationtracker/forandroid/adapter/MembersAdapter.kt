/*
 * Binds each member's name, battery level and last update into a bottom-sheet row, and reports row
 * taps by position through itemClickListener. Holder keeps no view references, so every bind finds
 * the three text views again with findViewById.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/** The circle's members in the map's bottom sheet (names and battery already decoded). */
class MembersAdapter(private val users: ArrayList<FLUser>, @Suppress("UNUSED_PARAMETER") tag: String) :
    RecyclerView.Adapter<MembersAdapter.Holder>() {

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    var itemClickListener: ItemClickListener? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_member, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_member_name).text = user.user_name
        // member_battery is a format string filled with battery_percent.
        view.findViewById<TextView>(R.id.tv_member_battery).text =
            view.context.getString(R.string.member_battery, user.battery_percent)
        // A last_updated of 0 or less means no time is known. Setting the empty text also clears
        // what a recycled row showed before.
        view.findViewById<TextView>(R.id.tv_member_updated).text =
            if (user.last_updated > 0) UserUtils.formatLastUpdated(user.last_updated, true) else ""
        // The position is read when the row is tapped, so it follows moved rows. It is -1 while
        // the row is being removed.
        view.setOnClickListener { itemClickListener?.onItemClick(holder.bindingAdapterPosition) }
    }
}
