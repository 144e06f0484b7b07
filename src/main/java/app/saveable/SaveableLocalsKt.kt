/*
 * Supplies a composition local holding an optional ValueRegistry that defaults to null. It also
 * supplies a factory for ValueRegistryImpl and a whitespace check for character sequences.
 */
package app.saveable

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

@Suppress("ObjectPrivatePropertyName")
public val LocalRegistry: ProvidableCompositionLocal<ValueRegistry?> =
    staticCompositionLocalOf { null }

internal fun createRegistry(values: Map<String, Any?>, canBeSaved: (Any) -> Boolean): ValueRegistry {
    return ValueRegistryImpl(values, canBeSaved)
}

internal fun CharSequence.isBlank(): Boolean = isBlankInternal(this)

/**
 * Returns true for an empty sequence, otherwise false at the first non-whitespace character.
 */
private fun isBlankInternal(cs: CharSequence): Boolean {
    val length: Int = cs.length
    for (i in 0 until length) {
        if (!cs[i].isWhitespace()) {
            return false
        }
    }
    return true
}
