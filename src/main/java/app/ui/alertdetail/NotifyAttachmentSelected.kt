package app.ui.alertdetail

import ch.welvemex.novaalert.ui.AlertAttachmentFragment
import ui.history.detail.HistoryFragmentType

/**
 * Opens the chosen attachment as an AlertAttachment fragment through the controller.
 */
internal class NotifyAttachmentSelected(
    private val controller: BatteryConstants
) : (AlertAttachmentFragment) -> Unit
{
    override fun invoke(attachment: AlertAttachmentFragment)
    {
        controller.openFragment(HistoryFragmentType.AlertAttachment, attachment)
    }
}
