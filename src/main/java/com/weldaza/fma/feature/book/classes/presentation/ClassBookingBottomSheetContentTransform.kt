/*
 * Defines the animation used when the booking sheet's view state changes. New content fades in
 * over 300 ms after a 100 ms delay, while old content fades out over 300 ms at once. The incoming
 * view is therefore fully visible at 400 ms, after the outgoing one is gone at 300 ms.
 */
package com.weldaza.fma.feature.book.classes.presentation

import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween

internal object ClassBookingBottomSheetContentTransform :
    (AnimatedContentTransitionScope<ClassBookingBottomSheetViewState>) -> ContentTransform {
    /**
     * The same transform is returned whatever the initial or target state, since nothing is read
     * from the scope.
     */
    override fun invoke(p1: AnimatedContentTransitionScope<ClassBookingBottomSheetViewState>): ContentTransform = ContentTransform(
        fadeIn(
            animationSpec = tween(
                durationMillis = 300,
                delayMillis = 100
            )
        ),
        fadeOut(animationSpec = tween(durationMillis = 300))
    )
}
