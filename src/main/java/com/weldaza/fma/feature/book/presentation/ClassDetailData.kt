package com.weldaza.fma.feature.book.presentation

import com.weldaza.fma.core.domain.ClassEntity

/** A class loaded for the class detail screen. */
data class ClassDetailData(val classEntity: ClassEntity)
