package com.jaldalix.familytracker.gps.locationtracker.forandroid.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Data class describing a user together with their known locations
 *
 * @property userId id of the user
 * @property userName name of the user
 * @property userProfile profile image of the user
 * @property userLocations list of UserLocations for the user, empty by default
 */
@Keep
data class BeLocators(
    var userId: String? = "",
    var userName: String? = "",
    var userProfile: String? = "",
    var userLocations: List<UserLocations>? = arrayListOf()
) : Parcelable {

    override fun toString(): String {
        return "BeLocators(userId=$userId, userName=$userName, userProfile=$userProfile, userLocations=$userLocations)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeString(userProfile)
        // A leading 0/1 flag keeps a null list apart from an empty one. The reader checks the same
        // flag, so null comes back as null and an empty list comes back empty.
        if (userLocations == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count comes before the entries so the reader knows how many entries to read. Two
            // locations write 1, then 2, then the two entries.
            parcel.writeInt(userLocations?.size ?: 0)
            for (loc in userLocations ?: arrayListOf())
                loc.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BeLocators> {
        override fun createFromParcel(parcel: Parcel): BeLocators {
            // Reads follow the write order exactly: three strings, the flag, the count, then the
            // entries. Any mismatch shifts every later read.
            val userId = parcel.readString()
            val userName = parcel.readString()
            val profile = parcel.readString()
            val userLocations: List<UserLocations>? =
                if (parcel.readInt() == 0) null
                else arrayListOf<UserLocations>().apply {
                    val userLocationsSize = parcel.readInt()
                    repeat(userLocationsSize) {
                        this.add(UserLocations.CREATOR.createFromParcel(parcel))
                    }
                }
            return BeLocators(userId, userName, profile, userLocations)
        }

        override fun newArray(size: Int): Array<BeLocators?> {
            return arrayOfNulls(size)
        }
    }
}
