package com.weldaza.fma.core.data.remote.model

/** One status of an appointment visit as the appointments service sends it (nothing reads its fields). */
class AppointmentStatus
