/*
 * Function object that forwards each Announcement it is invoked with, null included, straight to
 * the view model's announcements value.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

class LoadModules3Announcement(private val viewModel: HomeViewModel) : (Announcement?) -> Unit {
    private fun postAnnouncement(announcement: Announcement?) {
        viewModel.announcements.postValue(announcement)
    }

    override fun invoke(item: Announcement?) {
        postAnnouncement(item)
    }
}
