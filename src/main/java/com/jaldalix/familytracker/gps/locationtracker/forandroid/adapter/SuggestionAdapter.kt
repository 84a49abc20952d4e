/*
 * Lists name suggestions and highlights the one whose index equals the activity's selectedIndex,
 * which is read at bind time. A tap only reports the position. After the activity changes
 * selectedIndex it has to notify the adapter, or the old highlight stays until that row is bound
 * again.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.CreateCircleActivity

/** Suggested circle names; the one the screen has chosen (selectedIndex) is highlighted. */
class SuggestionAdapter(
    private val suggestions: ArrayList<String>,
    private val tag: String,
    private val activity: CreateCircleActivity
) : RecyclerView.Adapter<SuggestionAdapter.ViewHolder>() {

    /** Hears the position of a tapped suggestion. */
    @JvmField
    var listener: ((Int) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_suggestion)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_suggestion, parent, false))

    override fun getItemCount() = suggestions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = suggestions[position]
        // Colour 0 is fully transparent, which resets recycled rows that were highlighted before.
        holder.itemView.setBackgroundColor(
            if (position == activity.selectedIndex) ContextCompat.getColor(activity, R.color.selected_row) else 0
        )
        // The position is read at tap time; it is -1 while the row is being removed.
        holder.itemView.setOnClickListener { listener?.invoke(holder.bindingAdapterPosition) }
    }
}
