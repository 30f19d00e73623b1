package com.weldaza.fma.feature.book.presentation

import android.net.Uri

/** The class's FitMetrix page, opened in a custom tab. */
data class FitmetrixData(val uri: Uri)
