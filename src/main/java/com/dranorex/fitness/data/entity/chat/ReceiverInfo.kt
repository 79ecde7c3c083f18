/*
 * Carries a chat receiver's id, name and profile picture, mapped from JSON by Gson and passed
 * between Android components as a Parcelable whose three strings are written and read back in one
 * fixed order.
 */
package com.dranorex.fitness.data.entity.chat

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ReceiverInfo (@SerializedName("receiver_id") var receiver_id: String,
                         @SerializedName("receiver_name")  var receiver_name: String,
                         @SerializedName("receiver_profile_pic")  var receiver_profile_pic: String
                        ):Parcelable{

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiverInfo> = Creator()
    }

    class Creator: Parcelable.Creator<ReceiverInfo> {
        override fun createFromParcel(parcel: Parcel): ReceiverInfo {
            // All three fields are non-null, so each read uses !! and a null in the parcel throws
            // NullPointerException; the read order must match writeToParcel.
            return  ReceiverInfo(parcel.readString()!!, parcel.readString()!!,  parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ReceiverInfo?> {
            return arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int {
        return  0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(receiver_id)
        parcel.writeString(receiver_name)
        parcel.writeString(receiver_profile_pic)
    }
}
