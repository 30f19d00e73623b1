/*
 * Builds a star-and-text rating dialog in code, prefilled from any earlier review, and saves the
 * choice through the reviews service. The visit and review come only from the arguments
 * newInstance writes, while the callback is set apart. Submit's listener is fitted after the
 * dialog shows, so the dialog stays open until a save succeeds.
 */
package com.weldaza.fma.views.fragments.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.mapping.toReview
import com.galrelor.contracts.interfaces.TaskCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.weldaza.fma.R
import com.weldaza.fma.core.data.remote.service.ReviewsService
import com.weldaza.fma.core.domain.ProfileClass
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.inject

/**
 * Rates (1 to 5 stars) and reviews a visit, or edits its review; the saved review goes to the
 * callback. A review that cannot be saved leaves the callback uncalled.
 */
class RateReviewDialog : DialogFragment() {
    private val reviewsService: ReviewsService by inject()
    /**
     * Kept only in this instance, not in the arguments, so a dialog the system recreates has none
     * until setCallback is called again.
     */
    private var callback: TaskCallback<ProfileClass?>? = null

    fun setCallback(callback: TaskCallback<ProfileClass?>) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A missing visit makes the !! throw; a missing review reads as null and starts a first
        // review at 0 stars and empty text.
        val visit = BundleCompat.getParcelable(args, ARG_VISIT, VisitEntity::class.java)!!
        val review = args.getSerializable(ARG_REVIEW) as ProfileClass?
        val ratingBar = RatingBar(requireContext()).apply {
            // Views keep their state across recreation only when they have an id, so these bring
            // back the stars and the typed text.
            id = R.id.rating_bar
            numStars = 5
            stepSize = 1f
            rating = review?.rating?.toFloat() ?: 0f
        }
        val text = EditText(requireContext()).apply {
            id = R.id.details
            hint = getString(R.string.review_hint)
            setText(review?.reviewText.orEmpty())
        }
        val content = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(ratingBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(text)
        }
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.rate_review_title, visit.name))
            .setView(content)
            .setPositiveButton(R.string.submit_review, null)
            .setNegativeButton(R.string.dialog_cancel, null)
            .create()
            .also { dialog ->
                dialog.setOnShowListener {
                    // Replacing the listener after show stops the click from closing the dialog;
                    // at 0 stars nothing happens, and 3.0 stars sends 3, as stepSize 1 allows
                    // whole ratings only.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                        if (ratingBar.rating >= 1f) save(visit, ratingBar.rating.toInt(), text.text.toString())
                    }
                }
            }
    }

    private fun save(visit: VisitEntity, rating: Int, reviewText: String) {
        // Appointment visits are reviewed under their appointment's visitDataId, all other kinds
        // under siteVisitId.
        val visitId = when (val details = visit.details) {
            is VisitDetails.AppointmentVisit -> details.appointmentDetails.visitDataId
            else -> visit.siteVisitId
        }
        // A failed save is only logged and the dialog stays open for another try;
        // dismissAllowingStateLoss closes it even after its state was saved.
        lifecycleScope.launch {
            try {
                val saved = reviewsService.saveReview("me", visitId, rating, reviewText).toReview()
                callback?.a(saved)
                dismissAllowingStateLoss()
            } catch (e: Exception) {
                Logger.tag("RateReviewDialog").error(e, "The review was not saved")
            }
        }
    }

    companion object {
        private const val ARG_VISIT = "visit"
        private const val ARG_REVIEW = "review"

        fun newInstance(visit: VisitEntity, review: ProfileClass?): RateReviewDialog = RateReviewDialog().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_VISIT, visit)
                putSerializable(ARG_REVIEW, review)
            }
        }
    }
}
