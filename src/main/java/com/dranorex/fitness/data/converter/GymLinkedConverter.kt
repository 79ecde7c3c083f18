/*
 * Room calls these two converters to turn a List<Studio> into JSON text and back again; null maps
 * to null in both directions.
 */
package com.dranorex.fitness.data.converter

import androidx.room.TypeConverter
import com.dranorex.fitness.data.entity.studio.Studio
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores the member's studios as one JSON text column.
 */
class GymLinkedConverter {

    @TypeConverter
    fun fromOptionValuesList(optionValues: List<Studio>?): String? {
        return if (optionValues == null) null else Gson().toJson(optionValues)
    }

    @TypeConverter
    fun toOptionValuesList(optionValuesString: String?): List<Studio>? {
        // The anonymous TypeToken keeps the element type, so Gson builds Studio objects instead of
        // maps.
        return if (optionValuesString == null) null
        else Gson().fromJson(optionValuesString, object : TypeToken<List<Studio>>() {}.type)
    }
}
