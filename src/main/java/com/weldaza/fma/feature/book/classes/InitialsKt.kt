/*
 * Takes the uppercase first letters of a name's first and last words: "ada king lovelace" gives
 * "AL", and "ada" gives "AA".
 */
package com.weldaza.fma.feature.book.classes

fun toInitials(name: String): String =
    name.split(" ").filter { it.isNotEmpty() }.let {
        it.firstOrNull()?.first()?.toString()?.uppercase().orEmpty() +
            it.lastOrNull()?.first()?.toString()?.uppercase().orEmpty()
    }
