/*
 * Shows family members as RecyclerView rows built from R.layout.item_user. For each position,
 * onBindViewHolder fills in the member's name, an avatar or a coloured first-letter placeholder,
 * battery level, address and last-update time. It then sets the row to a connected or disconnected
 * layout and attaches three click listeners. Each listener gets this adapter, the position, the
 * member and 1. The context and users fields are shared state that must be assigned before
 * RecyclerView asks for the item count or binds a row. Most failures while filling a row are
 * caught and logged.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.wrapper.AdapterWrapper
import app.profile.UserUtils
import com.bumptech.glide.Glide
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import de.hdodenhof.circleimageview.CircleImageView
import app.logging.ErrorLogger
import theme.ThemeUtils
import java.util.Locale

class FamilyMembersAdapter : RecyclerView.Adapter<FamilyMembersAdapter.UserViewHolder>() {

    /**
     * Used for Glide requests, string lookups and UserUtils calls during binding. It is lateinit,
     * so reading it before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Read by position in onBindViewHolder and sized in getItemCount. Entries are typed nullable,
     * but binding unwraps the bound entry with !!.
     */
    lateinit var users: MutableList<FLUser?>
    lateinit var callback: AdapterWrapper

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        // attachToRoot is false, so RecyclerView adds the row itself while the parent's layout
        // params still apply.
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_user, parent, false)
        return UserViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val viewHolder: UserViewHolder = holder
        val context = context
        val tvAddress: TextView = viewHolder.addressText
        val placeholderCard: CardView = viewHolder.placeholderCard
        val u: FLUser? = users[position]
        val userLocCard = holder.detailContainer
        val locateIV: ImageView = holder.removeIcon
        try {
            val imageUrl: String =
                UserUtils.getUserPhoto(context, u?.user_id!!, u!!.user_profile!!, false)
            val teamName = UserUtils.getUserName(context, u.user_id!!, u.user_name!!, false)
            viewHolder.userNameText.setText(teamName)
            // Placeholder background kept when colorMap has no entry for the name's first letter.
            var bgColor: Int = -11316396
            val colorMap = ThemeUtils.colorMap
            // colorMap is keyed by the lowercased first character. For a name like "Sara" the key
            // is 's', and bgColor changes only if that key exists. An empty name makes [0] throw,
            // and the outer catch logs it.
            if (colorMap.containsKey(teamName.lowercase(Locale.getDefault())[0])) {
                val teamChar: Char = teamName.lowercase(Locale.getDefault())[0]
                bgColor = colorMap[teamChar]!!
            }
            placeholderCard.setCardBackgroundColor(bgColor)

            // With an image URL, AvatarLoadListener switches between photo and placeholder;
            // without one, the placeholder shows. Either way the placeholder holds this member's
            // first letter, uppercased with Locale.ROOT so it does not vary by device locale.
            viewHolder.firstLetter.text = teamName
                .substring(0, 1)
                .uppercase(Locale.ROOT)
            // Any non-empty string is handed to Glide. An empty one takes the else branch.
            if (imageUrl.isNotEmpty()) {
                Glide.with(context)
                    .load(imageUrl)
                    .listener(AvatarLoadListener(viewHolder))
                    .into(viewHolder.profileImage)
            } else {
                // Cancels a load still running for the member this holder showed before, and
                // clears its photo.
                Glide.with(context).clear(viewHolder.profileImage)
                viewHolder.profileImage.visibility = View.GONE
                placeholderCard.visibility = View.VISIBLE
            }
            Log.e("TAG", "getUsersLocationData Adapter: " + u.user_id)

            val battery: TextView = viewHolder.batteryText
            val batteryImage: ImageView = viewHolder.batteryIcon

            //Battery Levels
            try {
                // Both battery views are shown first, because a recycled holder may come from a
                // row whose battery views were hidden. The catch hides them again on failure.
                batteryImage?.visibility = View.VISIBLE
                battery?.visibility = View.VISIBLE
                // battery_percent is decrypted with the member's user_id, parsed as a Double and
                // truncated, so "57.9" becomes 57. A null value or non-numeric text throws into
                // the catch.
                val batt =
                    UserUtils.decryptMessage(u.user_id!!, u.battery_percent!!).toDouble()
                        .toInt()

                // 20 and below gets the low icon, so 20 shows low and 21 shows full.
                if (batt <= 20) batteryImage.setImageResource(R.drawable.ic_battery_low)
                else batteryImage.setImageResource(R.drawable.ic_battery_full)
                battery.text = batt.toString() + "%"
            } catch (e: Exception) {
                Log.e("TAG", "UserLocationAdapter: " + e.message)
                // A decryption or parse failure leaves both battery views gone rather than showing
                // a value from an earlier bind.
                batteryImage?.visibility = View.GONE
                battery?.visibility = View.GONE
            }
            tvAddress.text = u.user_address

            // Check if user connectivity is not active
            if (u.userConnectivity == false) {
                // Only an explicit false takes this branch; a null userConnectivity goes to the
                // else branch like true.
                viewHolder.disconnectedView.visibility = View.VISIBLE
                locateIV.visibility = View.VISIBLE
                viewHolder.openDetailIcon.visibility = View.INVISIBLE // Hide the icon if disconnected
                viewHolder.detailContainer.visibility = View.INVISIBLE // Hide the icon if disconnected
                battery?.visibility = View.INVISIBLE
                tvAddress?.visibility = View.INVISIBLE
                batteryImage?.visibility = View.INVISIBLE

                // The disconnected row shows the last-active label, a space, then the formatted
                // last_updated time.
                viewHolder.lastUpdatedText.text = context.getText(R.string.app_was_last_active) //app_was_last_active
                    .toString() + " " +
                        UserUtils.formatLastUpdated(u.last_updated, u.userConnectivity)
            }
            else {
                // Hide disconnected message, show other elements
                viewHolder.disconnectedView.visibility = View.GONE
                // Every visibility is set in both branches because holders are reused for rows in
                // the other state; the battery views keep what the battery block above gave them.
                locateIV.visibility = View.GONE
                viewHolder.openDetailIcon.visibility = View.VISIBLE // Show the icon when connected
                viewHolder.detailContainer.visibility = View.VISIBLE
                tvAddress?.visibility = View.VISIBLE
                // Connected rows show only the formatted time, without the label used in the
                // disconnected branch.
                viewHolder.lastUpdatedText.text =
                    UserUtils.formatLastUpdated(u.last_updated, u.userConnectivity)
            }
        } catch (e: Exception) {
            // Any exception from the steps above is only logged here, and execution continues to
            // the listener setup below.
            ErrorLogger.logError("onBindViewHolder: ", e.message, "TAG")
        }
        // Set up click listeners
        val clickListener: View.OnClickListener = UserClickListener(this, position, u!!, 1)
        holder.topView.setOnClickListener(clickListener)
        userLocCard.setOnClickListener(MultiClickListener(this, position, u, 1))
        locateIV.setOnClickListener(LocatorClickListener(this, position, u, 1))
    }

    override fun getItemCount(): Int {
        // The count reads users directly, so after changing the list the owner must notify the
        // adapter.
        return users.size
    }

    /**
     * Every row view is found once, when the holder is created. Each ID must exist in item_user,
     * because assigning a null findViewById result to these non-null properties throws.
     */
    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImage: CircleImageView = itemView.findViewById(R.id.iv_profileView)
        val placeholderCard: CardView = itemView.findViewById(R.id.iv_Non_ProfileView)
        val userNameText: TextView = itemView.findViewById(R.id.tv_userName)
        val batteryText: TextView=  itemView.findViewById(R.id.tv_battery_value)
        val openDetailIcon: ImageView = itemView.findViewById(R.id.iv_openUserDetail)
        val detailContainer: FrameLayout = itemView.findViewById(R.id.fl_openUserDetail)
        val removeIcon: ImageView = itemView.findViewById(R.id.iv_RemoveUser)
        val firstLetter: TextView = itemView.findViewById(R.id.tv_user_first_letter)
        val lastUpdatedText: TextView = itemView.findViewById(R.id.tv_time)
        val batteryIcon: ImageView = itemView.findViewById(R.id.iv_battery_status)
        val addressText: TextView = itemView.findViewById(R.id.tv_user_location)
        val disconnectedView: ConstraintLayout = itemView.findViewById(R.id.cl_disconnectedView)
        val topView: ConstraintLayout = itemView.findViewById(R.id.cl_topView)
    }
}
