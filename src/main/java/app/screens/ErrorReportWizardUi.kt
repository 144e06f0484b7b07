/*
 * Draws a full-width white bar of action buttons that report a StorageAction to onAction. Save is
 * always offered, while Upload appears only when config allows sending problem reports or when
 * rendered in inspection mode. The composable holds no state, and the caller decides what each
 * action does.
 */
package app.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import alert.ui.actionIconButton
import app.config.AppConfig
import ch.welvemex.novaalert.R

@Composable
fun ErrorReportActions(config: AppConfig, onAction: (StorageAction) -> Unit) {
    Surface(color = colorResource(id = R.color.white)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // LocalInspectionMode is true in tooling previews, and the short-circuit || then shows
            // Upload without calling canSendProblemReport.
            if (LocalInspectionMode.current || config.canSendProblemReport()) {
                actionIconButton(
                    modifier = Modifier.padding(dimensionResource(id = R.dimen.margin_normal)),
                    title = stringResource(id = R.string.error_report_upload),
                    painter = painterResource(id = R.drawable.ic_baseline_cloud_upload_24),
                    onClick = {
                        onAction(StorageAction.Upload)
                    },
                )
            }
            // Save has no condition, so the bar always has at least one button.
            actionIconButton(
                modifier = Modifier.padding(dimensionResource(id = R.dimen.margin_normal)),
                title = stringResource(id = R.string.error_report_save),
                painter = painterResource(id = R.drawable.ic_baseline_save_alt_24),
                onClick = {
                    onAction(StorageAction.Save)
                },
            )
        }
    }
}
