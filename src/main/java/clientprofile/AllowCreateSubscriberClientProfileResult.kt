package clientprofile

import com.weldaza.fma.core.domain.SubscriberClientProfile

/** Whether the client may book: the profile fields still required, and whether they can edit them here. */
data class AllowCreateSubscriberClientProfileResult(
    val canEditProfile: Boolean,
    val requiredFields: List<String>,
    val profile: SubscriberClientProfile?,
)
