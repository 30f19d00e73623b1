package converters

import androidx.room.TypeConverter

/**
 * Room converter for id lists: stored as one comma-joined TEXT column, null kept as null.
 */
class SelectedGymIdProvider {
    @TypeConverter
    fun listToString(ids: List<Int>?): String? = ids?.joinToString(",")

    @TypeConverter
    fun stringToList(value: String?): List<Int>? =
        value?.split(",")?.filter { it.isNotBlank() }?.map { it.trim().toInt() }
}
