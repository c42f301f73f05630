/*
 * A continuation owned by U_2. Each resume stores the value in g, sets the sign bit of i, and
 * calls U_2.a with the owner, null and itself.
 */
package v1;

public final class G_2 extends z3.c_2 {
    public Object f;
    public Object g;
    public int i;
    public final U_2 h;

    public G_2(U_2 owner, z3.c_2 completion) {
        super(completion);
        h = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.g = result;
        i |= 0x80000000;
        return U_2.a(h, null, this);
    }
}
