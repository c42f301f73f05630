/*
 * Provides a lazy value with no locking: the first read runs f, caches the result in g and clears
 * f. f must be set before that first read, or f!! throws.
 */
package s3

import java.io.Serializable

class s_2<T> :
    f_2<T>,
    Serializable {
    @JvmField
    var f: (() -> T)? = null

    @JvmField
    var g: Any? = q.a

    override val value: T
        get() {
            if (g === q.a) {
                val initializerFunction = f!!
                g = initializerFunction()
                f = null
            }

            @Suppress("UNCHECKED_CAST")
            return g as T
        }

    override fun toString(): String =
        if (g !== q.a) {
            value.toString()
        } else {
            "Lazy value not initialized yet."
        }
}
