/*
 * Wraps one class count in a card with a title line and a done button. The card keeps only that
 * count and reports dismissal through the caller's onDismiss.
 */
package com.weldaza.fma.feature.milestones.presentation.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import milestones.Milestone

/** The card a milestone is shared as; its type is the class count it shows. */
class MilestoneShareCard(private val classCount: Int) {

    @Composable
    fun Content(onDismiss: () -> Unit) {
        Surface {
            Column(modifier = Modifier.padding(24.dp)) {
                Text(text = stringResource(R.string.home_milestone, classCount), style = MaterialTheme.typography.h6)
                TextButton(onClick = onDismiss) { Text(text = stringResource(R.string.booking_success_done)) }
            }
        }
    }

    companion object {
        /**
         * The card type is simply the milestone's class count, which is all the card is built
         * from.
         */
        fun cardTypeOf(milestone: Milestone): Int = milestone.classCount

        @Composable
        fun rememberCard(cardType: Int): MilestoneShareCard = remember(cardType) { MilestoneShareCard(cardType) }
    }
}
