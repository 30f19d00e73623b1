/*
 * Binds the empty visit layout's root, title and explore button to typed fields, each looked up
 * once when bound.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.weldaza.fma.R

/**
 * View binding of res/layout/empty_visit.xml.
 */
class EmptyVisitBinding private constructor(
    private val rootView: LinearLayout,
    val title: TextView,
    val exploreButton: Button,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): EmptyVisitBinding {
            // Inflating without attaching always returns the layout's root for bind; it is added
            // to the parent by hand only when asked.
            val root = inflater.inflate(R.layout.empty_visit, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): EmptyVisitBinding {
            val root = rootView as LinearLayout
            // requireViewById throws when an id is missing from the layout, so a broken layout
            // fails here rather than later.
            return EmptyVisitBinding(
                root,
                root.requireViewById(R.id.title),
                root.requireViewById(R.id.explore_button),
            )
        }
    }
}
