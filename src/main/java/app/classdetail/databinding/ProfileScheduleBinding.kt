/*
 * Gives typed access to the schedule screen's pull-to-refresh root and its visit list, which bind
 * finds once by id; inflate also ends in bind.
 */
package app.classdetail.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.weldaza.fma.R

/**
 * View binding of res/layout/profile_schedule.xml.
 */
class ProfileScheduleBinding private constructor(
    private val rootView: SwipeRefreshLayout,
    val swipeRefresh: SwipeRefreshLayout,
    val visitList: RecyclerView,
) : ViewBinding {

    override fun getRoot(): SwipeRefreshLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ProfileScheduleBinding {
            // Inflates unattached so that the layout's root comes back. attachToParent then adds
            // it by hand, and a null parent skips that step.
            val root = inflater.inflate(R.layout.profile_schedule, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ProfileScheduleBinding {
            // Throws ClassCastException when the root is not a SwipeRefreshLayout, and
            // requireViewById below throws when an id is missing.
            val root = rootView as SwipeRefreshLayout
            return ProfileScheduleBinding(
                root,
                root.requireViewById(R.id.swipe_refresh),
                root.requireViewById(R.id.visit_list),
            )
        }
    }
}
