/*
 * Carries one class activity's heart-rate and calorie figures, timing, room, gym, instructor
 * details and activity types, read from JSON through Gson field names and passed between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle fields
 * in the same order and format. Each nullable Double and the list are written as an int presence
 * flag followed by the data. Strings are written directly. CREATOR lets Android rebuild an
 * instance from a Parcel.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ClassActivitySummary(
    @SerializedName("avg_of_max_heart_rate_percent")val avg_of_max_heart_rate_percent : Double?,
    @SerializedName("max_of_max_heart_rate_percent")val max_of_max_heart_rate_percent : Double?,
    @SerializedName("min_of_max_heart_rate_percent")val min_of_max_heart_rate_percent : Double?,
    @SerializedName("avg_calories_burnt")val avg_calories_burnt : Double?,
    @SerializedName("activity_status")val activity_status : String?,
    @SerializedName("started_at")val started_at : String?,
    @SerializedName("ended_at")val ended_at : String?,
    @SerializedName("name")val name : String?,
    @SerializedName("room_name")val room_name : String?,
    @SerializedName("room_id")val room_id : String?,
    @SerializedName("activity_logo_thumb")val activity_logo_thumb : String?,
    @SerializedName("first_name")val first_name : String?,
    @SerializedName("last_name")val last_name : String?,
    @SerializedName("gym_name")val gym_name : String?,
    @SerializedName("profile_pic_thumb")val profile_pic_thumb : String?,
    @SerializedName("activity_types")var activity_types : ArrayList<String>?
) :
    Parcelable {
    /**
     * Reads the fields in the exact order writeToParcel writes them. For each of the four Doubles,
     * a flag of 0 gives null and any other value means a Double follows. Reordering either side
     * would shift every later value.
     */
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        }, if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // The size written before the list sets how many strings are read. For example, size 2
            // reads exactly two strings, and the loop stops when i counts down to 0.
            val size = parcel.readInt()
            val list = arrayListOf<String>()
            var i = size
            while (i != 0) {
                list.add(parcel.readString()!!)
                i--
            }
            list
        } else {
            null
        }
    ) {
    }

    /**
     * Returns 0, so no special object kinds such as file descriptors are flagged in the parcel.
     */
    override fun describeContents() = 0

    /**
     * Writes are done inside parcel.run, so the bare writeString calls below go to the same parcel
     * as the explicit parcel.write calls.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        // Writes 1 and then the value when present, or only 0 when null. This keeps the reader in
        // step because it reads a Double only after a nonzero flag.
        if (avg_of_max_heart_rate_percent != null) {
            parcel.writeInt(1)
            parcel.writeDouble(avg_of_max_heart_rate_percent)
        } else {
            parcel.writeInt(0)
        }
        if (max_of_max_heart_rate_percent != null) {
            parcel.writeInt(1)
            parcel.writeDouble(max_of_max_heart_rate_percent)
        } else {
            parcel.writeInt(0)
        }
        if (min_of_max_heart_rate_percent != null) {
            parcel.writeInt(1)
            parcel.writeDouble(min_of_max_heart_rate_percent)
        } else {
            parcel.writeInt(0)
        }
        if (avg_calories_burnt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(avg_calories_burnt)
        } else {
            parcel.writeInt(0)
        }
        writeString(activity_status)
        writeString(started_at)
        writeString(ended_at)
        writeString(name)
        writeString(room_name)
        writeString(room_id)
        writeString(activity_logo_thumb)
        writeString(first_name)
        writeString(last_name)
        writeString(gym_name)
        writeString(profile_pic_thumb)
        // The list is written as flag 1, then its size, then each element. A null list is written
        // as 0 alone.
        if (activity_types != null) {
            parcel.writeInt(1)
            parcel.writeInt(activity_types!!.size)
            for (activityType in activity_types!!) {
                parcel.writeString(activityType)
            }
        } else {
            parcel.writeInt(0)
        }
    }


    /**
     * Both Creator methods forward to the private Parcel constructor or to an array of nulls of
     * the requested size.
     */
    class Creator : Parcelable.Creator<ClassActivitySummary> {
        override fun createFromParcel(parcel: Parcel): ClassActivitySummary {
            return ClassActivitySummary(parcel)
        }

        override fun newArray(size: Int): Array<ClassActivitySummary?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClassActivitySummary> = Creator()
    }
}
