/*
 * Function object that posts each WapPromoGroupEntity it receives, null included, to the view
 * model's wapPromoGroups value as it is.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import com.weldaza.fma.core.domain.WapPromoGroupEntity

class LoadModules2WapPromo(private val viewModel: HomeViewModel) : (WapPromoGroupEntity?) -> Unit {
    private fun postWapPromo(wapPromoGroup: WapPromoGroupEntity?) {
        viewModel.wapPromoGroups.postValue(wapPromoGroup)
    }

    override fun invoke(item: WapPromoGroupEntity?) {
        postWapPromo(item)
    }

}
