/*
 * Function object that posts each Reminder, null included, to the view model's reminders value.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

class LoadModules3Reminder(private val viewModel: HomeViewModel) : (Reminder?) -> Unit {
    private fun postReminder(reminder: Reminder?) {
        viewModel.reminders.postValue(reminder)
    }

    override fun invoke(item: Reminder?) {
        postReminder(item)
    }
}
