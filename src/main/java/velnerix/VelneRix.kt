package velnerix

@JvmField
val EMPTY_INT_ARRAY: IntArray = IntArray(0)

@JvmField
val EMPTY_LONG_ARRAY: LongArray = LongArray(0)

@JvmField
val EMPTY_ARRAY_OBJECT: Array<Any?> = arrayOfNulls(0)

/** Returns the index of [key] in the first [size] sorted entries of [array], or the inverted insertion point. */
fun intBinarySearch(size: Int, key: Int, array: IntArray): Int {
    var left = 0
    var right = size - 1

    while (left <= right) {
        val middle = (left + right) ushr 1
        val value = array[middle]

        if (value < key) {
            left = middle + 1
        } else if (value > key) {
            right = middle - 1
        } else {
            return middle
        }
    }

    return left.inv()
}

/** Returns the index of [key] in the first [size] sorted entries of [array], or the inverted insertion point. */
fun commonBinarySearch(array: LongArray, size: Int, key: Long): Int {
    var left = 0
    var right = size - 1

    while (left <= right) {
        val middle = (left + right) ushr 1
        val value = array[middle]

        if (value < key) {
            left = middle + 1
        } else if (value > key) {
            right = middle - 1
        } else {
            return middle
        }
    }

    return left.inv()
}

fun throwIllegalArgumentException(message: String): Nothing {
    throw IllegalArgumentException(message)
}
