/*
 * Binds the previous visit row's views, from the title to the metrics action button, to typed
 * fields so callers need no lookups. inflate hands the inflated root to bind, which finds each
 * child once by id. The root must be a ConstraintLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.weldaza.fma.R

/**
 * View binding of res/layout/previous_visit.xml.
 */
class PreviousVisitBinding private constructor(
    private val rootView: ConstraintLayout,
    val title: TextView,
    val subtitle: TextView,
    val date: TextView,
    val timeZone: TextView,
    val duration: TextView,
    val location: TextView,
    val details: TextView,
    val bookedForLabel: TextView,
    val spotIcon: ImageView,
    val spotName: TextView,
    val ratingBar: RatingBar,
    val actionButton: Button,
    val viewMetricsActionButton: Button,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PreviousVisitBinding {
            // Inflating without attaching returns the layout root itself, which bind needs; the
            // parent gets it by hand only when attachToParent is true.
            val root = inflater.inflate(R.layout.previous_visit, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): PreviousVisitBinding {
            val root = rootView as ConstraintLayout
            // The lookups are passed in the constructor's parameter order. Each one throws if its
            // id is missing, and fails on a view of a different type than its field.
            return PreviousVisitBinding(
                root,
                root.requireViewById(R.id.title),
                root.requireViewById(R.id.subtitle),
                root.requireViewById(R.id.date),
                root.requireViewById(R.id.time_zone),
                root.requireViewById(R.id.duration),
                root.requireViewById(R.id.location),
                root.requireViewById(R.id.details),
                root.requireViewById(R.id.booked_for_label),
                root.requireViewById(R.id.spot_icon),
                root.requireViewById(R.id.spot_name),
                root.requireViewById(R.id.rating_bar),
                root.requireViewById(R.id.action_button),
                root.requireViewById(R.id.viewMetricsActionButton),
            )
        }
    }
}
