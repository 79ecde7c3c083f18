/*
 * Gson-mapped notification that derives display values from created_at and caches each one in a
 * private field after the first call, using -1 or an empty string to mean not yet computed.
 * getStickyHeaderText builds on getStickyHeaderType, so calling it fills both caches. The cache
 * fields are constructor parameters, so they take part in data-class equals, hashCode and copy.
 */
package com.dranorex.fitness.data.entity.notification

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.getStickyHeaderTextByType
import com.dranorex.fitness.extention.getStickyHeaderTypeByDate

data class Notification(
    @SerializedName("notification_id") val notification_id: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("read_at") var read_at: String? = null,
    @SerializedName("notification_type") val notification_type: String? = null,
    @SerializedName("created_at") val created_at: String? = null,
    @SerializedName("notification_data") val notification_data: NotificationData? = null,
    // Cached values, computed lazily; -1 / empty means not yet computed
    private var stickyHeaderType: Long = -1L,
    private var stickyHeaderText: String = "",
    private var createdAtText: String = ""
) {

    /**
     * If the computed type is itself -1, it cannot be told apart from not computed and is
     * recomputed on every call.
     */
    fun getStickyHeaderType(): Long {
        if (stickyHeaderType == -1L) {
            stickyHeaderType = created_at.getStickyHeaderTypeByDate(false)
        }
        return stickyHeaderType
    }

    fun getStickyHeaderText(mContext: Context): String {
        if (stickyHeaderText.isEmpty()) {
            stickyHeaderText = getStickyHeaderType().getStickyHeaderTextByType(mContext)
        }
        return stickyHeaderText
    }

    /**
     * Parses created_at with the first pattern and renders it with the second; a null created_at
     * is passed as an empty string.
     */
    fun getCreatedAtText(): String {
        if (createdAtText.isEmpty()) {
            createdAtText = created_at.orEmpty().formatDate(
                "yyyy-MM-dd'T'HH:mm:ss",
                "EEE dd MMM, hh:mm a",
                true
            )
        }
        return createdAtText
    }

    /**
     * Both ids return an empty string when notification_data or the field is null.
     */
    fun getGymId() = notification_data?.gym_id.orEmpty()

    fun getActivityId() = notification_data?.activity_id.orEmpty()

}
