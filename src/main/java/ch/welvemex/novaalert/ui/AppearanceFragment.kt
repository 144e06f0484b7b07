package ch.welvemex.novaalert.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.screens.AppearanceComposables

class AppearanceFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // There is no XML layout. The whole view is a ComposeView showing
        // AppearanceComposables.screenContent.
        return ComposeView(requireContext()).apply {
            setContent(AppearanceComposables.screenContent)
        }
    }
}
