/*
 * Function object that posts each HomeSection it receives, null included, to the view model's
 * homeSections value.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

class LoadModules4HomeSection(private val viewModel: HomeViewModel) : (HomeSection?) -> Unit {
    private fun postHomeSection(section: HomeSection?) {
        viewModel.homeSections.postValue(section)
    }

    override fun invoke(item: HomeSection?) {
        postHomeSection(item)
    }
}
