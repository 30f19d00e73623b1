/*
 * Builds the profile edit form's starting state from a stored SubscriberClientProfile, wrapping
 * each value in ValidationField.Value so every form field begins with its current data. Country
 * and state come from the passed ProfileRegion rather than the profile, and gender and referredBy
 * are resolved by the caller and passed in.
 */
package app.mapping

import com.weldaza.fma.core.domain.Gender
import com.weldaza.fma.core.domain.ProfileFieldValue
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.ProfileRegion
import com.weldaza.fma.feature.profile.domain.toFieldValue
import com.weldaza.fma.feature.profile.presentation.SubscriberClientProfileEditorState
import com.weldaza.fma.feature.profile.presentation.ValidationField

/**
 * Converts a SubscriberClientProfile to a SubscriberClientProfileEditorState for using it in the form
 */
internal fun SubscriberClientProfile.toProfileEditorState(
    region: ProfileRegion,
    referredBy: ProfileFieldValue?,
    gender: Gender?
): SubscriberClientProfileEditorState {
    // status is converted through toFieldValue to the form's representation, address takes only
    // addressLine1, photoUrl fills imageUri, and a nullable gender or referredBy is wrapped as it
    // is.
    return SubscriberClientProfileEditorState(
        status = ValidationField.Value(status.toFieldValue()),
        firstName = ValidationField.Value(firstName),
        lastName = ValidationField.Value(lastName),
        email = ValidationField.Value(email),
        country = ValidationField.Value(region.countryCode),
        address = ValidationField.Value(addressLine1),
        city = ValidationField.Value(city),
        state = ValidationField.Value(region.stateName),
        postalCode = ValidationField.Value(postalCode),
        mobile = ValidationField.Value(mobilePhone),
        home = ValidationField.Value(homePhone),
        work = ValidationField.Value(workPhone),
        birthdate = ValidationField.Value(birthDate),
        notes = ValidationField.Value(notes),
        gender = ValidationField.Value(gender),
        referredBy = ValidationField.Value(referredBy),
        emergencyName = ValidationField.Value(emergencyContactName),
        emergencyPhone = ValidationField.Value(emergencyContactPhone),
        imageUri = ValidationField.Value(photoUrl),
        optIn = ValidationField.Value(isMarketingOptIn)
    )
}
