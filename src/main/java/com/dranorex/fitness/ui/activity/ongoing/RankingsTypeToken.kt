/*
 * Keeps the generic element type so that Gson can deserialize rankings as an ArrayList of
 * ActivityBoardDataLocal.
 */
package com.dranorex.fitness.ui.activity.ongoing

import com.google.gson.reflect.TypeToken
import com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal

class RankingsTypeToken : TypeToken<ArrayList<ActivityBoardDataLocal>>()
