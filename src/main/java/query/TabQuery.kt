package query

/**
 * Which site's booking tabs to read, whether inactive tabs count, and whether the user can book.
 */
data class TabQuery(
    val siteId: Long,
    val includeInactive: Boolean,
    val isBookable: Boolean,
)
