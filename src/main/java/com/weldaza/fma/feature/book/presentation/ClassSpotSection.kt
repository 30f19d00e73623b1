package com.weldaza.fma.feature.book.presentation

import com.weldaza.fma.feature.home.presentation.PickASpotState

/** The class detail screen's spot section: whether it shows, and the spot held. */
data class ClassSpotSection(val shouldShow: Boolean, val spotState: PickASpotState?)
