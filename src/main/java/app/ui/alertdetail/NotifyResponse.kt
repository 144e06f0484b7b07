package app.ui.alertdetail

/**
 * Passes a response and its optional text to the controller.
 */
internal class NotifyResponse(
    private val controller: BatteryConstants
) : (ResponseType, String?) -> Unit
{
    override fun invoke(response: ResponseType, sticker: String?)
    {
        controller.respond(response, sticker)
    }
}
