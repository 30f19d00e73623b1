/*
 * Room converter pair that stores LocalDate columns as ISO text; null stays null both ways.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.TypeConverter
import java.time.LocalDate

/**
 * Stores dates as ISO text (2024-05-01).
 */
class LocalDateConverter {
    @TypeConverter
    fun toText(date: LocalDate?): String? = date?.toString()

    /**
     * LocalDate.parse throws on text that is not in ISO form.
     */
    @TypeConverter
    fun toDate(text: String?): LocalDate? = text?.let(LocalDate::parse)
}
