/*
 * Holds ready-made composable lambdas with fixed sample arguments that render MuteSwitch,
 * AlertIcon or icon resources, so each can be passed wherever a composable slot is expected. The
 * lambdas share no state and can be invoked in any order. Some draw their content inside a Surface
 * colored with the theme's surface color, while others draw it bare and take the background from
 * their host.
 */
package alert.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ch.welvemex.novaalert.R

object ControlsComposables {

    /**
     * Draws the same MuteSwitch as muteSwitchLambda, but inside a themed Surface; onClick is
     * empty, so taps do nothing.
     */
    val titleTextLambda: @Composable () -> Unit = {
        Surface(
            color = MaterialTheme.colorScheme.surface
        ) {
            MuteSwitch(
                text = "Stumm schalten \n zweite Zeile",
                icon = painterResource(id = R.drawable.ic_mute),
                onClick = {}
            )
        }
    }

    /**
     * Draws the same fixed AlertIcon as iconLambda inside a themed Surface; its size comes from
     * the alert_icon_size dimension resource.
     */
    val labelTextLambda: @Composable () -> Unit = {
        Surface(
            color = MaterialTheme.colorScheme.surface
        ) {
            AlertIcon(
                modifier = Modifier.size(dimensionResource(R.dimen.alert_icon_size)),
                code = 42,
                color = "#FF0000"
            )
        }
    }

    /**
     * Has no Surface, so the background comes from whatever composable hosts it.
     */
    val muteSwitchLambda: @Composable () -> Unit = {
        MuteSwitch(
            text = "Stumm schalten \n zweite Zeile",
            icon = painterResource(id = R.drawable.ic_mute),
            onClick = {}
        )
    }

    val iconLambda: @Composable () -> Unit = {
        AlertIcon(
            modifier = Modifier.size(dimensionResource(R.dimen.alert_icon_size)),
            code = 42,
            color = "#FF0000"
        )
    }

    val spacerLambda: @Composable () -> Unit = {
    }

    val placeholderLambda: @Composable () -> Unit = {
    }

    /**
     * The ColumnScope receiver means this can only run inside a column's content; the icon is
     * fixed at 30 dp and tinted from icon_tint.
     */
    val cardIconLambda: @Composable ColumnScope.() -> Unit = {
        Icon(
            painterResource(id = R.drawable.ic_card_icon),
            "",
            Modifier.size(30.dp),
            colorResource(id = R.color.icon_tint)
        )
    }
    
    /**
     * Stretches the icon across the column width and pads every side by huge_padding; the null
     * content description marks it as decorative for accessibility.
     */
    val cardLambda: @Composable ColumnScope.() -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_done),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.huge_padding)),
            tint = colorResource(id = R.color.icon_tint)
        )
    }
}
