/*
 * Sorts focus modifiers. Focus candidates come before non-candidates. Two candidates are ordered
 * by the placeOrder of the first differing nodes on their root-first ancestor chains, which
 * getAncestor builds.
 */
package app.focus

import app.compose.util.requireNodeCoordinator
import app.update2.NodeCoordinator

internal object FocusOrderComparator : Comparator<FocusModifier> {
    override fun compare(first: FocusModifier, second: FocusModifier): Int {
        val result =
            if (first.isFocusCandidate() && second.isFocusCandidate()) {
                val inferiorA = first.requireNodeCoordinator()
                val inferiorB = second.requireNodeCoordinator()
                if (inferiorA == inferiorB) return 0

                val ancestorA = getAncestor(inferiorA)
                val ancestorB = getAncestor(inferiorB)

                (0..minOf(ancestorA.size - 1, ancestorB.size - 1)).firstNotNullOfOrNull { index ->
                    if (ancestorA[index] != ancestorB[index]) {
                        // Index 0 holds each root, so the first differing index marks sibling
                        // branches, and their placeOrder decides the order. If every index up to
                        // the end of the shorter chain matches, error throws
                        // IllegalStateException.
                        ancestorA[index]!!.placeOrder.compareTo(ancestorB[index]!!.placeOrder)
                    } else null
                } ?: error("Could not find a common ancestor between the two FocusModifiers.")
            } else if (first.isFocusCandidate()) -1 else if (second.isFocusCandidate()) 1 else 0
        return result
    }

    // Collects the chain of nodes from the root down to the given node, root first.
    private fun getAncestor(
        nodeCoordinator: NodeCoordinator,
    ): Array<NodeCoordinator?> {
        var current: NodeCoordinator? = nodeCoordinator
        var result: Array<NodeCoordinator?> = arrayOfNulls(16)
        var index = 0
        while (current != null) {
            if (result.size < index + 1) {
                // Capacity doubles when full: the seventeenth node grows 16 slots to 32.
                result = result.copyOf(maxOf(index + 1, result.size * 2))
            }
            if (index != 0) {
                // Shifts the chain gathered so far one slot right so the parent goes in front.
                // Leaf C, then B, then root A gives [A, B, C].
                result.copyInto(
                    destination = result,
                    destinationOffset = 1,
                    startIndex = 0,
                    endIndex = index,
                )
            }
            result[0] = current
            index++
            current = current.parent
        }

        // Trims unused slots so the size equals the chain length.
        return result.copyOf(index)
    }
}
