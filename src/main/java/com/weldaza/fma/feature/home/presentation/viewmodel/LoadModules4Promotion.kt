/*
 * Function object that posts each Promotion passed to invoke, null included, to the view model's
 * promotions value.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

class LoadModules4Promotion(private val viewModel: HomeViewModel) : (Promotion?) -> Unit {
    private fun postPromotion(promotion: Promotion?) {
        viewModel.promotions.postValue(promotion)
    }

    override fun invoke(item: Promotion?) {
        postPromotion(item)
    }
}
