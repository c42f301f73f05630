/*
 * Applies a DrawStyle to the text paint. A FillStyle switches the paint to fill. A StrokeStyle
 * switches it to stroke and copies its width, miter, join and cap. Any other style leaves the
 * paint unchanged.
 */
package text

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import app.color.ColorFactory
import app.draw.DrawStyle
import app.draw.FillStyle
import app.draw.StrokeStyle

class DrawStyleSpan(myStyle: DrawStyle) : CharacterStyle(),
    UpdateAppearance {
    val style: DrawStyle

    init {
        style = myStyle
    }

    override fun updateDrawState(paint: TextPaint?) {
        if (paint == null) return
        // FillStyle is matched by equality and StrokeStyle by type, so only the stroke branch
        // reads style fields.
        if (style == FillStyle) paint.style = Paint.Style.FILL else if (style is StrokeStyle) {
            val s = style
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = s.strokeWidth
            paint.strokeMiter = s.miter
            // Join codes 0, 1 and 2, tested through ColorFactory.isJoin, give MITER, ROUND and
            // BEVEL. Any other code falls back to MITER.
            paint.strokeJoin =
                if (ColorFactory.isJoin(
                        s.join, 0
                    )
                ) Paint.Join.MITER else if (ColorFactory.isJoin(
                        s.join, 1
                    )
                ) Paint.Join.ROUND else if (ColorFactory.isJoin(
                        s.join, 2
                    )
                ) Paint.Join.BEVEL else Paint.Join.MITER // default
            // Cap codes 0, 1 and 2 give BUTT, ROUND and SQUARE, and any other code falls back to
            // BUTT.
            paint.strokeCap =
                if (ColorFactory.isCap(
                        s.cap, 0
                    )
                ) Paint.Cap.BUTT else if (ColorFactory.isCap(
                        s.cap, 1
                    )
                ) Paint.Cap.ROUND else if (ColorFactory.isCap(
                        s.cap, 2
                    )
                ) Paint.Cap.SQUARE else Paint.Cap.BUTT
            // Drops any path effect already set on the paint.
            paint.pathEffect = null
        }
    }
}
