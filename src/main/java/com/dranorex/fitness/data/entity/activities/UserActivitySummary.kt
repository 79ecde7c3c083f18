/*
 * Holds one activity session's summary, mapped from JSON by Gson through the SerializedName keys,
 * and lets it be passed through an Android Parcel. writeToParcel writes each field in declaration
 * order, and the Parcel constructor reads them back in that same order. Nullable numbers,
 * booleans, lists and nested objects are each preceded by an int flag, where 1 means present and 0
 * means null. Strings rely on Parcel's own null handling.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * is_best_attempt is the only var, and the data class's equals and hashCode include it. Changing
 * it after an instance is stored in a set or map key therefore changes how that instance compares.
 */
data class UserActivitySummary(
        @SerializedName("user_activity_session_id")
        val user_activity_session_id: String?,
        @SerializedName("activity_id")
        val activity_id: String?,
        @SerializedName("duration_in_minutes")
        val duration_in_minutes: Double?,
        @SerializedName("max_heart_rate")
        val max_heart_rate: Double,
        @SerializedName("avg_heart_rate")
        val avg_heart_rate: Double?,
        @SerializedName("min_heart_rate")
        val min_heart_rate: Double?,
        @SerializedName("calories_burnt")
        val calories_burnt: Double?,
        @SerializedName("started_at")
        val started_at: String?,
        @SerializedName("ended_at")
        val ended_at: String?,
        @SerializedName("avg_of_max_heart_rate_percent")
        val avg_of_max_heart_rate_percent: Double?,
        @SerializedName("max_of_max_heart_rate_percent")
        val max_of_max_heart_rate_percent: Double?,
        @SerializedName("min_of_max_heart_rate_percent")
        val min_of_max_heart_rate_percent: Double?,
        @SerializedName("heart_rate_graph")
        val heart_rate_graph: List<HeartRateGraphPoint>?,
        @SerializedName("orange_theory_graph")
        val orange_theory_graph: OrangeTheoryGraph?,
        @SerializedName("is_best_attempt")
        var is_best_attempt: Boolean?,
        @SerializedName("rank")
        val rank: Int?
) : Parcelable {
    // Nullable values are preceded by a presence flag (1 = present, 0 = null).
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            parcel.readDouble(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) {
                // The element count follows the presence flag, and each point is rebuilt by its
                // own CREATOR. Every call consumes exactly the bytes that
                // HeartRateGraphPoint.writeToParcel produced.
                val size = parcel.readInt()
                val list = ArrayList<HeartRateGraphPoint>(size)
                repeat(size) { list.add(HeartRateGraphPoint.CREATOR.createFromParcel(parcel)) }
                list
            } else null,
            if (parcel.readInt() != 0) OrangeTheoryGraph.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() else null) {
    }

    /**
     * A Parcel carries no field names, so this order must match the Parcel constructor field for
     * field. If one side adds or moves a field and the other does not, every later value is
     * misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_activity_session_id)
        parcel.writeString(activity_id)
        writeNullableDouble(parcel, duration_in_minutes)
        // max_heart_rate is non-null, so it is written with no flag and read back with a bare
        // readDouble.
        parcel.writeDouble(max_heart_rate)
        writeNullableDouble(parcel, avg_heart_rate)
        writeNullableDouble(parcel, min_heart_rate)
        writeNullableDouble(parcel, calories_burnt)
        parcel.writeString(started_at)
        parcel.writeString(ended_at)
        writeNullableDouble(parcel, avg_of_max_heart_rate_percent)
        writeNullableDouble(parcel, max_of_max_heart_rate_percent)
        writeNullableDouble(parcel, min_of_max_heart_rate_percent)
        // The layout is flag 1, then the count, then each point's bytes. For example, two points
        // write 1, 2, point0, point1, while a null list writes only 0.
        val graph = heart_rate_graph
        if (graph != null) {
            parcel.writeInt(1)
            parcel.writeInt(graph.size)
            for (point in graph) {
                point.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        val orangeGraph = orange_theory_graph
        if (orangeGraph != null) {
            parcel.writeInt(1)
            // The nested graph writes its own fields inline. Its CREATOR in the constructor must
            // consume exactly these bytes.
            orangeGraph.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val bestAttempt = is_best_attempt
        if (bestAttempt != null) {
            parcel.writeInt(1)
            // The Boolean is stored as an int, with true as 1 and false as 0. The constructor
            // decodes it with readInt() != 0.
            parcel.writeInt(if (bestAttempt) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        val rankValue = rank
        if (rankValue != null) {
            parcel.writeInt(1)
            parcel.writeInt(rankValue)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * This is shared by every nullable Double field. A null value writes a single int 0, while
     * 72.5 writes 1 followed by 72.5.
     */
    private fun writeNullableDouble(parcel: Parcel, value: Double?) {
        if (value != null) {
            parcel.writeInt(1)
            parcel.writeDouble(value)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserActivitySummary> = object : Parcelable.Creator<UserActivitySummary> {
            override fun createFromParcel(parcel: Parcel): UserActivitySummary {
                return UserActivitySummary(parcel)
            }

            // The returned array is filled with nulls and has the requested size.
            override fun newArray(size: Int): Array<UserActivitySummary?> {
                return arrayOfNulls(size)
            }
        }
    }
}
