// Stand-in for androidx.compose.ui.viewinterop.AndroidViewBinding of androidx.compose.ui:ui-viewbinding,
// which no registry reached here serves. Only what setting/ButtonController.kt calls: the binding's
// layout is inflated (with the inflater of the fragment hosting the composition, so fragments of
// FragmentContainerViews in it become that fragment's children, as the library does) and shown
// through AndroidView; when it leaves the composition those fragments are removed again.
package androidx.compose.ui.viewinterop

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.findFragment
import androidx.viewbinding.ViewBinding

@Composable
fun <T : ViewBinding> AndroidViewBinding(
    factory: (inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) -> T,
    modifier: Modifier = Modifier,
    update: T.() -> Unit = {}
) {
    val localView = LocalView.current
    val parentFragment = remember(localView) {
        try {
            localView.findFragment<Fragment>()
        } catch (e: IllegalStateException) {
            null
        }
    }
    val containers = remember { ArrayList<FragmentContainerView>() }
    val bindings = remember { HashMap<View, T>() }
    AndroidView(
        factory = { context ->
            val inflater = parentFragment?.layoutInflater ?: LayoutInflater.from(context)
            val binding = factory(inflater, FrameLayout(context), false)
            containers.clear()
            collectContainers(binding.root, containers)
            bindings[binding.root] = binding
            binding.root
        },
        modifier = modifier,
        update = { view -> bindings[view]?.update() }
    )
    DisposableEffect(localView) {
        onDispose {
            val fragmentManager = parentFragment?.childFragmentManager ?: return@onDispose
            if (fragmentManager.isStateSaved) return@onDispose
            for (container in containers) {
                val fragment = fragmentManager.findFragmentById(container.id) ?: continue
                fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
            }
        }
    }
}

private fun collectContainers(view: View, out: MutableList<FragmentContainerView>) {
    if (view is FragmentContainerView) out.add(view)
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) collectContainers(view.getChildAt(i), out)
    }
}
