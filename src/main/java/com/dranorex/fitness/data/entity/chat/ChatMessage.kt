/*
 * Holds one chat message whose JSON keys Gson maps through @SerializedName, and lets it pass
 * between Android components as a Parcelable. writeToParcel writes all ten fields as strings in
 * declaration order, and Creator reads them back by position in that same order, so adding,
 * removing or reordering a field means changing both lists together.
 */
package com.dranorex.fitness.data.entity.chat

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ChatMessage(
    @SerializedName("sender_id") var sender_id: String,
    @SerializedName("receiver_id") var receiver_id: String?,
    @SerializedName("activity_id") var activity_id: String,
    @SerializedName("user_activity_session_id") var user_activity_session_id: String,
    @SerializedName("message") var message: String,
    @SerializedName("message_id") var message_id: String,
    @SerializedName("date") var date: String,
    @SerializedName("receiver_name") var receiver_name:String?,
    @SerializedName("sender_name") var sender_name:String?,
    @SerializedName("sender_profile_pic") var sender_profile_pic: String?
):Parcelable
{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatMessage> = Creator()
    }

    class Creator: Parcelable.Creator<ChatMessage> {
        override fun createFromParcel(source: Parcel): ChatMessage {
            // Reads are positional and follow writeToParcel's order; the six non-null fields use
            // !!, so a null in any of those slots throws NullPointerException, while receiver_id,
            // receiver_name, sender_name and sender_profile_pic may come back null.
            return ChatMessage(source.readString()!!,source.readString(),source.readString()!!,
                source.readString()!!,source.readString()!!,source.readString()!!,source.readString()!!,source.readString(),source.readString(),source.readString())
        }

        override fun newArray(size: Int): Array<ChatMessage?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags:Int) {
        parcel.writeString(sender_id)
        parcel.writeString(receiver_id)
        parcel.writeString(activity_id)
        parcel.writeString(user_activity_session_id)
        parcel.writeString(message)
        parcel.writeString(message_id)
        parcel.writeString(date)
        parcel.writeString(receiver_name)
        parcel.writeString(sender_name)
        parcel.writeString(sender_profile_pic)
    }
}
