package ui.brush

import graphics.ColorValue
import graphics.PaintSource
import graphics.ShaderPaintSource
import util.LogHelper

/**
 * A [Brush] that contains a [ShaderPaintSource].
 *
 * @param value the shader source the brush draws with.
 * @param alpha alpha value for the brush to draw with.
 */
internal class BrushStyle(
    val value: ShaderPaintSource,
    override val alpha: Float
) : Brush {
    override val timeoutMs: Long get() = ColorValue.Unset

    override val paintSource: PaintSource get() = value

    /**
     * Falls back to other() only when this brush equals SeriesRailFocusEffect.Default. In every
     * other case other is never invoked.
     */
    override fun resolve(other: () -> Brush): Brush =
        if (this != SeriesRailFocusEffect.Default) this else other()

    override fun merge(other: Brush): Brush = LogHelper.mergeBrush(this, other)
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BrushStyle) return false

        if (value != other.value) return false
        // Float.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // alpha.hashCode(), so equal brushes always hash alike.
        if (alpha.compareTo(other.alpha) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + alpha.hashCode()
        return result
    }

    override fun toString(): String {
        return "BrushStyle(value=$value, alpha=$alpha)"
    }

}
