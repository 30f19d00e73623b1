package com.weldaza.fma.core.domain

/** A calendar of the device's calendar provider that classes can be added to. */
data class UserCalendar(val id: Long, val name: String)
