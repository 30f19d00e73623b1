/*
 * Builds a video module from remote data, with null text fields becoming empty and a null duration
 * 0; Difficulty.parse receives both the lowercased and the raw difficulty.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.VideoModuleData
import com.weldaza.fma.core.domain.VideoModuleEntity
import java.util.Locale
import video.Difficulty

fun VideoModuleData.toVideoModule(): VideoModuleEntity = VideoModuleEntity(
    videoId = videoId ?: "",
    imageUrl = imageUrl,
    difficulty = Difficulty.parse(difficulty?.lowercase(Locale.getDefault()), difficulty),
    title = title ?: "",
    instructorName = instructorName ?: "",
    categoryName = categoryName ?: "",
    durationInSeconds = durationInSeconds ?: 0L,
)
