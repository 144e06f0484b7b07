/*
 * Wraps the controller's cancel-response call as a no-argument callback.
 */
package app.ui.alertdetail

internal class CancelResponseAction(
    private val controller: AlertEvents
) : () -> Unit
{
    override fun invoke()
    {
        controller.cancelResponse()
    }
}
