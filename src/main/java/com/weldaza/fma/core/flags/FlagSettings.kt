package com.weldaza.fma.core.flags

import java.util.Properties

/**
 * The one source of flag values: flags.properties, shipped beside this class. A key that is not
 * in the file reads as off (or null for numbers).
 */
internal object FlagSettings {
    private val values: Properties by lazy {
        Properties().apply {
            FlagSettings::class.java.getResourceAsStream("flags.properties")?.use { load(it) }
        }
    }

    fun isEnabled(key: String): Boolean = values.getProperty(key)?.trim().toBoolean()

    fun intValue(key: String): Int? = values.getProperty(key)?.trim()?.toIntOrNull()
}
