/*
 * Carries version numbers, a title, a message and a waiting-room lead time, read from JSON by
 * Gson, and passes them between Android components as a Parcelable. The parcel constructor must
 * read in exactly the order writeToParcel writes: two ints, two strings, then the optional int.
 */
package com.dranorex.fitness.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AppVersion(
    @SerializedName("android_latest_version")
    var android_latest_version: Int,
    @SerializedName("android_critical_version")
    var android_critical_version: Int,
    @SerializedName("android_title")
    var android_title: String?,
    @SerializedName("android_message")
    var android_message: String?,
    @SerializedName("waiting_room_open_before_minutes")
    var waiting_room_open_before_minutes: Int?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        // a leading flag tells whether the optional value follows
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(android_latest_version)
        parcel.writeInt(android_critical_version)
        parcel.writeString(android_title)
        parcel.writeString(android_message)
        // Copied to a local because a var property cannot be smart-cast to non-null after the
        // check.
        val waitingRoomOpenBeforeMinutes = waiting_room_open_before_minutes
        // For 15 the parcel gets 1 and then 15; for null it gets only 0, so the reader consumes
        // either two ints or one.
        if (waitingRoomOpenBeforeMinutes != null) {
            parcel.writeInt(1)
            parcel.writeInt(waitingRoomOpenBeforeMinutes)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<AppVersion> {
        override fun createFromParcel(parcel: Parcel): AppVersion {
            return AppVersion(parcel)
        }

        override fun newArray(size: Int): Array<AppVersion?> {
            return arrayOfNulls(size)
        }
    }
}
