/*
 * Collects small top-level helpers for drawing, string building, logging, hashing and null checks.
 * The two path builders cast their path to SeriesRailUpdater and reuse a RectF and an eight-float
 * corner array cached on it, creating each only on first use, before appending a shape in the
 * direction chosen by the ordinal lookup. Most draw wrappers take a trailing int whose bits each
 * choose between a passed argument and a fixed default before forwarding to a single drawing call.
 * The two check functions throw a NullPointerException only when their flag is zero.
 */
package com.drareza.data.api

import player.Config
import text.StringConcat
import ads.flow.LiveState
import ads.flow.ReadOnlyStateFlow
import geometry.RailItem
import geometry.PackedSize
import geometry.Corner
import geometry.RectBounds
import geometry.ScreenNavigationEffect
import graphics.DurationParser
import graphics.SolidBrush
import graphics.SeriesRailUpdater
import graphics.FocusMemoryEffect
import graphics.PaintFilter
import graphics.DrawCanvas
import graphics.SeriesScreenUpdater
import drawing.FillStyle
import drawing.StrokeStyle
import drawing.ContinueWatchingItem
import node.ModuleContext
import app.update2.ComposeNodeSetter
import app.epg.WatchedRowMapper
import enums.Ordinals
import errors.UnexpectedBranchException
import app.compose.util.ComposeUtils
import android.content.SharedPreferences
import android.graphics.Path
import android.graphics.RectF
import android.util.Log
import android.view.KeyEvent
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.google.common.collect.UnmodifiableListIterator
import kotlin.jvm.internal.Intrinsics

fun addRectToPath(path: DurationParser, Rect: RectBounds) {
    val rect = path as SeriesRailUpdater
    // The check runs before the cached RectF is touched, so a NaN edge leaves both the path and
    // its rectangle unchanged.
    if (Rect.left.isNaN() || Rect.top.isNaN() || Rect.right.isNaN() || Rect.bottom.isNaN()) {
        throw IllegalStateException("Invalid rectangle, make sure no value is NaN")
    }
    // The RectF is created lazily and then reused by every later call on the same path, including
    // calls from addRoundRectToPath.
    if (rect.rect == null) {
        rect.rect = RectF()
    }
    val rectF = rect.rect!!
    rectF.set(Rect.left, Rect.top, Rect.right, Rect.bottom)
    // Only ordinals 0 and 1 map to a direction; any other value throws instead of adding the
    // shape.
    val internalDirection = when (Ordinals.ordinalOf(1)) {
        0 -> Path.Direction.CCW
        1 -> Path.Direction.CW
        else -> throw UnexpectedBranchException(0)
    }
    rect.path.addRect(rectF, internalDirection)
}

fun addRoundRectToPath(path: DurationParser, roundRect: ScreenNavigationEffect) {
    val rect = path as SeriesRailUpdater

    if (rect.rect == null) {
        rect.rect = RectF()
    }
    val rectF = rect.rect!!
    rectF.set(roundRect.left, roundRect.top, roundRect.right, roundRect.bottom)
    // The corner array is cached per path in the same way, and all eight slots are overwritten on
    // every call.
    if (rect.corners == null) {
        rect.corners = FloatArray(8)
    }
    val array = rect.corners!!
    // Radii go in as x,y pairs, clockwise from top-left, which is the eight-value order
    // Path.addRoundRect reads.
    array[0] =  Corner.x( roundRect.topLeft)
    array[1] =  Corner.y( roundRect.topLeft)
    array[2] =  Corner.x( roundRect.topRight)
    array[3] =  Corner.y( roundRect.topRight)
    array[4] =  Corner.x( roundRect.bottomRight)
    array[5] =  Corner.y( roundRect.bottomRight)
    array[6] =  Corner.x( roundRect.bottomLeft)
    array[7] =  Corner.y( roundRect.bottomLeft)
    val radii = rect.corners!!
    val internalDirection = when (Ordinals.ordinalOf(1)) {
        0 -> Path.Direction.CCW
        1 -> Path.Direction.CW
        else -> throw UnexpectedBranchException(0)
    }
    rect.path.addRoundRect(rectF, radii, internalDirection)
}

