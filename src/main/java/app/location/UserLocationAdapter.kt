package app.location

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import callbacks.LocatorItemListener
import com.bumptech.glide.Glide
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLLocator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import de.hdodenhof.circleimageview.CircleImageView
import app.logging.ErrorLogger
import theme.ThemeUtils
import app.profile.PrefsHelper
import app.profile.UserUtils
import java.util.Locale

/**
 * beLocatedList is the whole list; users is the part of it that the search query keeps, and the
 * rows show users.
 */
class UserLocationAdapter(
    var context: Context,
    beLocatedList: List<FLUser?>,
    var listener: LocatorItemListener
) : RecyclerView.Adapter<UserLocationAdapter.UserViewHolder>() {

    var users: List<FLUser?> = beLocatedList
    private var query = ""

    // A new list keeps the current search query applied.
    var beLocatedList: List<FLUser?> = beLocatedList
        set(value) {
            field = value
            filterUsers(query)
        }

    /**
     * Keeps the rows whose shown name contains [query], ignoring case; an empty query keeps all.
     */
    fun filterUsers(query: String) {
        this.query = query
        users = if (query.isEmpty()) beLocatedList else beLocatedList.filter { user ->
            user != null && UserUtils.getUserName(context, user.user_id ?: "", user.user_name ?: "", true)
                .contains(query, ignoreCase = true)
        }
        notifyDataSetChanged()
    }

    /**
     * Null entries still count as rows. Binding one only sets its margin and leaves the recycled
     * views as they were.
     */
    override fun getItemCount(): Int = users.size

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val context = context
        val placeholderCard = holder.placeholderCard
        val editButton = holder.editButton
        val menuButton = holder.menuButton
        val switchLayout = holder.switchLayout
        val removeButton = holder.removeButton
        val batteryValue = holder.batteryValue
        val batteryIcon = holder.batteryIcon

        // Set margin for last item
        if (users.size - 1 == position) {
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 250
        } else {
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
        }

        val user = users[position]

        if (user != null) {
            try {
                // A null id, profile or name throws here. That skips the rest of the block, and
                // the catch below only logs it. An empty name is bound like any other.
                val profileImageUrl = UserUtils.getUserPhoto(context, user.user_id!!, user.user_profile!!, true)
                var username = UserUtils.getUserName(context, user.user_id!!, user.user_name!!, true)

                // An empty looked-up name falls back to the user's own name.
                if (username.isEmpty()) {
                    username = user.user_name!!
                }

                holder.userName.text = username

                // Handle card background color
                val backgroundColor = if (ThemeUtils.letterColors.containsKey(username.lowercase(Locale.getDefault()).firstOrNull())) {
                    ThemeUtils.letterColors[username.lowercase(Locale.getDefault()).firstOrNull()]!!
                } else {
                    -11316396
                }

                placeholderCard.setCardBackgroundColor(backgroundColor)

                // Load profile image or show initial
                val profileImage = holder.profileImage
                // The initial is set for every row, so a photo that fails to load shows this
                // row's letter (none for an empty name).
                holder.initialLetter.text = username.take(1).uppercase(Locale.ROOT)
                // A non-empty address is loaded as the image source. ImageLoadListener then swaps the
                // photo and the placeholder once the load ends.
                if (profileImageUrl.isNotEmpty()) {
                    Glide.with(context!!)
                        .load(profileImageUrl)
                        .listener(ImageLoadListener(holder))
                        .into(profileImage)
                } else {
                    // Cancels a load still running for the user this row showed before.
                    Glide.with(context).clear(profileImage)
                    profileImage.setVisibility(View.GONE)
                    placeholderCard.setVisibility(View.VISIBLE)
                }

                // Handle battery information
                try {
                    // Both battery views are shown first so that a failed read below can hide them
                    // again.
                    batteryIcon.visibility = View.VISIBLE
                    batteryValue.visibility = View.VISIBLE
                    // The stored value is decrypted with the user id, parsed as a decimal and
                    // truncated, so "37.8" shows 37%. A missing or unparsable value hides the
                    // battery views.
                    val battery = UserUtils.decryptMessage(user.user_id!!, user.battery_percent!!).toDouble().toInt()
                    val batteryLevel = battery

                    // Levels of 20 and below, including negatives, get the low-battery icon.
                    if (batteryLevel <= 20) {
                        batteryIcon.setImageResource(R.drawable.ic_low_battery_v2)
                    } else {
                        batteryIcon.setImageResource(R.drawable.ic_user_battery)
                    }

                    batteryValue.text = "$batteryLevel%"
                } catch (ex: Exception) {
                    Log.e("TAG", "UserLocationAdapter: ${ex.message}")
                    batteryIcon.visibility = View.GONE
                    batteryValue.visibility = View.GONE
                }

                // Find the signed-in user's entry among this user's members
                var flLocator: FLLocator? = null
                val members = user.members
                if (members != null) {
                    for (locator in members) {
                        // The signed-in id is read from prefs for every member compared. The first
                        // match wins.
                        if (locator.user_id == PrefsHelper.getInstance(context).getString("user_id")) {
                            flLocator = locator
                            break
                        }
                    }
                }

                // Only an explicit false counts as disconnected. A null connectivity is treated as
                // connected.
                val isUserDisconnected = user.userConnectivity == false

                val lastUpdated = holder.lastUpdated
                val guideline = holder.guideline
                val visibilityLabel = holder.visibilityLabel
                val disconnectedView = holder.disconnectedView

                if (isUserDisconnected) {
                    // If user is disconnected, show the disconnected view
                    disconnectedView.visibility = View.VISIBLE
                    removeButton.visibility = View.VISIBLE

                    // Hide menu, switch layout, edit button, and visibility label
                    switchLayout.visibility = View.INVISIBLE
                    menuButton.visibility = View.INVISIBLE
                    editButton.visibility = View.INVISIBLE
                    visibilityLabel.visibility = View.INVISIBLE

                    // Show guideline and set the last updated text for disconnected user
                    guideline.visibility = View.VISIBLE
                    // Disconnected rows prefix the time with the last-updated label. Connected
                    // rows show the time alone.
                    val lastUpdatedText = context.getText(R.string.last_updated)
                    val lastUpdatedMessage = UserUtils.formatLastUpdated(user.last_updated, user.userConnectivity)
                    lastUpdated.setText("$lastUpdatedText $lastUpdatedMessage")
                } else {
                    // If user is connected, hide the disconnected view and show other buttons
                    disconnectedView.visibility = View.GONE
                    removeButton.visibility = View.GONE
                    menuButton.visibility = View.VISIBLE
                    editButton.visibility = View.VISIBLE
                    switchLayout.visibility = View.VISIBLE
                    visibilityLabel.visibility = View.VISIBLE

                    // Show the guideline and update the last updated text
                    guideline.visibility = View.VISIBLE
                    lastUpdated.setText(UserUtils.formatLastUpdated(user.last_updated, user.userConnectivity))
                }

                // Update switch state based on user visibility
                if (flLocator != null) {
                    // A null visibility throws here and is caught below.
                    holder.locationSwitch.setChecked(flLocator.user_visibility!!)
                } else {
                    // Without my entry this user does not see my location.
                    holder.locationSwitch.setChecked(false)
                }

            } catch (ex: Exception) {
                ErrorLogger.logError("onBindViewHolder: ", ex.message, "TAG")
            }

            // This runs outside the try, so listeners are attached even when binding above failed.
            val locator = users[position]!!

            // Handle item click listeners
            holder.menuButton.setOnClickListener(
                ActionClickListener(this, position, locator)
            )

            holder.switchLayout.setOnClickListener(
                UserClickListener(this, position, locator, 0)
            )

            holder.removeButton.setOnClickListener(
                MultiClickListener(this, position, locator, 0)
            )

            holder.editButton.setOnClickListener(
                LocatorClickListener(this, position, locator, 0)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.at_load_user_location, parent, false)
        return UserViewHolder(view)
    }

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userName: TextView = itemView.findViewById(R.id.tv_userName)
        val visibilityLabel: TextView = itemView.findViewById(R.id.tv_user_visible)
        val profileImage: CircleImageView = itemView.findViewById(R.id.iv_profileView)
        val placeholderCard: CardView = itemView.findViewById(R.id.iv_Non_ProfileView)
        val initialLetter: TextView = itemView.findViewById(R.id.tv_user_first_letter)
        val lastUpdated: TextView = itemView.findViewById(R.id.tv_time)
        val batteryIcon: ImageView = itemView.findViewById(R.id.iv_battery_status)
        val batteryValue: TextView = itemView.findViewById(R.id.tv_battery_value)
        val locationSwitch: SwitchCompat = itemView.findViewById(R.id.sw_location)
        val switchLayout: FrameLayout = itemView.findViewById(R.id.fl_switch)
        val menuButton: ImageView = itemView.findViewById(R.id.iv_menu)
        val editButton: ImageView = itemView.findViewById(R.id.iv_edit)
        val disconnectedView: ConstraintLayout = itemView.findViewById(R.id.cl_disconnectedView)
        val removeButton: ImageView = itemView.findViewById(R.id.iv_RemoveUser)
        val guideline: Guideline = itemView.findViewById(R.id.guideline_85)
    }
}
