/*
 * Groups a sync result's joined users, departed users and activity info, any of which may be null.
 */
package com.dranorex.fitness.data.entity.activities.sync

import com.dranorex.fitness.data.entity.activities.ActivityUsers

data class SyncApiResponse(val newUsersJoined: List<ActivityUsers>?,
                           val usersThatLeft: List<ActivityUsers>?,
                           val activityInfo: ActivityInfo?)
