/*
 * A continuation for D.I_2.emit. A resume keeps the value in f, sets the sign bit of g, and calls
 * emit with null and itself, returning what emit returns.
 */
package v1;

public final class k_2 extends z3.c_2 {
    public Object f;
    public int g;
    public final D.I_2 h;

    public k_2(D.I_2 collector, x3.c_2 completion) {
        super(completion);
        h = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.f = result;
        g |= 0x80000000;
        return h.emit(null, this);
    }
}
