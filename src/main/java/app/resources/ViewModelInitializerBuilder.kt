package app.resources

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.internal.ViewModelFactories
import app.internal.viewModelClassName
import kotlin.reflect.KClass

/**
 * Builder for a [ViewModelProvider.Factory] backed by lambda or method references.
 */
public class ViewModelInitializerBuilder() {

    /**
     * Keyed by class, so each ViewModel class has at most one initializer.
     */
    private val initializers = mutableMapOf<KClass<*>, ViewModelInitializer<*>>()

    /**
     * Add an initializer lambda for the given [ViewModel] class.
     *
     * @param clazz - [KClass] for the class of the [ViewModel] to be created
     * @param initializer - lambda that takes an [Extras] and returns an instance of [T].
     */
    public fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (extras: Extras) -> T
    ) {
        // Adding the same class twice throws IllegalArgumentException instead of replacing the
        // earlier initializer.
        require(!initializers.containsKey(clazz)) {
            "A `initializer` with the same `clazz` has already been added: " +
                    clazz.viewModelClassName() + "."
        }
        initializers[clazz] = ViewModelInitializer(clazz, initializer)
    }

    /**
     * Creates a [ViewModelProvider.Factory] with the set initializers.
     */
    public fun build(): ViewModelProvider.Factory {
        // Only initializers added before this call are known to be in the built factory.
        return ViewModelFactories.buildFactory(initializers.values)
    }
}
