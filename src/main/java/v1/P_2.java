/*
 * A continuation for U_2.d. A resume keeps the value in k, sets the sign bit of m, and calls U_2.d
 * with owner l, null, 0 and itself. Fields f through j are never written here.
 */
package v1;

public final class P_2 extends z3.c_2 {
    public u_2 f;
    public String g;
    public String[] h;
    public int i;
    public int j;
    public Object k;
    public int m;
    public final U_2 l;

    public P_2(U_2 owner, z3.c_2 completion) {
        super(completion);
        l = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.k = result;
        m |= 0x80000000;
        return U_2.d(l, null, 0, this);
    }
}
