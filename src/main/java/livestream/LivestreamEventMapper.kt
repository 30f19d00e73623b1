package livestream

import android.net.Uri
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.minutesUntilStart
import com.weldaza.fma.feature.book.presentation.NavigationEvent

/**
 * A class's stream opens at its check-in time (an hour before the start) and stays open until the
 * class ends; within that window it is joined over the class's stream link.
 */
fun ClassEntity.toLivestreamEvent(): NavigationEvent.Livestream {
    val url = when (val format = contentFormat) {
        is ContentFormat.LorrenorLivestream -> format.url
        is ContentFormat.Custom -> format.url
        else -> ""
    }
    return when {
        hasEnded() -> NavigationEvent.Livestream.Closed
        minutesUntilStart > 60 -> NavigationEvent.Livestream.NotOpen
        else -> NavigationEvent.Livestream.Join(Uri.parse(url))
    }
}
