/*
 * Carries one timestamped location sample for a user, holding time, battery, coordinates, address,
 * id and name, and writes it to and reads it back from an Android Parcel.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class UserLocations(
    var locationTime: Long = 0,
    var batteryPercent: String? = "0",
    var latitude: String? = "0.0",
    var longitude: String? = "0.0",
    var userAddress: String? = "",
    var userId: String? = "",
    var userName: String? = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order is the contract: createFromParcel reads one long and then six strings in
        // this same sequence, so reordering either side shifts every field.
        out.writeLong(locationTime)
        out.writeString(batteryPercent)
        out.writeString(latitude)
        out.writeString(longitude)
        out.writeString(userAddress)
        out.writeString(userId)
        out.writeString(userName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserLocations> = object : Parcelable.Creator<UserLocations> {
            // A null string written by writeString comes back as null from readString, so nullable
            // fields survive the round trip.
            override fun createFromParcel(parcel: Parcel) = UserLocations(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<UserLocations>(size)
        }
    }
}
