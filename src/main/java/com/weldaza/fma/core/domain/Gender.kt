package com.weldaza.fma.core.domain

/** One of the gender options a site offers on the client profile. */
data class Gender(val name: String?)
