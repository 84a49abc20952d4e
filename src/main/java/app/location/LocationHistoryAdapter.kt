/*
 * Lists timed location entries, held as FLUser records, mixed with day header rows. A header shows
 * a relative day label. An entry shows a time or time range, the date, the decrypted battery level
 * and the address, and it can unfold a MapView. Once a holder's map is set, showLocationOnMap
 * decrypts the coordinates and places a custom marker titled in degrees, minutes and seconds. It
 * then moves the camera so the marker sits below the centre. The companion's formatters use
 * English names and the device time zone.
 */
package app.location

import android.content.Context
import android.graphics.Point
import android.location.Location
import android.preference.PreferenceManager
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.logging.ErrorLogger
import app.profile.UserUtils
import app.ui.ActionClickDispatcher
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

/**
 * The list mixes header rows (isHeader == true) and user rows; each gets its own view type and
 * holder.
 */
class LocationHistoryAdapter(
    activity: MainActivity,
    optimized_list: ArrayList<FLUser>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The activity is kept as a Context. showLocationOnMap uses it for names, photos and
     * preferences, and casts it back to MainActivity for the marker.
     */
    val context: Context? = activity
    /**
     * This is shared by all rows. Auto-opening the row at position 1 sets it to true, and binding
     * any other entry row sets it back to false.
     */
    var mapLoaded: Boolean? = false

    /**
     * Counting, typing and binding all index this list. After it is replaced, the list shows the
     * new rows only after a notify call.
     */
    var users: List<FLUser> = optimized_list


    override fun getItemCount(): Int {
        return users.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null isHeader counts as a regular user row.
        return if (users[position].isHeader == true) VIEW_TYPE_HEADER else VIEW_TYPE_REGULAR
    }

    /**
     * This branch must match getItemViewType, so that each cast finds the holder type created for
     * that view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (users[position].isHeader == true) {
            val headerHolder = holder as HeaderViewHolder

            // Bind header data (e.g., title)
            val user = users[position]
            // If formatting throws, the title is not set and a recycled holder keeps its old
            // label.
            try {
                // Resolution is whole days, so every update from the same day shows one label.
                val time = DateUtils.getRelativeTimeSpanString(
                    user.last_updated, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE

                ).toString()

                val titlePaired = time
                headerHolder.titleView.text = titlePaired
            } catch (e: java.lang.Exception) {
                ErrorLogger.e(
                    "bindView: ",
                    e.message,
                    "TAG"
                )
            }
        } else {

            val holder = holder as UserViewHolder
            val user = users[position]
            // Only the row at position 1 opens its map without a tap; binding any other user row
            // resets mapLoaded, so position 1 reopens it when bound again.
            if (position == 1 && mapLoaded == false) {

                try {
                    mapLoaded = true
                    holder.hideMapButton.visibility = View.VISIBLE
                    holder.mapView.visibility = View.VISIBLE
                    holder.viewMapButton.visibility = View.INVISIBLE
                    // A MapView must receive onCreate before getMapAsync. The null argument means
                    // there is no saved state.
                    holder.mapView.onCreate(null)
                    holder.mapView.getMapAsync(MapReadyCallback(this, holder, user))
                } catch (e: java.lang.Exception) {
                    // Only a fixed message is logged. The visibilities already set before the
                    // throw stay as they are.
                    Log.e(
                        "TAG",
                        "getMapAsync: "
                    )
                }
            } else {
                // Holders are recycled, so rows that do not auto-open are put back into the
                // collapsed state.
                mapLoaded = false
                // GONE drops the map's space, so the row collapses back to its text lines.
                holder.hideMapButton.visibility = View.GONE
                holder.mapView.visibility = View.GONE
                holder.viewMapButton.visibility = View.VISIBLE
            }

            // A previously_last_updated of 0 means there is no earlier time, so only one time is
            // shown. Otherwise the earlier timestamp always comes first, whichever field holds it,
            // e.g. 09:15 then 10:40 shows "09:15 AM-10:40 AM".
            if (user.previously_last_updated != 0L) {
                if (user.last_updated > user.previously_last_updated) {
                    // Both times printing the same minute collapse to a single time.
                    if (formatTime(user.previously_last_updated) == formatTime(user.last_updated)) {
                        holder.locationTime.text = formatTime(user.last_updated)
                    } else {
                        // When the earlier time falls on an earlier day, the range starts at
                        // "00:00 AM" instead.
                        if (isEarlierDay(
                                user.previously_last_updated,
                                user.last_updated
                            )
                        ) {
                            holder.locationTime.text =
                                "00:00 AM" + "-" + formatTime(user.last_updated)
                        } else {
                            holder.locationTime.text =
                                formatTime(user.previously_last_updated) + "-" + formatTime(
                                    user.last_updated
                                )
                        }
                    }
                } else {
                    // Here previously_last_updated is the later or equal time. The roles swap, and
                    // last_updated starts the range.
                    if (formatTime(user.previously_last_updated) == formatTime(user.last_updated)) {
                        holder.locationTime.text = formatTime(user.last_updated)
                    } else {
                        // The arguments are swapped, so the earlier time is still checked as the
                        // first timestamp.
                        if (isEarlierDay(
                                user.last_updated,
                                user.previously_last_updated
                            )
                        ) {
                            holder.locationTime.text =
                                "00:00 AM" + "-" + formatTime(user.previously_last_updated)
                        } else {
                            holder.locationTime.text =
                                formatTime(user.last_updated) + "-" + formatTime(user.previously_last_updated)
                        }
                    }
                }
            } else {
                holder.locationTime.text = formatTime(user.last_updated)
            }

            // The date always comes from last_updated, even when previously_last_updated is later.
            holder.dateTime.text = formatDate(user.last_updated)
            val textBattery = holder.batteryValue
            val imageBattery = holder.batteryIcon
            try {
                // Both views are made visible before decrypting. A recycled row hidden by an
                // earlier failure shows again when this row succeeds.
                imageBattery.visibility = View.VISIBLE
                textBattery.visibility = View.VISIBLE
                // The battery value is decrypted with the user_id; the text is parsed as a double
                // and truncated, so "57.9" shows 57%. A null field or unparsable text lands in the
                // catch and hides both battery views.
                val batValue =
                    UserUtils.decryptMessage(
                        user.user_id!!,
                        user.battery_percent!!
                    ).toDouble().toInt()

                // At 20% or below the low icon is shown.
                if (batValue <= 20) {
                    imageBattery.setImageResource(R.drawable.ic_battery_low)
                } else {
                    imageBattery.setImageResource(R.drawable.ic_battery_full)
                }
                // The shown number is the truncated integer, and values above 100 are not clamped.
                textBattery.text = "$batValue%"

            } catch (e: java.lang.Exception) {
                Log.e("TAG", "UserLocationAdapter: " + e.message)
                imageBattery.visibility = View.GONE
                textBattery.visibility = View.GONE
            }
            // The size is read on each bind, so after the list grows, a row that was last shows
            // its separator once it is bound again.
            val size = users.size
            val separatorView = holder.separatorView
            // The last row hides its separator; INVISIBLE keeps the space so row heights stay
            // equal.
            if (position == size - 1) {
                separatorView.visibility = View.INVISIBLE
            } else {
                separatorView.visibility = View.VISIBLE
            }

            val decodedText = user.user_address
            // The address is shown as stored in user_address, with no decryption step.
            holder.address.text = decodedText

            // Listeners are rebuilt on every bind so they capture this row's holder and user.
            holder.viewMapButton.setOnClickListener(ViewMapOrJoinClickListener(holder, this, user, 0))
            holder.hideMapButton.setOnClickListener(
                ActionClickDispatcher(holder, 6)
            )
        }
    }


    /**
     * The viewType comes from getItemViewType. Any value other than the header constant gets the
     * entry layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER) {
            val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.memeber_quick_detail_item3, parent, false)
            HeaderViewHolder(layout)
        } else {
            val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.user_location_item, parent, false)
            UserViewHolder(layout)
        }
    }

    /**
     * The class is inner so that showLocationOnMap can read the adapter's context.
     */
    inner class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val batteryIcon: ImageView = itemView.findViewById(R.id.iv_battery_status)
        val locationTime: TextView = itemView.findViewById(R.id.tv_locationTime)
        val dateTime: TextView = itemView.findViewById(R.id.tv_userDateTime)
        val address: TextView = itemView.findViewById(R.id.tv_user_location_address)
        val batteryValue: TextView = itemView.findViewById(R.id.tv_battery_value)
        val viewMapButton: TextView = itemView.findViewById(R.id.tv_view_map)
        val mapView: MapView = itemView.findViewById(R.id.fg_location_map)
        val hideMapButton: CardView = itemView.findViewById(R.id.iv_hide_map)
        /**
         * This starts as null and is set only from outside this class. Until then
         * showLocationOnMap returns without drawing.
         */
        var map: GoogleMap? = null

        val separatorView: View = itemView.findViewById(R.id.separatorView)

        init {
            val mapFragment: SupportMapFragment = SupportMapFragment.newInstance()
        }

        /**
         * Shows the user's decrypted position on this holder's map. The map type is set before
         * this method returns. The marker, its title and the camera moves happen later, in the
         * createCustomMarker callback. Nothing here catches errors.
         */
        fun showLocationOnMap(user: FLUser) {
            // Nothing is drawn until the map is ready.
            val googleMap = map ?: return
            // Coordinates are decrypted with the user_id as key.
            val latitude =
                UserUtils.decryptCoordinate(
                    user.user_id!!,
                    user.latitude!!)
            // A null user_id, latitude or longitude throws NullPointerException here.
            val longitude =
                UserUtils.decryptCoordinate(
                    user.user_id!!,
                    user.longitude!!)
            val latLng = LatLng(latitude, longitude)


            var profileImageUrl: String? = null
            var userName: String? = null
            // Both lookups need a context. With context null, they stay null and the !! in the
            // marker call throws.
            if (context != null) {
                profileImageUrl = context?.let { UserUtils.getUserPhoto(it, user.user_id!!, user.user_profile!!, false) }
            }
            if (context != null) {
                userName = context?.let { UserUtils.getUserName(it, user.user_id!!, user.user_name!!, false) }
            }
            // The marker bitmap is delivered to the callback; the marker and camera moves happen
            // there.
            UserUtils.createCustomMarker(context!! as MainActivity,
                user.user_id!!, userName!!, profileImageUrl!!
            ) { bitmap ->
                val markerOptions = MarkerOptions()
                    .position(latLng)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(bitmap)
                    )

                // addMarker may return null. The title is then skipped, but the camera still
                // moves.
                val marker = googleMap.addMarker(markerOptions)


                if (marker != null) {
                    val myLatitude = latitude
                    val myLongitude = longitude

                    // Build the title for the marker from latitude and longitude
                    val titleInLatLng = StringBuilder()
                    // Location.convert with FORMAT_SECONDS gives "deg:min:sec", which is split
                    // into three parts. The absolute value is used so the sign becomes the N/S
                    // letter, e.g. -33.8688 gives 33°52'7.68"S.
                    val coord: Array<String> =
                        Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS)
                            .split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    titleInLatLng.append(coord[0]).append("\u00b0").append(coord[1]).append("'")
                        .append(coord[2]).append("\"")

                    // The hemisphere letter is taken from the signed value, while the digits came
                    // from its absolute value.
                    if (myLatitude < 0) titleInLatLng.append("S ")
                    else titleInLatLng.append("N ")

                    // Together with the space after the N/S letter, this leaves two spaces between
                    // latitude and longitude.
                    titleInLatLng.append(" ")
                    val coordLon: Array<String> =
                        Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS)
                            .split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    titleInLatLng.append(coordLon[0]).append("\u00b0").append(coordLon[1]).append("'")
                        .append(coordLon[2]).append("\"")

                    if (myLongitude < 0) titleInLatLng.append("W ")
                    else titleInLatLng.append("E ")

                    val latLngPairedTitle = titleInLatLng.toString()

                    marker.title = latLngPairedTitle
                }
                // The camera first moves to level 15 on the marker at once, so the projection below
                // is the zoomed one and the animation after it keeps that zoom, then shifts by a
                // quarter of the MapView height.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))


                val projection = googleMap.projection
                // Right after the centred move, the marker's screen point is the map centre. On a
                // 400 px square map that is (200, 200), so the new centre becomes (200, 100).
                val markerPosition = projection.toScreenLocation(latLng)
                // Shift the camera so the marker sits below the map's centre
                val offsetY = mapView.height / 4

                // Moving the centre above the marker by offsetY leaves the marker below the
                // centre, e.g. 100 px on a 400 px map.
                val newCenterPosition =
                    Point(markerPosition.x, markerPosition.y - offsetY)
                // The projection taken after the zoom-15 move turns the shifted pixel back into a
                // LatLng.
                val newCenterLatLng =
                    projection.fromScreenLocation(newCenterPosition)
                // The move animates over 1000 ms, with no callback when it ends.
                googleMap.animateCamera(
                    CameraUpdateFactory.newLatLng(newCenterLatLng), 1000, null
                )
            }

            // The map type preference is read on every call; true selects hybrid, and the default
            // is normal.
            val isTypeMap = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "map_type_flag", false)
            // The map type is applied at once, possibly before the marker callback has run.
            googleMap.mapType = if (!isTypeMap) GoogleMap.MAP_TYPE_NORMAL else GoogleMap.MAP_TYPE_HYBRID
        }

    }

    /**
     * A header row binds only its title view.
     */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.tv_header_title)
    }

    companion object {
        /**
         * The two values only need to differ. Any view type other than 1 inflates the entry
         * layout.
         */
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_REGULAR = 0

        // Format time for display from a timestamp
        private fun formatTime(timestamp: Long): String {
            // "HH" is the 24-hour field while "a" still adds AM/PM, so 14:05 prints "14:05 PM".
            val dateType: DateFormat = SimpleDateFormat("HH:mm a", Locale.ENGLISH)
            dateType.timeZone = TimeZone.getDefault()
            // DateFormat.format accepts the Long as a Number of epoch milliseconds.
            return dateType.format(timestamp)
        }

        // Format date for display from a timestamp
        private fun formatDate(timestamp: Long): String {
            // The weekday and month names are English whatever the device locale. For example, the
            // pattern prints a short weekday, a short month, a two-digit day and a four-digit
            // year.
            val dateType: DateFormat = SimpleDateFormat("EEE, MMM dd, yyyy", Locale.ENGLISH)
            dateType.timeZone = TimeZone.getDefault()
            return dateType.format(timestamp)
        }

        // Compare day and month of two timestamps
        private fun isEarlierDay(timestamp1: Long, timestamp2: Long): Boolean {
            val apr_date: DateFormat = SimpleDateFormat("dd", Locale.ENGLISH)
            val apr_month: DateFormat = SimpleDateFormat("MM", Locale.ENGLISH)
            apr_date.timeZone = TimeZone.getDefault()
            apr_month.timeZone = TimeZone.getDefault()

            val historyDate = apr_date.format(timestamp1)
            val currentDate = apr_date.format(timestamp2)

            // Both fields are zero-padded two-digit strings, so string order matches number order,
            // for example "09" < "10". If day 1 is smaller, the result is true at once. With days
            // "07" and "07" and months "03" and "04", the result is also true.
            if (historyDate >= currentDate) {
                val historyMonth = apr_month.format(timestamp1)
                val currentMonth = apr_month.format(timestamp2)
                return historyMonth < currentMonth
            }
            // This is reached when the first day-of-month is smaller than the second.
            return true
        }
    }
}
