/*
 * Rejects a required text field that is blank or that equals one of a fixed list of forbidden
 * strings. A field the predicate reports as optional passes whatever it holds. The mode argument
 * is ignored.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.ProfileFieldRequirement
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator

class StringDisallowListValidator(
    private val disallowedStrings: List<String>,
    private val getRequiredSubscriberProfileFields: GetRequiredSubscriberProfileFields,
    private val isRequired: (ProfileFieldRequirement) -> Boolean
) : ProfileFieldValidator<String> {
    override suspend fun validate(
        field: ValidationField<String>,
        mode: ProfileFieldValidator.ValidationMode
    ): ValidationResult {
        // The requirements are fetched again on each call, and the predicate picks out this
        // field's flag.
        val fieldRequirement = getRequiredSubscriberProfileFields.execute()
        return if (isRequired(fieldRequirement)) {
            val value = field.value
            when {
                value.isNullOrBlank() -> ValidationResult.Invalid(ProfileEditorValidator.BlankValueError)
                // Matching is exact and case-sensitive: with the list containing "none", both
                // "None" and " none" pass.
                value in disallowedStrings -> ValidationResult.Invalid(DisallowedValueError)
                else -> ValidationResult.Valid
            }
        } else {
            ValidationResult.Valid
        }
    }

    object DisallowedValueError : ProfileEditorValidator.Error
}
