package com.galrelor.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A staff member as the class service sends it (instructor or assistant of a class).
 */
@Parcelize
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
) : Parcelable
