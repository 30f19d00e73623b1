package com.weldaza.fma.core.data.remote.service.params

/**
 * A class visit status the visits query filters by, sent as its [value].
 */
class ClassVisitStatus(val value: String)
