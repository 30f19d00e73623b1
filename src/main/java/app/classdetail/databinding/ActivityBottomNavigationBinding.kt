/*
 * Gives typed access to the bottom navigation activity's views, which are looked up once when the
 * binding is built. Both inflate overloads end in bind, which casts the root and finds the
 * children by id.
 */
package app.classdetail.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R

/**
 * View binding of res/layout/activity_bottom_navigation.xml.
 */
class ActivityBottomNavigationBinding private constructor(
    private val rootView: CoordinatorLayout,
    val bottomNavigation: BottomNavigationView,
    val container: CoordinatorLayout,
    val snackbarAnchor: View,
) : ViewBinding {

    override fun getRoot(): CoordinatorLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityBottomNavigationBinding =
            inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityBottomNavigationBinding {
            // Inflates unattached so that the layout's own root comes back. Attaching is then done
            // by hand, and a null parent simply skips it.
            val root = inflater.inflate(R.layout.activity_bottom_navigation, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ActivityBottomNavigationBinding {
            val root = rootView as CoordinatorLayout
            // The root serves as both rootView and container. requireViewById throws if either
            // child id is missing.
            return ActivityBottomNavigationBinding(
                root,
                root.requireViewById(R.id.bottom_navigation),
                root,
                root.requireViewById(R.id.snackbar_anchor),
            )
        }
    }
}
