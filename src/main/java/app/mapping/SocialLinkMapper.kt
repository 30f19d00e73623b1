package app.mapping

import com.weldaza.fma.core.domain.WapSocialLink
import entities.SocialLinkEntity

/**
 * Pure conversion for social link entities.
 */
fun SocialLinkEntity.toDomain(): WapSocialLink = WapSocialLink(
    label = label,
    url = url,
)
