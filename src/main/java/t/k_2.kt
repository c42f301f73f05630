/*
 * Answers index and key lookups by delegating to d and b, and emits item content in e. e fills in
 * any unset change fields and skips when the composer permits. Otherwise it calls i4.a_2.a.
 * Afterwards it registers a j_2 on the current scope so e can be re-run with the original changed
 * value. Equality and hash depend only on b.
 */
package t

import K.m_2
import K.u0_2

class k_2(
    @JvmField val a: z_2,
    @JvmField val b: i_2,
    @JvmField val c: d_2,
    @JvmField val d: C1.c_2
) : v.y_2 {

    override fun a(key: Any): Int =
        d.a(key)

    override fun b(): Int =
        b.x().f

    override fun c(index: Int): Any {
        val key = d.g(index)
        return key ?: b.y(index)
    }

    override fun d(index: Int): Any? =
        b.s(index)

    override fun e(
        index: Int,
        key: Any?,
        composer: m_2,
        changed: Int
    ) {
        val instance = composer as K.q
        instance.X(-462424778)

        // Fill in the changed bits for index, key and this provider where the caller left them open.
        var dirty = changed
        // A two-bit field equal to 0 is filled in: index gets 4 or 2, key 32 or 16, and this
        // provider 256 or 128.
        if ((changed and 6) == 0) {
            dirty = (if (instance.d(index)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (instance.h(key)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (instance.f(this)) 256 else 128)
        }

        // Masking with 0x93 and comparing to 146 requires bit 0 clear and bits 1, 4 and 7 set.
        // Only then is skipping through P() considered.
        if ((dirty and 0x93) == 146 && instance.C()) {
            instance.P()
        } else {
            // The flags move the key field into the first slot and the index field into the
            // second, matching the argument order: key bits 0x30 become 0x6 and index bits 0x6
            // become 0x30.
            i4.a_2.a(
                key,
                index,
                a.r,
                S.b_2.c(
                    -824725566,
                    U0.s_2(index, 4, this),
                    instance
                ),
                instance,
                (dirty shr 3 and 0xe) or 0xc00 or (dirty shl 3 and 0x70)
            )
        }

        val scope: u0_2? = instance.u()
        if (scope != null) {
            scope.d = j_2(
                this,
                index,
                key,
                changed,
                0
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is k_2) return false
        return b == other.b
    }

    override fun hashCode(): Int = b.hashCode()
}
