/*
 * Looks up a view model in a ViewModelStore by key, and creates and stores one only when the entry
 * is missing or holds another class.
 */
package app.resources

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.internal.ViewModelFactories
import kotlin.reflect.KClass

internal class ViewModelProviderImpl(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: Extras,
) {

    public fun <T : ViewModel> getViewModel(
        modelClass: KClass<T>,
        key: String = ViewModelFactories.defaultKey(modelClass)
    ): T {
        val viewModel: ViewModel? = store[key]
        // A stored instance of the requested class is reused, and an OnRequeryFactory is told of
        // the reuse through onRequery.
        if (modelClass.isInstance(viewModel)) {
            factory.let {
                if (it is ViewModelProvider.OnRequeryFactory) {
                    viewModel?.let { vm -> it.onRequery(vm) }
                }
            }
            return viewModel as T
        } else {
            // MutableExtras copies the provider's extras into its own map, so adding the store key
            // under DefaultKey leaves the shared extras untouched while still letting the factory
            // read it.
            val extras = MutableExtras(extras)
            extras[ViewModelFactories.DefaultKey] = key

            val viewModel = ViewModelCreator.createViewModel(factory, modelClass, extras)

            // The new instance goes under the same key, in place of any entry of another class.
            store.put(key, viewModel)

            return viewModel
        }
    }
}
