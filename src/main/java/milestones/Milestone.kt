package milestones

/** A class-count milestone the member reached: [classCount] visits. Sharing it shows its card in a dialog. */
data class Milestone(val classCount: Int) {
    fun requiresDialog(): Boolean = true
}
