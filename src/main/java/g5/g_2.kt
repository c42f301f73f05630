/*
 * A three-argument function that ignores its inputs and returns null, shared through g.
 */
package g5

import H3.o_2
import kotlin.jvm.internal.Lambda

class g_2(arity: Int) : Lambda<Any?>(arity), o_2 {
    override fun g(o: Any?, param: Any?, internalResult: Any?): Any? = null

    companion object {
        @JvmField
        val g = g_2(3)
    }
}
