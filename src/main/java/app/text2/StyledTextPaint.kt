package app.text2

import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint
import drawing.DrawStyle
import drawing.FillStyle
import drawing.StrokeStyle
import geometry.Offsets
import geometry.Size
import graphics.Brush
import graphics.Shadow
import graphics.ShaderBrush
import graphics.SolidBrush
import graphics.toArgb
import paint.PaintDelegate
import runtime.State
import runtime.derivedStateOf
import style.TextDecoration
import text.modulate

class StyledTextPaint(
    flags: Int,
) : TextPaint(flags) {
    private var delegateOrNull: PaintDelegate? = null

    /**
     * Created on first access and reused, so every call configures the same delegate.
     */
    val delegate: PaintDelegate
        get() = delegateOrNull ?: PaintDelegate(this).also { delegateOrNull = it }

    private var blendMode = 0

    private var blendModeApplied = false

    private var textDecoration: TextDecoration? = null

    private var shadow: Shadow? = null

    var brush: Brush? = null
        private set

    var shaderValue: State<Shader?>? = null
        private set

    var shaderSize: Size? = null
        private set

    private var drawStyle: DrawStyle? = null

    /**
     * If [blendMode] not same with the current blendMode, call [delegate.setBlendMode] to set the value
     * and update [blendMode] the value.
     */
    fun applyBlendMode(blendMode: Int) {
        // Skips redundant delegate calls. The first request is always passed to the delegate.
        if (blendModeApplied && blendMode == this.blendMode) return
        delegate.setBlendMode(blendMode)
        this.blendMode = blendMode
        blendModeApplied = true
    }

    fun applyBrush(
        brush: Brush?,
        size: Long,
        alpha: Float,
    ) {
        when (brush) {
            null -> {
                shaderValue = null
                this.brush = null
                shaderSize = null
                shader = null
            }

            is SolidBrush -> {
                // Goes through applyColor, which drops any cached shader unless the color is
                // unspecified.
                applyColor(modulate(brush.color, alpha))
            }

            is ShaderBrush -> {
                // The cached shader state is rebuilt only when the brush or the packed size
                // changes. An unspecified size leaves brush, size and shader state as they were.
                if (this.brush != brush || shaderSize?.packedValue != size) {
                    // 9205357640488583168L is the packed value of an unspecified size
                    if (size != 9205357640488583168L) {
                        this.brush = brush
                        shaderSize = Size(size)
                        // shader derived from the given brush and size
                        shaderValue =
                            derivedStateOf {
                                brush.createShader(size)
                            }
                    }
                }
                // Runs even when nothing changed, so the paint always gets the cached shader
                // value, or null if none was ever built.
                delegate.setShader(shaderValue?.value)
                // apply alpha to the paint
                DrawUtils.applyAlpha(this, alpha)
            }
        }
    }

    /**
     * If the given color is not same with the current paint color,
     * call [setColor] method with non-linear argb color int value,
     * which is got from [toArgb] method.
     */
    fun applyColor(color: Long) {
        // 16L is the packed value of an unspecified color
        val hintColor = 16L
        // An unspecified color leaves both the paint color and any shader untouched.
        if (color != hintColor) {
            setColor(color.toArgb())
            // reset shader since the color replaces it
            shaderValue = null
            this.brush = null
            shaderSize = null
            shader = null
        }
    }

    /**
     * Call [delegate.setStyle] method to fill or stroke when the given [drawStyle]
     * is not the same as the current draw style.
     */
    fun setDrawStyle(drawStyle: DrawStyle?) {
        // Null means keep the current style; a DrawStyle that is neither FillStyle nor StrokeStyle
        // is recorded but changes nothing.
        if (drawStyle == null) return
        if (this.drawStyle != drawStyle) {
            this.drawStyle = drawStyle
            if (drawStyle == FillStyle) {
                setStyle(Paint.Style.FILL)
            } else if (drawStyle is StrokeStyle) {
                // 1 is the stroke painting style
                delegate.setStyle(1)
                delegate.setStrokeWidth(drawStyle.width)
                (delegate.internalPaint as Paint).strokeMiter = drawStyle.miter
                delegate.setStrokeCap(drawStyle.cap)
                delegate.setStrokeJoin(drawStyle.join)
                // Reset the path effect.
                (delegate.internalPaint as Paint).pathEffect = null
            }
        }
    }

    /**
     * If given shadow is a none shadow, call [clearShadowLayer] to close it,
     * otherwise call [setShadowLayer] with radius, offset x and y and color.
     * And the values would also be set to this [shadow] field.
     */
    fun setShadow(shadow: Shadow?) {
        if (shadow == null) return
        if (this.shadow != shadow) {
            this.shadow = shadow
            if (shadow == Shadow.None) {
                clearShadowLayer()
            } else {
                setShadowLayer(
                    /* radius = */ shadow.blurRadius.let { if (it == 0f) Float.MIN_VALUE else it },
                    /* dx = */ Offsets.getX(shadow.offset),
                    /* dy = */ Offsets.getY(shadow.offset),
                    /* color = */ shadow.color.toArgb(),
                )
            }
        }
    }

    /**
     * If the given [textDecoration] is not same with the current [textDecoration],
     * call [setUnderlineText] and [setStrikeThruText] to reset the new masked value.
     */
    fun setTextDecoration(textDecoration: TextDecoration?) {
        if (textDecoration == null) return
        if (this.textDecoration != textDecoration) {
            this.textDecoration = textDecoration

            // bit 1 is underline, bit 2 is line-through
            setUnderlineText(textDecoration.mask or 1 == textDecoration.mask)
            setStrikeThruText(textDecoration.mask or 2 == textDecoration.mask)
        }
    }
}
