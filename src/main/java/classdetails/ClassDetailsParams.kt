package classdetails

/** A class instance to show, by its id and the id of the location holding it. */
data class Params(val classId: Long, val locationId: Long)

/** A class instance to show, by its id and the id of its site. */
data class ClassDetailsParams(val classId: Long, val siteId: Long)
