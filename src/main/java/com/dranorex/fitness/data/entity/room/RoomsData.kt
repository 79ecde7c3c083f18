/*
 * Carries one room record, mapped from JSON by Gson and moved between Android components as a
 * Parcelable. The Parcel constructor reads the seven strings in the same order writeToParcel
 * writes them, so reordering or adding a field must change both together. gym_id and name are
 * non-null in Kotlin, and the constructor asserts them with !!, so a parcel with null in either
 * slot throws.
 */
package com.dranorex.fitness.data.entity.room

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RoomsData (
    @SerializedName("room_id")
    var room_id: String?,

    @SerializedName("gym_id")
    var gym_id: String,

    @SerializedName("added_by")
    var added_by: String?,

    @SerializedName("current_activity_id")
    var current_activity_id: String?,

    @SerializedName("name")
    var name: String,

    @SerializedName("description")
    var description: String?,

    @SerializedName("activity_status")
    var activity_status: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(room_id)
        parcel.writeString(gym_id)
        parcel.writeString(added_by)
        parcel.writeString(current_activity_id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(activity_status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the name the Android framework looks up to rebuild RoomsData from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RoomsData> {
        override fun createFromParcel(parcel: Parcel): RoomsData {
            return RoomsData(parcel)
        }

        override fun newArray(size: Int): Array<RoomsData?> {
            return arrayOfNulls(size)
        }
    }
}
