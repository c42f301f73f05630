package app.core2;

import android.os.Handler;
import android.os.Looper;

import app.player.ui.ProfileGate;
import app.player.ui.SettingsComposablesKt;
import app.util.ActionRunnable;

import com.drareza.MainActivity;

/**
 * A no-argument callback that wraps another one and, depending on index, does one of four things.
 * It runs the wrapped action directly, clears SettingsComposablesKt.sharedCallback when that still
 * equals the wrapped action, routes the action through ProfileGate.requestPin, or posts it to the
 * main thread after 500 ms. Indexes 0, 3, 5 to 21 and any other value simply call the wrapped
 * action's d(). Every branch returns the same unit value.
 */
public final class UnitAction implements H3.a_2 {
    public final int index;
    public final H3.a_2 action;

    public UnitAction(int index, H3.a_2 action) {
        this.index = index;
        this.action = action;
    }

    @Override
    public final Object d() {
        switch (index) {
        case 0:
            int defaultIndex = MainActivity.DEFAULT_INDEX;
            this.action.d();
            return s3.r_2.a;
        case 1:
            // Clear the shared callback only if it is still this action.
            if (SettingsComposablesKt.sharedCallback == this.action) {
                SettingsComposablesKt.sharedCallback = null;
            }
            return s3.r_2.a;
        case 2:
            b5.m0_2 pinRequired = ProfileGate.pinRequiredState;
            // The wrapped action goes into a new UnitAction with index 3, so whenever requestPin
            // calls that callback, the original action runs through case 3.
            ProfileGate.requestPin(null, new UnitAction(3, this.action), true);
            return s3.r_2.a;
        case 3:
            this.action.d();
            return s3.r_2.a;
        case 4:
            // A Handler on the main Looper runs the ActionRunnable on the main thread 500 ms
            // later, whichever thread called d().
            new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(1, this.action), 500L);
            return s3.r_2.a;
        case 5:
            this.action.d();
            return s3.r_2.a;
        case 6:
            this.action.d();
            return s3.r_2.a;
        case 7:
            this.action.d();
            return s3.r_2.a;
        case 8:
            this.action.d();
            return s3.r_2.a;
        case 9:
            this.action.d();
            return s3.r_2.a;
        case 10:
            this.action.d();
            return s3.r_2.a;
        case 11:
            this.action.d();
            return s3.r_2.a;
        case 12:
            this.action.d();
            return s3.r_2.a;
        case 13:
            this.action.d();
            return s3.r_2.a;
        case 14:
            this.action.d();
            return s3.r_2.a;
        case 15:
            this.action.d();
            return s3.r_2.a;
        case 16:
            this.action.d();
            return s3.r_2.a;
        case 17:
            this.action.d();
            return s3.r_2.a;
        case 18:
            this.action.d();
            return s3.r_2.a;
        case 19:
            this.action.d();
            return s3.r_2.a;
        case 20:
            this.action.d();
            return s3.r_2.a;
        default:
            this.action.d();
            return s3.r_2.a;
        }
    }
}
