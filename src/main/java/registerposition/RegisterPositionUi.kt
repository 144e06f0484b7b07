/*
 * Builds the Compose screen for registering a position: a header with the time since the last
 * update and the current location name, a section for choosing a location, and a card of action
 * buttons. RegisterPosition lays out Header and PreDefinedLocations, and both read the same
 * RegisterPositionState and StringResources. The chosen name travels up through the
 * onTemplateChanged callback into RegisterPosition's remembered selectedLocationName and
 * canConfirm. Those two values decide whether the confirm button is enabled, and they are reset
 * after onConfirmPosition runs. The scan and clear buttons hand their clicks straight to the
 * caller's callbacks.
 */
package registerposition

import alert.ui.actionIconButton
import ch.welvemex.novaalert.R
import alert.ui.fontDimensionResource
import connection.StringResources
import app.diagnostics.Timing2
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import kotlinx.coroutines.delay

// Formats the time elapsed since the given timestamp (in seconds).
private fun formatTimeAgo(msg: StringResources, ts: Long): String =
    msg.formatTimeAgo(ts * 1000)

/**
 * Shows how long ago the location was updated and the location name when data.hasLocation is true,
 * otherwise a centred message that there is no current location; the age text is recomputed every
 * second while shown.
 */
@Composable
fun Header(data: RegisterPositionState, msg: StringResources) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .padding(dimensionResource(R.dimen.margin_normal)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Card(
            colors = CardDefaults.cardColors(containerColor = colorResource(R.color.primary)),
        ) {

        }
        Column(
            modifier = Modifier
                .padding(
                    start = dimensionResource(R.dimen.margin_normal),
                    end = dimensionResource(R.dimen.margin_mid),
                )
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (data.hasLocation) {
                // Converts milliseconds to whole seconds, and formatTimeAgo multiplies back by
                // 1000, so the sub-second part is dropped: 12345678 ms becomes 12345 s and then
                // 12345000 ms. Keying the effect on seconds means it restarts only when the second
                // value changes.
                val ts = data.lastUpdateMillis / 1000
                // This remember has no key, so the initial text is computed only once; when ts
                // changes, the restarted effect's first pass overwrites it at once.
                var timeAgo by remember { mutableStateOf(formatTimeAgo(msg, ts)) }

                // Keyed on ts, so this restarts with the new ts whenever the update time changes.
                // The endless loop stops only when the effect is cancelled,
                // which happens when hasLocation turns false or the screen leaves composition.
                LaunchedEffect(ts) {
                    while (true) {
                        timeAgo = formatTimeAgo(msg, ts)
                        // The one-second delay sets how often the "time ago" text can change, so
                        // it never lags by more than about a second.
                        delay(1000)
                    }
                }
                Box(contentAlignment = Alignment.TopStart) {
                    Text(
                        text = timeAgo,
                        color = colorResource(R.color.ui_text),
                        fontSize = 12.sp
                    )
                }
                // weight(1F) gives the name box the height left over after the time text, and
                // maxLines = 2 keeps a long name within the fixed 80 dp header.
                Box(modifier = Modifier.weight(1F)) {
                    Text(
                        text = msg.locationLabel + ": " + data.locationName,
                        color = colorResource(R.color.ui_text),
                        maxLines = 2,
                    )
                }
            } else {
                // fillMaxHeight lets the Center alignment place the message in the vertical middle
                // of the header rather than at its top.
                Box(Modifier.fillMaxHeight(), contentAlignment = Alignment.Center) {
                    Text(
                        text = msg.noCurrentLocation,
                        color = colorResource(R.color.ui_text),
                    )
                }
            }
        }
    }
}

/**
 * Renders one radio row per predefined location and, when data.template is not none, a "Custom"
 * row with a text field and a suggestion dropdown. The selection lives in this function's
 * remembered state and is reported only through onTemplateChanged.
 */
