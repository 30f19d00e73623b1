/*
 * Stand-in for the company's connect library, which is not available here: its date formatter
 * by pattern, over java.text.SimpleDateFormat, with only the members the app uses.
 */
package com.galrelor.connect.utils.time

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FastDateFormat private constructor(private val pattern: String) {
    fun format(date: Date): String = SimpleDateFormat(pattern, Locale.US).format(date)

    /** Null when the text does not start with a date in this pattern. */
    fun parse(source: String): Date? = SimpleDateFormat(pattern, Locale.US).parse(source, ParsePosition(0))

    companion object {
        fun getInstance(pattern: String) = FastDateFormat(pattern)
    }
}
