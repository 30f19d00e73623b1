package com.weldaza.fma.core.data.remote.model

/**
 * The title a location gives its autopay or other service list: the app's default, or its own.
 */
sealed class ServiceLabel {
    object Default : ServiceLabel()
    data class Custom(val title: String) : ServiceLabel()
}

/** "" stands for the default title. */
fun ServiceLabel.toLabelString(): String = when (this) {
    ServiceLabel.Default -> ""
    is ServiceLabel.Custom -> title
}

fun String.toAutoPayLabel(): ServiceLabel = if (isEmpty()) ServiceLabel.Default else ServiceLabel.Custom(this)

fun String.toNonAutopaysLabel(): ServiceLabel = if (isEmpty()) ServiceLabel.Default else ServiceLabel.Custom(this)
