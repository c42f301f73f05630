/*
 * A continuation for c5.m_2.a. A resume puts the value in h, sets the sign bit of j, and calls a
 * on the owner with null and itself.
 */
package v1;

public final class I_2 extends z3.c_2 {
    public c5.m_2 f;
    public int[] g;
    public Object h;
    public int j;
    public final c5.m_2 i;

    public I_2(c5.m_2 owner, x3.c_2 completion) {
        super(completion);
        i = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.h = result;
        j |= 0x80000000;
        return i.a(null, this);
    }
}
