/*
 * Walks the leaves of a 32-way trie built from nested arrays. path[i] holds the node at level i on
 * the route to the current index. next and previous step the index, then moveUp refreshes only the
 * levels below the point where the old and new routes diverge.
 */
package trie

import util.IndexUtils
import java.util.NoSuchElementException

class TrieIterator<E>(root: Array<Any?>, index: Int, size: Int, depth: Int) :
    CardItem<E>(index, size) {
    var depth: Int
    var path: Array<Any?>
    var onLastLeaf: Boolean

    init {
        this.depth = depth
        path = arrayOfNulls(depth)
        onLastLeaf = index == size
        path[0] = root
        // At the end position the path is filled for index-1, so the last leaf stays loaded for
        // previous.
        fillPath(index - if (onLastLeaf) 1 else 0, 1)
    }

    fun currentElement(): E {
        val localIndex = index and 0x01f // 5 bits
        return (path[depth - 1] as Array<E>)[localIndex]
    }

    fun fillPath(index: Int, from: Int) {
        var i = from
        var k = (depth - from) * 5
        while (i < depth) {
            path[i] = (path[i - 1] as Array<Any?>)[IndexUtils.indexSegment(index, k)]
            k -= 5
            i++
        }
    }

    fun moveUp(from: Int) {
        var k = 0
        // Counts the low segments equal to from, where a carry (0) or a borrow (31) occurred. For
        // example, with depth 2 and index 31→32 we get k=5, so path[1] is reloaded as root[1].
        while (IndexUtils.indexSegment(index, k) == from) k += 5
        if (k > 0) {
            // get the position where two raw paths meet
            val joinPos = depth - 1 - k / 5
            fillPath(index, joinPos + 1)
        }
    }

    override fun next(): E {
        if (!hasNext()) throw NoSuchElementException()
        val element = currentElement()
        index++
        if (index == size) {
            // we go past the last element
            onLastLeaf = true
            return element
        }
        moveUp(0)
        return element
    }

    override fun previous(): E {
        if (!hasPrevious()) throw NoSuchElementException()
        index--
        if (onLastLeaf) onLastLeaf = false else moveUp(32 - 1)
        return currentElement()
    }
}
