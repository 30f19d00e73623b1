package com.weldaza.fma.core.domain

/** A user's enrollment in a class schedule (its fields join as their callers are built). */
class ScheduleEnrollment
