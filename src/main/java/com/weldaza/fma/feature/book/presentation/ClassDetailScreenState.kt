package com.weldaza.fma.feature.book.presentation

/** The class detail screen as a whole: loading, showing a class, or empty. */
sealed class ClassDetailScreenState
