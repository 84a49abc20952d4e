package com.jaldalix.familytracker.gps.locationtracker.forandroid.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Data class describing the location and state details of a user
 *
 * @property user_id id of the user
 * @property user_visibility visibility state of the user
 * @property user_connectivity connectivity state of the user
 * @property latitude latitude of the user
 * @property longitude longitude of the user
 * @property battery_percent battery percent of the user
 * @property last_updated last known update time of the user's data
 * @property user_address address of the user
 */
@Keep
data class FLLocator(
    var user_id: String? = "",
    var user_visibility: Boolean? = false,
    var user_connectivity: Boolean? = false,
    var latitude: String? = "0.0",
    var longitude: String? = "0.0",
    var battery_percent: String? = "0",
    var last_updated: Long = 0L,
    var user_address: String? = ""
) : Parcelable {


    override fun toString(): String {
        return "FLLocator(user_id=$user_id, user_visibility=$user_visibility, user_connectivity=$user_connectivity, latitude=$latitude, longitude=$longitude, battery_percent=$battery_percent, last_updated=$last_updated, user_address=$user_address)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_id)
        // Each nullable Boolean takes one int when null and two otherwise. The reader must consume
        // the same number of ints or later fields shift.
        parcel.writeInt(if (user_visibility == null) 0 else 1)
        if (user_visibility != null)
            parcel.writeInt(
                if (user_visibility == true) 1
                else 0
            )
        parcel.writeInt(if (user_connectivity == null) 0 else 1)
        if (user_connectivity != null)
            parcel.writeInt(
                if (user_connectivity == true) 1
                else 0
            )
        // Coordinates and battery level are written as strings, unchanged and unparsed. A null
        // value is carried through as null.
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(battery_percent)
        parcel.writeLong(last_updated)
        parcel.writeString(user_address)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FLLocator> {
        override fun createFromParcel(parcel: Parcel): FLLocator {
            // The argument order matches writeToParcel field for field, and named arguments are
            // read in the order written. With visibility null and connectivity false, the ints
            // read are 0, 1, 0. Reordering either side breaks every later field.
            return FLLocator(
                user_id = parcel.readString(),
                user_visibility =
                if (parcel.readInt() == 0) null
                else parcel.readInt() != 0,
                user_connectivity =
                if (parcel.readInt() == 0) null
                else parcel.readInt() != 0,
                latitude = parcel.readString(),
                longitude = parcel.readString(),
                battery_percent = parcel.readString(),
                last_updated = parcel.readLong(),
                user_address = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FLLocator?> {
            return arrayOfNulls(size)
        }
    }
}
