package params

/**
 * What GetSubscriberTabs asks the tabs for: whether the user can book, and whether to refresh
 * them from the network.
 */
data class BookabilityState(val isBookable: Boolean, val forceRefresh: Boolean = false)
