/*
 * Holds one activity or class record, mapped from JSON keys through Gson's SerializedName
 * annotations and implementing Parcelable so the record can be passed between Android components.
 * A few helper methods turn the raw status strings and the add-on id into yes/no flags for
 * callers. writeToParcel and the Parcel constructor form a matched pair: both must handle every
 * field in exactly the same order, with the same presence-flag encoding. Android rebuilds
 * instances through CREATOR, which delegates to that constructor.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.data.entity.onDemandActivities.EquipmentsRequired
import com.dranorex.fitness.extention.toCamelCase

/**
 * The calorie and heart-rate statistics are kept as nullable Strings, not numbers, so callers must
 * parse them before doing arithmetic. Non-null primitives such as duration_in_minutes and
 * users_in_activity are written to a Parcel raw, while their nullable counterparts carry an extra
 * flag.
 */
data class ActivityData(
    @SerializedName("user_activity_session_id") val user_activity_session_id: String?,
    @SerializedName("duration_in_minutes") val duration_in_minutes: Double = 0.0,
    @SerializedName("rank") val rank: Int?,
    @SerializedName("calories_burnt") val calories_burnt: Double?,
    @SerializedName("name") val name: String?,
    @SerializedName("activity_id") val activity_id: String?,
    @SerializedName("activity_logo_thumb") val activity_logo_thumb: String?,
    @SerializedName("started_at") val started_at: String?,
    @SerializedName("last_attempt_at") val last_attempt_at: String?,
    @SerializedName("ended_at") val ended_at: String?,
    @SerializedName("left_at") val left_at: String?,
    @SerializedName("user_status_in_activity") var user_status_in_activity: String?,
    @SerializedName("activity_started_at") val activity_started_at: String?,
    @SerializedName("activity_ended_at") val activity_ended_at: String?,
    @SerializedName("activity_types") val activity_types: ArrayList<String>?,
    @SerializedName("playback_url") val playback_url: String?,
    @SerializedName("ondemand_videos") val ondemand_videos: ArrayList<String>?,
    @SerializedName("users_in_activity") val users_in_activity: Int = 0,
    @SerializedName("is_published") val is_published: Boolean?,
    @SerializedName("parent_activity_id") var parent_activity_id: String?,
    @SerializedName("gym_id") val gymId: String?,
    @SerializedName("created_at") var createdAt: String?,
    @SerializedName("start_datetime") var start_datetime: String?,
    @SerializedName("end_datetime") var end_datetime: String?,
    @SerializedName("avg_calories_burnt") var avgCaloriesBurnt: String?,
    @SerializedName("max_calories_burnt") var maxCaloriesBurnt: String?,
    @SerializedName("min_calories_burnt") var minCaloriesBurnt: String?,
    @SerializedName("avg_of_max_heart_rate_percent") var avgOfMaxHeartRatePercent: String?,
    @SerializedName("max_of_max_heart_rate_percent") var maxOfMaxHeartRatePercent: String?,
    @SerializedName("min_of_max_heart_rate_percent") var minOfMaxHeartRatePercent: String?,
    @SerializedName("activity_status") var activityStatus: String?,
    @SerializedName("input_rtmp_url") var inputRtmpUrl: String?,
    @SerializedName("livestream_cloudfront_url") var livestreamCloudfrontUrl: String?,
    @SerializedName("media_live_channel_id") var mediaLiveChannelId: String?,
    @SerializedName("room_id") var roomId: String?,
    @SerializedName("room_name") var roomName: String?,
    @SerializedName("origin_endpoint_id_media_package") var originEndpointIdMediaPackage: String?,
    @SerializedName("livestream_started_at") var livestreamStartedAt: String?,
    @SerializedName("stream_key") var streamKey: String?,
    @SerializedName("channel_arn") var channelArn: String?,
    @SerializedName("stream_key_arn") var streamKeyArn: String?,
    @SerializedName("coach_notes") var coachNotes: String?,
    @SerializedName("description") var description: String?,
    @SerializedName("equipments_required") var equipmentsRequired: ArrayList<EquipmentsRequired>?,
    @SerializedName("activity_logo_original") var activityLogoOriginal: String?,
    @SerializedName("first_name") var firstName: String?,
    @SerializedName("last_name") var lastName: String?,
    @SerializedName("gym_name") var gymName: String?,
    @SerializedName("created_by") var createdBy: String?,
    @SerializedName("logo_thumb") var logo_thumb: String?,
    @SerializedName("logo_original") var logo_original: String?,
    @SerializedName("profile_pic_thumb") var profile_pic_thumb: String?,
    @SerializedName("total_activities_as_coach") var total_activities_as_coach: Int = 0,
    @SerializedName("number_of_ondemand_videos_published") var number_of_ondemand_videos_published: Int = 0,
    @SerializedName("is_new") var is_new: Boolean? = false,
    @SerializedName("mb_class_id") var mb_class_id: Int?,
    @SerializedName("mt_class_id") var mt_class_id: Int?,
    @SerializedName("add_on_id") var add_on_id: Int?,
    @SerializedName("privacy_setting") var privacy_setting: String?,
    @SerializedName("site_id") var site_id: String? = null,
    @SerializedName("site_url") var site_url: String? = null,
    @SerializedName("class_capacity") var class_capacity: Int? = 0,
    @SerializedName("class_total_booked") var class_total_booked: Int? = 0
) : Parcelable {

    // The add-on id selects the class kind: 1 makes this true and 2 makes isMtClass true. A null
    // or any other id makes both false.
    fun isMbClass(): Boolean = add_on_id == 1
    fun isMtClass(): Boolean = add_on_id == 2
    // Booking is needed when there is no user status yet or the previous booking was cancelled.
    // For example, null, "" and "CANCELLED" give true, while "BOOKED" gives false.
    fun isBookingRequired() = (user_status_in_activity.isNullOrEmpty() || user_status_in_activity == "CANCELLED")
    // True only for "BOOKED" or "LEFT". A status such as "CANCELLED" therefore shows the booking
    // prompt rather than the cancel option, while an unlisted status shows neither.
    fun isShowBookingCancelOption() =
        (!user_status_in_activity.isNullOrEmpty() && (user_status_in_activity == "BOOKED" || user_status_in_activity == "LEFT"))

    // Only these two activityStatus values count, so null, empty or any other status returns
    // false.
    fun isClassInWaitingOrStarted(): Boolean {
        return (!activityStatus.isNullOrEmpty() && (activityStatus == "IN_WAITING_ROOM" || activityStatus == "STARTED"))
    }

    // Missing names become empty strings before the join, and trim removes the leftover space. For
    // example, firstName "anna" with a null lastName gives "anna " and then "anna" before
    // toCamelCase runs.
    fun getCoachName(): String {
        return "${firstName ?: ""} ${lastName ?: ""}".trim().toCamelCase()
    }



    // Reads the fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readDouble(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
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
            // A leading int of 0 means the list was null; otherwise a count follows, then that
            // many strings. The !! throws if a null element was written into the list.
            parcel.run {
                ArrayList<String>().apply {
                    (0 until readInt()).forEach { _ -> add(readString()!!) }
                }
            }
        } else null,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // ondemand_videos uses the same flag, count and strings layout as activity_types
            // above.
            parcel.run {
                ArrayList<String>().apply {
                    (0 until readInt()).forEach { _ -> add(readString()!!) }
                }
            }
        } else null,
        parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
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
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // Each item is rebuilt by EquipmentsRequired's own CREATOR, read back to back. Each
            // item must consume exactly what its writeToParcel produced, or every field after the
            // list is read from the wrong position.
            parcel.run {
                ArrayList<EquipmentsRequired>().apply {
                    (0 until readInt()).forEach { _ -> add(EquipmentsRequired.CREATOR.createFromParcel(parcel)) }
                }
            }
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null
    )


    // Nullable Int, Double and Boolean fields are written as a 1 followed by the value, or as a
    // single 0 when null. Strings go through writeString, which records null itself. For example,
    // rank = 5 writes 1 then 5, and a null rank writes only 0. Adding a field means inserting it
    // at the same position here and in the Parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_activity_session_id)
        parcel.writeDouble(duration_in_minutes)
        // writeInt returns Unit, so the let block never yields null and the elvis branch runs only
        // when rank itself is null.
        rank?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        calories_burnt?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(name)
        parcel.writeString(activity_id)
        parcel.writeString(activity_logo_thumb)
        parcel.writeString(started_at)
        parcel.writeString(last_attempt_at)
        parcel.writeString(ended_at)
        parcel.writeString(left_at)
        parcel.writeString(user_status_in_activity)
        parcel.writeString(activity_started_at)
        parcel.writeString(activity_ended_at)
        // Lists are written as the presence flag, the size, then each element. An empty list
        // writes 1 then 0 and reads back as an empty list rather than null.
        activity_types?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { data ->
                parcel.writeString(data)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(playback_url)
        // ondemand_videos follows the same flag, size and elements layout as activity_types.
        ondemand_videos?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { data ->
                parcel.writeString(data)
            }
        } ?: parcel.writeInt(0)
        parcel.writeInt(users_in_activity)
        // Booleans take two ints: true writes 1,1, false writes 1,0 and null writes 0. The reader
        // maps these back to true, false and null.
        is_published?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(parent_activity_id)
        parcel.writeString(gymId)
        parcel.writeString(createdAt)
        parcel.writeString(start_datetime)
        parcel.writeString(end_datetime)
        parcel.writeString(avgCaloriesBurnt)
        parcel.writeString(maxCaloriesBurnt)
        parcel.writeString(minCaloriesBurnt)
        parcel.writeString(avgOfMaxHeartRatePercent)
        parcel.writeString(maxOfMaxHeartRatePercent)
        parcel.writeString(minOfMaxHeartRatePercent)
        parcel.writeString(activityStatus)
        parcel.writeString(inputRtmpUrl)
        parcel.writeString(livestreamCloudfrontUrl)
        parcel.writeString(mediaLiveChannelId)
        parcel.writeString(roomId)
        parcel.writeString(roomName)
        parcel.writeString(originEndpointIdMediaPackage)
        parcel.writeString(livestreamStartedAt)
        parcel.writeString(streamKey)
        parcel.writeString(channelArn)
        parcel.writeString(streamKeyArn)
        parcel.writeString(coachNotes)
        parcel.writeString(description)

        // Each equipment item serializes itself with flags 0, directly after the count.
        equipmentsRequired?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { data ->
                data.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
        // The plain strings from here to profile_pic_thumb are read back by the matching run of
        // readString calls in the constructor.
        parcel.writeString(activityLogoOriginal)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(gymName)
        parcel.writeString(createdBy)
        parcel.writeString(logo_thumb)
        parcel.writeString(logo_original)
        parcel.writeString(profile_pic_thumb)
        // These two counters are non-null Ints, so they are written without a presence flag and
        // the constructor reads them with bare readInt calls.
        parcel.writeInt(total_activities_as_coach)
        parcel.writeInt(number_of_ondemand_videos_published)
        // is_new uses the same two-int boolean encoding as is_published.
        is_new?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        // The three ids each carry a presence flag, so an id of 0 and a missing id stay
        // distinguishable after the round trip.
        mb_class_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        mt_class_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        add_on_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(privacy_setting)
        // site_id and site_url default to null but still go through writeString, which the
        // constructor reads back as null.
        parcel.writeString(site_id)
        parcel.writeString(site_url)
        // class_capacity and class_total_booked default to 0 yet may be null from JSON, so they
        // keep the flagged encoding and are the last two values read.
        class_capacity?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        class_total_booked?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    // Returning 0 declares that the parcel contains no file descriptors.
    override fun describeContents(): Int {
        return 0
    }


    // createFromParcel delegates to the Parcel constructor, and newArray returns an array filled
    // with nulls for the framework to fill.
    class Creator : Parcelable.Creator<ActivityData> {
        override fun createFromParcel(parcel: Parcel): ActivityData {
            return ActivityData(parcel)
        }

        override fun newArray(size: Int): Array<ActivityData?> {
            return arrayOfNulls(size)
        }
    }

    // JvmField exposes CREATOR as a static field, which is where the Android framework looks for
    // it when unparcelling this class.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityData> = Creator()
    }
}
