/*
 * Models one joined member parsed by Gson: the JSON key "_id" fills id, and the first name and
 * picture may be null.
 */
package com.dranorex.fitness.data.entity.waiting

import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.data.entity.PicUrl

data class MembersJoined(

    @SerializedName("_id")
    val id: String,

    @SerializedName("firstName")
    val firstName: String?,

    @SerializedName("profilePic")
    val profilePic: PicUrl?

)
