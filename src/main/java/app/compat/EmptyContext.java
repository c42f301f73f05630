/*
 * Single context element whose L value is always zero. fold applies the operation once, to initial
 * and this element. get, minusKey and plus pass this element and the argument on to d0_2.
 */
package app.compat;

import W.p_2;

import app.update2.d0_2;

public final class EmptyContext implements p_2 {
    /**
     * Shared instance; the class has no fields, so one object serves every caller.
     */
    public static final EmptyContext EMPTY = new EmptyContext();

    @Override
    public float L() {
        return 0f;
    }

    @Override
    public Object fold(Object initial, H3.n_2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public x3.f_2 get(x3.g_2 key) {
        return d0_2.c(this, key);
    }

    @Override
    public x3.g_2 getKey() {
        return W.b_2.t;
    }

    @Override
    public x3.h_2 minusKey(x3.g_2 key) {
        return d0_2.d(this, key);
    }

    @Override
    public x3.h_2 plus(x3.h_2 other) {
        return d0_2.f(this, other);
    }
}
