package z3

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.w_2

/**
 * Base class for coroutine lambdas whose arity is always two.
 */
abstract class h_2(
    completion: x3.c_2<Any?>?
) : g_2(completion), FunctionBase<Any?> {

    final override val arity: Int = 2

    final override fun toString(): String =
        if (completion == null) {
            w_2.a.h(this)
        } else {
            super.toString()
        }
}
