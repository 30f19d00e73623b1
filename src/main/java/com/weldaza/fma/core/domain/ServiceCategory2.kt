package com.weldaza.fma.core.domain

import com.galrelor.domain.ProgramType

/**
 * A service category of a gym: a typed one with its booking code, or the "other" bucket.
 */
sealed class ServiceCategory2(private val gymId: Long) {
    fun gymId() = gymId

    class Typed(
        private val id: Long,
        gymId: Long,
        private val type: ProgramType,
        private val bookingCode: String,
    ) : ServiceCategory2(gymId) {
        fun id() = id
        fun type() = type
        fun bookingCode() = bookingCode
    }

    class Other(gymId: Long) : ServiceCategory2(gymId)
}
