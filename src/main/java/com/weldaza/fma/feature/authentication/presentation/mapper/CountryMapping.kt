package com.weldaza.fma.feature.authentication.presentation.mapper

import com.weldaza.fma.core.domain.CountryEntity

/**
 * The country's name in display form: each word capitalised, except the words
 * CountryEntity.wordOverrides fixes.
 */
fun CountryEntity.toCountryString(): String =
    name.split(" ").joinToString(" ") { word ->
        CountryEntity.wordOverrides[word.lowercase()]
            ?: word.lowercase().replaceFirstChar { it.uppercase() }
    }
