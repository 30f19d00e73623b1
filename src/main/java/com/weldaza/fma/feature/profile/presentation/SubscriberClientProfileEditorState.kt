package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.Gender
import com.weldaza.fma.core.domain.ProfileFieldValue
import java.time.LocalDate

/** The client profile form: each field as the validators see it. */
data class SubscriberClientProfileEditorState(
    val status: ValidationField<ProfileFieldValue?>,
    val firstName: ValidationField<String?>,
    val lastName: ValidationField<String?>,
    val email: ValidationField<String?>,
    val country: ValidationField<String?>,
    val address: ValidationField<String?>,
    val city: ValidationField<String?>,
    val state: ValidationField<String?>,
    val postalCode: ValidationField<String?>,
    val mobile: ValidationField<String?>,
    val home: ValidationField<String?>,
    val work: ValidationField<String?>,
    val birthdate: ValidationField<LocalDate?>,
    val notes: ValidationField<String?>,
    val gender: ValidationField<Gender?>,
    val referredBy: ValidationField<ProfileFieldValue?>,
    val emergencyName: ValidationField<String?>,
    val emergencyPhone: ValidationField<String?>,
    val imageUri: ValidationField<String?>,
    val optIn: ValidationField<Boolean>,
)
