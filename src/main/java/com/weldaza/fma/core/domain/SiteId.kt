package com.weldaza.fma.core.domain

/**
 * A subscriber site, by its numeric id. rawValue keeps the number; value is its text form, as the
 * services and cache tables take it.
 */
data class SiteId(val rawValue: Long) {
    val value: String get() = rawValue.toString()

    companion object {
        fun of(value: Long) = SiteId(value)
        fun from(value: String) = SiteId(value.toLong())
        fun parse(value: String) = from(value)
        fun create(value: Long) = SiteId(value)
    }
}
