/*
 * Checks two profile field validators against fixed inputs: a province validator that looks up the
 * country's regions through an in-test regions repository, and a referral validator given a fixed
 * list of allowed values. Each check passes a ValidationField.Value and a ValidationMode, then
 * compares the result with Valid or with one specific Invalid error.
 */
package com.weldaza.fma.feature.profile.presentation

import app.api.contracts.WorldRegionsRepository
import com.weldaza.fma.core.domain.CountryEntity
import com.weldaza.fma.core.domain.ProfileFieldRequirement
import com.weldaza.fma.core.domain.ProfileFieldValue
import com.weldaza.fma.core.domain.ProvinceRegion
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator.ValidationMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import request.RegionsRequest

class ProfileFieldValidatorsTest {
    private val ontario = ProvinceRegion(1, "Ontario", "ON", "CA", "Canada")
    private val canada = CountryEntity(1, "Canada", "CA", "+1")
    /**
     * This repository answers with Ontario only for the Canada entity, and with null for any other
     * country, so no other country has listed regions.
     */
    private val regions = object : WorldRegionsRepository {
        override suspend fun getRegions(request: RegionsRequest) = if (request.country == canada) listOf(ontario) else null
    }

    @Test
    fun `a required province must be one of the country's regions`() = runBlocking {
        val validator = ProvinceValidator({ ProfileFieldRequirement(isProvinceRequired = true) }, regions)
        // The copy differs from Ontario only in its code, so the mismatch case turns on the code
        // alone.
        val other = ontario.copy(code = "QC")
        assertEquals(ValidationResult.Valid, validator.validate(ValidationField.Value(canada to ontario), ValidationMode.STRICT))
        assertEquals(ValidationResult.Invalid(ProvinceValidator.ValidationError.ProvinceMismatch),
            validator.validate(ValidationField.Value(canada to other), ValidationMode.STRICT))
        // With no country, the expected error is CountryRequired, even though the province itself
        // is listed.
        assertEquals(ValidationResult.Invalid(ProvinceValidator.ValidationError.CountryRequired),
            validator.validate(ValidationField.Value(null to ontario), ValidationMode.STRICT))
    }

    @Test
    fun `an unlisted referral fails only in strict mode`() = runBlocking {
        val validator = ReferralTypeValidator({ ProfileFieldRequirement(isRequired = true) }, { listOf(ProfileFieldValue("Friend", "friend")) })
        // Radio is not among the allowed values, which hold only Friend, so the mode alone
        // decides: STRICT gives UnlistedReferralError and LENIENT accepts it.
        val unlisted = ValidationField.Value(ProfileFieldValue("Radio", "radio"))
        assertEquals(ValidationResult.Invalid(ReferralTypeValidator.UnlistedReferralError), validator.validate(unlisted, ValidationMode.STRICT))
        assertEquals(ValidationResult.Valid, validator.validate(unlisted, ValidationMode.LENIENT))
    }
}
