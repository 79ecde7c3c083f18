/*
 * Represents one piece of equipment, filled by Gson from the JSON keys _id, name and required, and
 * passed between Android components as a Parcelable. The parcel constructor reads the fields in
 * the same order that writeToParcel writes them.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Equipment(
    @SerializedName("_id")
    val _id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("required")
    val required: Boolean
):Parcelable {
    companion object CREATOR : Parcelable.Creator<Equipment> {
        override fun createFromParcel(parcel: Parcel): Equipment {
            return Equipment(parcel)
        }

        override fun newArray(size: Int): Array<Equipment?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A null string in the parcel throws here through !!.
     */
    constructor(parcel: Parcel) : this(
        _id = parcel.readString()!!,
        name = parcel.readString()!!,
        required = parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        // The Boolean is stored as an int; on reading, any nonzero value becomes true.
        parcel.writeInt(if(required) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
