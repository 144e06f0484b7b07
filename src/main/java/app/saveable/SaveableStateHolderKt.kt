/*
 * Remembers a SaveableStateHolderImpl across saved state and, on every composition, points it at
 * the current LocalRegistry as parent.
 */
package app.saveable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
public fun rememberSaveableStateHolder(): Dispatcher =
    rememberSaveable(saver = SaveableStateHolderImpl.Saver) {
        SaveableStateHolderImpl()
    }.apply { setParentRegistry(LocalRegistry.current) }
