package region

/**
 * Analytics regions arrive from intents as free text.
 */
object RegionUtils {
    fun normalize(region: String): String = region.trim()
}
