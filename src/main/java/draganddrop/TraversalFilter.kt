/*
 * Traversal callback whose mode is set by the constructor used. Mode 0 skips the subtrees of
 * detached DragTargetNodes and goes on through attached ones. Mode 1 stops at the first
 * DragNodeState whose active is true and sets the shared flag r to false; for inactive nodes it
 * continues.
 */
package draganddrop

import app.update2.TraversalMode
import events.DragInfo
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import nodes.DragNodeState

class TraversalFilter : Lambda<TraversalMode>, Function1<Any?, TraversalMode> {
    val mode: Int
    val r: Ref.BooleanRef

    constructor(e: DragInfo, target: DragTargetNode, r: Ref.BooleanRef) : super(1) {
        mode = 0
        this.r = r
    }

    constructor(r: Ref.BooleanRef) : super(1) {
        mode = 1
        this.r = r
    }

    override fun invoke(node: Any?): TraversalMode {
        return when (mode) {
            0 -> if (!(node as DragTargetNode).attached) {
                TraversalMode.SkipSubtreeAndContinueTraversal
            } else {
                // The flag is left as it is for attached nodes
                r.element = r.element
                TraversalMode.ContinueTraversal
            }
            else -> if ((node as DragNodeState).active) {
                r.element = false
                TraversalMode.CancelTraversal
            } else {
                TraversalMode.ContinueTraversal
            }
        }
    }
}
