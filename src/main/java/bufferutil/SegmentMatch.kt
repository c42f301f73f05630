package bufferutil

import okio.Buffer
import okio.Options
import okio.Segment

/**
 * Lower-case hex digits indexed by nibble value 0..15.
 */
private val hexDigitBytes = "0123456789abcdef".toByteArray(Charsets.UTF_8)

/**
 * Compares [bytes] from index 1 up to [bytesLimit] with the data that starts at [offset] in [segment],
 * moving on to the following segments when one runs out.
 */
fun matchAt(segment: Segment, offset: Int, bytes: ByteArray, bytesLimit: Int): Boolean {
    var currentSegment = segment
    var currentOffset = offset
    var currentLimit = segment.limit
    var array = segment.data

    for (index in 1 until bytesLimit) {
        // The current segment is used up, so the scan moves to the start of the next one's
        // readable range.
        if (currentOffset == currentLimit) {
            currentSegment = currentSegment.next!!
            currentOffset = currentSegment.pos
            currentLimit = currentSegment.limit
            array = currentSegment.data
        }

        val currentByte = array[currentOffset].toInt() and 0xff

        if (currentByte != bytes[index].toInt() and 0xff) {
            return false
        }
        currentOffset++
    }

    return true
}

/**
 * Walks the trie of [options] over the bytes of this buffer. Returns the index of the matched option,
 * -1 when nothing matches, or -2 when [selectTruncated] is set and the buffer ends before the match is decided.
 */
fun Buffer.matchOptionPrefix(options: Options, selectTruncated: Boolean): Int {
    // An empty buffer cannot settle any match: it is truncated when asked, otherwise no match.
    val first = head ?: return if (selectTruncated) -2 else -1

    var segment: Segment? = first
    var data = first.data
    var pos = first.pos
    var limit = first.limit

    val trie = options.trie
    var triePos = 0
    var prefixIndex = -1

    // Each node starts with two ints: a scan or select header, then an option index or -1. A match
    // at this node becomes the fallback result.
    walk@ while (true) {
        val scanOrSelect = trie[triePos++]
        val possiblePrefixIndex = trie[triePos++]
        if (possiblePrefixIndex != -1) {
            prefixIndex = possiblePrefixIndex
        }
        // A null segment means every byte has been read. The header of the node reached is still
        // read first, so a prefix ending exactly at the buffer's end counts.
        if (segment == null) {
            break@walk
        }

        val nextStep: Int
        if (scanOrSelect < 0) {
            // Scan node: the following bytes must match the trie one after another.
            val trieLimit = scanOrSelect * -1 + triePos
            while (true) {
                val byte = data[pos++].toInt() and 0xff
                if (byte != trie[triePos++]) {
                    return prefixIndex
                }
                val scanComplete = triePos == trieLimit

                if (pos == limit) {
                    segment = segment!!.next!!
                    pos = segment.pos
                    limit = segment.limit
                    data = segment.data
                    // Back at the head means the data wrapped around, so no bytes remain. A scan
                    // cut short here is undecided.
                    if (segment === first) {
                        if (!scanComplete) {
                            break@walk
                        }
                        segment = null
                    }
                }

                if (scanComplete) {
                    nextStep = trie[triePos]
                    break
                }
            }
        } else {
            // Select node: pick the branch whose byte equals the next byte.
            val selectChoiceCount = scanOrSelect
            val byte = data[pos++].toInt() and 0xff
            // The choice bytes come first, then the same number of next steps. So the step for
            // choice k is at k + selectChoiceCount.
            val selectLimit = triePos + selectChoiceCount
            while (true) {
                if (triePos == selectLimit) {
                    return prefixIndex
                }
                if (byte == trie[triePos]) {
                    nextStep = trie[triePos + selectChoiceCount]
                    break
                }
                triePos++
            }

            if (pos == limit) {
                segment = segment.next!!
                pos = segment.pos
                limit = segment.limit
                data = segment.data
                if (segment === first) {
                    segment = null
                }
            }
        }

        // A non-negative step is an option index. A negative one is the negated trie position of
        // the next node.
        if (nextStep >= 0) {
            return nextStep
        }
        triePos = -nextStep
    }

    return if (selectTruncated) -2 else prefixIndex
}
