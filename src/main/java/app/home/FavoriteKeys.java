/*
 * Static holder of eighteen S.a_2 objects, all built once when the class is first initialised.
 * Each pairs an int key with a lambda object chosen by case number and the flag false. The keys
 * are fixed literals, and each field name repeats its key, with an m standing for a minus sign.
 * Two volatile File fields and two int constants share the class. Nothing here assigns the files,
 * and volatile makes a write from one thread visible to reads on other threads.
 */
package app.home;

import app.browse.ParentalComposables;
import app.browse.SettingsContentLambda;
import java.io.File;

public abstract class FavoriteKeys {
   /**
    * Null until some code assigns it, so readers must handle null.
    */
   public static volatile File appFilesDir;
   /**
    * Both hover constants are 0, so the normal and highlighted cases read the same value.
    */
   public static final int HOVER_ALPHA_NORMAL = 0;
   public static final int HOVER_ALPHA_HIGHLIGHTED = 0;
   public static final S.a_2 lambda$471924964$1;
   public static final S.a_2 lambda$m447852989$1;
   public static final S.a_2 lambda$m1466727525$1;
   public static final S.a_2 lambda$m283891389$1;
   public static final S.a_2 lambda$m1328976276$1;
   public static final S.a_2 lambda$m513088629$1;
   public static final S.a_2 lambda$m636733652$1;
   public static final S.a_2 lambda$1289874383$1;
   public static final S.a_2 lambda$m981778256$1;
   public static final S.a_2 lambda$1849149977$1;
   public static final S.a_2 lambda$m1707451144$1;
   public static final S.a_2 lambda$m1769496203$1;
   public static final S.a_2 lambda$m1630529325$1;
   public static final S.a_2 lambda$m1879433542$1;
   public static final S.a_2 lambda$m1743743759$1;
   public static final S.a_2 lambda$1290415410$1;
   public static final S.a_2 lambda$29607283$1;
   public static final S.a_2 lambda$m362939745$1;
   /**
    * Like appFilesDir, null until assigned.
    */
   public static volatile File maskPatternFilesDir;

   static {
      // Seven entries use ParentalComposables cases 23 to 29, six use HomeCardLambdas cases 0 to
      // 5, and five use SettingsContentLambda cases 8 to 12; changing a case number puts a
      // different lambda under the same key.
      lambda$471924964$1 = new S.a_2(471924964, new ParentalComposables(23), false);
      lambda$m447852989$1 = new S.a_2(-447852989, new HomeCardLambdas(5), false);
      lambda$m1466727525$1 = new S.a_2(-1466727525, new ParentalComposables(24), false);
      lambda$m283891389$1 = new S.a_2(-283891389, new ParentalComposables(25), false);
      lambda$m1328976276$1 = new S.a_2(-1328976276, new ParentalComposables(26), false);
      lambda$m513088629$1 = new S.a_2(-513088629, new ParentalComposables(27), false);
      lambda$m636733652$1 = new S.a_2(-636733652, new ParentalComposables(28), false);
      lambda$1289874383$1 = new S.a_2(1289874383, new ParentalComposables(29), false);
      lambda$m981778256$1 = new S.a_2(-981778256, new HomeCardLambdas(0), false);
      lambda$1849149977$1 = new S.a_2(1849149977, new HomeCardLambdas(1), false);
      lambda$m1707451144$1 = new S.a_2(-1707451144, new HomeCardLambdas(2), false);
      lambda$m1769496203$1 = new S.a_2(-1769496203, new HomeCardLambdas(3), false);
      lambda$m1630529325$1 = new S.a_2(-1630529325, new HomeCardLambdas(4), false);
      lambda$m1879433542$1 = new S.a_2(-1879433542, new SettingsContentLambda(8), false);
      lambda$m1743743759$1 = new S.a_2(-1743743759, new SettingsContentLambda(9), false);
      lambda$1290415410$1 = new S.a_2(1290415410, new SettingsContentLambda(10), false);
      lambda$29607283$1 = new S.a_2(29607283, new SettingsContentLambda(11), false);
      lambda$m362939745$1 = new S.a_2(-362939745, new SettingsContentLambda(12), false);
   }
}
