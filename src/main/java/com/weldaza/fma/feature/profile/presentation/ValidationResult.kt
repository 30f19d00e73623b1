package com.weldaza.fma.feature.profile.presentation

/** The outcome of validating one profile field. */
sealed class ValidationResult {
    object Valid : ValidationResult()

    data class Invalid(val error: ProfileEditorValidator.Error) : ValidationResult()
}
