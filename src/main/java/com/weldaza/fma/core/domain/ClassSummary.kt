package com.weldaza.fma.core.domain

/** One class in the list of all classes (its fields join as their callers are built). */
class ClassSummary
