/*
 * On d(), calls b() on the focus requester and then d() on closeable. Both kinds run the same
 * steps.
 */
package app.browse;

public final class RunThenCloseLambda implements H3.a_2 {
   public final int kind;
   public final b0.o_2 focusRequester;
   public final H3.a_2 closeable;

   public RunThenCloseLambda(b0.o_2 focusRequester, H3.a_2 closeable, int kind) {
      this.kind = kind;
      this.focusRequester = focusRequester;
      this.closeable = closeable;
   }

   @Override
   public final Object d() {
      switch (this.kind) {
         case 0: {
            b0.o_2 requester = this.focusRequester;
            try {
               requester.b();
            } catch (Exception e) {
               // a failed focus request is ignored
            }
            // Runs whether or not b() threw an Exception, so closeable is still reached after a
            // failure. An Error from b() is not caught and would skip this call.
            this.closeable.d();
            return s3.r_2.a;
         }
         default: {
            b0.o_2 requester = this.focusRequester;
            try {
               requester.b();
            } catch (Exception e) {
               // a failed focus request is ignored
            }
            this.closeable.d();
            return s3.r_2.a;
         }
      }
   }
}
