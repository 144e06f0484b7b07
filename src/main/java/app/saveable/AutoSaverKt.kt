/*
 * Wraps save and restore lambdas into a Compose Saver; autoSaver reuses one identity saver, cast
 * to the requested type.
 */
package app.saveable

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope

public fun <T : Any> createSaver(
    saveFn: SaverScope.(T) -> Any?,
    restoreFn: (Any) -> T?
): Saver<T, Any> = object : Saver<T, Any> {
    override fun SaverScope.save(value: T): Any? {
        return saveFn(value)
    }

    override fun restore(value: Any): T? {
        return restoreFn(value)
    }
}

private val AutoSaver = createSaver<Any>({ it }, { it })

/**
 * The cast is unchecked; restored values come back exactly as saved, never converted.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Any> autoSaver(): Saver<T, Any> = AutoSaver as Saver<T, Any>
