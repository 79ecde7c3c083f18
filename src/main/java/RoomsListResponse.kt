/*
 * Gson model that maps the JSON "rooms" array onto list.
 */
import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.data.entity.room.RoomsData

data class RoomsListResponse(
    @SerializedName("rooms")
    val list: ArrayList<RoomsData>
)
