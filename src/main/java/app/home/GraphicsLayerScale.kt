package app.home

import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Applies [scale] to both axes of the graphics layer.
 */
fun GraphicsLayerScope.GraphicsLayerScale(scale: Float) {
    // Equal factors keep the aspect ratio; 1f leaves the size unchanged.
    this.scaleX = scale
    this.scaleY = scale
}
