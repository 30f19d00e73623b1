/*
 * Binds the upcoming visit card's views to typed fields: dates, class and staff, waitlist, spot,
 * and two actions, each with its progress bar. inflate hands the inflated root to bind, which
 * finds each child once by id. The root must be a LinearLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.weldaza.fma.R

/**
 * View binding of res/layout/upcoming_visit.xml.
 */
class UpcomingVisitBinding private constructor(
    private val rootView: LinearLayout,
    val startDate: TextView,
    val startTime: TextView,
    val timeZone: TextView,
    val duration: TextView,
    val className: TextView,
    val staffName: TextView,
    val substituteLabel: TextView,
    val details: TextView,
    val bookedForLabel: TextView,
    val spotIcon: ImageView,
    val spotName: TextView,
    val waitlistLabel: TextView,
    val waitlistPosition: TextView,
    val secondaryProgressBar: ProgressBar,
    val secondaryAction: MaterialButton,
    val primaryProgressBar: ProgressBar,
    val primaryAction: Button,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): UpcomingVisitBinding {
            // Inflating without attaching returns the card's own root, which bind needs; it is
            // added to the parent by hand only when attachToParent is true.
            val root = inflater.inflate(R.layout.upcoming_visit, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): UpcomingVisitBinding {
            val root = rootView as LinearLayout
            // Lookups follow the constructor's parameter order, so a new field needs its lookup at
            // the same position. secondary_action must be a MaterialButton, while primary_action
            // only needs to be a Button, and any missing id throws.
            return UpcomingVisitBinding(
                root,
                root.requireViewById(R.id.start_date),
                root.requireViewById(R.id.start_time),
                root.requireViewById(R.id.time_zone),
                root.requireViewById(R.id.duration),
                root.requireViewById(R.id.class_name),
                root.requireViewById(R.id.staff_name),
                root.requireViewById(R.id.substitute_label),
                root.requireViewById(R.id.details),
                root.requireViewById(R.id.booked_for_label),
                root.requireViewById(R.id.spot_icon),
                root.requireViewById(R.id.spot_name),
                root.requireViewById(R.id.waitlist_label),
                root.requireViewById(R.id.waitlist_position),
                root.requireViewById(R.id.secondary_progress_bar),
                root.requireViewById(R.id.secondary_action),
                root.requireViewById(R.id.primary_progress_bar),
                root.requireViewById(R.id.primary_action),
            )
        }
    }
}
