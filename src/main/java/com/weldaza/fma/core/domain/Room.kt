package com.weldaza.fma.core.domain

/**
 * The room a class is held in, if the site names one.
 */
sealed class Room {
    data class NamedRoom(val name: String) : Room()
    object NoRoom : Room()
}
