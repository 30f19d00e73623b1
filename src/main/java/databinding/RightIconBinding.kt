/*
 * Binds the right icon row: a LinearLayout root with a text view and an icon.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.weldaza.fma.R

/**
 * View binding of res/layout/right_icon.xml.
 */
class RightIconBinding private constructor(
    private val rootView: LinearLayout,
    val text1: TextView,
    val rightIcon: ImageView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RightIconBinding {
            // Inflating without attaching returns the row's own root for bind; it joins the parent
            // by hand only when asked.
            val root = inflater.inflate(R.layout.right_icon, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): RightIconBinding {
            val root = rootView as LinearLayout
            return RightIconBinding(
                root,
                root.requireViewById(android.R.id.text1),
                root.requireViewById(R.id.right_icon),
            )
        }
    }
}
