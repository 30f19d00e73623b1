/*
 * Validates a country and province pair for the subscriber profile. It first reads which fields
 * are required, and rejects any chosen province when the province is not required. Otherwise it
 * needs a country, loads that country's regions and checks the province against them. Each failure
 * is a distinct ValidationError.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.CountryEntity
import com.weldaza.fma.core.domain.ProvinceRegion
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator.ValidationMode
import com.weldaza.fma.feature.profile.presentation.ValidationResult.Invalid
import com.weldaza.fma.feature.profile.presentation.ValidationResult.Valid
import app.api.contracts.WorldRegionsRepository
import request.RegionsRequest

class ProvinceValidator(
    private val getRequiredSubscriberProfileFields: GetRequiredSubscriberProfileFields,
    private val worldRegionsRepository: WorldRegionsRepository
) : ProfileFieldValidator<Pair<CountryEntity?, ProvinceRegion?>> {

    override suspend fun validate(
        field: ValidationField<Pair<CountryEntity?, ProvinceRegion?>>,
        mode: ValidationMode
    ): ValidationResult {
        val country = field.value.first
        val province = field.value.second
        val requiredFields = getRequiredSubscriberProfileFields.execute()
        // When the province is not required it must stay empty: a null province gives Valid and
        // any other gives ProvinceNotAllowed, whatever the country.
        if (requiredFields.isProvinceRequired.not()) {
            return if (province == null) {
                Valid
            } else {
                Invalid(ValidationError.ProvinceNotAllowed)
            }
        }

        // Regions can only be looked up with a country, so a missing country fails before the
        // repository is called.
        if (country == null) {
            return Invalid(ValidationError.CountryRequired)
        }

        val regions = worldRegionsRepository.getRegions(RegionsRequest(country))

        // A null or empty region list is treated as a country without provinces, so only then may
        // the province stay null.
        if (!regions.isNullOrEmpty()) {
            return when {
                province == null -> Invalid(ValidationError.ProvinceRequired)
                // The membership check goes through contains, so it depends on ProvinceRegion
                // equality.
                province !in regions -> Invalid(ValidationError.ProvinceMismatch)
                else -> Valid
            }
        } else if (province == null) {
            return Valid
        } else {
            return Invalid(ValidationError.ProvinceUnsupported)
        }
    }

    sealed class ValidationError : ProfileEditorValidator.Error {
        object ProvinceRequired : ValidationError()
        object ProvinceMismatch : ValidationError()
        object CountryRequired : ValidationError()
        object ProvinceUnsupported : ValidationError()
        object ProvinceNotAllowed : ValidationError()
    }
}
