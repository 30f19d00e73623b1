/*
 * Function object that posts each HomeSection passed to invoke, including null, to the view
 * model's homeSections value.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

class LoadModules3HomeSection(private val viewModel: HomeViewModel) : (HomeSection?) -> Unit {
    private fun postHomeSection(section: HomeSection?) {
        viewModel.homeSections.postValue(section)
    }

    override fun invoke(item: HomeSection?) {
        postHomeSection(item)
    }

}
