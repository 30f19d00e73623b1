package app.content

import java.util.Date
import video.Difficulty

/**
 * A piece of content offered on the home screen (a video, with its place in the grid).
 */
data class Offer(
    val id: String,
    val index: Long,
    val title: String,
    val subtitle: String,
    val startDate: Date,
    val endDate: Date,
    val status: Int,
    val videoDuration: Long,
    val vimeoUrl: String,
    val imageUrl: String?,
    val url: String,
    val columns: Int,
    val rows: Int,
    val crop: Float,
    val author: String,
    val category: OfferCategory,
    val difficulty: Difficulty,
)

/** What an offer is filed under. */
sealed class OfferCategory {
    data class Category(val name: String, val displayName: String, val href: String) : OfferCategory()
}
