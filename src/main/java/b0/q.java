package b0;

/**
 * Node that passes itself to s.a.b in l0 and to s.a.n in m0, on the list that o_2.a searches.
 */
public final class q extends W.n_2 implements p_2 {
    public o_2 s;

    @Override
    public final void l0() {
        this.s.a.b(this);
    }

    @Override
    public final void m0() {
        this.s.a.n(this);
    }
}
