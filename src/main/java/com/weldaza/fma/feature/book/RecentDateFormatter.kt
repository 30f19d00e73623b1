package com.weldaza.fma.feature.book

import com.weldaza.fma.feature.common.text.StringUtils
import java.time.LocalDate
import time.DateFormatter
import time.DateFormats

/**
 * Returns this date formatted for display if it lies within a month of today, otherwise null.
 */
fun String.formatRecentDate(): String? {
    val date = StringUtils.parseLocalDate(this, DateFormats.apiDateFormatter())
    if (date != null) {
        val difference = LocalDate.now().until(date)
        // Past dates give a negative period, so a date up to a month before or after today is
        // formatted. Unparseable input returns null.
        if (difference.days < 31 && difference.months == 0 && difference.years == 0) {
            return DateFormatter.format(date, DateFormats.displayDateFormatter())
        }
    }

    return null
}
