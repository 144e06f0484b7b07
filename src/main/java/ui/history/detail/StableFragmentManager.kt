package ui.history.detail

import androidx.compose.runtime.Stable
import androidx.fragment.app.FragmentManager

/**
 * Holds a screen's FragmentManager for the composables that add fragments into their content
 * (attachments, report): marked stable, so passing it does not make them recompose.
 */
@Stable
class StableFragmentManager(val manager: FragmentManager)
