/*
 * Implements registration for a select timeout clause, with f as the function reference to
 * register. For a non-positive delay, g sets the select's j at once. Otherwise it schedules a t_2
 * action after that many milliseconds.
 */
package g5

import H3.o_2
import L2.t_2
import Y4.C_2
import kotlin.jvm.internal.FunctionReferenceImpl
import s3.r_2

class a_2(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags),
    o_2 {

    override fun g(clauseArg: Any?, selectArg: Any?, param: Any?): Any? {
        val clause = clauseArg as b_2
        val select = selectArg as f_2
        val timeMillis = clause.a
        val unit = r_2.a
        if (timeMillis <= 0L) {
            // Nothing to wait for: the clause completes during registration.
            (select as e_2).j = unit
        } else {
            val action = t_2(select, 4, clause)
            val impl = select as e_2
            val context = impl.f
            impl.h = C_2.k(context).I(timeMillis, action, context)
        }
        return unit
    }

    companion object {
        @JvmField
        val f = a_2(3, b_2::class.java, "register", "register(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V", 0)
    }
}
