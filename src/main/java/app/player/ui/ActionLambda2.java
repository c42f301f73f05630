/*
 * Adapts HeroAdDialogs.showDialog to a two-argument function: it keeps the dialog state, an action
 * callback and a changed value, then on invoke forwards them with the first argument as composer
 * and returns Unit.
 */
package app.player.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ActionLambda2 implements Function2 {
    /**
     * Chooses a switch branch, but both branches make the same call, so every value gives the same
     * result.
     */
    public final int variant;
    public final Function0 action;
    public final SportEventMessageDialogState state;
    public final int changed;

    public ActionLambda2(SportEventMessageDialogState sportEventMessageDialogState, Function0 actionCallback, int i, int i2) {
        this.variant = i2;
        this.action = actionCallback;
        this.state = sportEventMessageDialogState;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                K.m_2 composer = (K.m_2) obj;
                ((Integer) obj2).intValue();
                // The low bit is forced on, so a changed of 4 becomes 5 and 5 stays 5, before
                // K.d_2.c0 receives it.
                HeroAdDialogs.showDialog(this.state, this.action, composer, K.d_2.c0(this.changed | 1));
                return Unit.INSTANCE;
            default:
                K.m_2 composer2 = (K.m_2) obj;
                ((Integer) obj2).intValue();
                HeroAdDialogs.showDialog(this.state, this.action, composer2, K.d_2.c0(this.changed | 1));
                return Unit.INSTANCE;
        }
    }
}
