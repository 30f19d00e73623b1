package com.weldaza.fma.feature.common.text

import java.text.DateFormat
import java.text.ParseException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Date

/**
 * Parsing of the date strings the services send.
 */
object StringUtils {
    /** The date-time a string gives in the format, or null when it is not one. */
    fun parseLocalDateTime(value: String, format: DateTimeFormatter): LocalDateTime? =
        try {
            LocalDateTime.parse(value, format)
        } catch (e: DateTimeParseException) {
            null
        }

    /** The date a string gives in the format, or null when it is not one. */
    fun parseLocalDate(value: String, format: DateTimeFormatter): LocalDate? =
        try {
            LocalDate.parse(value, format)
        } catch (e: DateTimeParseException) {
            null
        }

    /** The moment a string gives in the format, or null when it is not one. */
    fun parseDate(value: String, format: DateFormat): Date? =
        try {
            format.parse(value)
        } catch (e: ParseException) {
            null
        }

    /** A date-time without a zone, read as being in [zoneId]; null without a zone or a date-time. */
    fun parseZonedDateTime(value: String, format: DateTimeFormatter, zoneId: String?): ZonedDateTime? =
        zoneId?.let { toZonedDateTime(value, format, it) }

    /** A date-time without a zone, read as being in [zoneId]. */
    fun toZonedDateTime(value: String, format: DateTimeFormatter, zoneId: String): ZonedDateTime? =
        parseLocalDateTime(value, format)?.atZone(ZoneId.of(zoneId))
}
