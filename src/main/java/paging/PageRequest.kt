package paging

/**
 * Which owner's list to read.
 */
data class PageRequest(val ownerId: Int)
