/*
 * Routes a one-argument pointer callback to a HomeScreenLambda by kind: kind 0 turns a
 * PointerChange into a drag delta, and any other kind reports an Offset as drag start.
 */
package app.core

import geometry.Offset
import kotlin.jvm.internal.Lambda
import pointer.PointerChange
import pointer.positionDelta
import text.HomeScreenLambda

class ByteCountCallback(
    private val sink: HomeScreenLambda,
    private val kind: Int,
) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(packet: Any?) {
        when (kind) {
            0 -> {
                val change = packet as PointerChange
                val parsed = positionDelta(change, false)
                sink.onDrag(parsed)
                // The change is consumed only after onDrag has seen the delta.
                change.consume()
            }
            else -> sink.onDragStart((packet as Offset).packedValue)
        }
    }
}
