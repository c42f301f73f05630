/*
 * Sets a graphics layer's scale and shadow as a callable object that fits any GraphicsLayerScope
 * block; the scale is fixed at construction, while the shadow follows a shared press state.
 */
package app.catalog2

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

class GraphicsLayerScale(
    private val scale: Float,
    private val pressedState: MutableState<Boolean>,
    private val variant: Int,
) : Function1<GraphicsLayerScope, Unit> {

    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        when (variant) {
            0 -> {
                graphicsLayer.scaleX = scale
                graphicsLayer.scaleY = scale
                // pressedState is read on each call, giving 24 while pressed and 4 otherwise, so
                // the shadow is six times deeper during a press.
                graphicsLayer.shadowElevation = if (pressedState.value) 24f else 4f
            }
            1 -> {
                graphicsLayer.scaleX = scale
                graphicsLayer.scaleY = scale
                graphicsLayer.shadowElevation = if (pressedState.value) 24f else 4f
            }
            else -> {
                graphicsLayer.scaleX = scale
                graphicsLayer.scaleY = scale
                graphicsLayer.shadowElevation = if (pressedState.value) 24f else 4f
            }
        }
    }
}