fun DrawCanvas.drawPathShape(path: DurationParser) {
    usePath(path, 1)
}

fun configureSetting(
    i: Int,
    q: K.q,
    i1: Int,
    e: ComposeNodeSetter
) {
    q.f0(i)
    q.b(i1, e)
}

fun resetPosition(s: Config, l: Long) {
    s.state().reset()
    s.setPosition(l)
}

fun keyEventToId(event: KeyEvent?, ev: String): Long {
    // ev is only the name used in the exception message, so a null event throws here and the !!
    // below cannot fail.
    Intrinsics.checkNotNullParameter(event, ev)
    return ComposeUtils.packSize(event!!.keyCode)
}

fun computeIntSize(dpToPx: Int, wavePlaceableWidth: Int, sin: Int, unaryPlus: Int): Int {
    // Adds the other three ints to whatever r0 returns for the first argument, with no overflow
    // check.
    return com.google.crypto.tink.shaded.protobuf.m_2.r0(dpToPx) + wavePlaceableWidth + sin + unaryPlus
}

// Packs the remaining space of a size after moving its origin by the given offset.
fun offsetDifference(s: Long, colorHex: Long): Long {
    // Example: a 100 by 50 size with offset (10, 20) packs 90 by 30, and an offset larger than the
    // size gives negative parts.
    return WatchedRowMapper.pack(
        PackedSize.width(s) - RailItem.x(colorHex),
        PackedSize.height(s) - RailItem.y(colorHex)
    )
}

fun getTrackGroupIterator(
    player: ExoPlayer,
    i: Int,
    type: String
): UnmodifiableListIterator<Tracks.Group> {
    // The iterator starts at index i, so i must be between 0 and the group count inclusive, or
    // listIterator throws IndexOutOfBoundsException.
    val iterator = player.getCurrentTracks().groups.listIterator(i)
    Intrinsics.checkNotNullExpressionValue(iterator, type)
    return iterator
}

fun logWarningWithStrings(prefix: String, message: String, suffix: String, tag: String) {
    // The tag is the last parameter, and the message joins prefix, message and suffix with no
    // separator.
    Log.w(tag, StringBuilder()
        .append(prefix)
        .append(message)
        .append(suffix).toString())
}

fun concatIntSuffix(f: Int, s: String): String {
    return StringBuilder()
        .append(s)
        .append(f.toInt()).toString()
}

fun wrapFlow(qLive: LiveState, m: K.m_2): K.d0_2 {
    return ComposeUtils.collectAsStateWithLifecycle(ReadOnlyStateFlow(qLive), m)
}

fun concatThree(first: String, second: String, third: String): StringBuilder {
    return StringBuilder()
        .append(first)
        .append(second)
        .append(third)
}

/**
 * The long is appended last, after third, so ("a", "b", 7, "c") builds "abc7".
 */
fun concatWithLong(first: String, second: String, value: Long, third: String): StringBuilder {
    return StringBuilder()
        .append(first)
        .append(second)
        .append(third)
        .append(value)
}

fun savePreference(preferences: SharedPreferences, key: String, value: String) {
    // apply commits in the background and reports no failure, but readers of the same
    // SharedPreferences see the new value at once.
    preferences.edit().putString(key, value).apply()
}

fun appendFloatAndChar(p: StringBuilder, rect: Float, q: Char): String {
    return p
        .append(rect)
        .append(q).toString()
}

fun drawWithDefaultAlpha(d: ContinueWatchingItem, l: Long, f1: Float, l2: Long, i3: Int) {
    var l2 = l2
    // Bit 4 of i3 replaces the passed center with the item's own center; no other bit is read.
    if ((i3 and 4) != 0) {
        l2 = d.center()
    }
    d.drawCircle(l, f1, l2, 1.0f, FillStyle.INSTANCE, null, 3)
}

fun appendAndLogInfo(builder: StringBuilder, s: String, tag: String) {
    builder.append(s)
    android.util.Log.i(tag, builder.toString())
}

