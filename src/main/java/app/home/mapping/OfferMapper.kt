/*
 * Converts a video module entity into an Offer for content display. It copies the id, title,
 * duration, image, instructor, category display name and difficulty.
 */
package app.home.mapping

import app.content.Offer
import app.content.OfferCategory
import com.weldaza.fma.core.domain.VideoModuleEntity
import java.util.Date

/**
 * Fields the entity lacks get fixed defaults: empty strings, zero numbers and a zero crop. Both
 * dates are set to the moment of the call, so startDate and endDate are not schedule values.
 */
fun VideoModuleEntity.toDomainModel(): Offer {
    return Offer(
        id = videoId,
        index = 0L,
        title = title,
        subtitle = "",
        startDate = Date(),
        endDate = Date(),
        status = 0,
        videoDuration = durationInSeconds,
        vimeoUrl = "",
        imageUrl = imageUrl,
        url = "",
        columns = 0,
        rows = 0,
        crop = 0.0f,
        author = instructorName,
        category = OfferCategory.Category(
            name = "",
            displayName = categoryName,
            href = ""
        ),
        difficulty = difficulty
    )
}
