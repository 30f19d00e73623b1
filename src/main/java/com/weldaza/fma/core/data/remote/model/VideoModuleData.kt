package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/** A video of the home screen's new videos module as the videos service sends it. */
@Serializable
data class VideoModuleData(
    val videoId: String? = null,
    val imageUrl: String? = null,
    val difficulty: String? = null,
    val title: String? = null,
    val instructorName: String? = null,
    val categoryName: String? = null,
    val durationInSeconds: Long? = null,
)
