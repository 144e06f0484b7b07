package text.style

import androidx.compose.runtime.State
import android.graphics.Typeface

/**
 * Represents an observable typeface where the latest value can be consumed by calling [getTypeface]
 * and then checking if the extracted typeface value is stale by calling [isStale].
 */
internal class TypefaceEntry(
    private val state: State<Any?>,
    private val parent: TypefaceEntry?
) {
    /**
     * Snapshot taken once at construction; isStale compares by identity against it.
     */
    private val value = state.value

    /**
     * Throws ClassCastException if the snapshot is null or not a Typeface.
     */
    fun getTypeface(): Typeface = value as Typeface

    // stale once the state holds another instance or any parent entry is stale
    val isStale: Boolean
        get() = state.value !== value || (parent != null && parent.isStale)
}
