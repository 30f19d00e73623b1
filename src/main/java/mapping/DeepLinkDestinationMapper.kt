package mapping

import android.net.Uri
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.feature.book.presentation.DeepLinkDestination
import com.weldaza.fma.util.DeepLink

/** The given link, or without one the class's own link (fma://class?classId=…&siteId=…). */
fun ClassEntity.toDeepLinkDestination(deepLink: String?): DeepLinkDestination =
    DeepLinkDestination(DeepLink(Uri.parse(deepLink ?: "fma://class?classId=$id&siteId=${location.siteId}")))
