/*
 * Stand-in for the company's pick-a-spot module's image loading (an SVG loader over coil), which is
 * not available here: the image view shows the placeholder, as the loader does until an icon arrives.
 */
package com.galrelor.pickaspot.ui.coil

import android.graphics.drawable.Drawable
import android.widget.ImageView

fun ImageView.loadSvg(url: String?, placeholder: Drawable?) {
    setImageDrawable(placeholder)
}
