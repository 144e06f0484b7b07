/*
 * Creates view models by passing the requested class, the call's extras and every stored
 * initializer to ViewModelFactories.create, which picks the instance; the unchecked cast to T
 * relies on that result matching modelClass.
 */
package app.resources

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.internal.ViewModelFactories

/**
 * [ViewModelProvider.Factory] that creates view models with the given [ViewModelInitializer]s.
 */
public class InitializerFactory(
    vararg initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {
    private val initializers = initializers

    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: Extras
    ): T {
        val kotlinModelClass = modelClass.kotlin
        return ViewModelFactories.create(
            kotlinModelClass,
            extras,
            *initializers
        ) as T
    }
}
