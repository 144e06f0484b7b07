/*
 * Creates a view model through a factory, trying its create overloads in a fixed order of
 * fallback.
 */
package app.resources

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

internal interface ViewModelCreator {
    companion object {
        public fun <T : ViewModel> createViewModel(
            factory: ViewModelProvider.Factory,
            modelClass: KClass<T>,
            extras: Extras
        ): T {
            // The KClass-with-extras overload is tried first; an AbstractMethodError means the
            // factory lacks it, so the Java-class-with-extras form and finally the extras-free
            // form are tried in turn.
            return try {
                factory.create(modelClass, extras)
            } catch (e: AbstractMethodError) {
                try {
                    factory.create(modelClass.java, extras)
                } catch (e: AbstractMethodError) {
                    factory.create(modelClass.java)
                }
            }
        }
    }
}
