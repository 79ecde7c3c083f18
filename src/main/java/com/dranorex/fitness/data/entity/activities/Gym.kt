/*
 * Represents a gym with a name and an optional logo, filled by Gson from JSON and passed between
 * Android components as a Parcelable. The logo is nested with PicUrl's own writer and creator, so
 * this class relies on PicUrl reading its fields in the same order it writes them.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.data.entity.PicUrl

data class Gym(
    @SerializedName("name")
    val name: String,
    @SerializedName("logo")
    val logo: PicUrl?
):Parcelable{
    companion object CREATOR : Parcelable.Creator<Gym> {
        override fun createFromParcel(parcel: Parcel): Gym {
            return Gym(parcel)
        }

        override fun newArray(size: Int): Array<Gym?> {
            return arrayOfNulls(size)
        }
    }

    // The logo is preceded by a presence flag: 1 when written, 0 when null
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt().let {
            if (it != 0)
                // The logo's fields are read straight from the same parcel, continuing right after
                // the flag.
                PicUrl.CREATOR.createFromParcel(parcel)
            else null
        })

    /**
     * Writes the name first and then the flag, matching the constructor's read order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        if(logo != null) {
            parcel.writeInt(1)
            logo?.writeToParcel(parcel, 0)
        }
        else parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

}
