/*
 * Draws a rectangular region of an ImageBitmap stretched over the whole area the Painter base
 * hands it. Painter.draw calls applyAlpha and applyColorFilter only when those values change, and
 * the values are kept here for onDraw to use. intrinsicSize reports the source region's size, so
 * layouts measure the painter as the crop rather than the full image.
 */
package painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import kotlin.math.roundToInt

class BitmapPainter(
  private val image: ImageBitmap,
  private val srcOffset: IntOffset,
  private val srcSize: IntSize
) : Painter() {
  internal var filterQuality: FilterQuality = FilterQuality.Low
  private val imageSize: IntSize
  private var alpha: Float = 1.0f
  private var colorFilter: ColorFilter? = null

  init {
    // A failed check throws IllegalArgumentException at construction; for example, a 100x50 image
    // with srcSize 120x10 is rejected because the width exceeds the image.
    require(
      srcOffset.x >= 0 && srcOffset.y >= 0 &&
        srcSize.width >= 0 && srcSize.height >= 0 &&
        srcSize.width <= image.width && srcSize.height <= image.height
    )
    imageSize = srcSize
  }

  override fun applyAlpha(alpha: Float) {
    this.alpha = alpha
  }

  override fun applyColorFilter(colorFilter: ColorFilter?) {
    this.colorFilter = colorFilter
  }

  /**
   * A srcSize of 40x30 gives Size(40f, 30f).
   */
  override val intrinsicSize: Size get() = imageSize.toSize()

  /**
   * Rounding turns a 99.6x50.4 draw area into a 100x50 destination, and the width and height scale
   * independently.
   */
  override fun DrawScope.onDraw() {
    // Stretch the source region over the whole draw area.
    drawImage(
      image,
      srcOffset,
      srcSize,
      dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt()),
      alpha = alpha,
      colorFilter = colorFilter,
      filterQuality = filterQuality
    )
  }

  /**
   * Alpha and colorFilter take no part in equality, and hashCode mixes exactly the same four
   * fields so the two stay consistent.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BitmapPainter) return false
    if (image != other.image) return false
    if (srcOffset != other.srcOffset) return false
    if (srcSize != other.srcSize) return false
    if (filterQuality != other.filterQuality) return false
    return true
  }

  override fun hashCode(): Int {
    var result = image.hashCode()
    result = 31 * result + srcOffset.hashCode()
    result = 31 * result + srcSize.hashCode()
    result = 31 * result + filterQuality.hashCode()
    return result
  }

  override fun toString(): String {
    val quality = when (filterQuality) {
      FilterQuality.None -> "None"
      FilterQuality.Low -> "Low"
      FilterQuality.Medium -> "Medium"
      FilterQuality.High -> "High"
      else -> "Unknown"
    }
    return "BitmapPainter(image=$image, srcOffset=$srcOffset, srcSize=$srcSize, filterQuality=$quality)"
  }
}
