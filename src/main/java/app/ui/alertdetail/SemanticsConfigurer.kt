/*
 * A semantics block that sets no properties, leaving the receiver as it was.
 */
package app.ui.alertdetail

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object SemanticsConfigurer : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) = Unit
}
