package com.weldaza.fma.feature.book.presentation

import com.weldaza.fma.util.DeepLink
import navigation.Destination

/** Where a link opened from the class detail screen leads. */
data class DeepLinkDestination(val deepLink: DeepLink) : Destination
