package com.weldaza.fma.feature.profile.presentation

/** A profile form field's value as the validators see it. */
sealed class ValidationField<T> {
    abstract val value: T

    data class Value<T>(override val value: T) : ValidationField<T>()
}
