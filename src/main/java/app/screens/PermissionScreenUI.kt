/*
 * Builds the permission screen: RequiredPermissions turns a list of permission strings and special
 * keys into PermissionRequest entries, grouping related runtime permissions under one type through
 * addOrMerge, and passes the result to RequiredPermissionsUI. That UI shows a headline, a
 * collapsible description with a privacy-policy link, a grid of PermissionItem cards and a
 * shutdown button. Each card takes its icon, title and description from the request's type through
 * getPermissionIconRes, getPermissionTitle and getDetailedText, with texts coming from the
 * MessageBuilder. Nothing here requests a permission itself: a card's button only hands its
 * PermissionRequest to onRequestPermission.
 */
package app.screens

import android.Manifest
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.collections.immutable.toImmutableList
import app.ui.AppScaffold
import ch.welvemex.mobile.controller.MessageProvider as MessageBuilder
import ch.welvemex.novaalert.R

/**
 * Card for one PermissionRequest: an icon header, a title and description cut to two lines until
 * the card is tapped, and an allow button that reports the request to the caller.
 */
@Composable
fun PermissionItem(
    modifier: Modifier = Modifier,
    permissionItem: PermissionRequest,
    title: String,
    description: String,
    onRequestPermission: (PermissionRequest) -> Unit
) {
    // Expansion is per card and held only in composition, so it resets to collapsed if the card
    // leaves composition, for example when it scrolls out of the lazy grid.
    var expanded by remember { mutableStateOf(false) }

    // The clickable covers the whole card, so a tap anywhere outside the button toggles between
    // two-line and full text.
    Card(
        modifier = modifier
            .fillMaxSize()
            .clickable { expanded = !expanded },
        colors = CardDefaults.cardColors(containerColor = colorResource(id = R.color.card_background))
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header with the permission icon on a translucent background
            Card(
                modifier = Modifier
                    .height(80.dp)
                    .fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = colorResource(id = R.color.card_icon_background).copy(alpha = 0.4f)
                )
            ) {
                // Icon resource is chosen only by the request's type, so all location-related
                // types share one drawable.
                Icon(
                    painter = painterResource(id = getPermissionIconRes(permissionItem)),
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxHeight()
                        .size(40.dp)
                        .align(Alignment.CenterHorizontally),
                    tint = Color.White
                )
            }
            Column(
                modifier = Modifier
                    .padding(
                        horizontal = dimensionResource(id = R.dimen.padding_medium),
                        vertical = dimensionResource(id = R.dimen.padding_small)
                    )
                    .heightIn(min = 100.dp)
            ) {
                // Int.MAX_VALUE removes the line limit when expanded; collapsed, anything past two
                // lines ends in an ellipsis.
                Text(
                    text = title,
                    color = colorResource(id = R.color.text_color),
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (expanded) Int.MAX_VALUE else 2,
                    style = LocalTextStyle.current.copy(hyphens = Hyphens.Auto)
                )
                // animateContentSize animates the height change when maxLines switches, so the
                // card grows smoothly instead of jumping.
                Text(
                    text = description,
                    modifier = Modifier
                        .animateContentSize()
                        .padding(vertical = dimensionResource(id = R.dimen.padding_small)),
                    color = colorResource(id = R.color.text_color),
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (expanded) Int.MAX_VALUE else 2
                )
            }
            // Align the button to the bottom end of the card
            Box(
                modifier = Modifier
                    .padding(
                        start = dimensionResource(id = R.dimen.padding_medium),
                        end = dimensionResource(id = R.dimen.padding_medium),
                        bottom = dimensionResource(id = R.dimen.padding_medium)
                    )
                    .fillMaxSize()
            ) {
                // The callback receives the same PermissionRequest object that was built in
                // RequiredPermissions, including any permission strings merged into it.
                Button(
                    onClick = { onRequestPermission(permissionItem) },
                    modifier = Modifier.align(Alignment.BottomEnd)
                ) {
                    Text(stringResource(id = R.string.allow))
                }
            }
        }
    }
}


/**
 * Maps raw permission names and special keys to PermissionRequest items and shows them; any string
 * not matched below is dropped silently because the when has no else branch.
 */
