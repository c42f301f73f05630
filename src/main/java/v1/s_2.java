/*
 * A continuation for g1.m_2.s. A resume stores the value in f, sets the sign bit of h, and calls s
 * with null and itself. It then returns COROUTINE_SUSPENDED regardless of what s did.
 */
package v1;

public final class s_2 extends z3.c_2 {
    public Object f;
    public int h;
    public final g1.m_2 g;

    public s_2(g1.m_2 owner, z3.c_2 completion) {
        super(completion);
        g = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.f = result;
        h |= 0x80000000;
        g.s(null, this);
        return y3.a_2.COROUTINE_SUSPENDED;
    }
}
