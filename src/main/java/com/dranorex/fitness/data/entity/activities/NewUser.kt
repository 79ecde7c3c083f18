/*
 * Holds the new-user details of a joined activity, mapped from JSON by Gson and carried through
 * Parcels. The Parcel constructor reads the fields in the order writeToParcel writes them.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NewUser(
    @SerializedName("is_updated")
    var is_updated: Boolean? = false,
    @SerializedName("started_at")
    var started_at: String? = null,
    @SerializedName("user_activity_session_id")
    var user_activity_session_id: String? = null,
    @SerializedName("action")
    var action: String? = null
) : Parcelable {
    /**
     * is_updated takes two ints: a presence flag, then its value.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            parcel.readInt() != 0
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A Boolean? can hold three states, so it is encoded as follows: true gives 1,1, false
        // gives 1,0 and null gives 0 alone.
        is_updated?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: parcel.writeInt(0)

        parcel.writeString(started_at)
        parcel.writeString(user_activity_session_id)
        parcel.writeString(action)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NewUser> {
        override fun createFromParcel(parcel: Parcel): NewUser {
            return NewUser(parcel)
        }

        override fun newArray(size: Int): Array<NewUser?> {
            return arrayOfNulls(size)
        }
    }
}
