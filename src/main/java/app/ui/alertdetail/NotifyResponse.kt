/*
 * Passes a response action and optional sticker text straight to the controller.
 */
package app.ui.alertdetail

internal class NotifyResponse(
    private val controller: AlertEvents
) : (ResponseAction, String?) -> Unit
{
    override fun invoke(response: ResponseAction, sticker: String?)
    {
        controller.onButton(response, sticker)
    }
}
