/*
 * Wraps the JSON list under "membersJoined" as MembersJoined entries.
 */
package com.dranorex.fitness.data.entity.waiting

import com.google.gson.annotations.SerializedName

data class MembersJoinedResponse(

    @SerializedName("membersJoined")
    val membersJoined: List<MembersJoined>

)
