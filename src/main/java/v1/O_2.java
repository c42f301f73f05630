/*
 * A continuation for U_2.c. On resume it stores the value in m, sets the sign bit of o, and calls
 * U_2.c with owner n, null, 0 and itself. Fields f through l are public and never written here.
 */
package v1;

public final class O_2 extends z3.c_2 {
    public U_2 f;
    public u_2 g;
    public String h;
    public String[] i;
    public int j;
    public int k;
    public int l;
    public Object m;
    public int o;
    public final U_2 n;

    public O_2(U_2 owner, z3.c_2 completion) {
        super(completion);
        n = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.m = result;
        o |= 0x80000000;
        return U_2.c(n, null, 0, this);
    }
}
