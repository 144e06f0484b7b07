/*
 * Binds a chip's text to a handler, which receives that text when invoked.
 */
package app.ui.alertdetail

internal class ChipClickAction(
    private val onClick: (String) -> Unit,
    private val text: String
) : () -> Unit {
    override fun invoke() {
        onClick(text)
    }
}
