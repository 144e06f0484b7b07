/*
 * Draws a full-page status message. A surface fills the page, and a box centres a bordered card on
 * it. Inside the card, a round icon sits above the centred text. The caller supplies the text and
 * the drawable, and may replace the border. By default the border is 1 dp wide and uses the same
 * colour resource as the text. The card is at least 200 by 130 dp and grows with longer text.
 */
package app.screens

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** General status screen UI with a [text], an icon [iconRes] and a [border] */
@Composable
fun StatusUI(
    text: String,
    @DrawableRes iconRes: Int,
    border: BorderStroke = BorderStroke(1.dp, colorResource(2131100542))
) {
    /*- Surface holds the whole page -*/
    Surface(color = colorResource(2131100547), content = {
        /*- Center the card on the page -*/
        Box {
            /*- Card holds the info message and/or loader -*/
            Card(
                modifier = Modifier.align(Alignment.Center).sizeIn(minWidth = 200.dp, minHeight = 130.dp),
                colors = CardDefaults.cardColors(containerColor = colorResource(2131099720)),
                border = border,
                content = {
                    Column(
                        modifier = Modifier.padding(10.dp).align(Alignment.CenterHorizontally),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The icon is fixed at 60 dp square and clipped to a circle. The drawable
                        // is scaled into that box, and anything outside the inscribed circle is
                        // hidden. Its own align modifier centres it, overriding the column's start
                        // alignment.
                        Image(
                            painter = painterResource(iconRes),
                            contentDescription = "",
                            modifier = Modifier.size(60.dp).clip(CircleShape).align(
                                Alignment.CenterHorizontally
                            )
                        )
                        // The align modifier centres the text block in the column, while
                        // TextAlign.Center centres each wrapped line within that block. The top
                        // padding is applied after alignment, so it adds a 10 dp gap below the
                        // icon.
                        Text(
                            text = text,
                            modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 10.dp),
                            color = colorResource(2131100542),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleLarge
                        )
                    }
                })
        }
    })
}
