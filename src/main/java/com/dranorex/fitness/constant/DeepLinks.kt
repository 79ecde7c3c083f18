/*
 * A base activity link plus the query parameter names it carries: activity, parent activity and
 * password.
 */
package com.dranorex.fitness.constant

object DeepLinks {
    const val WORKOUT_LINK = "https://www.workout-app.example/activity/"
    const val ACTIVITY_QUERY_PARAM = "aid"
    const val PARENT_ACTIVITY_QUERY_PARAM = "pid"
    const val PWD_ACTIVITY_QUERY_PARAM = "pwd"
}