@Composable
fun RequiredPermissions(
    requiredPermissions: List<String>,
    msg: MessageBuilder,
    onRequestPermission: (PermissionRequest) -> Unit,
    onShutdownApp: () -> Unit
) {
    // The list is a plain local, so it is rebuilt from requiredPermissions each time this content
    // recomposes rather than kept between recompositions.
    AppScaffold {
        // Transform requiredPermissions into a list of PermissionRequest objects, one per permission type
        val requiredPermissionsList = mutableListOf<PermissionRequest>()

        for (permission in requiredPermissions) {
            when (permission) {
                // Fine and coarse location collapse into one Location card; for example, both
                // strings in the input give one request holding two permission strings.
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION -> {
                    requiredPermissionsList.addOrMerge(
                        PermissionType.Location,
                        permission
                    )
                }

                // Any of the three phone permissions lands in the single Phone request, in input
                // order.
                Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE -> {
                    requiredPermissionsList.addOrMerge(
                        PermissionType.Phone,
                        permission
                    )
                }

                "EXTRAS_ENSURE_OVERLAY_PERMISSION" -> {
                    // Special keys create requests with required set to false and no permission
                    // strings, added directly instead of merged, so they describe a setting rather
                    // than a runtime permission.
                    requiredPermissionsList.add(
                        PermissionRequest(
                            type = PermissionType.OverlayPermission,
                            required = false
                        )
                    )
                }

                "EXTRAS_ENSURE_NFC_ENABLED" -> {
                    requiredPermissionsList.add(
                        PermissionRequest(
                            type = PermissionType.NfcAdapter,
                            required = false
                        )
                    )
                }

                "EXTRAS_ENSURE_BACKGROUND_LOCATION" -> {
                    requiredPermissionsList.add(
                        PermissionRequest(
                            type = PermissionType.BackgroundLocation,
                            required = false
                        )
                    )
                }

                "EXTRAS_ENSURE_BATTERY_WHITELIST" -> {
                    requiredPermissionsList.add(
                        PermissionRequest(
                            type = PermissionType.BatteryWhitelist,
                            required = false
                        )
                    )
                }

                "EXTRAS_WHITELIST_AUTO_REVOKE_PERMISSIONS" -> {
                    requiredPermissionsList.add(
                        PermissionRequest(
                            type = PermissionType.WhitelistAutoRevokePermission,
                            required = false
                        )
                    )
                }

                // The three Bluetooth permissions share one NearbyDevices card.
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_SCAN -> {
                    requiredPermissionsList.addOrMerge(
                        PermissionType.NearbyDevices,
                        permission
                    )
                }

                "EXTRAS_DEVICE_ADMIN" -> {
                    requiredPermissionsList.add(
                        PermissionRequest(
                            type = PermissionType.DeviceAdmin,
                            required = false
                        )
                    )
                }

                // Read and write storage merge into one Storage request.
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                    requiredPermissionsList.addOrMerge(
                        PermissionType.Storage,
                        permission
                    )
                }

                "EXTRAS_ENSURE_DATA_SAVER_WHITELIST" -> {
                    requiredPermissionsList.add(
                        PermissionRequest(
                            type = PermissionType.DataSaverWhitelist,
                            required = false
                        )
                    )
                }

                "EXTRAS_ENSURE_GPS_ENABLED" -> {
                    requiredPermissionsList.add(
                        PermissionRequest(
                            type = PermissionType.GpsAdapter,
                            required = false
                        )
                    )
                }

                "EXTRAS_ENSURE_DND_PERMISSION" -> {
                    requiredPermissionsList.add(
                        PermissionRequest(
                            type = PermissionType.DoNotDisturb,
                            required = false
                        )
                    )
                }

                // Uses addOrMerge even though only one permission maps here, so the request is
                // marked required and carries the permission string.
                Manifest.permission.RECORD_AUDIO -> {
                    requiredPermissionsList.addOrMerge(
                        PermissionType.RecordAudio,
                        permission
                    )
                }

                "EXTRAS_DENIED_LOCATION_PERMISSION" -> {
                    // Shares its title and text with BackgroundLocation in the lookups below, but
                    // stays a separate type and therefore a separate card.
                    requiredPermissionsList.add(
                        PermissionRequest(
                            type = PermissionType.DeniedBackgroundLocation,
                            required = false
                        )
                    )
                }

                "EXTRAS_ENSURE_POST_NOTIFICATIONS" -> {
                    // Below API 33 (TIRAMISU) this key adds nothing, so no notification card
                    // appears on older devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The permission name is written as a raw string and merged like the
                        // Manifest permissions above, giving a required request.
                        requiredPermissionsList.addOrMerge(
                            PermissionType.PostNotifications,
                            "android.permission.POST_NOTIFICATIONS"
                        )
                    }
                }
            }
        }
        // toImmutableList hands Compose a read-only copy, so later changes to the local mutable
        // list cannot reach the UI.
        RequiredPermissionsUI(
            requiredPermissionsList.toImmutableList(),
            msg,
            onRequestPermission,
            onShutdownApp
        )
    }
}

/**
 * Keeps at most one request per type among merged entries: the first permission of a type creates
 * a required request, and later ones are appended to it. Example: CALL_PHONE then READ_PHONE_STATE
 * yields one Phone request holding both strings. It finds any existing entry of the type,
 * including one added directly.
 */
