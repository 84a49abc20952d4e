/*
 * Holds a user's profile, device, position, battery and circle data along with lists of FLLocator
 * and FLBeLocated entries, and converts it to and from an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order. Each nullable list is
 * encoded as a presence int, then its size, then its elements, each written by that element's own
 * writeToParcel. The @get:Exclude properties are never written to the parcel, so they return to
 * their defaults after a round trip.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.firebase.firestore.Exclude

@Keep
data class FLUser(
    var user_name: String? = "",
    var device_name: String? = "",
    var user_id: String? = "",
    var user_profile: String? = "",
    var members: MutableList<FLLocator>? = mutableListOf(),
    var be_located: MutableList<FLBeLocated>? = mutableListOf(),
    var user_address: String? = "",
    var fcm_id: String? = "",
    var latitude: String? = "0.0",
    var longitude: String? = "0.0",
    var battery_percent: String? = "0",
    var last_updated: Long = 0,
    var current_circle: String? = "",
) : Parcelable {
    @get:Exclude
    var previously_last_updated: Long = 0

    @get:Exclude
    var userConnectivity: Boolean? = false

    @get:Exclude
    var userVisibility: Boolean? = false

    @get:Exclude
    var id: Int = 0

    @get:Exclude
    var isHeader: Boolean? = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(user_name)
        out.writeString(device_name)
        out.writeString(user_id)
        out.writeString(user_profile)
        // Copying the mutable property into a local lets the null check smart-cast it for the size
        // and loop below.
        val members = this.members
        if (members == null) {
            // A 0 flag with no size makes the reader return null, whereas an empty list writes 1
            // then 0 and comes back as an empty ArrayList.
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(members.size)
            members.forEach {
                // Elements are written inline, so FLLocator's CREATOR must consume exactly what
                // this writes, or every later field is read misaligned.
                it.writeToParcel(out, flags)
            }
        }
        val be_located = this.be_located
        if (be_located == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(be_located.size)
            be_located.forEach {
                it.writeToParcel(out, flags)
            }
        }
        out.writeString(user_address)
        out.writeString(fcm_id)
        out.writeString(latitude)
        out.writeString(longitude)
        out.writeString(battery_percent)
        // This long sits between strings and must line up with the readLong in the same position
        // in createFromParcel.
        out.writeLong(last_updated)
        out.writeString(current_circle)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FLUser> = object : Parcelable.Creator<FLUser> {
            override fun createFromParcel(parcel: Parcel) = FLUser(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                // each list is preceded by a presence flag, then its size
                if (parcel.readInt() != 0) ArrayList<FLLocator>().apply {
                    // The size is read only once the presence flag is nonzero, which mirrors the
                    // writer skipping the size for null lists.
                    repeat(parcel.readInt()) {
                        add(FLLocator.CREATOR.createFromParcel(parcel))
                    }
                } else null,
                if (parcel.readInt() != 0) ArrayList<FLBeLocated>().apply {
                    repeat(parcel.readInt()) {
                        add(FLBeLocated.CREATOR.createFromParcel(parcel))
                    }
                } else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<FLUser>(size)
        }
    }
}
