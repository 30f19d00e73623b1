package com.galrelor.domain

/**
 * A staff member as the class service sends it (instructor or assistant of a class).
 */
data class Staff(
    val id: Long = 0,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val imageUrl: String? = null,
    val gender: String? = null,
    val bio: String? = null,
    val isAssistant: Boolean = false,
    val isMasked: Boolean = false,
)
