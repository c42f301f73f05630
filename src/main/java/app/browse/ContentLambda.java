/*
 * Draws one stored string inside a composable body, and kind picks one of eight styles. Cases 0
 * and 1 build an annotated "★ " followed by the text, and differ only in where the star colour
 * comes from. Cases 2, 3 and 6 call a1_2.b with their own padding, size and colour, and cases 4
 * and 5 make the same call with default arguments. Kind 7 and every other value draw a
 * ColoredLabel, active with true or inactive with false. Each branch checks the changed bits and
 * the composer first, then returns s3.r_2.a.
 */
package app.browse;

import H.a1_2;

import app.home.HomeScreenKt;
import app.seriesdetail.SeriesDetailScreens;
import ui.AppColors;
import app.player.ui.SettingsComposablesKt;

public final class ContentLambda implements H3.n_2 {
   /**
    * Selects the branch of invoke. Any value other than 0 to 7, including a negative one, takes
    * the default branch and draws an inactive ColoredLabel.
    */
   public final int kind;
   /**
    * The text that every branch draws. It is final, so each invoke draws the same string.
    */
   public final String $result;

   /**
    * Takes the text first and the kind second, the reverse of the field order.
    */
   public ContentLambda(String text, int kind) {
      this.kind = kind;
      this.$result = text;
   }

