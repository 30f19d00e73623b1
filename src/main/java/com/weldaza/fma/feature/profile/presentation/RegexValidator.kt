/*
 * Validates a text profile field against a pattern, but only when the supplied predicate marks it
 * required in the fetched requirements. Otherwise the value passes. The mode argument is ignored,
 * so both modes behave the same.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.ProfileFieldRequirement
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator

class RegexValidator(
    private val getRequiredSubscriberProfileFields: GetRequiredSubscriberProfileFields,
    private val regex: Regex,
    private val isRequired: (ProfileFieldRequirement) -> Boolean
) : ProfileFieldValidator<String> {
    override suspend fun validate(
        field: ValidationField<String>,
        mode: ProfileFieldValidator.ValidationMode
    ): ValidationResult {
        // The requirements are fetched on every call, so a change takes effect at the next
        // validation.
        val fieldRequirement = getRequiredSubscriberProfileFields.execute()
        return if (isRequired(fieldRequirement)) {
            val value = field.value
            when {
                value.isNullOrBlank() -> ValidationResult.Invalid(ProfileEditorValidator.BlankValueError)
                // Regex.matches needs the whole value to match: with the pattern \d+, "12a" gives
                // MismatchedFormatError.
                !regex.matches(value) -> ValidationResult.Invalid(MismatchedFormatError)
                else -> ValidationResult.Valid
            }
        } else {
            ValidationResult.Valid
        }
    }

    object MismatchedFormatError : ProfileEditorValidator.Error
}
