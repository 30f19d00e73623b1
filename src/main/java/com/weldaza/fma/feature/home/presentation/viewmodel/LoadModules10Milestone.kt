/*
 * Function object that posts each MilestoneData it is invoked with, null included, to the view
 * model's milestones value.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import com.weldaza.fma.feature.milestones.data.MilestoneData

class LoadModules10Milestone(private val viewModel: HomeViewModel) : (MilestoneData?) -> Unit {
    private fun postMilestone(milestone: MilestoneData?) {
        viewModel.milestones.postValue(milestone)
    }

    override fun invoke(item: MilestoneData?) {
        postMilestone(item)
    }
}
