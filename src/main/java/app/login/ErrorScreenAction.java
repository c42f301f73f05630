/*
 * Replays one of two error-screen calls with a stored error string, a_2 retry callback and changed
 * value. Kind 0 calls LoginScreens.ActionMessage, and every other kind calls
 * SeriesErrorScreen.ErrorScreen with the same arguments.
 */
package app.login;

import H3.a_2;
import H3.n_2;
import K.d_2;
import K.m_2;
import s3.r_2;
import app.seriesdetail.SeriesErrorScreen;

public final class ErrorScreenAction implements n_2 {
    public final int $$changed;
    public final String $error;
    public final a_2 $onRetry;
    public final int kind;

    /**
     * Kind comes last in the argument list, after the error, callback and changed value, though it
     * is assigned first.
     */
    public ErrorScreenAction(String str, a_2 actionCallback, int i, int i2) {
        this.kind = i2;
        this.$error = str;
        this.$onRetry = actionCallback;
        this.$$changed = i;
    }

    @Override // H3.n_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                m_2 composer = (m_2) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags = d_2.c0(this.$$changed | 1);
                LoginScreens.ActionMessage(this.$error, this.$onRetry, composer, updateChangedFlags);
                return r_2.a;
            // This branch covers every kind other than 0, not only 1.
            default:
                m_2 composer2 = (m_2) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags2 = d_2.c0(this.$$changed | 1);
                SeriesErrorScreen.ErrorScreen(this.$error, this.$onRetry, composer2, updateChangedFlags2);
                return r_2.a;
        }
    }
}
