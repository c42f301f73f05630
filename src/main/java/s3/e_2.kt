/*
 * Holds a three-part version, each part in 0..255, packed into one int. Ordering, equality and
 * hashing all use that packed value.
 */
package s3

class e_2(
    @JvmField val f: Int,
    @JvmField val g: Int,
    @JvmField val h: Int,
) : Comparable<e_2> {
    /**
     * For example, 2.2.10 packs to (2 shl 16) + (2 shl 8) + 10 = 131594, and any part outside
     * 0..255 throws at construction.
     */
    @JvmField
    val i: Int =
        if (f !in 0..255 ||
            g !in 0..255 ||
            h !in 0..255
        ) {
            throw IllegalArgumentException(
                "Version components are out of range: $f.$g.$h",
            )
        } else {
            (f shl 16) + (g shl 8) + h
        }

    /**
     * Subtraction cannot overflow because packed values lie within 0..16777215.
     */
    override fun compareTo(other: e_2): Int = i - other.i

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherVersion =
            other as? e_2 ?: return false

        return i == otherVersion.i
    }

    override fun hashCode(): Int = i

    override fun toString(): String = "$f.$g.$h"

    companion object {
        @JvmField
        val j = e_2(2, 2, 10)
    }
}