private fun MutableList<PermissionRequest>.addOrMerge(
    type: PermissionType,
    permission: String
) {
    val existingPermission =
        this.find { it.type == type } // Find existing permission by type
    if (existingPermission == null) {
        // If the permission type does not exist, create a new one and add it
        this.add(
            PermissionRequest(
                type = type,
                required = true
            ).apply { addPermission(permission) })
    } else {
        // If it exists, add the permission string to the existing item
        existingPermission.addPermission(permission)
    }
}

/**
 * Lays out the screen for an already-built request list; ExperimentalFoundationApi is opted into
 * for animateItemPlacement in the grid.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RequiredPermissionsUI(
    requiredPermissionsList: List<PermissionRequest>,
    msg: MessageBuilder,
    onRequestPermission: (PermissionRequest) -> Unit,
    onShutdownApp: () -> Unit
) {
    Surface(
        color = colorResource(id = R.color.background)
    ) {
        // The outer Column stacks headline, description block, grid and shutdown button; the
        // grid's weight lets it take whatever height remains.
        Column(
            modifier = Modifier
                .padding(dimensionResource(id = R.dimen.padding_medium))
                .fillMaxSize()
        ) {
            // State to keep track of whether the description area is shown at full height
            var isGridFullyExpanded by remember { mutableStateOf(false) }

            // Instructions
            Text(
                text = stringResource(id = R.string.permission_screen_headline),
                color = colorResource(id = R.color.text_color),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            // Holds the collapsible description and, below it, the toggle button, so the button
            // stays visible when the text is clipped.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = dimensionResource(id = R.dimen.padding_medium))
            ) {
                // When collapsed the block is fixed at 77 dp, clipping the description and link;
                // expanded it drops the height so the content sets its own size, and
                // animateContentSize animates the change.
                Column(
                    modifier = Modifier
                        .animateContentSize()
                        .then(if (isGridFullyExpanded) Modifier else Modifier.height(77.dp))
                ) {
                    // Description
                    Text(
                        text = stringResource(id = R.string.permission_screen_text),
                        color = colorResource(id = R.color.text_color)
                    )

                    // A classic TextView is embedded because the link is built from HTML; the
                    // update block sets the text on every recomposition, so a changed
                    // privacyPolicyTitle is picked up.
                    AndroidView(
                        factory = { context ->
                            TextView(context)
                        },
                        modifier = Modifier.padding(top = dimensionResource(id = R.dimen.padding_large)),
                        update = { textView ->
                            textView.setLinksClickable(true)
                            textView.text = Html.fromHtml(
                                "<a href='https://www.company.example/wp-content/uploads/2021/01/privacy_policy.htm'>"
                                        + msg.privacyPolicyTitle
                                        + "</a><br/>"
                                ,
                                Html.FROM_HTML_MODE_COMPACT
                            )

                            textView.movementMethod = LinkMovementMethod.getInstance()
                        }
                    )
                }

                // Button to toggle the full height of the description
                Box(modifier = Modifier.fillMaxWidth()) {
                    // Only flips the description height; it does not affect the cards or their own
                    // expansion.
                    TextButton(
                        onClick = { isGridFullyExpanded = !isGridFullyExpanded },
                        modifier = Modifier.align(Alignment.TopEnd)
                    ) {
                        // The label shows the action the next tap performs, reduce when expanded
                        // and expand when collapsed.
                        Text(
                            text = stringResource(
                                id = if (isGridFullyExpanded)
                                    R.string.reduce_permission_view
                                else
                                    R.string.expand_permission_view
                            )
                        )
                    }
                }
            }

            // Display the permissions in a grid layout
            LazyVerticalGrid(
                columns = GridCells.Adaptive(dimensionResource(id = R.dimen.permission_grid_min_cell_size)),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                content = {
                    items(requiredPermissionsList, key = { it.type }) { requiredPermission ->
                        Box(
                            modifier = Modifier
                                .animateItemPlacement()
                                .fillMaxWidth()
                        ) {
                            // Each grid cell is keyed by the request's type, so
                            // animateItemPlacement can animate a card to its new cell when the
                            // list changes; title and description are looked up per cell from the
                            // same MessageBuilder.
                            PermissionItem(
                                permissionItem = requiredPermission,
                                title = getPermissionTitle(requiredPermission, msg),
                                description = getDetailedText(requiredPermission, msg),
                                onRequestPermission = onRequestPermission
                            )
                        }
                    }
                }
            )

            // Button to shut down the app
            OutlinedButton(
                onClick = onShutdownApp,
                modifier = Modifier.padding(top = dimensionResource(id = R.dimen.padding_medium))
            ) {
                // The shutdown button sits after the weighted grid, so it stays at the bottom of
                // the screen however many cards the grid holds.
                Text(stringResource(id = R.string.button_shutdown))
            }
        }
    }
}

/**
 * Chooses the card's description string by type; the when has no else, so it compiles only while
 * it covers every PermissionType, and a new type needs a branch here.
 */
