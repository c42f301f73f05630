/*
 * Node that wraps its content in a pointer node built around HandwritingPointerInput, registered
 * through t0 and kept in delegate. Pointer events from c0 and the calls to T, R and k all end in
 * delegate. Q copies focusState.b() into focused. d measures the child with room for padding taken
 * from the scope and reports the smaller size.
 */
package app.handwriting;

import app.focus.s_2;

import n.t0_2;

import p0.C_2;
import p0.h_2;
import p0.i_2;
import p0.w_2;

import t0.D_2;
import t0.F;
import t0.G_2;
import t0.P_2;

import app.update2.K_2;
import app.update2.k_2;
import app.update2.m0_2;
import app.update2.t_2;

public final class HandwritingNode extends k_2 implements t_2, m0_2, b0.c_2 {
   public final C_2 delegate;

   /**
    * Set only by Q, from focusState.b(); it starts false.
    */
   public boolean focused;
   public H3.a_2 onRecognized;

   /**
    * The pointer node is built with a HandwritingPointerInput that holds this node, and it is
    * passed to t0 before delegate is assigned.
    */
   public HandwritingNode(H3.a_2 onRecognized) {
      this.onRecognized = onRecognized;
      HandwritingPointerInput pointerInput = new HandwritingPointerInput(this, null);
      h_2 emptyEvent = w_2.a;
      C_2 pointerNode = new C_2(null, null, null, pointerInput);
      this.t0(pointerNode);
      this.delegate = pointerNode;
   }

   @Override
   public final boolean O() {
      return true;
   }

   @Override
   public final void Q(s_2 focusState) {
      this.focused = focusState.b();
   }

   @Override
   public final void R() {
      // R and k both reach delegate.T() through T.
      this.T();
   }

   @Override
   public final void T() {
      this.delegate.T();
   }

   @Override
   public final int a(K_2 scope, D_2 measurable, int size) {
      return t0_2.f(this, scope, measurable, size);
   }

   @Override
   public final int b(K_2 scope, D_2 measurable, int size) {
      return t0_2.c(this, scope, measurable, size);
   }

   @Override
   public final void b0() {
   }

   @Override
   public final void c0(h_2 event, i_2 pass, long bounds) {
      this.delegate.c0(event, pass, bounds);
   }

   @Override
   public final F d(G_2 scope, D_2 measurable, long constraints) {
      // Each padding value comes from scope.J on a constant in
      // androidx.compose.foundation.text.handwriting.a_2. It is doubled because it applies on two
      // sides.
      int verticalPadding = scope.J(androidx.compose.foundation.text.handwriting.a_2.a);
      int horizontalPadding = scope.J(androidx.compose.foundation.text.handwriting.a_2.b);
      int horizontalTotal = horizontalPadding * 2;
      int verticalTotal = verticalPadding * 2;
      // measure with room for the padding on both sides, report the size without it
      P_2 placeable = measurable.a(M.e_2.N(horizontalTotal, verticalTotal, constraints));
      // Example: verticalPadding 6 and horizontalPadding 4, with a placeable whose g is 40 and f
      // is 100, give height 28 (40 minus 12) and width 92 (100 minus 8).
      int height = placeable.g - verticalTotal;
      int width = placeable.f - horizontalTotal;
      // PaddedPlacement gets the single padding values, not the doubled totals, with 0 as its
      // third argument.
      PaddedPlacement placement = new PaddedPlacement(horizontalPadding, verticalPadding, 0, placeable);
      return scope.f0(width, height, t3.w_2.f, placement);
   }

   @Override
   public final int f(K_2 scope, D_2 measurable, int size) {
      return t0_2.i(this, scope, measurable, size);
   }

   @Override
   public final int g(K_2 scope, D_2 measurable, int size) {
      return t0_2.l(this, scope, measurable, size);
   }

   @Override
   public final void k() {
      this.T();
   }
}
