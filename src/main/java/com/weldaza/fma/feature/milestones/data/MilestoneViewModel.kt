package com.weldaza.fma.feature.milestones.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.feature.profile.domain.interactor.GetMilestoneVisits
import kotlinx.coroutines.launch

/**
 * The milestones module: how far the member's visits have come, and which milestone is next. A
 * newly reached milestone is marked new once, then remembered as shown.
 */
class MilestoneViewModel(
    private val getVisits: GetMilestoneVisits,
    private val milestoneRepository: MilestoneRepository,
    private val storage: SharedPreferencesMilestoneStorage,
) : ViewModel() {
    private val milestone = MutableLiveData<MilestoneData>()

    init {
        viewModelScope.launch {
            val visits = getVisits.execute()
            val milestones = milestoneRepository.getMilestones()
            val reached = milestones.lastOrNull { it <= visits }
            val isNew = reached != null && reached != storage.lastShownMilestone()
            if (isNew) storage.saveShownMilestone(reached!!)
            milestone.value = MilestoneData(visits, reached, milestones.firstOrNull { it > visits }, isNew)
        }
    }

    fun milestoneData(): LiveData<MilestoneData> = milestone
}
