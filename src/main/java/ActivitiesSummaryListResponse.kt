/*
 * Gson model for an activities summary: the activity list, the activity count and the total
 * calories burned.
 */
import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.data.entity.activities.ActivityData

data class ActivitiesSummaryListResponse(
    @SerializedName("list") val list: ArrayList<ActivityData>,
    @SerializedName("totalActivities") val totalActivities: Int,
    @SerializedName("total_calories_burnt") val totalCaloriesBurned: Int

)
