/*
 * Gson maps the "boardList" JSON field into this response's Board list.
 */
package com.dranorex.fitness.data.entity.activities

import com.google.gson.annotations.SerializedName

data class BoardResponse(
    @SerializedName("boardList")
    val boardList: List<Board>
)
