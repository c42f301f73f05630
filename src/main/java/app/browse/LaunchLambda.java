/*
 * On d(), builds a DelayedRefreshRoutine (kind 0) or an app.adult DelayedRefresh (any other kind)
 * around the stored focus requester, with null as the second argument. It passes that object with
 * the stored scope to Y4.C_2.u.
 */
package app.browse;

import app.adult.DelayedRefresh;

public final class LaunchLambda implements H3.a_2 {
   public final int kind;
   public final b0.o_2 focusRequester;
   public final d5.e_2 scope;

   public LaunchLambda(d5.e_2 scope, b0.o_2 focusRequester, int kind) {
      this.kind = kind;
      this.scope = scope;
      this.focusRequester = focusRequester;
   }

   @Override
   public final Object d() {
      switch (this.kind) {
         case 0: {
            DelayedRefreshRoutine routine = new DelayedRefreshRoutine(this.focusRequester, null);
            Y4.C_2.u(this.scope, null, 0, routine, 3);
            return s3.r_2.a;
         }
         default: {
            DelayedRefresh refresh = new DelayedRefresh(this.focusRequester, null);
            Y4.C_2.u(this.scope, null, 0, refresh, 3);
            return s3.r_2.a;
         }
      }
   }
}
