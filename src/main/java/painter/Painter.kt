package painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.inset
import androidx.compose.ui.unit.LayoutDirection

abstract class Painter {

  private var colorFilter: ColorFilter? = null

  private var alpha: Float = 1.0f

  /**
   * Layout direction of the [DrawScope] used by the most recent [draw] call.
   */
  private var layoutDirection: LayoutDirection = LayoutDirection.Ltr
    private set

  /**
   * Return the dimensions to be used for the [draw] operation.
   * This value should be expressed as a pixel based size.
   */
  abstract val intrinsicSize: Size

  /**
   * Callback to create draw commands into the provided [DrawScope].
   */
  abstract fun DrawScope.onDraw()

  /**
   * Callback to configure the alpha when rendering the [Painter] into a [DrawScope]
   */
  abstract fun applyAlpha(alpha: Float)

  /**
   * Callback to configure the [ColorFilter] when rendering the [Painter] into a [DrawScope]
   */
  abstract fun applyColorFilter(colorFilter: ColorFilter?)

  /**
   * Render this painter into the provided [DrawScope]
   *
   * @param size The size in pixel value to render within the [DrawScope] for this [Painter]
   * @param alpha The alpha configuration for rendering the painter; nothing is drawn when it is not positive
   * @param colorFilter Optional color configuration to be applied to the [Painter] when
   * rendering the source content
   */
  fun DrawScope.draw(size: Size, alpha: Float, colorFilter: ColorFilter?) {
    // The callbacks fire only when a value changes, so repeated draws with the same alpha or
    // filter skip them.
    if (this@Painter.alpha != alpha) {
      applyAlpha(alpha)
      this@Painter.alpha = alpha
    }
    if (this@Painter.colorFilter != colorFilter) {
      applyColorFilter(colorFilter)
      this@Painter.colorFilter = colorFilter
    }
    // Records the direction of the scope passed to this call.
    if (this@Painter.layoutDirection != layoutDirection) {
      this@Painter.layoutDirection = layoutDirection
    }

    // Shrink the drawing area from the right and bottom down to the requested size.
    val right = this.size.width - size.width
    val bottom = this.size.height - size.height
    // For example, a 100x80 scope drawing at 60x50 insets the right edge by 40 and the bottom by
    // 30. A larger requested size gives negative insets.
    inset(left = 0.0f, top = 0.0f, right = right, bottom = bottom) {
      // A zero or negative alpha, width or height skips onDraw, but the cached alpha and filter
      // above are still updated.
      if (alpha > 0.0f && size.width > 0.0f && size.height > 0.0f) {
        onDraw()
      }
    }
  }
}
