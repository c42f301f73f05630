/*
 * Traversal callback that clears activeChild on each attached DragTargetNode it visits. For a
 * detached node it skips the subtree and leaves those children's links untouched.
 */
package draganddrop

import app.update2.TraversalMode
import kotlin.jvm.internal.Lambda

class ClearDragTarget(arity: Int) : Lambda<TraversalMode>(arity), Function1<DragTargetNode, TraversalMode> {
    override fun invoke(node: DragTargetNode): TraversalMode {
        return node.let { target ->
            if (!target.coordinator.attached) {
                TraversalMode.SkipSubtreeAndContinueTraversal
            } else {
                target.activeChild = null
                TraversalMode.ContinueTraversal
            }
        }
    }
}
