/*
 * Replays LoginScreens.LoginScreen with the stored onVerified callback, AuthViewModel and changed
 * value. All three kind branches make the same call; they differ only in how they stage the
 * arguments in locals.
 */
package app.login;

import H3.a_2;
import H3.n_2;
import K.d_2;
import K.m_2;
import s3.r_2;

public final class ScreenContentAction implements n_2 {
    public final int $$changed;
    public final a_2 $onVerified;
    public final AuthViewModel $viewModel;
    public final int kind;

    /**
     * Kind is the last constructor argument, but it is stored first. The changed value comes
     * third.
     */
    public ScreenContentAction(a_2 actionCallback, AuthViewModel authViewModel, int i, int i2) {
        this.kind = i2;
        this.$onVerified = actionCallback;
        this.$viewModel = authViewModel;
        this.$$changed = i;
    }

    @Override // H3.n_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                m_2 composer = (m_2) obj;
                ((Integer) obj2).getClass();
                // Forcing bit 0 with OR 1 means d_2.c0 always receives it set; for example, a
                // stored 0 becomes 1.
                int updateChangedFlags = d_2.c0(this.$$changed | 1);
                LoginScreens.LoginScreen(this.$onVerified, this.$viewModel, composer, updateChangedFlags);
                return r_2.a;
            case 1:
                m_2 composer2 = (m_2) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags2 = d_2.c0(this.$$changed | 1);
                AuthViewModel authViewModel = this.$viewModel;
                a_2 actionCallback = this.$onVerified;
                LoginScreens.LoginScreen(actionCallback, authViewModel, composer2, updateChangedFlags2);
                return r_2.a;
            // This branch handles every kind other than 0 and 1.
            default:
                m_2 composer3 = (m_2) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags3 = d_2.c0(this.$$changed | 1);
                AuthViewModel authViewModel2 = this.$viewModel;
                LoginScreens.LoginScreen(this.$onVerified, authViewModel2, composer3, updateChangedFlags3);
                return r_2.a;
        }
    }
}
