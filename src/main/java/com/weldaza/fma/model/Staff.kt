package com.weldaza.fma.model

/** A staff member, by id. */
class Staff {
    var id: Long? = null
}
