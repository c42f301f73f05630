/*
 * Wraps a MainActivity composable call as a two-argument function so it can be run again later.
 * Index 0 re-runs showConnectingScreen and any other index re-runs showSplashTitle, each with the
 * stored flags and the composer given as the first argument.
 */
package app.core2;

import com.drareza.MainActivity;

/** Re-invokes one of MainActivity's composables with updated flags. */
public final class ActivityLambda implements H3.n_2 {
    public final int index;

    public final MainActivity activity;

    public final int flags;

    public ActivityLambda(MainActivity activity, int flags, int index) {
        this.index = index;
        this.activity = activity;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object value, Object changedFlags) {
        s3.r_2 unit = s3.r_2.a;
        switch (this.index) {
        case 0: {
            K.m_2 composer = (K.m_2) value;

            ((Integer) changedFlags).intValue();

            int defaultIndex = MainActivity.DEFAULT_INDEX;
            // The stored flags get their lowest bit set before being passed on, so flags 4 becomes
            // 5 and flags 5 stays 5.
            this.activity.showConnectingScreen(composer, K.d_2.c0(this.flags | 1));
            return unit;
        }
        default: {
            K.m_2 composer2 = (K.m_2) value;

            ((Integer) changedFlags).intValue();

            int defaultIndex = MainActivity.DEFAULT_INDEX;
            this.activity.showSplashTitle(composer2, K.d_2.c0(this.flags | 1));
            return unit;
        }
        }
    }
}
