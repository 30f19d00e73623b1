/*
 * Renders the promos pager in Compose. It gets the PromosPagerViewModel scoped to the hosting
 * activity, collects its promo list as state, and shows one full-size page per promo with the
 * title, its position as "n / total" and the link when there is one.
 */
package com.weldaza.fma.feature.home.presentation

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.weldaza.fma.feature.home.presentation.viewmodel.PromosPagerViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The promos pager: one page a promo, with its title, its place and its link.
 */
@Composable
fun promosPagerContent() {
    // The cast throws ClassCastException unless the composition's context is a ComponentActivity.
    // Because the view model belongs to that activity, a loadPromos call made there fills this
    // pager.
    val viewModel = (LocalContext.current as ComponentActivity).getViewModel<PromosPagerViewModel>()
    // The state starts with the flow's current value, which is an empty list until loadPromos
    // runs, so the pager first has zero pages.
    val promos by viewModel.promos().collectAsState()
    // The page count is read through a lambda, so it follows the list when loadPromos replaces it.
    val pagerState = rememberPagerState { promos.size }
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
        val promo = promos[page]
        Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
            Text(text = promo.title, style = MaterialTheme.typography.headlineSmall)
            // page is zero-based, so the third of five promos reads "3 / 5".
            Text(text = "${page + 1} / ${promos.size}")
            promo.link?.let { Text(text = it) }
        }
    }
}
