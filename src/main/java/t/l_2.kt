/*
 * Stores every argument for one call to h4.h_2.d and replays it when invoked. p1 is forwarded as
 * the composer and v is passed unchanged. Two flag words are built with K.d_2.c0: one from t with
 * bit 0 forced on, and one from u left as is.
 */
package t

import K.m_2
import s.S_2
import H3.n_2

class l_2(
    @JvmField val g: W.o_2,
    @JvmField val h: z_2,
    @JvmField val i: S_2,
    @JvmField val j: Boolean,
    @JvmField val k: Boolean,
    @JvmField val l: p.n_2,
    @JvmField val m: Boolean,
    @JvmField val n: Int,
    @JvmField val o: W.e_2,
    @JvmField val p: s.f_2,
    @JvmField val q: W.f_2,
    @JvmField val r: s.d_2,
    @JvmField val s: H3.k_2<Any?, Any?>,
    @JvmField val t: Int,
    @JvmField val u: Int,
    @JvmField val v: Int
) : n_2<Any?, Any?, Any> {

    override fun invoke(p1: Any?, p2: Any?): Any {
        // p1 must be an m_2 and p2 a Number, or these casts throw.
        val composer = p1 as m_2
        (p2 as Number).toInt()

        // Only the outer word gets bit 0 set before c0.
        val outerChanged =
            K.d_2.c0(t or 1)
        val innerChanged =
            K.d_2.c0(u)

        h4.h_2.d(
            g,
            h,
            i,
            j,
            k,
            l,
            m,
            n,
            o,
            p,
            q,
            r,
            s,
            composer,
            outerChanged,
            innerChanged,
            v
        )

        return Unit
    }
}
