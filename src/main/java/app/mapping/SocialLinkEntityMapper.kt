package app.mapping

import com.weldaza.fma.core.domain.WapSocialLink
import entities.SocialLinkEntity

/**
 * Pure conversion for social link entities.
 */
fun WapSocialLink.toEntity(gymId: Int): SocialLinkEntity =
    SocialLinkEntity(
        id = 0,
        gymId = gymId,
        label = label,
        url = url,
    )
