/*
 * Holds one entry keyed by the given JSON names, where id, caloriesBurned and heartRate are
 * non-null while firstName, rank and profilePic may be absent.
 */
package com.dranorex.fitness.data.entity.activities

import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.data.entity.PicUrl

data class Board(
    @SerializedName("_id")
    val id: String,
    @SerializedName("firstName")
    val firstName: String?,
    @SerializedName("rank")
    val rank: Int?,
    @SerializedName("caloriesBurned")
    val caloriesBurned: Int,
    @SerializedName("heartRate")
    val heartRate: Int,
    @SerializedName("profilePic")
    val profilePic: PicUrl?,
)
