/*
 * Holds a nullable average heart rate and a nullable time-slot string, filled by Gson and passed
 * as a Parcelable. A null Double cannot be written to a parcel directly, so the average follows a
 * presence flag of 1 or 0. The constructor reads the flag, then the double if present, then the
 * string.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HeartRateGraphPoint(
    @SerializedName("avg_heart_rate")
    val avg_heart_rate: Double?,
    @SerializedName("one_min_time_slot")
    val one_min_time_slot: String?
):Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            if(it!= 0)
                // The double is read only when the flag is nonzero, because otherwise none was
                // written and the next value is the string.
                parcel.readDouble()
            else null}
        ,parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (avg_heart_rate != null) {
            parcel.writeInt(1)
            parcel.writeDouble(avg_heart_rate)
        }
        else parcel.writeInt(0)
        // writeString accepts null, and readString returns it as null.
        parcel.writeString(one_min_time_slot)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HeartRateGraphPoint> {
        override fun createFromParcel(parcel: Parcel): HeartRateGraphPoint {
            return HeartRateGraphPoint(parcel)
        }

        override fun newArray(size: Int): Array<HeartRateGraphPoint?> {
            return arrayOfNulls(size)
        }
    }
}
