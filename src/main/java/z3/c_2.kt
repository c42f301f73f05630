/*
 * Holds a completion and an x3.h_2 context, which defaults to the completion's own context.
 * intercepted() looks up x3.d_2.f in the context and caches either a d5.h_2 built from it and this
 * object, or this object itself. releaseIntercepted() spins until d5.h_2.m's value for the wrapper
 * differs from d5.a_2.d, calls m() on that value if it is a k_2, then sets the cache to b_2.f.
 */
package z3

import Y4.k_2
import Y4.x_2

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class c_2(
    completion: x3.c_2<Any?>?,
    private val _context: x3.h_2?
) : a_2(completion) {

    @Transient
    private var intercepted: x3.c_2<Any?>? = null

    public override val context: x3.h_2
        get() = _context!!

    constructor(completion: x3.c_2<Any?>?) : this(completion, completion?.context)

    public fun intercepted(): x3.c_2<Any?> {
        var intercepted = this.intercepted
        // Computed once; later calls return the cached value until releaseIntercepted replaces it.
        if (intercepted == null) {
            val interceptor = context.get(x3.d_2.f) as x3.e_2?
            intercepted = if (interceptor != null) {
                val dispatcher = interceptor as x_2
                d5.h_2(dispatcher, this)
            } else {
                this
            }
            this.intercepted = intercepted
        }
        return intercepted
    }

    public override fun releaseIntercepted() {
        val intercepted = this.intercepted
        // No release work happens when nothing was cached or the cache holds this object.
        if (intercepted != null && intercepted !== this) {
            val element: x3.f_2 = context.get(x3.d_2.f)!!
            val interceptor = element as x3.e_2
            val dispatched = intercepted as d5.h_2<*>
            var stateUpdater: AtomicReferenceFieldUpdater<d5.h_2<*>, Any?>
            // Spin while the dispatched continuation is still claimed
            do {
                stateUpdater = d5.h_2.m
            } while (stateUpdater.get(dispatched) == d5.a_2.d)

            val state = stateUpdater.get(dispatched)
            val cancellable: k_2<*>? = if (state is k_2<*>) state else null
            cancellable?.m()
        }
        this.intercepted = b_2.f
    }
}
