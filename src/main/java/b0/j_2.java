package b0;

import A2.q0_2;

/**
 * Contract of eight methods: five take an o_2 requester, two take a q0_2 handler, and c and d get
 * and set a boolean.
 */
public interface j_2 {
    void a(o_2 requester);
    void b(o_2 requester);
    boolean c();
    void d(boolean focused);
    void e(o_2 requester);
    void f(q0_2 handler);
    void g(q0_2 handler);
    void h(o_2 requester);
}
