/*
 * Produces sample HistoryItem data, each item wrapping an AnsweredAlert built by
 * createSampleAlert. One function builds a list of an alert followed by three updates of it, and
 * the other builds single items with a randomly picked reaction. The two functions share no state.
 */
package ch.welvemex.novaalert.ui.history

import app.alert3.AlertReaction2
import app.alert3.AnsweredAlert
import app.alert3.HistoryItem
import ch.welvemex.mobile.com.xml.entities.AlarmAction
import java.util.UUID
import samples.createSampleAlert
import samples.createSampleAlarm

abstract class SampleHistoryFactory {
    companion object {

        fun createSampleList() : List<HistoryItem> {

            val list = mutableListOf<HistoryItem>()
            // One fresh id per call ties the original alarm and its updates together, while
            // separate calls get unrelated ids.
            val alertId = UUID.randomUUID().toString()
            val testAlert = createSampleAlert(alarm = createSampleAlarm(alertId))
            list.add(HistoryItem(AnsweredAlert(testAlert, AlertReaction2.ACCEPTED)))
            // The updates come after the original, so the list runs first alarm, then three UPDATE
            // alarms, all ACCEPTED.
            val updateAlertTest = createSampleAlert(alarm = createSampleAlarm(alertId, AlarmAction.UPDATE))
            list.add(HistoryItem(AnsweredAlert(updateAlertTest, AlertReaction2.ACCEPTED)))
            val updateAlertTest2 = createSampleAlert(alarm = createSampleAlarm(alertId, AlarmAction.UPDATE))
            list.add(HistoryItem(AnsweredAlert(updateAlertTest2, AlertReaction2.ACCEPTED)))
            val updateAlertTest3 = createSampleAlert(alarm = createSampleAlarm(alertId, AlarmAction.UPDATE))
            list.add(HistoryItem(AnsweredAlert(updateAlertTest3, AlertReaction2.ACCEPTED)))
            return list
        }

        fun createRandomItem() : HistoryItem {
            var alertReason = 2..7
            // random is drawn from 2 to 7 inclusive, and the checks run in order. 2, 4 and 6 give
            // ACCEPTED, with 6 caught by the even test before the test for 3. 3 gives AUTO, 5
            // gives USER_TIMEOUT and 7 gives ABORTED, so ACCEPTED comes up half the time.
            val random = alertReason.random()
            val reason = if (random % 2 == 0) {
                AlertReaction2.ACCEPTED
            } else if (random %3 == 0) {
                AlertReaction2.AUTO
                } else if (random % 5 == 0) {
                    AlertReaction2.USER_TIMEOUT
            } else {
                AlertReaction2.ABORTED
            }
            val randomItem =
                HistoryItem(AnsweredAlert(createSampleAlert(), reason))
            return randomItem
        }
    }
}
