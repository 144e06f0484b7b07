/*
 * Draws a circular countdown made of a grey full-circle track, a coloured progress arc that
 * animates toward the given fraction, and a small label card overlapping the ring, all layered
 * over caller content. CircularProgressIndicatorBackGround supplies the track, and
 * CountDownIndicator stacks it under the Material indicator at the same size and stroke width.
 */
package alert.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ch.welvemex.novaalert.R

/**
 * Draws a ring sized to the smaller side of the bounds its modifier gives.
 */
@Composable
fun CircularProgressIndicatorBackGround(
    modifier: Modifier = Modifier,
    color: Color,
    strokeWidth: Int,
) {
    // Stroke works in pixels, so the dp width is converted with the current density.
    val density = LocalDensity.current
    val stroke = Stroke(
        width = density.run { strokeWidth.dp.toPx() },
    )

    Canvas(modifier) {
        // A stroke is centred on its path, so removing the full stroke width keeps the ring inside
        // the canvas. For example, a 100×100 px canvas with an 8 px stroke gives adjustSize 92 and
        // radius 46, so the path runs from 4 to 96 px and the painted ring covers 0 to 100 px.
        val diameterOffset = stroke.width
        val adjustSize = size.minDimension - diameterOffset
        val radius = adjustSize / 2

        // full circle centred in the canvas, inset by the stroke width
        drawArc(
            color = color,
            startAngle = 0F,
            sweepAngle = 360F,
            useCenter = false,
            topLeft = Offset((size / 2F).width - radius, (size / 2F).height - radius),
            size = Size(radius * 2, radius * 2),
            style = stroke,
        )
    }
}

@Composable
fun CountDownIndicator(
    modifier: Modifier = Modifier,
    progress: Float,
    padding: Int,
    strokeWidth: Int,
    text: String,
    content: @Composable () -> Unit,
) {
    // The Material indicator's animation spec is used, so the arc glides to each new progress
    // value instead of jumping.
    val animationProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec
    )

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Later Box children draw above earlier ones, so the ring and label sit on top of the
        // centred content.
        Box {
            Column(modifier = Modifier.align(Alignment.Center)) {
                content()
            }

            Column(modifier = Modifier.align(Alignment.TopCenter)) {
                Box {

                    // The track is drawn first at the same size and stroke width as the indicator,
                    // so it shows wherever the arc has not yet reached. padding sets both sides,
                    // which keeps the ring square.
                    CircularProgressIndicatorBackGround(
                        modifier = Modifier
                            .height(padding.dp)
                            .width(padding.dp)
                            .align(Alignment.TopCenter),
                        color = colorResource(id = R.color.google_maps_color_grey),
                        strokeWidth = strokeWidth
                    )

                    CircularProgressIndicator(
                        progress = animationProgress,
                        modifier = Modifier
                            .height(padding.dp)
                            .width(padding.dp)
                            .align(Alignment.TopCenter),
                        color = colorResource(id = R.color.logo_color),
                        strokeWidth = strokeWidth.dp,
                    )
                }

                // offset lifts the 15 dp card by 10 dp without changing its layout size, so it
                // overlaps the lower edge of the ring.
                Card(
                    modifier = Modifier
                        .width(50.dp)
                        .height(15.dp)
                        .align(Alignment.CenterHorizontally)
                        .offset(y = (-10).dp),
                    colors = CardDefaults.cardColors(containerColor = colorResource(id = R.color.logo_color)),
                    border = BorderStroke(1.dp, Color.White),
                ) {
                    Box(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = text,
                            modifier = Modifier.align(Alignment.Center),
                            color = Color.White,
                            fontSize = 10.sp,
                        )
                    }
                }
            }
        }
    }
}
