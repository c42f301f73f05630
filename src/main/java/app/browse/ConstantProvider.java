/*
 * Produces a value on demand through d(), with kind picking one of twenty-nine branches. The
 * branches fall into groups: reading a static field and returning s3.r_2.a, display-density
 * checks, reflective lookups on SQLiteDatabase, default player states from PlayerActivity, three
 * 24 by 24 vector images, updates to the shared dialog fields in ParentalControls, and calls to
 * K.d_2.Q with fixed starting values. Nothing in this instance changes between calls; the parental
 * branches change static fields that other code reads.
 */
package app.browse;

import K.Y0_2;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import app.adult.SearchScreenKt;
import app.home.HomeScreenKt;
import app.parental.ParentalControls;
import app.parental.ParentalScreenKt;
import com.drareza.ui.screens.player.PlayerActivity;

import java.lang.reflect.Method;

public final class ConstantProvider implements H3.a_2 {
    public final int kind;

    /**
     * The kind is fixed for the instance's life; values above 27 reach the default branch, which
     * returns the boxed float 1.0.
     */
    public ConstantProvider(int i) {
        this.kind = i;
    }

    @Override
    public final Object d() {
        switch (this.kind) {
            // Reading the non-constant static BrowseScreenKt.pattern makes Java initialize
            // BrowseScreenKt if that has not happened yet; the returned value does not depend on
            // the field.
            case 0:
                {
                    W4.j_2 pattern = BrowseScreenKt.pattern;
                    return s3.r_2.a;
                }
            case 1:
                return new u.y_2(0, 0);
            // System display density of 2.0 or more gives "xhdpi" and anything lower gives
            // "tvdpi"; for example 1.5 gives "tvdpi". Case 3 applies the same threshold but
            // returns the boolean.
            case 2:
                return Resources.getSystem().getDisplayMetrics().density >= 2.0F ? "xhdpi" : "tvdpi";
            case 3:
                return Boolean.valueOf(Resources.getSystem().getDisplayMetrics().density >= 2.0F);
            // Looks up the non-public getThreadSession method on SQLiteDatabase and makes it
            // accessible; any throwable, such as NoSuchMethodException when the method is absent,
            // results in null.
            case 4:
                {
                    Method method = null;
                    try {
                        Method declaredMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", (Class[]) null);
                        declaredMethod.setAccessible(true);
                        method = declaredMethod;
                    } catch (Throwable unused) {}
                    return method;
                }
            // Takes the Method held by F1.c_2.h_3, uses its return type as the class to search,
            // and looks up beginTransaction with parameters int, SQLiteTransactionListener, int
            // and CancellationSignal on it. A null Method gives null, and any throwable on the way
            // is swallowed and also gives null.
            case 5:
                try {
                    Method method = (Method) ((s3.f_2) F1.c_2.h_3).getValue();
                    Object T = method == null ? null : method.getReturnType();
                    if (T == null) {
                        T = null;
                    } else {
                        Class cls = Integer.TYPE;
                        Class[] clsArr = new Class[4];
                        clsArr[0] = cls;
                        Class cls2 = (Class) (T instanceof Class ? T : null);
                        clsArr[1] = SQLiteTransactionListener.class;
                        clsArr[2] = cls;
                        clsArr[3] = CancellationSignal.class;
                        T = cls2.getDeclaredMethod("beginTransaction", clsArr);
                    }
                    return T;
                } catch (Throwable unused) {
                    return null;
                }
            case 6:
                return s3.r_2.a;
            // The read of ParentalScreenKt.counter is the only step before s3.r_2.a is returned.
            case 7:
                {
                    int counter = ParentalScreenKt.counter;
                    return s3.r_2.a;
                }
            // Cases 8 to 10 delegate to PlayerActivity's static default-state methods and return
            // their results.
            case 8:
                return PlayerActivity.defaultPlayerState();
            case 9:
                return PlayerActivity.defaultOverlayState();
            case 10:
                return PlayerActivity.defaultTrackState();
            // Builds a 24 by 24 vector from two closed subpaths filled with the d0.U_2 brush and
            // returns the result of builder.b(); cases 12 and 13 follow the same steps with other
            // outlines.
            case 11:
                {
                    float width;
                    float height = width = 24;
                    j0.e_2 builder = new j0.e_2("Vidora.Pause", width, height, 24.0F, 24.0F, 0L, 0, false, 224);
                    d0.U_2 brush = new d0.U_2(d0.u_2.b);
                    int fillType = j0.G_2.a;
                    Y0_2 path = new Y0_2(1, false);
                    path.j(6.0F, 19.0F);
                    path.g(4.0F);
                    path.m(5.0F);
                    path.f(6.0F);
                    path.n(14.0F);
                    path.c();
                    path.j(14.0F, 5.0F);
                    path.n(14.0F);
                    path.g(4.0F);
                    path.m(5.0F);
                    path.g(-4.0F);
                    path.c();
                    j0.e_2.a(builder, path.f, brush, 0.0F, 0, 4.0F);
                    return builder.b();
                }
            case 12:
                {
                    float width;
                    float height = width = 24;
                    j0.e_2 builder = new j0.e_2("Vidora.FastForward", width, height, 24.0F, 24.0F, 0L, 0, false, 224);
                    d0.U_2 brush = new d0.U_2(d0.u_2.b);
                    int fillType = j0.G_2.a;
                    Y0_2 path = new Y0_2(1, false);
                    path.j(4.0F, 18.0F);
                    path.i(8.5F, -6.0F);
                    path.h(4.0F, 6.0F);
                    path.n(12.0F);
                    path.c();
                    path.j(13.0F, 6.0F);
                    path.n(12.0F);
                    path.i(8.5F, -6.0F);
                    path.h(13.0F, 6.0F);
                    path.c();
                    j0.e_2.a(builder, path.f, brush, 0.0F, 0, 4.0F);
                    return builder.b();
                }
            case 13:
                {
                    float width;
                    float height = width = 24;
                    j0.e_2 builder = new j0.e_2("Vidora.FastRewind", width, height, 24.0F, 24.0F, 0L, 0, false, 224);
                    d0.U_2 brush = new d0.U_2(d0.u_2.b);
                    int fillType = j0.G_2.a;
                    Y0_2 path = new Y0_2(1, false);
                    path.j(11.0F, 18.0F);
                    path.m(6.0F);
                    path.i(-8.5F, 6.0F);
                    path.h(11.0F, 18.0F);
                    path.c();
                    path.j(11.5F, 12.0F);
                    path.i(8.5F, 6.0F);
                    path.m(6.0F);
                    path.i(-8.5F, 6.0F);
                    path.c();
                    j0.e_2.a(builder, path.f, brush, 0.0F, 0, 4.0F);
                    return builder.b();
                }
            // Stamps the current time into the session's c field when a session exists, hides the
            // PIN dialog, clears onCancelled and shows the success flag; onGranted is left in
            // place here.
            case 14:
                {
                    R1.b_2 session = ParentalControls.session;
                    if (session != null) {
                        session.c = System.currentTimeMillis();
                    }
                    b5.m0_2 pinDialogVisible = ParentalControls.pinDialogVisible;
                    Boolean hidden = Boolean.FALSE;
                    pinDialogVisible.getClass();
                    pinDialogVisible.k(null, hidden);
                    ParentalControls.onCancelled = null;
                    b5.m0_2 successVisible = ParentalControls.successVisible;
                    Boolean shown = Boolean.TRUE;
                    successVisible.getClass();
                    successVisible.k(null, shown);
                    return s3.r_2.a;
                }
            // Hides both the PIN dialog and the success flag and drops onGranted. onCancelled is
            // read and cleared before it runs, so it fires at most once even if it leads back into
            // this branch.
            case 15:
                {
                    b5.m0_2 pinDialogVisible = ParentalControls.pinDialogVisible;
                    Boolean hidden = Boolean.FALSE;
                    pinDialogVisible.getClass();
                    pinDialogVisible.k(null, hidden);
                    b5.m0_2 successVisible = ParentalControls.successVisible;
                    successVisible.getClass();
                    successVisible.k(null, hidden);
                    ParentalControls.onGranted = null;
                    H3.a_2 onCancelled = ParentalControls.onCancelled;
                    ParentalControls.onCancelled = null;
                    if (onCancelled != null) {
                        onCancelled.d();
                    }
                    return s3.r_2.a;
                }
            // Hides the success flag, runs onGranted if one is set, and only then clears both
            // callbacks; case 17 does exactly the same.
            case 16:
                {
                    b5.m0_2 pinDialogVisible = ParentalControls.pinDialogVisible;
                    Boolean hidden = Boolean.FALSE;
                    b5.m0_2 successVisible = ParentalControls.successVisible;
                    successVisible.getClass();
                    successVisible.k(null, hidden);
                    H3.a_2 onGranted = ParentalControls.onGranted;
                    if (onGranted != null) {
                        onGranted.d();
                    }
                    ParentalControls.onGranted = null;
                    ParentalControls.onCancelled = null;
                    return s3.r_2.a;
                }
            case 17:
                {
                    b5.m0_2 pinDialogVisible = ParentalControls.pinDialogVisible;
                    Boolean hidden = Boolean.FALSE;
                    b5.m0_2 successVisible = ParentalControls.successVisible;
                    successVisible.getClass();
                    successVisible.k(null, hidden);
                    H3.a_2 onGranted = ParentalControls.onGranted;
                    if (onGranted != null) {
                        onGranted.d();
                    }
                    ParentalControls.onGranted = null;
                    ParentalControls.onCancelled = null;
                    return s3.r_2.a;
                }
            case 18:
                {
                    int sectionCount = SearchScreenKt.sectionCount;
                    return s3.r_2.a;
                }
            // Cases 19 to 26 each call K.d_2.Q with a fixed start value, 0, null, false or true,
            // and the same K.W_2.k second argument.
            case 19:
                return K.d_2.Q(0, K.W_2.k);
            case 20:
                return K.d_2.Q(null, K.W_2.k);
            case 21:
                return K.d_2.Q(Boolean.FALSE, K.W_2.k);
            case 22:
                return K.d_2.Q(Boolean.FALSE, K.W_2.k);
            case 23:
                {
                    W4.j_2 pattern = HomeScreenKt.pattern;
                    return s3.r_2.a;
                }
            case 24:
                return K.d_2.Q(0, K.W_2.k);
            case 25:
                return K.d_2.Q(Boolean.FALSE, K.W_2.k);
            case 26:
                return K.d_2.Q(Boolean.TRUE, K.W_2.k);
            case 27:
                return Boolean.TRUE;
            default:
                return 1.0F;
        }
    }
}
