package subscriber

/**
 * A subscriber (site) by its numeric id.
 */
data class SubscriberId(val id: Long)
