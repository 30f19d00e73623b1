package com.weldaza.fma.feature.common.view

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner

/** Shows the first lines of a long text; a tap shows all of it, another tap folds it again. */
fun TextView.setupViewMore(@Suppress("UNUSED_PARAMETER") lifecycleOwner: LifecycleOwner, collapsedLines: Int = 4) {
    maxLines = collapsedLines
    setOnClickListener { maxLines = if (maxLines == collapsedLines) Int.MAX_VALUE else collapsedLines }
}
