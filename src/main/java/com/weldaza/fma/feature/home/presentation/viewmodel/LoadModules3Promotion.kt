/*
 * Function object that forwards each Promotion, including null, from invoke to the view model's
 * promotions value.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

class LoadModules3Promotion(private val viewModel: HomeViewModel) : (Promotion?) -> Unit {
    private fun postPromotion(promotion: Promotion?) {
        viewModel.promotions.postValue(promotion)
    }

    override fun invoke(item: Promotion?) {
        postPromotion(item)
    }

}
