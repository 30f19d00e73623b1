/*
 * Opens a full-screen Compose pager of promos that come in through the launch arguments. The
 * promos list goes to the view model first. The pager is then drawn by promosPagerContent inside
 * the app theme.
 */
package com.weldaza.fma.feature.home.presentation

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.navigation.navArgs
import com.weldaza.fma.core.compose.theme.BmaTheme
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.feature.home.presentation.viewmodel.PromosPagerViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * [BmaAppCompatActivity] to host the view pager for landing promos.
 */
internal class PromosPagerActivity : BmaAppCompatActivity() {
    private val navArgs: PromosPagerArgs by navArgs()
    private val promosViewModel: PromosPagerViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs on every onCreate, including when the activity is recreated.
        promosViewModel.loadPromos(navArgs.promosPagerData.promos)

        setContent {
            BmaTheme {
                promosPagerContent()
            }
        }
    }
}
