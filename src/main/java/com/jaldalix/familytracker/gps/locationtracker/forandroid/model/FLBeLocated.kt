package com.jaldalix.familytracker.gps.locationtracker.forandroid.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Data class describing last_updated and user_connectivity state of user being tracked
 * @property user_id id of the user
 * @property last_updated last update time in milliseconds
 * @property user_connectivity state of connectivity, default to false
 */
@Keep
data class FLBeLocated(
    var user_id: String? = "",
    var last_updated: Long = 0L,
    var user_connectivity: Boolean? = false
) : Parcelable {


    override fun toString(): String {
        return "FLBeLocated(user_id=${user_id}, last_updated=${last_updated}, user_connectivity=${user_connectivity})"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_id)
        parcel.writeLong(last_updated)
        // A nullable Boolean is written as a presence int, then the value only when present. Null
        // writes 0, true writes 1 then 1, and false writes 1 then 0.
        parcel.writeInt(if (user_connectivity == null) 0 else 1)
        if (user_connectivity != null)
            parcel.writeInt(
                if (user_connectivity == true) 1
                else 0
            )
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FLBeLocated> {
        override fun createFromParcel(parcel: Parcel): FLBeLocated {
            // Named arguments are evaluated in the order written, so the reads run string, long,
            // flag, then the optional value, matching writeToParcel.
            return FLBeLocated(
                user_id = parcel.readString(),
                last_updated = parcel.readLong(),
                user_connectivity =
                if (parcel.readInt() == 0) null
                else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FLBeLocated?> {
            return arrayOfNulls(size)
        }
    }
}
