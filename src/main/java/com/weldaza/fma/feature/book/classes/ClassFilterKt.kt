package com.weldaza.fma.feature.book.classes

import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import java.time.LocalDate

/**
 * Checks if a [List] of [ClassEntity] has any classes where the [ClassEntity.bookabilityState] is
 * a [BookabilityState.Reserved] or [BookabilityState.Capacity].
 */
fun List<ClassEntity>?.containsReservedClass(): Boolean =
    if (this.isNullOrEmpty()) {
        // Null and empty lists hold no reserved class.
        false
    } else {
        any {
            it.bookabilityState is BookabilityState.Reserved
                    || it.bookabilityState is BookabilityState.Capacity
        }
    }


/**
 * Adds all days between [startDate] and [endDate] to the receiver,
 * with an empty [List] if the key is not yet set.
 *
 * @param startDate the start date in the date range.
 * @param endDate the end date in the date range.
 */
fun <T> MutableMap<LocalDate, List<T>>.fillEmptyDays(startDate: LocalDate, endDate: LocalDate) {
    // The do-while always adds startDate, even when it is after endDate. The range is inclusive:
    // the 1st to the 3rd adds three days.
    var currentDate = startDate
    do {
        // Existing entries, even empty ones, are left untouched.
        if (!containsKey(currentDate)) {
            put(currentDate, listOf())
        }
        currentDate = currentDate.plusDays(1)
    } while (currentDate <= endDate)
}

/**
 * Checks if the class is unexpired and has not yet started.
 */
fun ClassEntity.isAvailable(): Boolean = when {
    hasStarted() -> false
    hasEnded() -> false
    else -> true
}
