/*
 * Re-runs e on the stored provider k for index h and key i, using the composer from p1 and flags
 * from j with bit 0 set, passed through K.d_2.c0. g picks whether k is cast to k_2 or to u.j_2.
 */
package t

import K.m_2
import H3.n_2

class j_2(
    @JvmField val k: v.y_2,
    @JvmField val h: Int,
    @JvmField val i: Any?,
    @JvmField val j: Int,
    @JvmField val g: Int
) : n_2<Any?, Any?, Any> {

    override fun invoke(p1: Any?, p2: Any?): Any {
        val composer = p1 as m_2
        (p2 as Number).toInt()
        val updatedChanged =
            K.d_2.c0(j or 1)

        when (g) {
            // A k that is not of the type g selects makes this cast throw.
            0 -> (k as k_2).e(
                h,
                i,
                composer,
                updatedChanged
            )

            else -> (k as u.j_2).e(
                h,
                i,
                composer,
                updatedChanged
            )
        }

        return Unit
    }
}
