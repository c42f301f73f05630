/*
 * Holds an immutable serializable triple of nullable values, compared field by field. Each field's
 * hash is folded in as 31 * acc + hash, with null counting as 0, so (null, null, null) hashes to
 * 0.
 */
package s3

import java.io.Serializable

class o_2(@JvmField val f: Any?, @JvmField val g: Any?, @JvmField val h: Any?) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is o_2) return false

        if (f != other.f) return false
        if (g != other.g) return false
        if (h != other.h) return false

        return true
    }

    override fun hashCode(): Int {
        var i = 0
        i = 31 * i + if (f != null) (f as kotlin.Any).hashCode() else 0
        i = 31 * i + if (g != null) (g as kotlin.Any).hashCode() else 0
        i = 31 * i + if (h != null) (h as kotlin.Any).hashCode() else 0
        return i
    }

    override fun toString(): String = "($f, $g, $h)"
}
