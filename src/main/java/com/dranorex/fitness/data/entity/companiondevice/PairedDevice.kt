/*
 * Models a paired companion device, with Gson field names for JSON and Parcelable support for
 * passing it between Android components. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.dranorex.fitness.data.entity.companiondevice

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Model of a paired companion device
 */
data class PairedDevice(
    @SerializedName("deviceAddress")
    var deviceAddress: String,

    @SerializedName("deviceName")
    var deviceName: String?,

    @SerializedName("deviceType")
    var deviceType: Int?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceAddress)
        dest.writeString(deviceName)
        // The nullable type goes out as a flag plus a value: type 3 writes 1 then 3, while null
        // writes only 0.
        deviceType?.let {
            dest.writeInt(1); dest.writeInt(it)
        } ?: dest.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<PairedDevice> {
        override fun createFromParcel(parcel: Parcel): PairedDevice {
            return PairedDevice(parcel)
        }

        override fun newArray(size: Int): Array<PairedDevice?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in writeToParcel's order, checking the type flag before reading any value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, // deviceAddress
        parcel.readString(), // deviceName
        if (parcel.readInt() != 0) parcel.readInt() else null //deviceType
    )
}
