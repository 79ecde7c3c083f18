/*
 * Makes a Gson-mapped activity summary Parcelable. writeToParcel and the Parcel constructor must
 * handle fields in the same order. Each nullable part is preceded by an int flag, 1 when present
 * and 0 when null. Each list also carries its size, and readUsers in the companion mirrors
 * writeUsers so both lists round-trip.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ActivitySummary(
    @SerializedName("class_summary") val class_summary: ClassActivitySummary?,
    @SerializedName("user_summary") val user_summary: UserActivitySummary?,
    @SerializedName("usersInActivity") val usersInActivity: ArrayList<ActivityUsers>?,
    @SerializedName("clubbedUsers") val clubbedUsers: ArrayList<ActivityUsers>?
):Parcelable {
    /**
     * Reads in the exact order writeToParcel wrote, so a 0 flag gives back null and nullity
     * survives the round trip.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) ClassActivitySummary.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) UserActivitySummary.CREATOR.createFromParcel(parcel) else null,
        readUsers(parcel),
        readUsers(parcel)) {
    }

    /**
     * The incoming flags are not passed on; nested objects are always written with 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (class_summary != null) {
            parcel.writeInt(1)
            class_summary.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (user_summary != null) {
            parcel.writeInt(1)
            user_summary.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // The order of these two calls must match the two readUsers calls in the constructor, or
        // the lists swap.
        writeUsers(parcel, usersInActivity)
        writeUsers(parcel, clubbedUsers)
    }

    // Writes a presence flag, then the size and each user when the list is present
    private fun writeUsers(parcel: Parcel, users: ArrayList<ActivityUsers>?) {
        if (users != null) {
            parcel.writeInt(1)
            parcel.writeInt(users.size)
            for (user in users) {
                user.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActivitySummary> {
        override fun createFromParcel(parcel: Parcel): ActivitySummary {
            return ActivitySummary(parcel)
        }

        override fun newArray(size: Int): Array<ActivitySummary?> {
            return arrayOfNulls(size)
        }

        // Counterpart of writeUsers: null when the presence flag is 0
        private fun readUsers(parcel: Parcel): ArrayList<ActivityUsers>? {
            // An empty list was written as flag 1 and size 0, so it returns empty rather than
            // null.
            if (parcel.readInt() == 0) {
                return null
            }
            var count = parcel.readInt()
            val users = ArrayList<ActivityUsers>(count)
            // For example, two users were written as 1, 2, user, user; count then goes 2, 1, 0
            // while each user is read.
            while (count != 0) {
                users.add(ActivityUsers.CREATOR.createFromParcel(parcel))
                count--
            }
            return users
        }
    }

}
