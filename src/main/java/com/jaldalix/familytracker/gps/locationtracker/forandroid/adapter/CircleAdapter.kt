/*
 * RecyclerView adapter for the home list, mixing four row kinds chosen by RVModel.viewType. A null
 * viewType counts as a circle row both in getItemViewType and in the else branch of binding, so
 * the layout and the binding always agree. Every clickable row first reports its position through
 * onItemClick and then does its own navigation; circle rows also store the picked circle in the
 * prefs that the circle screens read.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.CreateCircleActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.JoinCircleActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MapActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.RVModel
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import timber.log.Timber

/**
 * The home list: a header (view type 1), one row per circle with its members (0), the join/create
 * card (2) and menu rows (3) that stand for the drawer's items of the same title.
 */
class CircleAdapter(private val items: ArrayList<RVModel>, private val tag: String) :
    RecyclerView.Adapter<CircleAdapter.Holder>() {

    /**
     * Optional hook called with the adapter position before a row's own action; when it is null,
     * that call is skipped.
     */
    var onItemClick: ((Int) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = items.size

    /**
     * A null viewType falls back to 0, the circle row.
     */
    override fun getItemViewType(position: Int) = items[position].viewType ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = when (viewType) {
            1 -> R.layout.row_circle_header
            2 -> R.layout.row_circle_join
            3 -> R.layout.row_circle_menu
            else -> R.layout.row_circle
        }
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        when (item.viewType) {
            // The header has nothing to bind.
            1 -> Unit
            2 -> {
                view.findViewById<View>(R.id.btn_join_circle).setOnClickListener {
                    // bindingAdapterPosition is read at click time, so it stays correct after
                    // items move; it is NO_POSITION (-1) if the row has been removed.
                    onItemClick?.invoke(holder.bindingAdapterPosition)
                    it.context.startActivity(Intent(it.context, JoinCircleActivity::class.java))
                }
                view.findViewById<View>(R.id.btn_create_circle).setOnClickListener {
                    onItemClick?.invoke(holder.bindingAdapterPosition)
                    it.context.startActivity(Intent(it.context, CreateCircleActivity::class.java))
                }
            }
            3 -> {
                view.findViewById<TextView>(R.id.tv_menu_title).text = item.title
                view.findViewById<TextView>(R.id.tv_menu_description).text = item.description
                view.setOnClickListener {
                    onItemClick?.invoke(holder.bindingAdapterPosition)
                    openMenu(it, item.title)
                }
            }
            else -> {
                val circle = item.flCircle
                // Null member entries are dropped before counting, so e.g. [Ann, null, Bob] counts
                // 2 members.
                val members = item.flUser.orEmpty().filterNotNull()
                view.findViewById<TextView>(R.id.tv_circle_name).text = circle?.circle_name
                // The plural form is picked from the count, then a newline and the names joined
                // with ", " follow, e.g. the text for 2 then "\nAnn, Bob"; with no members only
                // the newline is added.
                view.findViewById<TextView>(R.id.tv_circle_members).text =
                    view.resources.getQuantityString(R.plurals.circle_members, members.size, members.size) +
                        members.joinToString(prefix = "\n") { it.user_name.toString() }
                view.setOnClickListener {
                    onItemClick?.invoke(holder.bindingAdapterPosition)
                    // A row without a circle still reports the click but opens nothing.
                    if (circle == null) return@setOnClickListener
                    Timber.tag(tag).d("open circle %s", circle.circle_id)
                    // All three keys are written before MapActivity starts, so the next screens
                    // find this circle as the current one.
                    val store = FlagStore(it.context)
                    store.putString("current_circle", circle.circle_id)
                    store.putString("current_circle_name", circle.circle_name)
                    store.putString("current_circle_code", circle.circle_code)
                    it.context.startActivity(Intent(it.context, MapActivity::class.java))
                }
            }
        }
    }

    /** A menu row does what the drawer item of the same title does. */
    private fun openMenu(row: View, title: String?) {
        // A context that is not an Activity, e.g. a wrapped one, makes the row do nothing.
        val activity = row.context as? Activity ?: return
        // Rows are matched to drawer items by their visible title against the drawer strings, so a
        // title equal to none of the three falls to else and does nothing.
        val item = when (title) {
            activity.getString(R.string.settings_menu) -> R.id.nav_item_settings
            activity.getString(R.string.share_home) -> R.id.nav_item_share
            activity.getString(R.string.pro) -> R.id.nav_item_pro
            else -> return
        }
        // Clicking the drawer item's view reuses its handler; if that view is not in the layout,
        // findViewById returns null and nothing happens.
        activity.findViewById<View>(item)?.performClick()
    }
}