// Bits of i7 select which arguments fall back to their defaults.
fun drawRectWithDefaults(
    rect: ContinueWatchingItem,
    drawable: SeriesScreenUpdater,
    backgroundColor: Long,
    posX: Long,
    posY: Long,
    width: Float,
    filter: PaintFilter,
    i6: Int,
    i7: Int
) {
    // Bit 2 forces 0L for the colour, bit 0x20 forces 1.0f and bit 0x200 forces 1 as the last
    // argument, while bit 0x10 picks posX over posY; for example, i7 = 0x22 passes 0L and 1.0f.
    val lC = if ((i7 and 2) != 0) 0L else backgroundColor
    val l = if ((i7 and 0x10) != 0) posX else posY
    val f = if ((i7 and 0x20) != 0) 1.0f else width
    val i = if ((i7 and 0x200) != 0) 1 else i6

    rect.drawImage(
        drawable,
        lC,
        posX,
        0L,
        l,
        f,
        FillStyle.INSTANCE,
        filter,
        3,
        i
    )
}

fun appendFourStrings(sb: StringBuilder, p1: String, p2: String, p3: String, p4: String) {
    sb.append(p1)
        .append(p2)
        .append(p3)
        .append(p4)
}

fun computeProtoSize(textSize: Int, l: Int, y: Int, l2: Int): Int {
    return com.google.protobuf.q.o0(textSize) + l + y + l2
}

fun isValidMode(g: Int): Boolean {
    // Only 1 to 4 are accepted: 1 and 2 give false, 3 and 4 give true, and any other value throws
    // NullPointerException.
    return when (g) {
        1, 2 -> false
        3, 4 -> true
        else -> throw NullPointerException()
    }
}

fun joinFourStrings(first: String, i2: String, i: String, i3: String): String {
    return StringBuilder()
        .append(first)
        .append(i2)
        .append(i)
        .append(i3).toString()
}

fun joinWithLong(sizeFmt: String, s: String, hours: Long, min: String): String {
    return StringBuilder()
        .append(sizeFmt)
        .append(s)
        .append(min)
        .append(hours).toString()
}

fun drawShadowAt(h: ModuleContext, brush: SolidBrush, shape: Long, shadowPaint: Long, lC: Long, canvas: f0.e_2, i6: Int) {
    // Bit 4 subtracts the offset chosen by bit 2 from the size, so with i6 = 6 and a 100 by 50
    // size the shape starts at 0 and covers the full 100 by 50.
    val l = if ((i6 and 2) != 0) 0L else shape
    val l2 = if ((i6 and 4) != 0) offsetDifference(h.size(), l) else shadowPaint
    val i = if ((i6 and 0x20) != 0) FillStyle.INSTANCE else canvas

    h.drawRoundRect(
        brush,
        l,
        l2,
        lC,
        1.0f,
        i,
        null,
        3
    )
}

fun hashFloat(value: Float, seed: Int, rate: Int): Int {
    // Example: 0.0f with seed 3 and rate 31 gives 93, while -0.0f has different raw bits and so
    // hashes differently.
    return (java.lang.Float.floatToIntBits(value) + seed) * rate
}

fun hashList(list: List<*>, seed: Int, rate: Int): Int {
    return (list.hashCode() + seed) * rate
}

fun logInfoWithLong(url: String, name: String, category: Long, total: String) {
    Log.i(total, StringBuilder()
        .append(url)
        .append(category)
        .append(name).toString())
}

fun drawRectangleAt(rect: ContinueWatchingItem, w: Long, l2: Long, l: Long, i: Int): Unit {
    // Bit 2 zeroes the top-left, bit 4 sizes the rect to what remains of the item past that point,
    // and bit 0x40 passes 3 rather than 0.
    return rect.drawRect(
        w,
        if ((i and 2) != 0) 0L else l2,
        if ((i and 4) != 0) offsetDifference(rect.size(), if ((i and 2) != 0) 0L else l2) else l,
        1.0f,
        FillStyle.INSTANCE,
        null,
        if ((i and 0x40) != 0) 3 else 0
    )
}

