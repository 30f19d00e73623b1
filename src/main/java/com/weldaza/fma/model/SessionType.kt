package com.weldaza.fma.model

/** An appointment's session type (the service booked), by id and name. */
class SessionType {
    var id: Int? = null
    var name: String? = null
}
