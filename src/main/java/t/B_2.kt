/*
 * d builds a z_2 from h and i when g is 0, and a u.y_2 otherwise.
 */
package t

import H3.a_2

class B_2(
    @JvmField val h: Int,
    @JvmField val i: Int,
    @JvmField val g: Int
) : a_2<Any> {

    override fun d(): Any {
        return when (g) {
            0 -> z_2(h, i)
            else -> u.y_2(h, i)
        }
    }
}