fun drawImageWithPaint(
    d: ContinueWatchingItem,
    k: DurationParser,
    p: FocusMemoryEffect,
    f: Float,
    h: StrokeStyle,
    i: Int
) {
    // Bit 4 forces 1.0f, bit 8 forces the fill style, and bit 0x20 passes 3 rather than 0 as the
    // last argument.
    d.drawPath(
        k, p,
        if ((i and 4) != 0) 1.0f else f,
        if ((i and 8) != 0) FillStyle.INSTANCE else h,
        null,
        if ((i and 0x20) != 0) 3 else 0
    )
}

fun concatWithInt(base: String, id: Int, version: String): StringBuilder {
    return StringBuilder()
        .append(base)
        .append(id.toInt())
        .append(version)
}

fun appendLongAndStrings(value: Long, ms: String, i: String, job: StringBuilder): String {
    return job
        .append(value)
        .append(ms)
        .append(i).toString()
}

fun appendClassName(factory: kotlin.jvm.internal.x_2, clazz: Class<*>, builder: StringBuilder): String {
    return builder
        .append(factory.b(clazz)).toString()
}

fun drawStroke(d: ContinueWatchingItem, l: Long, lInvoke: Long, l2: Long, f: Float, i: Int, j2: Int) {
    // Only bit 0x10 of j2 is read, and it passes 0 in place of i.
    d.drawLine(
        l, lInvoke,
        l2, f,
        if ((j2 and 0x10) != 0) 0 else i,
        1.0f,
        null,
        3
    )
}

fun drawPainterAt(
    h: ModuleContext,
    p: FocusMemoryEffect,
    l: Long,
    l2: Long,
    f: Float,
    e: f0.e_2,
    i: Int
) {
    var l = l
    // This zeroed offset is also what bit 4 subtracts from the size, so when bits 2 and 4 are both
    // set the rect covers the whole area.
    if ((i and 2) != 0) {
        l = 0L
    }
    h.drawRect(p,
        l,
        if ((i and 4) != 0) offsetDifference(h.size(), l) else l2,
        if ((i and 8) != 0) 1.0f else f,
        if ((i and 0x10) != 0) FillStyle.INSTANCE else e,
        null,
        3
    )
}

fun drawLayerContent(h: ModuleContext, g: SeriesScreenUpdater, m: PaintFilter) {
    val a1 = FillStyle.INSTANCE
    val f = h.canvasScope
    // The image is drawn at offset 0L with a paint built from the fill style, 1.0f and filter m.
    f.drawParams.canvas.drawImage(g, 0L, f.obtainPaint(null, a1, 1.0f, m, 3, 1))
}

@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
fun checkParameterNotNull(flag: Int, paramName: String) {
    // A nonzero flag returns at once; only zero builds and throws the exception.
    if (flag == 0) {
        val stackTrace = Thread.currentThread().stackTrace
        val name = Intrinsics::class.java.name
        var index = 0
        // Skip to the first Intrinsics frame, then past all of them to reach the caller; without one,
        // the caller is the frame after this function.
        while (index < stackTrace.size && stackTrace[index].className != name) {
            index++
        }
        if (index == stackTrace.size) {
            // When no Intrinsics frame exists, the frame right after this function's own frame is
            // taken as the caller.
            index = stackTrace.indexOfFirst { it.methodName == "checkParameterNotNull" } + 1
        }
        while (stackTrace[index].className == name) {
            index++
        }
        val element = stackTrace[index]
        val message = StringConcat.builderOf("Parameter specified as non-null is null: method ",
            element.className, ".", element.methodName, ", parameter ").append(paramName).toString()
        val exception = NullPointerException(message)
        // Intrinsics frames are stripped from the trace, so the trace begins at the code that
        // passed null.
        Intrinsics.sanitizeStackTrace(exception, Intrinsics::class.java.name)
        throw exception
    }
}

@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
fun checkValueNotNull(flag: Int, name: String) {
    if (flag == 0) {
        // The flag rule matches checkParameterNotNull, but the message is only the name plus "
        // must not be null", and no caller lookup is done.
        val exception = NullPointerException(StringConcat.concat(name, " must not be null"))
        Intrinsics.sanitizeStackTrace(exception, Intrinsics::class.java.name)
        throw exception
    }
}
