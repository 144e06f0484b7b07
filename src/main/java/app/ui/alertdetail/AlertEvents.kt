package app.ui.alertdetail

import androidx.fragment.app.Fragment
import app.alert3.Alert
import ui.history.detail.HistoryFragmentType

/**
 * What the new-alert detail content reports to its host fragment: a phone number, the chat or
 * mute action, a response button (with the extended response text chosen, if any) and the child
 * fragments it created for attachments and reports.
 */
interface AlertEvents {
    fun onCall(phone: Alert.PhoneNumber)
    fun onChat()
    fun onMute()
    fun onButton(button: ResponseAction, extendedResponse: String?)
    fun onFragmentReady(type: HistoryFragmentType, fragment: Fragment?)
}
