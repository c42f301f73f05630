/*
 * On d(), writes two states in a fixed order, remove first. Kind 0 sets both to null; any other
 * kind writes Boolean.FALSE to remove and then null to set.
 */
package app.browse;

public final class ResetStateLambda implements H3.a_2 {
   public final int kind;
   public final K.d0_2 remove;
   public final K.d0_2 set;

   public ResetStateLambda(K.d0_2 remove, K.d0_2 set, int kind) {
      this.kind = kind;
      this.remove = remove;
      this.set = set;
   }

   @Override
   public final Object d() {
      switch (this.kind) {
         case 0:
            this.remove.setValue((Object)null);
            this.set.setValue((Object)null);
            return s3.r_2.a;
         default:
            this.remove.setValue(Boolean.FALSE);
            this.set.setValue((Object)null);
            return s3.r_2.a;
      }
   }
}