@Composable
fun PreDefinedLocations(
    data: RegisterPositionState,
    onTemplateChanged: (String) -> Unit,
) {
    // no need to create the section if there is no pre-defined location and no custom one.
    if (data.predefinedLocations.isEmpty() && data.template.isNone()) {
        // Returning before any remember call means that when the section first appears later, its
        // selection state starts out empty.
        return
    }
    // Holds a predefined name or the literal "Custom"; the initial empty string leaves every radio
    // unselected.
    var selectedName by remember { mutableStateOf("") }
    // Holds the typed or picked custom text; it is kept while a predefined entry is chosen, so
    // selecting Custom again reports the same text.
    var selectedCustom by remember { mutableStateOf("") }
    val focusManager = LocalFocusManager.current
    Column(
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.header_predefined_locations),
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.margin_normal),
                vertical = dimensionResource(R.dimen.margin_mid),
            ),
            fontSize = R.dimen.font_size_normal.fontDimensionResource(),
            color = colorResource(R.color.ui_text),
        )
        Card(
            modifier = Modifier
                .padding(dimensionResource(R.dimen.margin_normal))
                .fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = colorResource(R.color.primary)),
        ) {
            Column(
                modifier = Modifier
                    .selectableGroup()
                    .padding(dimensionResource(R.dimen.margin_normal)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The whole row is the click target; clicking clears focus first, which takes
                // focus from the custom field and hides its keyboard, then reports the name.
                data.predefinedLocations.forEach { name ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .selectable(
                                selected = (selectedName == name),
                                onClick = {
                                    focusManager.clearFocus()
                                    selectedName = name
                                    onTemplateChanged(name)
                                },
                                role = Role.RadioButton
                            ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null so the row's selectable modifier alone handles the click
                        // and the selection is not reported twice.
                        RadioButton(
                            selected = (selectedName == name),
                            onClick = null,
                            modifier = Modifier.padding(end = dimensionResource(R.dimen.margin_normal)),
                            colors = RadioButtonDefaults.colors(
                                selectedColor = colorResource(R.color.primary_dark),
                            ),
                        )
                        Text(
                            text = name,
                            color = colorResource(R.color.ui_text),
                        )
                    }
                }
                if (!data.template.isNone()) {
                    val name = "Custom"
                    // Clicking this row reports the current custom text, which may be empty;
                    // RegisterPosition then keeps confirm disabled.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .height(60.dp)
                            .selectable(
                                selected = (selectedName == name),
                                onClick = {
                                    selectedName = name
                                    onTemplateChanged(selectedCustom)
                                },
                                role = Role.RadioButton
                            ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {

                        val focusRequester = remember { FocusRequester() }
                        RadioButton(
                            selected = (selectedName == name),
                            onClick = null,
                            modifier = Modifier.padding(end = dimensionResource(R.dimen.margin_normal)),
                            colors = RadioButtonDefaults.colors(
                                selectedColor = colorResource(R.color.primary_dark),
                            ),
                        )
                        // expanded controls the suggestion dropdown: focusing the field opens it,
                        // and typing, dismissing or picking an item closes it.
                        var expanded by remember { mutableStateOf(false) }
                        // Each keystroke closes the dropdown and reports the new text, so
                        // suggestions are only offered right after the field gains focus.
                        OutlinedTextField(
                            value = selectedCustom,
                            onValueChange = {
                                expanded = false
                                selectedCustom = it
                                onTemplateChanged(selectedCustom)
                            },
                            modifier = Modifier
                                .focusRequester(focusRequester = focusRequester)
                                .onFocusChanged {
                                    // Only focus gain is acted on: the Custom radio becomes
                                    // selected and the current text is reported, so tapping into
                                    // the field is enough to switch away from a predefined choice.
                                    // Losing focus changes nothing.
                                    if (it.isFocused) {
                                        selectedName = "Custom"
                                        onTemplateChanged(selectedCustom)
                                        expanded = true
                                    }

                                },
                            singleLine = true,
                        )
                        // A non-focusable popup leaves focus in the text field, so typing can
                        // continue while the menu is open.
                        DropdownMenu(
                            expanded = expanded,
                            onDismissRequest = { expanded = false },
                            properties = PopupProperties(focusable = false),
                        ) {
                            // Every suggested location is listed as it stands, without filtering
                            // by the typed text; picking one replaces the field's text and reports
                            // it.
                            data.suggestedLocations.forEach {
                                DropdownMenuItem(
                                    text = { Text(text = it) },
                                    onClick = {
                                        selectedCustom = it
                                        onTemplateChanged(selectedCustom)
                                        expanded = false
                                    },
                                    contentPadding = MenuDefaults.DropdownMenuItemContentPadding,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Top-level screen: the header always shows, while the location section and the action card appear
 * only when data.isEditable is true. The confirm button is enabled only after a non-empty name has
 * been chosen.
 */
@Composable
fun RegisterPosition(
    data: RegisterPositionState,
    msg: StringResources,
    onConfirmPosition: (String) -> Unit,
    onScanQrCode: () -> Unit,
    onClearLocation: () -> Unit,
) {
    Surface(color = colorResource(R.color.background)) {
        val fm = LocalFocusManager.current
        Column(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Taps reaching the column's detector clear focus, which ends editing of the
                    // custom field; because the field reacts only to gaining focus, its selection
                    // stays as it is.
                    detectTapGestures(onTap = {
                        fm.clearFocus()
                    })
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Header(data = data, msg = msg)
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.margin_small)))
            if (data.isEditable) {
                var selectedLocationName by remember {
                    mutableStateOf("")
                }
                var canConfirm by remember {
                    mutableStateOf(false)
                }
                // Every template change stores the name and recomputes canConfirm: choosing Custom
                // with empty text gives false, and typing "A" makes it true.
                PreDefinedLocations(data = data) {
                    selectedLocationName = it
                    canConfirm = selectedLocationName.isNotEmpty()
                }

                Card(
                    modifier = Modifier.padding(dimensionResource(R.dimen.margin_normal)),
                    colors = CardDefaults.cardColors(containerColor = colorResource(R.color.primary)),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        val modifier = Modifier.padding(dimensionResource(R.dimen.margin_normal))
                        // The confirm button appears under the same condition that lets
                        // PreDefinedLocations render, so it is shown only when there is something
                        // to choose.
                        if (data.isEditable && (!data.template.isNone() || data.predefinedLocations.isNotEmpty())) {
                            actionIconButton(
                                modifier = modifier,
                                title = stringResource(R.string.btn_confirm_position),
                                painter = painterResource(R.drawable.save_location_png),
                                enabled = canConfirm,
                            ){
                                // After confirming, the stored name and the flag are reset, so the
                                // button stays disabled until the next template change. The radio
                                // and custom text inside PreDefinedLocations keep their own state
                                // and are not cleared here.
                                onConfirmPosition(selectedLocationName)
                                selectedLocationName = ""
                                canConfirm = false
                            }

                        }
                        // The scan button is shown only when data.canScan is true and is always
                        // enabled.
                        if (data.canScan) {
                            actionIconButton(
                                modifier = modifier,
                                title = stringResource(R.string.btn_scan_location),
                                painter = painterResource(R.drawable.scan_qr_code_png),
                            ) {
                                onScanQrCode()
                            }

                        }
                        // The clear button is shown only while a location is set, matching the
                        // header branch that displays it.
                        if (data.hasLocation) {
                            actionIconButton(
                                modifier = modifier,
                                title = stringResource(R.string.btn_clear_location),
                                painter = painterResource(R.drawable.delete_icon_png),
                            ) {
                                onClearLocation()
                            }
                        }
                    }

                }
            }
        }
    }
}
