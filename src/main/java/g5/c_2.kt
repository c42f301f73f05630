/*
 * Holds one select clause registration: the select i, the clause object a, the functions b and c,
 * and the g and h values that a() releases.
 */
package g5

import H3.o_2
import Y4.N_2
import d5.s_2
import kotlin.jvm.internal.FunctionReferenceImpl

class c_2(
    @JvmField val i: e_2,
    @JvmField val a: Any?,
    reference: o_2,
    function: o_2,
    @JvmField val d: C1.d_2?,
    @JvmField val e: s3.c_2?,
    @JvmField val f: o_2,
) {
    @JvmField var g: Any? = null
    @JvmField val b: FunctionReferenceImpl = reference as FunctionReferenceImpl
    @JvmField val c: Any? = function
    /**
     * h starts at -1 and is passed together with i.f to s_2.g when g holds an s_2.
     */
    @JvmField var h: Int = -1

    // Releases what g holds: a segment slot or a disposable handle.
    fun a() {
        val state = g
        if (state is s_2) {
            state.g(h, i.f)
        } else {
            (state as? N_2)?.a()
        }
    }
}
