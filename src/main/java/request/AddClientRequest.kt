package request

/** Adds the user to a class instance: a booking, or a place on its waitlist. */
data class AddClientRequest(val classId: Long, val isWaitList: Boolean = false)
