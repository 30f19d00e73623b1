package com.weldaza.fma.feature.book.classes

fun toInitials(name: String): String =
    name.split(" ").let {
        // Uses the first and last words: "ann marie lee" gives "AL", and a single word "Ann" gives
        // "AA".
        it.first().first().toString().uppercase() + it.last().first().toString().uppercase()
    }
