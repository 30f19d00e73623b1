package app.mapping

import com.weldaza.fma.core.domain.CountryEntity
import java.util.Locale

// Matches country by ISO country code from Locale (e.g., "CA" from "en_CA").
// If no match is found, returns the first country.
fun List<CountryEntity>.findByLocale(locale: Locale): CountryEntity {
    // An empty list makes first() throw NoSuchElementException.
    return findByCountryCode(locale.country) ?: first()
}

// Finds a country in the list by its code. Returns null when no match exists.
fun List<CountryEntity>.findByCountryCode(code: String?): CountryEntity? {
    return code?.let { c -> find { it.code == c } }
}

/**
 * Field-for-field copy into the cache type of the same simple name, hence the fully qualified
 * name.
 */
fun CountryEntity.toCacheEntity(): com.weldaza.fma.core.data.cache.entities.CountryEntity {
    return com.weldaza.fma.core.data.cache.entities.CountryEntity(
        id = id,
        name = name,
        code = code,
        dialCode = phoneCode,
    )
}
