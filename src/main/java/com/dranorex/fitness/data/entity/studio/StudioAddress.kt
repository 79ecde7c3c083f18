/*
 * Holds a studio's address and coordinate list, which Gson fills from the JSON keys in the
 * annotations, and makes it Parcelable so Android can pass it between components. writeToParcel
 * and CREATOR.createFromParcel share one byte layout: seven strings in constructor order, then a
 * count, then that many doubles. Adding, removing or reordering a property needs the same change
 * in both methods, or reads go out of step.
 */
package com.dranorex.fitness.data.entity.studio

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class StudioAddress(

    @SerializedName("street")
    var street: String,

    @SerializedName("suiteNumber")
    var suiteNumber: String,

    @SerializedName("city")
    var city: String,

    @SerializedName("state")
    var state: String,

    @SerializedName("country")
    var country: String,

    @SerializedName("locationType")
    var locationType: String,

    @SerializedName("zipCode")
    var zipCode: String,

    @SerializedName("coordinates")
    var coordinates: ArrayList<Double>

) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(street)
        parcel.writeString(suiteNumber)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(country)
        parcel.writeString(locationType)
        parcel.writeString(zipCode)
        // The count comes first so the reader knows how many doubles follow; for two coordinates
        // this writes 2, then both values.
        parcel.writeInt(coordinates.size)
        coordinates.forEach {
            parcel.writeDouble(it)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StudioAddress> = object : Parcelable.Creator<StudioAddress> {
            // Returns an array of the requested size with every slot null, for the platform to
            // fill.
            override fun newArray(size: Int): Array<StudioAddress?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): StudioAddress {
                // The non-null assertions match the non-null properties; if a string was written
                // as null, the read throws NullPointerException.
                val street = parcel.readString()!!
                val suiteNumber = parcel.readString()!!
                val city = parcel.readString()!!
                val state = parcel.readString()!!
                val country = parcel.readString()!!
                val locationType = parcel.readString()!!
                val zipCode = parcel.readString()!!
                val coordinates = ArrayList<Double>()
                // The range bound calls readInt once before the loop starts, so the count is
                // consumed ahead of the doubles; a count of zero gives an empty list.
                for (i in 0 until parcel.readInt()) {
                    coordinates.add(parcel.readDouble())
                }
                return StudioAddress(
                    street = street,
                    suiteNumber = suiteNumber,
                    city = city,
                    state = state,
                    country = country,
                    locationType = locationType,
                    zipCode = zipCode,
                    coordinates = coordinates
                )
            }
        }
    }

}
