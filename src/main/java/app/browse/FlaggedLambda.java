/*
 * Defers a call to one of three composables, chosen by kind: SeeMoreButton, showMoreButton or
 * SettingsComposablesKt.SectionTitle. Each gets the stored value, the composer from invoke, and
 * one flag word passed through K.d_2.c0 after bit 0 is set.
 */
package app.browse;

import app.adult.SearchScreenKt;
import app.player.ui.SettingsComposablesKt;

public final class FlaggedLambda implements H3.n_2 {
   public final int kind;
   public final Object $value;
   public final int extraFlags;
   public final int changedFlags;

   /**
    * kind comes last. For kinds 0 and 1 the value must be an H3.a_2, since invoke casts it to that
    * type.
    */
   public FlaggedLambda(int changedFlags, H3.a_2 value, int extraFlags, int kind) {
      this.kind = kind;
      this.changedFlags = changedFlags;
      this.$value = value;
      this.extraFlags = extraFlags;
   }

   /**
    * Fixes kind at 2, so an object built this way always reaches the SectionTitle branch with a
    * String.
    */
   public FlaggedLambda(String value, int changedFlags, int extraFlags) {
      this.kind = 2;
      this.$value = value;
      this.changedFlags = changedFlags;
      this.extraFlags = extraFlags;
   }

   @Override
   public final Object invoke(Object o, Object o1) {
      K.m_2 composer = (K.m_2) o;
      switch (this.kind) {
         case 0: {
            int changed = K.d_2.c0(this.extraFlags | 1);
            BrowseScreenKt.SeeMoreButton(this.changedFlags, (H3.a_2) this.$value, composer, changed);
            return s3.r_2.a;
         }
         case 1: {
            int changed = K.d_2.c0(this.extraFlags | 1);
            SearchScreenKt.showMoreButton(this.changedFlags, (H3.a_2) this.$value, composer, changed);
            return s3.r_2.a;
         }
         default: {
            // Here the roles swap: changedFlags is the word ORed with 1, and extraFlags goes
            // through untouched as the last argument.
            int changed = K.d_2.c0(this.changedFlags | 1);
            SettingsComposablesKt.SectionTitle((String) this.$value, composer, changed, this.extraFlags);
            return s3.r_2.a;
         }
      }
   }
}
