package com.weldaza.fma.feature.book.presentation

/** The guest a booking on the class detail screen is for, by the name typed in. */
data class SelectedGuest(val name: String)
