/*
 * Holds a country's id, name, code and optional phone code, with equals and hashCode comparing all
 * four fields by value, while its text form comes from the toCountryString extension. A companion
 * map gives fixed display spellings for certain words.
 */
package com.weldaza.fma.core.domain

import com.weldaza.fma.feature.authentication.presentation.mapper.toCountryString

class CountryEntity(
    val id: Int,
    val name: String,
    val code: String,
    val phoneCode: String?
) {
    override fun toString(): String = toCountryString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CountryEntity) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (code != other.code) return false
        if (phoneCode != other.phoneCode) return false

        return true
    }

    /**
     * Combines the four fields with the usual 31 multiplier, so instances that equals treats as
     * equal always get the same hash; a null phoneCode adds 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + (phoneCode?.hashCode() ?: 0)
        return result
    }

    companion object {
        // Words with a fixed display form, keyed by their lowercase spelling.
        val wordOverrides = mapOf(
            "of" to "of",
            "and" to "and",
            "the" to "the",
            "part" to "part",
            "former" to "former",
            "mcdonald" to "McDonald",
            "u.s." to "U.S.",
            "d'ivoire" to "d'Ivoire"
        )
    }
}
