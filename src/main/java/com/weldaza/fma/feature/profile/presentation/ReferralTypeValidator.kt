/*
 * Checks a referral-type profile value in one of two modes, and both modes ask
 * GetRequiredSubscriberProfileFields whether the field is required. LENIENT rejects only a missing
 * value on a required field. STRICT also fetches the allowed referral types and rejects values
 * outside them. A value counts as blank when the wrapper is null or its inner value is null or
 * whitespace-only.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.ProfileFieldValue
import com.weldaza.fma.feature.profile.domain.interactor.GetReferralTypes
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator

class ReferralTypeValidator(
    private val getRequiredSubscriberProfileFields: GetRequiredSubscriberProfileFields,
    private val getReferralTypes: GetReferralTypes
) : ProfileFieldValidator<ProfileFieldValue> {
    override suspend fun validate(
        field: ValidationField<ProfileFieldValue>,
        mode: ProfileFieldValidator.ValidationMode
    ): ValidationResult {
        return when (mode) {
            ProfileFieldValidator.ValidationMode.STRICT -> validateStrict(field)

            ProfileFieldValidator.ValidationMode.LENIENT -> validateLenient(field)
        }
    }

    private fun isBlank(field: ValidationField<ProfileFieldValue>): Boolean =
        !hasValue(field)

    private fun hasValue(field: ValidationField<ProfileFieldValue>): Boolean =
        !field.value?.value.isNullOrBlank()

    private suspend fun isRequired(): Boolean =
        getRequiredSubscriberProfileFields.execute().isRequired

    private suspend fun validateLenient(field: ValidationField<ProfileFieldValue>): ValidationResult {
        // A blank value is rejected only when the field is required.
        if (hasValue(field)) return ValidationResult.Valid
        // The requirement lookup runs only for blank values, so a filled field triggers no call.
        return if (isRequired()) {
            ValidationResult.Invalid(BlankValueError)
        } else {
            ValidationResult.Valid
        }
    }

    private suspend fun validateStrict(field: ValidationField<ProfileFieldValue>): ValidationResult {
        // If not required, skip evaluation.
        if (!isRequired()) return ValidationResult.Valid

        // This runs only for required fields, because the optional case has already returned.
        val allowedValues = getReferralTypes.execute()
        return when {
            // An empty list turns the allowed-value check off, so even a blank required value
            // passes: required, no types, empty text gives Valid.
            allowedValues.isEmpty() -> ValidationResult.Valid
            // Membership compares the whole ProfileFieldValue wrapper by equality, not just its
            // inner text.
            allowedValues.contains(field.value) -> ValidationResult.Valid
            // Blankness is tested only after membership, so a blank value gets BlankValueError
            // rather than UnlistedReferralError.
            isBlank(field) -> ValidationResult.Invalid(BlankValueError)
            else -> ValidationResult.Invalid(UnlistedReferralError)
        }
    }

    object BlankValueError : ProfileEditorValidator.Error

    object UnlistedReferralError : ProfileEditorValidator.Error
}
