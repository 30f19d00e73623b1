package com.weldaza.fma.model

/** The program (service category) an appointment belongs to, by id. */
class Program {
    var id: Int? = null
}
