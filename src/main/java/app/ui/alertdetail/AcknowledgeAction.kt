/*
 * Adapts the controller's acknowledge call into a no-argument callback.
 */
package app.ui.alertdetail

internal class AcknowledgeAction(
    private val controller: AlertEvents
) : () -> Unit
{
    override fun invoke()
    {
        controller.acknowledge()
    }
}
