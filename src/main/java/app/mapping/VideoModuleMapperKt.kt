package app.mapping

import com.weldaza.fma.core.data.remote.model.VideoModuleData
import com.weldaza.fma.core.domain.VideoModuleEntity
import java.util.Locale
import video.Difficulty

/**
 * Missing strings become empty and a missing duration becomes 0. Difficulty gets both lowercased
 * and raw text.
 */
fun VideoModuleData.toVideoModule(): VideoModuleEntity = VideoModuleEntity(
    id = videoId ?: "",
    imageUrl = imageUrl,
    difficulty = Difficulty.parse(difficulty?.lowercase(Locale.getDefault()), difficulty),
    title = title ?: "",
    trainingName = instructorName ?: "",
    categoryName = categoryName ?: "",
    duration = durationInSeconds ?: 0L,
)
