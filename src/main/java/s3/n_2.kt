/*
 * Provides a lazy value that runs its initializer at most once, under a lock on h. The result is
 * cached in the volatile g and f is dropped afterwards. Once g no longer holds q.a, reads skip the
 * lock.
 */
package s3

import java.io.Serializable

class n_2<T>(
    initializer: () -> T,
) : f_2<T>,
    Serializable {
    @JvmField
    var f: (() -> T)? = initializer

    @Volatile
    @JvmField
    var g: Any? =
        q.a

    @JvmField
    val h: Any = this

    override val value: T
        get() {
            if (g !== q.a) {
                @Suppress("UNCHECKED_CAST")
                return g as T
            }

            return synchronized(h) {
                // This check is repeated inside the lock, so two threads that both saw q.a run the
                // initializer only once.
                if (g === q.a) {
                    val initializerFunction = f!!
                    g = initializerFunction()
                    f = null
                }

                @Suppress("UNCHECKED_CAST")
                g as T
            }
        }

    override fun toString(): String =
        if (g !== q.a) {
            value.toString()
        } else {
            "Lazy value not initialized yet."
        }
}
