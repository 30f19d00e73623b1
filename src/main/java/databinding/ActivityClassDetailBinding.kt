/*
 * Binds the class detail layout, whose root is itself the fragment container, to a typed
 * ViewBinding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBinding
import com.weldaza.fma.R

/**
 * View binding of res/layout/activity_class_detail.xml.
 */
class ActivityClassDetailBinding private constructor(
    private val rootView: FragmentContainerView,
    val navHostFragmentContainer: FragmentContainerView,
) : ViewBinding {

    override fun getRoot(): FragmentContainerView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityClassDetailBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityClassDetailBinding {
            // Inflating without attaching always returns the layout's own root, which is then
            // added by hand. A null parent gives attachToParent no effect.
            val root = inflater.inflate(R.layout.activity_class_detail, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ActivityClassDetailBinding {
            // A root that is not a FragmentContainerView throws ClassCastException; the one view
            // serves as both root and navHostFragmentContainer.
            val root = rootView as FragmentContainerView
            return ActivityClassDetailBinding(root, root)
        }
    }
}
