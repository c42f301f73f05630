/*
 * Abstract c_2 subclass with a constructor-supplied arity; toString renders through w_2.a.h when
 * completion is null, otherwise uses c_2's string.
 */
package z3

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.w_2

abstract class i_2(override val arity: Int, completion: x3.c_2<Any?>?) : c_2(completion), FunctionBase<Any?> {

    public override fun toString(): String {
        if (completion == null) {
            val rendered = w_2.a.h(this)
            return rendered
        }
        val s = super.toString()
        return s
    }
}
