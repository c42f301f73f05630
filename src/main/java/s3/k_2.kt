/*
 * Wraps a failure Throwable; equality and hash follow the throwable, and the text form is
 * Failure(...).
 */
package s3

import java.io.Serializable

class k_2(@JvmField val f: Throwable) : Serializable {
    override fun equals(other: Any?): Boolean = other is k_2 && (f == other.f)
    override fun hashCode(): Int = f.hashCode()
    override fun toString(): String = "Failure($f)"
}
