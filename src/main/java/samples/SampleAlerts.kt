package samples

import app.alert3.Alarm
import app.alert3.Alert
import app.diagnostics.Timing2
import ch.welvemex.mobile.com.xml.entities.AlarmAction
import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour
import java.util.Date
import java.util.UUID

/**
 * Sample alerts for the baseline launch (AlertApplication.isBaselineLaunch), which fills the
 * history with them: an incoming alert received a few hours ago, carrying the given alarm as its
 * continuing alert when one is passed.
 */
fun createSampleAlert(alarm: Alarm? = null): Alert {
    val alert = Alert(
        UUID.randomUUID().toString(),
        1,
        "Sample alert message",
        Timing2.currentTimeMillis() - (1..12).random() * 3600000L,
        "Sample alert",
        "",
        Alert.PinMode.NEVER,
        30,
        Alert.NotificationType.ALARM,
        (1..88).random(),
        true,
        "Sample sender",
        "FF0000",
        alarm?.processID ?: UUID.randomUUID().toString(),
        ArrayList<Any>(),
        false,
        false,
        "",
        ArrayList<Any>()
    )
    if (alarm != null) {
        alert.setExtContinuingAlert(alarm)
    }
    return alert
}

/** A sample continuing alarm with the given process id and action. */
fun createSampleAlarm(processId: String, action: AlarmAction = AlarmAction.ALERT): Alarm {
    return Alarm(
        processId,
        ArrayList<Any>(),
        Date(Timing2.currentTimeMillis()),
        "Sample alarm",
        "Sample alarm details",
        42,
        action,
        AlarmBehaviour.NORMAL,
        "#FF0000",
        2134
    )
}
