/*
 * A node in a tree of drag targets that records which descendant, activeChild, currently holds the
 * drag. Events travel down the chain of activeChild links: started, entered, exited and ended go
 * to the current child. updateDragTarget picks the child again from the event position and sends
 * entered and exited notices when it changes. onReset and propagateDragExited drop the link.
 */
package draganddrop

import events.DragInfo
import units.TextUnits
import targets.TargetFinder
import modifier.BaseNode
import app.update2.DragNode
import app.update2.ResettableNode
import app.update2.UpdateState
import android.view.DragEvent
import kotlin.jvm.internal.Ref
import range.MathUtils

class DragTargetNode : BaseNode(), DragNode, ResettableNode {

    public var activeChild: DragTargetNode? = null

    override fun getTraverseKey(): Any? = RailItem.key

    override fun onReset() {
        activeChild = null
    }

    fun propagateDragStarted(e: DragInfo): Boolean {
        val t = activeChild
        // With no active child, the drag start is reported as not accepted.
        return if (t == null) false else t.propagateDragStarted(e)
    }

    fun propagateDragEntered(e: DragInfo) {
        activeChild?.propagateDragEntered(e)
    }

    fun propagateDragExited(e: DragInfo) {
        activeChild?.propagateDragExited(e)
        this.activeChild = null
    }

    fun updateDragTarget(e: DragInfo) {
        val t = activeChild
        // Keep the current child while the event stays inside it, else search the attached subtree
        val f = let {
            when {
                // Containment is tested at the DragEvent's x and y, so e.event must be a DragEvent
                // here.
                t != null
                        && (e.event as DragEvent)
                            .run { TextUnits.contains(t, MathUtils.offset(x, y)) } -> t
                else -> when {
                    !coordinator.attached -> null
                    else -> run {
                        val v = Ref.ObjectRef<DragNode?>()
                        UpdateState.traverseDescendants(
                            this,
                            TargetFinder(v, this, e, 2)
                        )
                        v.element
                    }
                }
            }
        }.run { this as DragTargetNode? }
        when {
            // A newly found child is entered and then updated, so the chain of active children is
            // rebuilt down to the deepest match.
            f != null && t == null -> {
                f.propagateDragEntered(e)
                f.updateDragTarget(e)
            }
            f == null && t != null -> {
                t.propagateDragExited(e)
            }
            // On a switch, the new child is entered before the old one is exited.
            f != t -> {
                when (f) {
                    null -> {}
                    else -> {
                        f.propagateDragEntered(e)
                        f.updateDragTarget(e)
                    }
                }
                when (t) {
                    null -> {}
                    else -> {
                        t.propagateDragExited(e)
                    }
                }
            }
            // Same child as before: only recurse, so deeper levels can still change.
            f !== null -> {
                f.updateDragTarget(e = e)
            }
        }
        // Stored last, so the branches above compare against the previous child.
        activeChild = f
    }

    fun propagateDragEnded(e: DragInfo) {
        activeChild?.propagateDragEnded(e)
    }

}
