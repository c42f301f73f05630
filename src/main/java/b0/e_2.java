/*
 * Holds a q0_2 callback, an r0_2 and four B_2 sets. a() is true when h() is true on c, e or d; b
 * registers a node into a given set and can fire the callback.
 */
package b0;

import A2.q0_2;
import A2.r0_2;
import j.B_2;
import j.F;

public final class e_2 {
    public final q0_2 a;
    public final r0_2 b;

    public final B_2 c;
    public final B_2 d;
    public final B_2 e;
    public final B_2 f;

    public e_2(q0_2 callback, r0_2 listener) {
        this.a = callback;
        this.b = listener;
        int ignored = F.a;
        this.c = new B_2();
        this.d = new B_2();
        this.e = new B_2();
        this.f = new B_2();
    }

    public final boolean a() {
        return c.h() || e.h() || d.h();
    }

    public final void b(B_2 changeSet, Object node) {
        // a is invoked with a new r0_2 naming invalidateNodes only when changeSet.a(node) returns
        // true and c.d, d.d and e.d sum to exactly 1; any other sum skips the call.
        if (changeSet.a(node) && c.d + d.d + e.d == 1) {
            r0_2 invalidationCallback = new r0_2(0, this, e_2.class, "invalidateNodes", "invalidateNodes()V", 0, 5);
            a.invoke(invalidationCallback);
        }
    }
}
