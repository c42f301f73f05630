/*
 * A continuation for the static U_2.b. On resume the value goes into h, j gets its sign bit set,
 * and U_2.b is called with owner i and this object.
 */
package v1;

public final class K_2 extends z3.c_2 {
    public U_2 f;
    public a_2 g;
    public Object h;
    public int j;
    public final U_2 i;

    public K_2(U_2 owner, z3.c_2 completion) {
        super(completion);
        i = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.h = result;
        j |= 0x80000000;
        return U_2.b(i, this);
    }
}
