/*
 * Builds the Compose part of a connection settings screen. ConnectionInformation stacks four
 * things in one padded column: an embedded view-binding container, an optional hint, the
 * connection details and a card of action buttons. The screen's Boolean flags decide which
 * optional parts appear. Every button click is passed up as a ConnectionAction value through one
 * callback, so these composables keep no state of their own and the caller decides what each
 * action does.
 */
package setting

import alert.ui.actionIconButton
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import databinding.ConnectionSettingFragmentContainerBinding
import app.diagnostics.NamedEntry
import ch.welvemex.novaalert.R

/**
 * Shows a heading and the connection details, or emits nothing at all when there is no entry.
 */
@Composable
fun ConnectionInfo(
    content: NamedEntry?,
) {
    // Returning early skips the heading too, so a null entry leaves no empty "connection info"
    // title behind.
    if (content == null) {
        return
    }

    Column(
        modifier = Modifier
    ) {
        Text(
            stringResource(R.string.connection_info),
            color = colorResource(R.color.text_primary),
            fontSize = 20.sp
        )

        // Puts name and value on two labelled lines. For example, name "a" and value "b" give
        // "URI: a " then "Interface: b", keeping the space before the line break.
        Text(
            text = "URI: ${content.name} \nInterface: ${content.value}",
            modifier = Modifier.padding(top = dimensionResource(R.dimen.activity_padding_small)),
            color = colorResource(R.color.text_primary)
        )
    }
}

/**
 * Shows the action buttons inside a full-width card. FlowRow wraps buttons onto a new line when
 * the row runs out of width.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ConnectionInfoActions(
    modifier: Modifier = Modifier,
    showQrScan: Boolean,
    showCertificates: Boolean,
    showResetConfig: Boolean,
    onActionClick: (ConnectionAction) -> Unit,
) {
    // The caller's modifier comes first in the chain, so fillMaxWidth is always applied after
    // whatever the caller passed in.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = colorResource(R.color.background),
        )
    ) {
        FlowRow {
            // The connection-errors button ignores the flags and always appears first. The
            // optional buttons then follow in a fixed order: QR scan, certificates, reset. For
            // example, only showCertificates set gives errors, then certificates.
            actionIconButton(
                modifier = Modifier.padding(dimensionResource(R.dimen.activity_padding_tiny)),
                title = stringResource(R.string.connection_errors_title),
                painter = painterResource(R.drawable.ic_code_black_24dp),
                maxLines = 2,
                onClick = {
                    onActionClick(ConnectionAction.ConnectionErrors)
                }
            )

            if (showQrScan) {
                actionIconButton(
                    modifier = Modifier.padding(dimensionResource(R.dimen.activity_padding_tiny)),
                    title = stringResource(R.string.qr_scan_title),
                    painter = painterResource(R.drawable.baseline_photo_camera_24),
                    maxLines = 2,
                    onClick = {
                        onActionClick(ConnectionAction.QRScan)
                    }
                )
            }

            if (showCertificates) {
                actionIconButton(
                    modifier = Modifier.padding(dimensionResource(R.dimen.activity_padding_tiny)),
                    title = stringResource(R.string.certificates_title),
                    painter = painterResource(R.drawable.ic_assignment_black_24dp),
                    maxLines = 2,
                    onClick = {
                        onActionClick(ConnectionAction.Certificates)
                    }
                )
            }

            if (showResetConfig) {
                actionIconButton(
                    modifier = Modifier.padding(dimensionResource(R.dimen.activity_padding_tiny)),
                    title = stringResource(R.string.reset_config_title),
                    painter = painterResource(R.drawable.ic_phonelink_off_black_24dp),
                    maxLines = 2,
                    onClick = {
                        onActionClick(ConnectionAction.ResetConfig)
                    }
                )
            }
        }
    }
}

/**
 * Lays out the whole screen by forwarding its flags and callback unchanged to
 * ConnectionInfoActions.
 */
@Composable
fun ConnectionInformation(
    content: NamedEntry?,
    showQrScan: Boolean,
    showCertificates: Boolean,
    showResetConfig: Boolean,
    showHint: Boolean,
    onActionClick: (ConnectionAction) -> Unit,
) {
    Surface(color = colorResource(R.color.background_alttwo)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(dimensionResource(R.dimen.activity_padding_tiny))
        ) {
            // The embedded fragment container is not shown in inspection mode (previews)
            if (!LocalInspectionMode.current) {
                // The binding is inflated through the generated inflate function, which places the
                // XML fragment container above the Compose content.
                AndroidViewBinding(ConnectionSettingFragmentContainerBinding::inflate)
            }

            if (showHint) {
                Text(
                    text = stringResource(R.string.hint_connection_info),
                    modifier = Modifier.padding(vertical = dimensionResource(R.dimen.activity_padding_small)),
                    color = colorResource(R.color.text_primary)
                )
            }

            // This check repeats the null guard inside ConnectionInfo, so removing either one
            // alone does not change what is shown.
            if (content != null) {
                ConnectionInfo(content)
            }

            // The top padding separates the action card from the details or the hint above it, and
            // the card is shown even when the entry is null.
            ConnectionInfoActions(
                modifier = Modifier.padding(top = dimensionResource(R.dimen.activity_padding_top)),
                showQrScan = showQrScan,
                showCertificates = showCertificates,
                showResetConfig = showResetConfig,
                onActionClick = onActionClick
            )
        }
    }
}
