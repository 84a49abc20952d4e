/*
 * Backs a RecyclerView list of language labels in which one row at a time is marked as chosen. Its
 * fields are set from outside, since there is no constructor. A tap moves selectedIndex to the
 * tapped row and rebinds every row so that only that row shows its check. It then passes the row's
 * index and label to LanguageSelectListener.
 */
package adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

/** The language screen's list: one row per label, the row at [selectedIndex] marked as chosen. */
class LanguageAdapter : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {
    var context: Context? = null
    var languages: List<String>? = null
    var listener: LanguageSelectListener? = null
    /**
     * A value of -1 matches no position, so no row is checked until a row is tapped or a caller
     * sets this.
     */
    var selectedIndex: Int = -1

    class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvLanguageName)
        val check: ImageView = view.findViewById(R.id.ivLanguageCheck)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder =
        LanguageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false))

    /**
     * While languages is unset the list has no rows, so onBindViewHolder's languages!! is never
     * reached.
     */
    override fun getItemCount(): Int = languages?.size ?: 0

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languages!![position]
        holder.name.text = language
        holder.itemView.isSelected = position == selectedIndex
        holder.check.visibility = if (position == selectedIndex) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens rather than captured at bind time, because
            // the holder may have moved since. NO_POSITION means the row has no place in the data,
            // and the tap is ignored.
            val row = holder.bindingAdapterPosition
            if (row == RecyclerView.NO_POSITION) return@setOnClickListener
            selectedIndex = row
            // The whole list is rebound so that the row checked before loses its check mark.
            notifyDataSetChanged()
            listener?.onLanguageSelected(row, languages!![row])
        }
    }
}
