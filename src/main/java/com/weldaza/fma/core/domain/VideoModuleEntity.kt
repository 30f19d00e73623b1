/*
 * Carries one video module's id, optional image, difficulty, labels and length in seconds.
 */
package com.weldaza.fma.core.domain

import video.Difficulty

data class VideoModuleEntity(
    val videoId: String,
    val imageUrl: String?,
    val difficulty: Difficulty,
    val title: String,
    val instructorName: String,
    val categoryName: String,
    val durationInSeconds: Long,
)
