package state

import androidx.compose.runtime.compositionLocalOf

/**
 * CompositionLocal holding a set; its default value is null.
 */
val LocalAlarms = compositionLocalOf { null as Set<*>? }
