/*
 * Maps an ExtraLink to a WapSocialLink, turning a missing label or url into an empty string.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.ExtraLink
import com.weldaza.fma.core.domain.WapSocialLink

fun ExtraLink.toDomain(): WapSocialLink {
    return WapSocialLink(
        label = label ?: "",
        url = url ?: ""
    )
}