   @Override
   public final Object invoke(Object o, Object o1) {
      switch (this.kind) {
         case 0: {
            String text = this.$result;
            K.m_2 composer = (K.m_2) o;
            K.q composerImpl;
            // skip when nothing changed and the composer allows skipping
            if ((((Integer) o1).intValue() & 3) == 2 && (composerImpl = (K.q) composer).C()) {
               composerImpl.P();
            } else {
               E0.d_2 builder = new E0.d_2();
               J0.k_2 starWeight = J0.k_2.k;
               long starColor = BrowseScreenKt.starColor;
               // The star style passes both starColor and the weight J0.k_2.k. The later text
               // style passes only a colour and leaves the weight null.
               int starStyle = builder.e(new E0.D_2(starColor, 0L, starWeight, null, null, null, null, 0L, null, null, null, 0L, null, null, 65530));

               // The try/finally pairs c("★ ") with d(starStyle), handing back the int that e
               // returned, so d still runs when c throws.
               try {
                  builder.c("★ ");
               } finally {
                  builder.d(starStyle);
               }

               long textColor = d0.u_2.e;
               int textStyle = builder.e(new E0.D_2(textColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, 65534));

               try {
                  builder.c(text);
               } finally {
                  builder.d(textStyle);
               }

               // For text "Drama", c receives "★ " and then "Drama", each between its own e and d
               // pair, before f produces the annotated value.
               E0.g_2 annotated = builder.f();
               long fontSize = L2.u_2.m0(9);
               // Padding 6 and 3 go to layout.a_2.j on the base modifier W.l_2.a. The annotated
               // value and the size from m0(9) are the inputs that depend on this case.
               a1_2.c(annotated, androidx.compose.foundation.layout.a_2.j(W.l_2.a, 6, 3), 0L, fontSize, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, null, composer, 3120, 3072, 253940);
            }

            return s3.r_2.a;
         }
         case 1: {
            String text = this.$result;
            K.m_2 composer = (K.m_2) o;
            K.q composerImpl;
            if ((((Integer) o1).intValue() & 3) == 2 && (composerImpl = (K.q) composer).C()) {
               composerImpl.P();
            } else {
               E0.d_2 builder = new E0.d_2();
               J0.k_2 starWeight = J0.k_2.k;
               // Same steps as case 0 except that the star colour is HomeScreenKt.starColor, so
               // editing one case leaves the other unchanged.
               long starColor = HomeScreenKt.starColor;
               int starStyle = builder.e(new E0.D_2(starColor, 0L, starWeight, null, null, null, null, 0L, null, null, null, 0L, null, null, 65530));

               try {
                  builder.c("★ ");
               } finally {
                  builder.d(starStyle);
               }

               long textColor = d0.u_2.e;
               int textStyle = builder.e(new E0.D_2(textColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, 65534));

               try {
                  builder.c(text);
               } finally {
                  builder.d(textStyle);
               }

               E0.g_2 annotated = builder.f();
               long fontSize = L2.u_2.m0(9);
               a1_2.c(annotated, androidx.compose.foundation.layout.a_2.j(W.l_2.a, 6, 3), 0L, fontSize, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, null, composer, 3120, 3072, 253940);
            }

            return s3.r_2.a;
         }
         case 2: {
            K.m_2 composer = (K.m_2) o;
            K.q composerImpl;
            if ((((Integer) o1).intValue() & 3) == 2 && (composerImpl = (K.q) composer).C()) {
               composerImpl.P();
            } else {
               // Case 2 uses padding 14 and 6, size m0(12) and weight J0.k_2.j. It is the only
               // plain-text case that sets a weight.
               W.o_2 modifier = androidx.compose.foundation.layout.a_2.j(W.l_2.a, 14, 6);
               long textColor = d0.u_2.e;
               long fontSize = L2.u_2.m0(12);
               J0.k_2 fontWeight = J0.k_2.j;
               a1_2.b(this.$result, modifier, textColor, fontSize, null, fontWeight, null, 0L, null, null, 0L, 2, false, 1, 0, null, null, composer, 200112, 3120, 120784);
            }

            return s3.r_2.a;
         }
         case 3: {
            K.m_2 composer = (K.m_2) o;
            K.q composerImpl;
            if ((((Integer) o1).intValue() & 3) == 2 && (composerImpl = (K.q) composer).C()) {
               composerImpl.P();
            } else {
               long fontSize = L2.u_2.m0(11);
               long textColor = d0.u_2.e;
               W.o_2 modifier = androidx.compose.foundation.layout.a_2.j(W.l_2.a, 8, 4);
               a1_2.b(this.$result, modifier, textColor, fontSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3504, 0, 131056);
            }

            return s3.r_2.a;
         }
         case 4: {
            K.m_2 composer = (K.m_2) o;
            K.q composerImpl;
            if ((((Integer) o1).intValue() & 3) == 2 && (composerImpl = (K.q) composer).C()) {
               composerImpl.P();
            } else {
               // Cases 4 and 5 make the same call with only the text and the composer set, so both
               // render alike.
               a1_2.b(this.$result, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }

            return s3.r_2.a;
         }
         case 5: {
            K.m_2 composer = (K.m_2) o;
            K.q composerImpl;
            if ((((Integer) o1).intValue() & 3) == 2 && (composerImpl = (K.q) composer).C()) {
               composerImpl.P();
            } else {
               a1_2.b(this.$result, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }

            return s3.r_2.a;
         }
         case 6: {
            K.m_2 composer = (K.m_2) o;
            K.q composerImpl;
            if ((((Integer) o1).intValue() & 3) == 2 && (composerImpl = (K.q) composer).C()) {
               composerImpl.P();
            } else {
               long fontSize = L2.u_2.m0(11);
               W.o_2 modifier = androidx.compose.foundation.layout.a_2.j(W.l_2.a, 6, 2);
               // Case 6 takes its colour from SeriesDetailScreens.labelColor instead of d0.u_2.e.
               long textColor = SeriesDetailScreens.labelColor;
               a1_2.b(this.$result, modifier, textColor, fontSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3504, 0, 131056);
            }

            return s3.r_2.a;
         }
         case 7: {
            K.m_2 composer = (K.m_2) o;
            K.q composerImpl;
            if ((((Integer) o1).intValue() & 3) == 2 && (composerImpl = (K.q) composer).C()) {
               composerImpl.P();
            } else {
               long color = AppColors.activeColor;
               // Kind 7 pairs activeColor with true and the default pairs inactiveColor with
               // false, so the colour and the flag change together.
               SettingsComposablesKt.ColoredLabel(this.$result, color, true, composer, 432);
            }

            return s3.r_2.a;
         }
         default: {
            K.m_2 composer = (K.m_2) o;
            K.q composerImpl;
            if ((((Integer) o1).intValue() & 3) == 2 && (composerImpl = (K.q) composer).C()) {
               composerImpl.P();
            } else {
               long color = AppColors.inactiveColor;
               SettingsComposablesKt.ColoredLabel(this.$result, color, false, composer, 432);
            }

            return s3.r_2.a;
         }
      }
   }
}
