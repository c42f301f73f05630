package b0;

import A2.q0_2;

/**
 * Implementation of j_2 that only records what it is given. d writes the boolean a and c reads it
 * back. The requester setters a, b, e and h store into fields d, g, f and e, and the handler
 * setters f and g store into k and j.
 */
public final class k_2 implements j_2 {
    public boolean a;
    public o_2 b;
    public o_2 c;
    public o_2 d;
    public o_2 e;
    public o_2 f;
    public o_2 g;
    public o_2 h;
    public o_2 i;
    /**
     * Handler slots, with the letters crossed: j is set by g and k is set by f.
     */
    public Object j;
    public Object k;

    @Override
    public final void a(o_2 requester) {
        this.d = requester;
    }

    @Override
    public final void b(o_2 requester) {
        this.g = requester;
    }

    @Override
    public final boolean c() {
        return a;
    }

    @Override
    public final void d(boolean focused) {
        this.a = focused;
    }

    @Override
    public final void e(o_2 requester) {
        this.f = requester;
    }

    @Override
    public final void f(q0_2 handler) {
        this.k = handler;
    }

    @Override
    public final void g(q0_2 handler) {
        this.j = handler;
    }

    @Override
    public final void h(o_2 requester) {
        this.e = requester;
    }
}
