/*
 * Holds the new videos entity for the module's section and records taps on it. onVideoClicked
 * stores the tapped video's title and sets videoSelected, and observers read both through
 * selectedTitle and videoSelected.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldaza.fma.core.domain.HomeEntity
import com.weldaza.fma.core.domain.VideoModuleEntity

/**
 * The new videos module: the latest on-demand videos of the site.
 */
class NewVideosViewModel : ViewModel() {
    private val videos = MutableLiveData<HomeEntity.NewVideosEntity>()
    private val videoSelected = MutableLiveData<Boolean>()
    private val selectedTitle = MutableLiveData<String>()

    fun setNewVideos(entity: HomeEntity.NewVideosEntity) {
        videos.value = entity
    }

    fun newVideos(): LiveData<HomeEntity.NewVideosEntity> = videos

    /** The member opens a video. */
    fun onVideoClicked(video: VideoModuleEntity) {
        // The title is set before the flag because setValue notifies observers at once. An
        // observer of videoSelected that reads selectedTitle therefore already sees the tapped
        // video's title.
        selectedTitle.value = video.title
        videoSelected.value = true
    }

    fun videoSelected(): LiveData<Boolean> = videoSelected

    fun selectedTitle(): LiveData<String> = selectedTitle
}
