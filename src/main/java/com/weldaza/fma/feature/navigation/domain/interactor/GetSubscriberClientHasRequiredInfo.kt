package com.weldaza.fma.feature.navigation.domain.interactor

import com.weldaza.fma.core.domain.ProfileFieldRequirement
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import requiredinfo.RequiredInfoStatus

/**
 * Whether the signed-in client may book at the selected site: the profile fields the site requires
 * are filled. The site's requirements come from [getRequiredFields] (none until the site settings
 * give them).
 */
class GetSubscriberClientHasRequiredInfo(
    private val getRequiredFields: GetRequiredSubscriberProfileFields = GetRequiredSubscriberProfileFields { ProfileFieldRequirement() }
) {
    suspend operator fun invoke(): RequiredInfoStatus {
        val requirement = getRequiredFields.execute()
        val hasRequiredInfo = !requirement.isRequired
        return RequiredInfoStatus(
            hasRequiredInfo = hasRequiredInfo,
            canBook = hasRequiredInfo,
            isTermsAccepted = true,
            message = if (hasRequiredInfo) null else "Complete your profile to book"
        )
    }
}
