/*
 * Holds either a plain result value or a k_2 failure. toString defers to the failure's text, and a
 * returns the throwable only when given a k_2.
 */
package s3

import java.io.Serializable

class l_2(@JvmField val f: Any?) : Serializable {
    override fun equals(other: Any?): Boolean =
        other is l_2 && (f == other.f)

    override fun hashCode(): Int = f.hashCode()

    override fun toString(): String =
        if (f is (k_2)) f.toString() else "Success($f)"

    companion object {
        @JvmStatic
        fun a(o: Any?): Throwable? =
            when (o) {
                is k_2 -> o.f
                else -> null
            }
    }
}
