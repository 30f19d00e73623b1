package video

/**
 * How hard a video workout is; a text that is none of the known levels keeps its own label.
 */
sealed class Difficulty {
    object Beginner : Difficulty()
    object Intermediate : Difficulty()
    object Advanced : Difficulty()
    data class Other(val label: String?) : Difficulty()

    companion object {
        /** [key] is the lowercased text, [raw] the text as sent. */
        fun parse(key: String?, raw: String?): Difficulty = when (key) {
            "beginner" -> Beginner
            "intermediate" -> Intermediate
            "advanced" -> Advanced
            else -> Other(raw)
        }
    }
}
