package com.galrelor.domain

/**
 * The kind of program a class, enrollment or appointment belongs to.
 */
enum class ProgramType {
    CLASS, ENROLLMENT, APPOINTMENT, OTHER;

    companion object {
        /** "class", "Enrollment", … by name in any case; anything else is OTHER. */
        fun fromString(value: String): ProgramType =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: OTHER
    }
}
