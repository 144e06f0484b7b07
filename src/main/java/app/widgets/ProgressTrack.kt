package app.widgets

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * The full ring behind a circular progress indicator: a circle of the given colour and stroke
 * width (dp), inset by half the stroke so it lines up with an indicator of the same size and width.
 */
@Composable
fun ProgressTrack(modifier: Modifier, color: Color, strokeWidth: Int) {
    Canvas(modifier = modifier) {
        val stroke = strokeWidth.dp.toPx()
        drawCircle(
            color = color,
            radius = (size.minDimension - stroke) / 2,
            style = Stroke(width = stroke)
        )
    }
}
