/*
 * Shows circle members by name and can highlight one row as chosen. The adapter never changes
 * selectedPosition itself. A tap only passes the row's position to memberRemoveCallback. Whoever
 * sets selectedPosition must notify the adapter so that the old and new rows are bound again and
 * repainted.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/** The members of a circle by name; a tapped row is the chosen one (highlighted). */
class MemberAdapter(private val users: ArrayList<FLUser>, private val tag: String) :
    RecyclerView.Adapter<MemberAdapter.ViewHolder>() {

    /** Hears the position of a tapped row. */
    @JvmField
    var memberRemoveCallback: ((Int) -> Unit)? = null

    /** The chosen row, -1 for none. */
    @JvmField
    var selectedPosition: Int = -1

    /**
     * Looks up the name view once per holder, so each bind only sets text.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_member_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_member, parent, false))

    override fun getItemCount() = users.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = users[position].user_name
        // Every bind sets a colour: the highlight, or 0, which is fully transparent. Rows are
        // recycled, so without the else branch a reused view would keep an earlier row's
        // highlight.
        holder.itemView.setBackgroundColor(
            if (position == selectedPosition) ContextCompat.getColor(holder.itemView.context, R.color.selected_row)
            else 0
        )
        // The position is read at tap time rather than captured at bind, so it follows moved rows.
        // While the row is being removed it is -1, and that value reaches the callback.
        holder.itemView.setOnClickListener { memberRemoveCallback?.invoke(holder.bindingAdapterPosition) }
    }
}
