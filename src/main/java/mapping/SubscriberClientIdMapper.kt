package mapping


/** A subscriber client id as the remote services take it. */
object SubscriberClientIdMapper {
    fun toRemoteId(id: String): String = id
}