fun getDetailedText(
    permissionItem: PermissionRequest,
    msg: MessageBuilder
): String {
    // NfcAdapter and GpsAdapter show messages about the adapter being needed rather than a
    // permission explanation.
    return when (permissionItem.type) {
        PermissionType.Location -> msg.detailedLocationPermission
        PermissionType.Phone -> msg.detailedPhonePermission
        PermissionType.Storage -> msg.detailedStoragePermission
        PermissionType.RecordAudio -> msg.detailedMicPermission
        PermissionType.NearbyDevices -> msg.bluetoothPermissionDetailed
        PermissionType.DoNotDisturb -> msg.detailedDnDPermission
        PermissionType.NfcAdapter -> msg.nfcRequired
        PermissionType.GpsAdapter -> msg.gpsRequired
        PermissionType.OverlayPermission -> msg.detailedOverlayPermission
        PermissionType.BatteryWhitelist -> msg.batteryWhitelist
        PermissionType.DeviceAdmin -> msg.deviceAdminDescription
        PermissionType.WhitelistAutoRevokePermission -> msg.autoRevokePermissionsDetailed
        PermissionType.PostNotifications -> msg.postNotificationPermissionText
        PermissionType.DataSaverWhitelist -> msg.dataSaverWhitelistText
        // Both background-location types share one message, so their cards differ only in what
        // they request.
        PermissionType.BackgroundLocation, PermissionType.DeniedBackgroundLocation -> msg.backgroundLocationDialogMessage
    }
}

/**
 * Returns a drawable resource id for the card header; like the text lookups, it must list every
 * PermissionType because there is no else branch.
 */
fun getPermissionIconRes(permissionItem: PermissionRequest): Int {
    return when (permissionItem.type) {
        // Four location-related types, including the GPS adapter, map to the same location icon.
        PermissionType.Location, PermissionType.GpsAdapter, PermissionType.BackgroundLocation, PermissionType.DeniedBackgroundLocation -> R.drawable.ic_location_permission
        PermissionType.Phone -> R.drawable.ic_call_permission
        PermissionType.Storage -> R.drawable.ic_storage_permission
        PermissionType.RecordAudio -> R.drawable.ic_mic_permission
        PermissionType.NearbyDevices -> R.drawable.ic_bluetooth_permission
        PermissionType.DoNotDisturb -> R.drawable.ic_notificatons_paused_permission
        PermissionType.NfcAdapter -> R.drawable.ic_nfc_permission
        PermissionType.OverlayPermission -> R.drawable.ic_layers_permission
        PermissionType.BatteryWhitelist -> R.drawable.ic_battery_permission
        PermissionType.DeviceAdmin -> R.drawable.ic_admin_panel_permission
        PermissionType.WhitelistAutoRevokePermission -> R.drawable.ic_restore_permission
        PermissionType.PostNotifications -> R.drawable.ic_notifications_permission
        PermissionType.DataSaverWhitelist -> R.drawable.ic_savings_permission
    }
}

/**
 * Chooses the card title by type, mostly from the MessageBuilder; the when has no else, so every
 * PermissionType needs a branch here.
 */
fun getPermissionTitle(
    permissionItem: PermissionRequest,
    msg: MessageBuilder
): String {
    return when (permissionItem.type) {
        PermissionType.Location -> msg.locationPermission
        PermissionType.Phone -> msg.phone
        PermissionType.Storage -> msg.storagePermission
        PermissionType.RecordAudio -> msg.microphone
        PermissionType.NearbyDevices -> msg.nearbyDevices
        PermissionType.DoNotDisturb -> msg.dnDPermissionTitle
        // NFC and GPS titles are fixed literals and do not come from the MessageBuilder, so they
        // stay the same in every language.
        PermissionType.NfcAdapter -> "NFC"
        PermissionType.GpsAdapter -> "GPS"
        PermissionType.OverlayPermission -> msg.overlayPermissionRequiredTitle
        PermissionType.BatteryWhitelist -> msg.batteryWhitelistTitle
        PermissionType.DeviceAdmin -> msg.deviceAdminTitle
        PermissionType.WhitelistAutoRevokePermission -> msg.autoRevokePermissionsTitle
        PermissionType.PostNotifications -> msg.postNotificationPermissionTitle
        PermissionType.DataSaverWhitelist -> msg.dataSaverWhitelistTitle
        // Background and denied background location get the same title, so two such cards would
        // look alike except for their description and outcome.
        PermissionType.BackgroundLocation, PermissionType.DeniedBackgroundLocation -> msg.backgroundLocationAlways
    }
}
