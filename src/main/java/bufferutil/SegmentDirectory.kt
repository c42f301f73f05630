package bufferutil

import okio.SegmentedByteString

@JvmField
val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

/** Returns the index of the segment that holds the byte at [pos], found by binary search in the directory. */
fun SegmentedByteString.segment(pos: Int): Int {
    // Directory entries are compared against pos + 1, not pos.
    val key = pos + 1
    var left = 0
    var right = segments.size - 1

    while (left <= right) {
        // ushr keeps the midpoint correct even if left + right overflows Int.
        val middle = (left + right) ushr 1
        val value = directory[middle]

        if (value < key) {
            left = middle + 1
        } else if (value > key) {
            right = middle - 1
        } else {
            return middle
        }
    }

    val index = -left - 1
    return index.inv()
}
