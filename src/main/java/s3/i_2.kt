/*
 * Holds an immutable serializable pair of nullable values, compared field by field. The hash is 31
 * * hash(f) + hash(g), with null counting as 0, and the text form is "(f, g)".
 */
package s3

import java.io.Serializable

class i_2(@JvmField val f: Any?, @JvmField val g: Any?) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is i_2) return false

        if (f != other.f) return false
        if (g != other.g) return false

        return true
    }

    override fun hashCode(): Int {
        var i = 0
        i = 31 * i + if (f != null) (f as kotlin.Any).hashCode() else 0
        i = 31 * i + if (g != null) (g as kotlin.Any).hashCode() else 0
        return i
    }

    override fun toString(): String = "($f, $g)"
}
