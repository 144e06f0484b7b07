/*
 * Turns a graphics layer 180 degrees about X for AxisX, and about Y otherwise.
 */
package alert.ui

import androidx.compose.ui.graphics.GraphicsLayerScope

class RotateForAxis (private val axis: Axis){
    fun applyRotation(scope: GraphicsLayerScope) {
        when(axis){
            Axis.AxisX -> scope.rotationX = 180f
            else -> scope.rotationY = 180f
        }
    }
}
