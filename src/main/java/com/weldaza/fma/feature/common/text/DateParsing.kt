package com.weldaza.fma.feature.common.text

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * This text as a local date-time in the formatter's pattern, placed in the zone named by
 * timezoneString (the system zone when null); null when either does not parse.
 */
fun String.toZonedDateTime(formatter: DateTimeFormatter, timezoneString: String?): ZonedDateTime? =
    runCatching {
        LocalDateTime.parse(this, formatter).atZone(timezoneString?.let { ZoneId.of(it) } ?: ZoneId.systemDefault())
    }.getOrNull()
