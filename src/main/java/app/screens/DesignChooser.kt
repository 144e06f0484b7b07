/*
 * Shows a radio list of every ThemeType with the current one selected and, on a row click, applies
 * the chosen theme and saves it to config. The starting choice comes from AppCompatDelegate's
 * default night mode, and local state then tracks the selection for redraws.
 */
package app.screens

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Text
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import app.config.AppConfig
import app.config.AppConfig.ThemeType
import ch.welvemex.novaalert.MobileClientApplication
import ch.welvemex.novaalert.R
import androidx.compose.ui.unit.dp

/**
 * Theme chooser.
 */
@Composable
fun DesignChooser(config: AppConfig) {
    // values() gives one row per enum constant, in declaration order.
    val themes = ThemeType.values()

    // Maps the process-wide night mode back to a theme; any mode other than follow-system, no or
    // yes, such as an unspecified mode, falls back to System.
    val initialTheme: ThemeType = when (AppCompatDelegate.getDefaultNightMode()) {
        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> {
            ThemeType.System
        }
        AppCompatDelegate.MODE_NIGHT_NO -> {
            ThemeType.Light
        }
        AppCompatDelegate.MODE_NIGHT_YES -> {
            ThemeType.Dark
        }
        else -> {
            ThemeType.System
        }
    }

    // remember keeps the choice across recompositions, but initialTheme is read only once, so a
    // night-mode change made elsewhere does not move the selection until the composable leaves
    // composition and returns.
    val (selectedValue, setSelectedValue) = remember { mutableStateOf(initialTheme) }
    Column(
        modifier = Modifier.padding(dimensionResource(id = R.dimen.margin_normal)),
    ) {
        for (theme in themes) {
            // The whole row is the selectable target with the RadioButton role, so a tap anywhere
            // on it selects the theme and accessibility services announce it as a radio button.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .selectable(
                        selected = (theme == selectedValue),
                        onClick = {
                            setSelectedValue(theme)
                            applyDesign(config, theme)
                        },
                        role = Role.RadioButton,
                    )
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(
                    selected = (theme == selectedValue),
                    colors = RadioButtonDefaults.colors(selectedColor = colorResource(id = R.color.purple_primary)),
                    onClick = null, // the click is handled by the selectable row
                )
                Text(stringResource(id = designNameRes(theme)), modifier = Modifier.padding(start = 16.dp), color = colorResource(id = R.color.filter_name_background_default))
            }
        }
    }
}

/**
 * Applies the theme to the running app and then stores it via config; selectable calls this on
 * every click, even when the row is already selected.
 */
private fun applyDesign(config: AppConfig, theme: ThemeType) {
    MobileClientApplication.applyTheme(theme)
    config.setTheme(theme)
}

/**
 * The when is exhaustive over ThemeType, so adding a constant fails compilation until it gets a
 * label string here.
 */
private fun designNameRes(theme: ThemeType): Int {
    return when (theme) {
        ThemeType.System -> {
            R.string.design_system_image_name
        }
        ThemeType.Light -> {
            R.string.design_light_image_name
        }
        ThemeType.Dark -> {
            R.string.design_dark_image_name
        }
    }
}
