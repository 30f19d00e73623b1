/*
 * Renders a full-screen, centered progress spinner with a text message below it. The stateful
 * entry point collects a UI state flow and passes only its loading message to a stateless content
 * function, which does all the layout.
 */
package com.weldaza.fma.views.googlepay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.StateFlow

@Composable
fun GooglePayLoadingScreen(
    messageFlow: StateFlow<GooglePayViewModel.GooglePayUiState>
) {
    // Recomposes whenever the flow emits, and starts from the StateFlow's current value, so the
    // first frame already has a message.
    val uiState by messageFlow.collectAsState()
    GooglePayLoadingScreenContent(message = uiState.loadingMessage)
}

@Composable
fun GooglePayLoadingScreenContent(
    message: String
) {
    // Fills the screen with the theme background so nothing behind shows through.
    Surface(
        modifier = Modifier
            .fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // The Box centers the whole column on both axes; Arrangement.Top only stacks the spinner
        // above the text.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(size = 72.dp),
                    color = MaterialTheme.colorScheme.onSurface
                )
                Spacer(Modifier.height(16.dp))
                // The explicit fontSize overrides the size in titleMedium, while the rest of that
                // style still applies.
                Text(
                    text = message,
                    modifier = Modifier.padding(bottom = 8.dp),
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 16.sp,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}
