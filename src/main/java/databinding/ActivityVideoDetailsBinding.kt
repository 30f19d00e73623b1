/*
 * Binds the video details layout, whose single root view is the fragment container, to a typed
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
 * View binding of res/layout/activity_video_details.xml.
 */
class ActivityVideoDetailsBinding private constructor(
    private val rootView: FragmentContainerView,
    val navHostFragmentContainer: FragmentContainerView,
) : ViewBinding {

    override fun getRoot(): FragmentContainerView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityVideoDetailsBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityVideoDetailsBinding {
            // Passing false keeps inflate returning the layout root rather than the parent, so
            // bind always gets the right view; attaching then happens by hand.
            val root = inflater.inflate(R.layout.activity_video_details, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ActivityVideoDetailsBinding {
            // Any other root type throws ClassCastException; the same view is exposed both as root
            // and as navHostFragmentContainer.
            val root = rootView as FragmentContainerView
            return ActivityVideoDetailsBinding(root, root)
        }
    }
}
