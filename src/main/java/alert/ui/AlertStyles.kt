/*
 * Maps alert data to display resources: a container Color built from an optional hex string, and a
 * label and icon resource pair for each AlarmAction.
 */
package alert.ui

import ch.welvemex.novaalert.R
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import app.media.ColorUtils
import ch.welvemex.mobile.com.xml.entities.AlarmAction

abstract class AlertStyles {
    companion object {
        /**
         * Falls back to mSmallButtonTextLight when forceDefault is true or the color is null or
         * empty. Otherwise it parses the string and applies alpha only when alpha is not 1f. For
         * example, "#FF0000" with alpha 0.5f gives the parsed color at half opacity.
         */
        @Composable
        fun getAlertIconContainerColor(
            color: String?,
            forceDefault: Boolean = false,
            alpha: Float = 1f,
        ): Color = color.takeUnless { forceDefault }?.takeIf { it.isNotEmpty() }
            ?.let { Color(ColorUtils.parseColor(it)) }
            ?.let { if (alpha == 1f) it else it.copy(alpha) }
            ?: colorResource(R.color.mSmallButtonTextLight)


        // first: label string, second: icon drawable
        fun getActionIconAndLabel(action: AlarmAction): Pair<Int, Int> {
            // Actions outside the four listed give Pair(-1, -1), so callers must check for -1
            // before using either value as a resource ID.
            val icon = when (action) {
                AlarmAction.ALERT -> Pair(R.string.new_text_alarm, R.drawable.ic_baseline_warning_24)
                AlarmAction.UPDATE -> Pair(R.string.update_text_alarm, R.drawable.ic_icons8_edit_file_24)
                AlarmAction.STOP -> Pair(R.string.text_alarm_stop, R.drawable.ic_round_cancel_24)
                AlarmAction.STOP_AS_FALSE_ALARM -> Pair(
                    R.string.stop_false_alarm,
                    R.drawable.ic_baseline_close_24,
                )

                else -> Pair(-1, -1)
            }

            return icon
        }
    }
}
