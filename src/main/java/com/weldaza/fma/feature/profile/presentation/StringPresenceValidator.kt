/*
 * Flags a required text field as blank when its value is null, empty or whitespace-only. The
 * predicate picks this field's flag from the fetched requirements, and the mode argument is
 * ignored.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.ProfileFieldRequirement
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator

class StringPresenceValidator(
    private val getRequiredSubscriberProfileFields: GetRequiredSubscriberProfileFields,
    private val isRequired: (ProfileFieldRequirement) -> Boolean
) : ProfileFieldValidator<String> {
    override suspend fun validate(
        field: ValidationField<String>,
        mode: ProfileFieldValidator.ValidationMode
    ): ValidationResult {
        val fieldRequirement = getRequiredSubscriberProfileFields.execute()
        // An optional field passes even when empty, so BlankValueError is the only error this
        // validator can report.
        return if (isRequired(fieldRequirement)) {
            if (field.value.isNullOrBlank()) {
                ValidationResult.Invalid(ProfileEditorValidator.BlankValueError)
            } else {
                ValidationResult.Valid
            }
        } else {
            ValidationResult.Valid
        }
    }
}
