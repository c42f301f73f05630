/*
 * Answers a scroll-capture request for a view. It walks the semantics tree to collect candidates,
 * picks one, and passes the callback a ScrollCaptureTarget whose capture callback is a new
 * ScrollCaptureCoordinator. When no candidate is found, the callback is never called.
 */
package app.compat;

import C0.o_2;

import K.W_2;
import K.k0_2;

import Y4.C_2;

import android.view.ScrollCaptureTarget;
import android.view.View;

import d0.M_2;

import java.util.function.Consumer;

import app.update2.Z_2;

public final class ScrollCaptureRequester {
    public final k0_2 captureState;

    public ScrollCaptureRequester() {
        this.captureState = K.d_2.Q(Boolean.FALSE, W_2.k);
    }

    public void requestScrollCapture(View view, o_2 semanticsOwner,
                                     x3.h_2 context, Consumer<ScrollCaptureTarget> callback) {
        M.d_2 candidates = new M.d_2(new ScrollCaptureCandidate[16]);
        n0.c_2.W(semanticsOwner.a(), 0, new ScrollCaptureVisitor(candidates));
        H3.k_2[] predicates = {ScrollPredicates.horizontal, ScrollPredicates.vertical};
        candidates.q(new v3.a_2(predicates));

        ScrollCaptureCandidate best = null;
        // After q runs with both predicates, the last element is the chosen candidate. An empty
        // list leaves best null, and the method returns early.
        if (!candidates.l()) {
            best = (ScrollCaptureCandidate)candidates.f[candidates.h - 1];
        }
        if (best == null) {
            return;
        }
        d5.e_2 scope = C_2.a(context);
        ScrollCaptureCoordinator coordinator = new ScrollCaptureCoordinator(
                best.node, best.viewportBounds, scope, this);
        Z_2 coords = best.coordinates;
        c0.d_2 windowBounds = t0.e_2.g(coords).p(coords, true);
        long packed = M.e_2.h(best.viewportBounds.a, best.viewportBounds.b);
        // The offset Point takes x from the high 32 bits of packed and y from the low 32 bits, so
        // a packed value of 0x0000000A00000014 gives Point(10, 20).
        ScrollCaptureTarget target = ViewApiHelpers.createScrollCaptureTarget(
                view, M_2.F(M1.o_2.U(windowBounds)),
                new android.graphics.Point((int)(packed >> 32), (int)(packed & 0xFFFFFFFFL)),
                coordinator);
        // The scroll bounds come straight from the viewport bounds, while the target rect comes
        // from the candidate's coordinates.
        target.setScrollBounds(M_2.F(best.viewportBounds));
        callback.accept(target);
    }
}
