package request

/**
 * The body of a class booking or waitlist request: the class instance to book.
 */
data class BookClassRequest(val classId: Long)
