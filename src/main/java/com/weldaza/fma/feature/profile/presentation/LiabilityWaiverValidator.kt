/*
 * Checks the liability waiver agreement field against the waiver settings, which are fetched again
 * on every call. The field fails only when the waiver is both enabled and required and the user's
 * state is NO.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.feature.profile.domain.LiabilityWaiverAgreementState
import com.weldaza.fma.feature.profile.domain.interactor.GetLiabilityWaiver
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator.ValidationMode
import com.weldaza.fma.feature.profile.presentation.ValidationResult.Invalid
import com.weldaza.fma.feature.profile.presentation.ValidationResult.Valid

class LiabilityWaiverValidator(private val getLiabilityWaiver: GetLiabilityWaiver) :
    ProfileFieldValidator<LiabilityWaiverAgreementState> {

    override suspend fun validate(
        field: ValidationField<LiabilityWaiverAgreementState>,
        mode: ValidationMode,
    ): ValidationResult {
        val waiver = getLiabilityWaiver.execute()
        // Any state other than NO passes even when the waiver is required, and NO passes whenever
        // the waiver is disabled or optional.
        return if (waiver.enabled && waiver.required && field.value == LiabilityWaiverAgreementState.NO) {
            Invalid(Error)
        } else {
            Valid
        }
    }

    object Error : ProfileEditorValidator.Error
}
