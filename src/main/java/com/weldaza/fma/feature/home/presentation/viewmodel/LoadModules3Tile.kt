/*
 * Function object that posts each Tile, null included, to the view model's tiles value.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

class LoadModules3Tile(private val viewModel: HomeViewModel) : (Tile?) -> Unit {
    private fun postTile(tile: Tile?) {
        viewModel.tiles.postValue(tile)
    }

    override fun invoke(item: Tile?) {
        postTile(item)
    }
}
