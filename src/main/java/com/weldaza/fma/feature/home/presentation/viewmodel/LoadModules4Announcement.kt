/*
 * Function object that posts each Announcement it receives, including null, to the same
 * announcements value that the other announcement poster writes.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

class LoadModules4Announcement(private val viewModel: HomeViewModel) : (Announcement?) -> Unit {
    private fun postAnnouncement(announcement: Announcement?) {
        viewModel.announcements.postValue(announcement)
    }

    override fun invoke(item: Announcement?) {
        postAnnouncement(item)
    }
}
