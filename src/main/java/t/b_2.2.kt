/*
 * Replays a stored call when invoked with a composer as p1 and a Number as p2. It derives a flags
 * word from o with bit 0 forced on, passed through K.d_2.c0. g then chooses between h.d_2.f and
 * h.d_2.h, forwarding all stored fields, the composer, the derived flags and p.
 */
package t

import K.m_2
import s.S_2
import W.o_2
import H3.k_2
import H3.n_2

class b_2(
    @JvmField val h_3: o_2,
    @JvmField val i: z_2,
    @JvmField val j: S_2,
    @JvmField val k: Boolean,
    @JvmField val q: Any,
    @JvmField val r: Any,
    @JvmField val l: p.n_2,
    @JvmField val m: Boolean,
    @JvmField val n: k_2<Any?, Any?>,
    @JvmField val o: Int,
    @JvmField val p: Int,
    @JvmField val g: Int
) : n_2<Any?, Any?, Any> {

    override fun invoke(p1: Any?, p2: Any?): Any {
        val composer = p1 as m_2
        (p2 as Number).toInt()

        val updatedChangedFlagsResult =
            K.d_2.c0(o or 1)

        // The stored q and r must be s.f_2 and W.e_2 when g is 0, and s.d_2 and W.f_2 otherwise.
        // Otherwise the cast throws ClassCastException.
        when (g) {
            0 -> h.d_2.f(
                h_3,
                i,
                j,
                k,
                q as s.f_2,
                r as W.e_2,
                l,
                m,
                n,
                composer,
                updatedChangedFlagsResult,
                p
            )
            else -> h.d_2.h(
                h_3,
                i,
                j,
                k,
                q as s.d_2,
                r as W.f_2,
                l,
                m,
                n,
                composer,
                updatedChangedFlagsResult,
                p
            )
        }

        return Unit
    }
}
